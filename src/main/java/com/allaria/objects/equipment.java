/*
 * Describes one equipment record that can be read or written with Gson or sent as JSON. Gson maps
 * the annotated fields to unprefixed names, while the four unannotated fields keep their Java
 * names. toJSON instead builds a HashMap of all ten fields by hand and wraps it in a JSONObject.
 * getUID returns the identifier that is sent under EquipmentUID.
 */
package com.allaria.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serializable with no serialVersionUID, so the JVM computes one from the class, and any change to
 * its members changes that value.
 */
public class equipment implements Serializable, SendableForm {
    /**
     * Gson reads and writes this field as EquipmentUID; the annotations on the fields below work
     * the same way.
     */
    @SerializedName("EquipmentUID")
    private String mEquipmentUID;
    private String mClientID;
    private String mCreatedUserID;
    private String mSrcDTLT;
    private String mSrcDTGMT;
    @SerializedName("EquipmentType")
    private String mEquipmentType;
    @SerializedName("SerialNumber")
    private String mSerialNumber;
    @SerializedName("CalibrationVerificationFlag")
    private String mCalibrationVerificationFlag;
    @SerializedName("CalibrationLevel")
    private String mCalibrationLevel;
    @SerializedName("Comments")
    private String mComments;

    public String getEquipmentUID() {
        return mEquipmentUID;
    }
    public final void setEquipmentUID(String EquipmentUID) {
        mEquipmentUID = EquipmentUID;
    }
    public String getEquipmentType() {
        return mEquipmentType;
    }
    public final void setEquipmentType(String EquipmentType) {
        mEquipmentType = EquipmentType;
    }
    public String getCreatedUserID() {
        return mCreatedUserID;
    }
    public final void setCreatedUserID(String CreatedUserID) {
        mCreatedUserID = CreatedUserID;
    }
    public String getClientID() {
        return mClientID;
    }
    public final void setClientID(String ClientID) {
        mClientID = ClientID;
    }
    public String getSerialNumber() {
        return mSerialNumber;
    }
    public final void setSerialNumber(String SerialNumber) {
        mSerialNumber = SerialNumber;
    }
    public String getCalibrationVerificationFlag() {
        return mCalibrationVerificationFlag;
    }
    public final void setCalibrationVerificationFlag(String CalibrationVerificationFlag) {
        mCalibrationVerificationFlag = CalibrationVerificationFlag;
    }
    public String getCalibrationLevel() {
        return mCalibrationLevel;
    }
    public final void setCalibrationLevel(String CalibrationLevel) {
        mCalibrationLevel = CalibrationLevel;
    }
    public String getComments() {
        return mComments;
    }
    public final void setComments(String Comments) { mComments = Comments;}
    public String getSrcDTGMT() {
        return mSrcDTGMT;
    }
    public final void setSrcDTGMT(String srcdtgmt) {
        mSrcDTGMT = srcdtgmt;
    }
    public String getSrcDTLT() {
        return mSrcDTLT;
    }
    public final void setSrcDTLT(String SrcDTLT) {
        mSrcDTLT = SrcDTLT;
    }

    /**
     * The result differs from the Gson form. ClientID, CreatedUserID and both timestamps are sent
     * under unprefixed keys.
     */
    @Override
    public JSONObject toJSON() {
        // Built fresh on each call from the current fields, so every value should be set before
        // calling; unset fields go into the map as null.
        Map<String, String> m = new HashMap<String, String>();
        m.put("EquipmentUID",			mEquipmentUID);
        m.put("ClientID",				mClientID);
        m.put("CreatedUserID",			mCreatedUserID);
        m.put("EquipmentType",			mEquipmentType);
        m.put("SerialNumber",			mSerialNumber);
        m.put("CalibrationVerificationFlag",mCalibrationVerificationFlag);
        m.put("CalibrationLevel",		mCalibrationLevel);
        m.put("Comments",				mComments);
        m.put("SrcDTLT",				mSrcDTLT);
        m.put("SrcDTGMT",				mSrcDTGMT);

        return new JSONObject(m);
    }

    /**
     * Returns the value sent as EquipmentUID; it is null until setEquipmentUID runs.
     */
    @Override
    public String getUID() {
        return mEquipmentUID;
    }
}
