/*
 * Carries one asset inspection's readings, flags and photo references as public string fields and
 * converts them to JSON for sending. toJSON copies each of the 31 fields into a HashMap under its
 * name without the leading m and wraps the map in a JSONObject. getUID returns the value that is
 * sent as AssetInspectionUID.
 */
package com.allaria.objects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * There are no accessors, so callers assign the public fields directly. Nothing validates them, so
 * numeric readings and flags travel as whatever strings were assigned.
 */
public class inspection implements SendableForm {
    public String mAssetInspectionUID;
    public String mClientID;
    public String mAssetUID;
    public String mSourceID;
    public String mCreatedUserID;
    public String mModifiedUserID;
    public String mSrcOpenDTLT;
    public String mSrcClosedDTLT;
    public String mSrcDTLT;
    public String mSrcDTGMT;
    public String mGPSSentence;
    public String mLatitude;
    public String mLongitude;
    public String mReplacementType;
    public String mMeterBadgeNo;
    public String mMeterRead;
    /**
     * The low and high values are sent as separate strings; this class never compares them with
     * each other or with mMeterRead.
     */
    public String mMeterRead_BRV_Low;
    public String mMeterRead_BRV_High;
    public String mMeterRead_Count_Check;
    public String mMeterRead_BRV_Flag;
    public String mChangeIndexFlag;
    public String mSetRead;
    public String mERT_No;
    public String mCannotCompleteFlag;
    public String mMeterBadgeNo_Photo;
    public String mAsFound_Photo;
    public String mMeterRead_Photo;
    public String mSetRead_Photo;
    public String mERT_No_Photo;
    public String mCannotComplete_Photo;
    public String mComments;

    @Override
    public JSONObject toJSON() {
        // A new map is built on each call, so the result reflects the fields at that moment. A
        // field added above also needs a put here, or it will not be sent.
        Map<String, String> m = new HashMap<String, String>();
        m.put("AssetInspectionUID",mAssetInspectionUID);
        m.put("ClientID",mClientID);
        m.put("AssetUID",mAssetUID);
        m.put("SourceID",mSourceID);
        m.put("CreatedUserID",mCreatedUserID);
        m.put("ModifiedUserID",mModifiedUserID);
        m.put("SrcOpenDTLT",mSrcOpenDTLT);
        m.put("SrcClosedDTLT",mSrcClosedDTLT);
        m.put("SrcDTGMT",mSrcDTGMT);
        m.put("SrcDTLT",mSrcDTLT);
        m.put("GPSSentence",mGPSSentence);
        m.put("Latitude",mLatitude);
        m.put("Longitude",mLongitude);
        m.put("ReplacementType",mReplacementType);
        m.put("MeterBadgeNo",mMeterBadgeNo);
        m.put("MeterRead",mMeterRead);
        m.put("MeterRead_BRV_Low",mMeterRead_BRV_Low);
        m.put("MeterRead_BRV_High",mMeterRead_BRV_High);
        m.put("MeterRead_Count_Check",mMeterRead_Count_Check);
        m.put("MeterRead_BRV_Flag",mMeterRead_BRV_Flag);
        m.put("ChangeIndexFlag",mChangeIndexFlag);
        m.put("SetRead",mSetRead);
        m.put("ERT_No",mERT_No);
        m.put("CannotCompleteFlag",mCannotCompleteFlag);
        m.put("MeterBadgeNo_Photo",mMeterBadgeNo_Photo);
        m.put("AsFound_Photo",mAsFound_Photo);
        m.put("MeterRead_Photo",mMeterRead_Photo);
        m.put("SetRead_Photo",mSetRead_Photo);
        m.put("ERT_No_Photo",mERT_No_Photo);
        m.put("CannotComplete_Photo",mCannotComplete_Photo);
        m.put("Comments",mComments);
        return new JSONObject(m);
    }

    @Override
    public String getUID() {
        return mAssetInspectionUID;
    }
}
