/*
 * Wraps a form that is already serialized: mData holds JSON text, and toJSON parses that text back
 * into a JSONObject instead of building one from fields.
 */
package com.allaria.objects;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class sendqueue implements SendableForm {
    @SerializedName("SendQueueUID")
    private String mSendQueueUID;
    @SerializedName("Form")
    private String mForm;
    @SerializedName("Data")
    private String mData;

    public String getSendQueueUID() {
        return mSendQueueUID;
    }
    public final void setSendQueueUID(String SendQueueUID) {
        mSendQueueUID = SendQueueUID;
    }
    public String getForm() {
        return mForm;
    }
    public final void setForm(String Form) { mForm = Form; }
    public String getData() {
        return mData;
    }
    public final void setData(String Data) {
        mData = Data;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json;
        try {
            // For example, mData of {"a":1} gives an object with key a. Text that does not parse
            // goes to the catch and yields an empty object, and the error is only printed, so
            // callers cannot tell bad data from an empty form.
            json = new JSONObject(mData);
        } catch (JSONException e) {
            json = new JSONObject();
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getUID() {
        return mSendQueueUID;
    }
}
