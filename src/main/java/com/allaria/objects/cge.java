/*
 * Holds one captured record as public string fields with accessors and turns it into a flat JSON
 * object for sending as a SendableForm. toJSON copies the fields into a HashMap under fixed key
 * names and wraps that map in a JSONObject. getUID returns the same identifier that is sent under
 * the CGEUID key. No field is checked or derived, so whatever a caller assigned, including null,
 * goes out as is.
 */
package com.allaria.objects;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fields are public, so callers can skip the setters. mAssetUID, mCircumstanceType, mReasonType
 * and mSrcDTLT have no accessors and can only be set by assigning the field directly.
 */
public class cge implements SendableForm {
    public String mCGEUID;
    public String mClientID;
    /**
     * Only getLocationUID and setLocationUID use this field; toJSON has no LocationUID key, so a
     * value set here does not reach the sent JSON.
     */
    public String mLocationUID;
    public String mSourceID;
    public String mCreatedUserID;
    public String mModifiedUserID;
    public String mSrcOpenDTLT;
    public String mSrcClosedDTLT;
    public String mSrcDTGMT;
    public String mSrcDTLT;
    public String mGPSSentence;
    public String mLatitude;
    public String mLongitude;
    public String mPhoto1;
    public String mPhoto2;
    public String mPhoto3;
    public String mAssetUID;
    public String mCircumstanceType;
    public String mReasonType;
    public String mOther;
    public String mComments;

    public String getCGEUID() {
        return mCGEUID;
    }
    public final void setCGEUID(String CGEUID) {
        mCGEUID = CGEUID;
    }
    public String getClientID() { return mClientID; }
    public String getSrcDTGMT() {
        return mSrcDTGMT;
    }
    public final void setSrcDTGMT(String srcdtgmt) {
        mSrcDTGMT = srcdtgmt;
    }
    public final void setClientID(String ClientID) {
        mClientID = ClientID;
    }
    public String getLocationUID() {
        return mLocationUID;
    }
    public final void setLocationUID(String LocationUID) {
        mLocationUID = LocationUID;
    }
    public String getSourceID() { return mSourceID; }
    public final void setSourceID(String SourceID) {
        mSourceID = SourceID;
    }
    public String getCreatedUserID() {
        return mCreatedUserID;
    }
    public final void setCreatedUserID(String CreatedUserID) {
        mCreatedUserID = CreatedUserID;
    }
    public String getModifiedUserID() {
        return mModifiedUserID;
    }
    public final void setModifiedUserID(String ModifiedUserID) {
        mModifiedUserID = ModifiedUserID;
    }
    public String getSrcOpenDTLT() {
        return mSrcOpenDTLT;
    }
    public final void setSrcOpenDTLT(String srcopendtlt) {
        mSrcOpenDTLT = srcopendtlt;
    }
    public String getSrcClosedDTLT() {
        return mSrcClosedDTLT;
    }
    public final void setSrcClosedDTLT(String SrcClosedDTLT) {
        mSrcClosedDTLT = SrcClosedDTLT;
    }
    public String getOther() {
        return mOther;
    }
    public final void setOther(String Other) {
        mOther = Other;
    }
    public String getPhoto1() { return mPhoto1; }
    public final void setPhoto1(String Photo1) {
        mPhoto1 = Photo1;
    }
    public String getPhoto2() { return mPhoto2; }
    public final void setPhoto2(String Photo2) {
        mPhoto2 = Photo2;
    }
    public String getPhoto3() { return mPhoto3; }
    public final void setPhoto3(String Photo3) {
        mPhoto3 = Photo3;
    }
    public String getComments() { return mComments; }
    public final void setComments(String comments) {
        mComments = comments;
    }
    public String getGPSSentence() {
        return mGPSSentence;
    }
    public final void setGPSSentence(String gpssentence) {
        mGPSSentence = gpssentence;
    }
    public String getLatitude() {
        return mLatitude;
    }
    public final void setLatitude(String latitude) {
        mLatitude = latitude;
    }
    public String getLongitude() {
        return mLongitude;
    }
    public final void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    @Override
    public JSONObject toJSON() {
        // A new map is built on each call, so repeated calls reflect the current field values.
        // HashMap keeps no key order, so readers of the result must look keys up by name.
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("CGEUID",		mCGEUID);
        m.put("ClientID",		mClientID);
        m.put("SourceID",		mSourceID);
        m.put("CreatedUserID",	mCreatedUserID);
        m.put("ModifiedUserID",	mModifiedUserID);
        m.put("SrcOpenDTLT",	mSrcOpenDTLT);
        m.put("SrcClosedDTLT",	mSrcClosedDTLT);
        m.put("SrcDTGMT",		mSrcDTGMT);
        m.put("SrcDTLT",		mSrcDTLT);
        m.put("GPSSentence",	mGPSSentence);
        m.put("Latitude",		mLatitude);
        m.put("Longitude",		mLongitude);
        m.put("Photo1",		    mPhoto1);
        m.put("Photo2",		    mPhoto2);
        m.put("Photo3",		    mPhoto3);
        m.put("AssetUID",		mAssetUID);
        m.put("CircumstanceType",mCircumstanceType);
        m.put("ReasonType",		mReasonType);
        // Two keys differ from their field names: mOther is sent as OtherComments and mComments as
        // CNEComments, so a receiver that looks for Other or Comments finds neither.
        m.put("OtherComments",	mOther);
        m.put("CNEComments",	mComments);
        return new JSONObject(m);
    }

    /**
     * Returns the value toJSON sends as CGEUID; it is null until setCGEUID runs or the field is
     * assigned directly.
     */
    @Override
    public String getUID() {
        return mCGEUID;
    }
}
