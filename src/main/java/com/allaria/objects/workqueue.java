/*
 * Holds one work queue summary, with every value, including the counts, kept as a string. The Gson
 * names match the toJSON keys, so the Gson form and the hand-built JSON carry the same six keys.
 */
package com.allaria.objects;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class workqueue implements SendableForm {
    @SerializedName("WorkQueueFilter")
    private String mWorkQueueFilter;
    @SerializedName("DisplayWorkQueue")
    private String mDisplayWorkQueue;
    /**
     * The counts are kept as strings, so any arithmetic on them needs parsing first, and text that
     * is not a number is not rejected here.
     */
    @SerializedName("OriginalCount")
    private String mOriginalCount;
    @SerializedName("CurrentCount")
    private String mCurrentCount;
    @SerializedName("Accepted")
    private String mAccepted;
    @SerializedName("Downloaded")
    private String mDownloaded;

    public String getWorkQueueFilter() {
        return mWorkQueueFilter;
    }
    public final void setWorkQueueFilter(String WorkQueueFilter) {
        mWorkQueueFilter = WorkQueueFilter;
    }
    public String getDisplayWorkQueue() {
        return mDisplayWorkQueue;
    }
    public final void setDisplayWorkQueue(String DisplayWorkQueue) {
        mDisplayWorkQueue = DisplayWorkQueue;
    }
    public String getOriginalCount() {
        return mOriginalCount;
    }
    public final void setOriginalCount(String OriginalCount) {
        mOriginalCount = OriginalCount;
    }
    public String getCurrentCount() {
        return mCurrentCount;
    }
    public final void setCurrentCount(String CurrentCount) {
        mCurrentCount = CurrentCount;
    }
    public String getAccepted() {
        return mAccepted;
    }
    public final void setAccepted(String Accepted) {
        mAccepted = Accepted;
    }
    public String getDownloaded() {
        return mDownloaded;
    }
    public final void setDownloaded(String Downloaded) {
        mDownloaded = Downloaded;
    }
    @Override
    public JSONObject toJSON() {
        // A fresh map is built on each call. A new field needs both its @SerializedName and a put
        // here to keep the two forms aligned.
        Map<String, String> m = new HashMap<String, String>();
        m.put("WorkQueueFilter",mWorkQueueFilter);
        m.put("DisplayWorkQueue",mDisplayWorkQueue);
        m.put("OriginalCount",mOriginalCount);
        m.put("CurrentCount",mCurrentCount);
        m.put("Accepted",mAccepted);
        m.put("Downloaded",mDownloaded);
        return new JSONObject(m);
    }

    /**
     * Always returns null because this record has no identifier field, so any lookup by getUID
     * gets null for every workqueue.
     */
    @Override
    public String getUID() {
        return null;
    }
}
