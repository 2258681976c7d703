/*
 * Holds one asset record as public string fields. Callers can read and write these fields directly
 * or through the matching getters and final setters, and both routes reach the same storage.
 * toJSON copies twenty-nine of the fields into a HashMap under wire keys and wraps it in a
 * JSONObject. Several keys are renamed on the way; for example, mAssetIDNumber goes out as
 * MeterNumber. The remaining fields stay on the object only. getUID returns mAssetUID, which is
 * also sent as AssetUID, and the class is Serializable with a fixed serialVersionUID.
 */
package com.allaria.objects;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class asset implements Serializable,SendableForm {
	/**
	 * These twelve fields have no accessors and are not copied by toJSON. They can be reached only
	 * by direct field access, and they are still part of the object's Java serialized form.
	 */
	public String mAccountNo;
	public String mAssetStatus;
	public String mArea;
	public String mAssetConfirmFlag;
	public String mAssetCorrectionFlag;
	public String mAssetID;
	public String mAssetName;
	public String mAssetType;
	public String mAvgDailyConsumption;
	public String mLastKnownRead;
	public String mLastKnownReadDate;
	public String mReadSeq;
/**
 * Fixed at 1, so serialized asset objects stay readable after edits to the class. Changing it
 * makes earlier serialized instances fail to deserialize.
 */
private static final long serialVersionUID =1L;
	
	

    
	
	/**
	 * The empty constructor leaves every field null. Values come in afterwards through the setters
	 * or by direct assignment.
	 */
	public asset()
	{
		}
		/**
		 * Builds a new map on each call, so every call reflects the fields as they are at that
		 * moment.
		 */
		@Override
	    public JSONObject toJSON() {
		    // Every value is put in as it stands, so a field that was never set goes into the map
		    // as null. The HashMap keeps no order, so the JSON key order does not follow the put
		    // order below.
		    HashMap<String, String> hm = new HashMap<String, String>();
		    
		    	hm.put("AssetUID",mAssetUID);
		    	hm.put("ClientID",mClientID);
		    	hm.put("SourceID",mSourceID);
		    	hm.put("ModifiedUserID",mModifiedUserID);
		    	hm.put("SrcDTLT",mSrcDTLT);
		    	hm.put("SrcDTGMT",mSrcDTGMT);
		    	hm.put("SrcOpenDTLT",mSrcOpenDTLT);	    	
		    	hm.put("SrcClosedDTLT",mSrcClosedDTLT);
		    	hm.put("SurveyType",mSurveyType);
		    	hm.put("MapGrid",mMapGrid);
		    	hm.put("HouseNumber",mHouseNumber);
		    	hm.put("Street1",mStreet1);
		    	hm.put("Street2",mStreet2);
		    	hm.put("AptSuite",mAptSuite);
		    	hm.put("City",mCity);
		    	hm.put("ZIP",mZIP);
		    	hm.put("State",mState);
		    	// Wire keys differ from field names here: mAssetIDNumber is sent as MeterNumber
		    	// and mAssetLocationCode as MeterLocationCode. Searching for a field's name will
		    	// not find its key.
		    	hm.put("MeterNumber",mAssetIDNumber);	
		    	hm.put("MeterLocationCode",mAssetLocationCode);
		    	// LocationCorrectionFlag carries mAssetLocationCorrectionFlag. mNewAssetFlag,
		    	// mACFlag, mOtherIndicationFlag, mLeakIndicationFlag and mNonAssetLocationFlag get
		    	// no key at all.
		    	hm.put("LocationCorrectionFlag",mAssetLocationCorrectionFlag);
		    	hm.put("CGEFlag",mCGEFlag);
		    	hm.put("InspectFlag",mInspectFlag);
		    	hm.put("StatusType",mStatusType);
		    	hm.put("Comments",mComments);
		    	// Two more renames: MeterNumberIncorrectFlag takes mAssetIDNumberCorrectionFlag,
		    	// and Photo on the next line takes mPhotoMeter.
		    	hm.put("MeterNumberIncorrectFlag",mAssetIDNumberCorrectionFlag);
		    	hm.put("Photo",mPhotoMeter);
		    	hm.put("GPSSentence",mGPSSentence);
		    	// Latitude and Longitude are already strings here and pass through as they are.
		    	// breadcrumbs, by contrast, has to format its doubles with Double.toString.
		    	hm.put("Latitude",mLatitude);
		    	hm.put("Longitude",mLongitude);
		    	
		    	
		    		    	
		    
		    return new JSONObject(hm);
		}
		
	
	/**
	 * Public, so callers can assign it directly or through setAssetUID. Both write the same field
	 * that getUID and the AssetUID key read.
	 */
	public String mAssetUID;
	public String getAssetUID() {
		return mAssetUID;
	}


	/**
	 * Final, so a subclass cannot override this assignment.
	 */
	public final void setAssetUID(String assetuid) {
		mAssetUID = assetuid;
	}



	public String mClientID;
	public String getClientID() {
		return mClientID;
	}


	public final void setClientID(String clientid) {
		mClientID = clientid;
	}




	public String mSourceID;	
	public String getSourceID() {
		return mSourceID;
	}



	public final void setSourceID(String sourceid) {
		mSourceID = sourceid;
	}

/**
 * Stored and exposed through accessors, but not put into the map by toJSON, so it is not part of
 * the JSON built for this asset.
 */
public String mAssetLocationID;
public String getAssetLocationID() {
	return mAssetLocationID;
}



public final void setAssetLocationID(String assetlocationid) {
	mAssetLocationID = assetlocationid;
}


public String mModifiedUserID;
public String getModifiedUserID() {
	return mModifiedUserID;
}


public final void setModifiedUserID(String modifieduserid) {
	mModifiedUserID = modifieduserid;
}



public String mSrcDTLT;
public String getSrcDTLT() {
	return mSrcDTLT;
}


public final void setSrcDTLT(String srcdtlt) {
	mSrcDTLT = srcdtlt;
}




public String mSrcDTGMT;
public String getSrcDTGMT() {
	return mSrcDTGMT;
}


public final void setSrcDTGMT(String srcdtgmt) {
	mSrcDTGMT = srcdtgmt;
}




public String mSrcOpenDTLT;
public String getSrcOpenDTLT() {
	return mSrcOpenDTLT;
}


public final void setSrcOpenDTLT(String srcopendtlt) {
	mSrcOpenDTLT = srcopendtlt;
}



public String mSrcClosedDTLT;
public String getSrcClosedDTLT() {
	return mSrcClosedDTLT;
}


public final void setSrcClosedDTLT(String srccloseddtlt) {
	mSrcClosedDTLT = srccloseddtlt;
}


public String mSurveyType;
public String getSurveyType() {
	return mSurveyType;
}


public final void setSurveyType(String surveytype) {
	mSurveyType = surveytype;
}


public String mMapGrid;
public String getMapGrid() {
	return mMapGrid;
}


public final void setMapGrid(String mapgrid) {
	mMapGrid = mapgrid;
}


public String mHouseNumber;
public String getHouseNumber() {
	return mHouseNumber;
}


public final void setHouseNumber(String housenumber) {
	mHouseNumber = housenumber;
}


public String mStreet1;
public String getStreet1() {
	return mStreet1;
}


public final void setStreet1(String street1) {
	mStreet1 = street1;
}


public String mStreet2;
public String getStreet2() {
	return mStreet2;
}


public final void setStreet2(String street2) {
	mStreet2 = street2;
}


public String mAptSuite;
public String getAptSuite() {
	return mAptSuite;
}


public final void setAptSuite(String aptsuite) {
	mAptSuite = aptsuite;
}


public String mCity;
public String getCity() {
	return mCity;
}


public final void setCity(String city) {
	mCity = city;
}


public String mZIP;
public String getZIP() {
	return mZIP;
}


public final void setZIP(String zip) {
	mZIP = zip;
}


public String mState;
public String getState() {
	return mState;
}


public final void setState(String state) {
	mState = state;
}

public String mAssetIDNumber;
public String getAssetIDNumber() {
	return mAssetIDNumber;
}


public final void setAssetIDNumber(String assetidnumber) {
	mAssetIDNumber = assetidnumber;
}


public String mAssetLocationCode;
public String getAssetLocationCode() {
	return mAssetLocationCode;
}


public final void setAssetLocationCode(String assetlocationcode) {
	mAssetLocationCode = assetlocationcode;
}


public String mAssetLocationCorrectionFlag;
public String getAssetLocationCorrectionFlag() {
	return mAssetLocationCorrectionFlag;
}


public final void setAssetLocationCorrectionFlag(String assetlocationcorrectionflag) {
	mAssetLocationCorrectionFlag = assetlocationcorrectionflag;
}


/**
 * Like the other flags that follow down to mLeakIndicationFlag, this is a plain string with no
 * format check. Any value, including null or an empty string, is stored as given.
 */
public String mNewAssetFlag;
public String getNewAssetFlag() {
	return mNewAssetFlag;
}


public final void setNewAssetFlag(String newassetflag) {
	mNewAssetFlag = newassetflag;
}


public String mCGEFlag;
public String getCGEFlag() {
	return mCGEFlag;
}


public final void setCGEFlag(String cgeflag) {
	mCGEFlag = cgeflag;
}
public String mInspectFlag;
public String getInspectFlag() {
	return mInspectFlag;
}


public final void setInspectFlag(String inspectflag) {
	mInspectFlag = inspectflag;
}
public String mACFlag;
public String getACFlag() {
	return mACFlag;
}


public final void setACFlag(String acflag) {
	mACFlag = acflag;
}
public String mOtherIndicationFlag;
public String getOtherIndicationFlag() {
	return mOtherIndicationFlag;
}


public final void setOtherIndicationFlag(String otherindicationflag) {
	mOtherIndicationFlag = otherindicationflag;
}
public String mLeakIndicationFlag;
public String getLeakIndicationFlag() {
	return mLeakIndicationFlag;
}


public final void setLeakIndicationFlag(String leakindicationflag) {
	mLeakIndicationFlag = leakindicationflag;
}

/**
 * Sent as StatusType. Like every value in this class it is stored without validation, so an empty
 * or null status reaches the map unchanged.
 */
public String mStatusType;
public String getStatusType() {
	return mStatusType;
}


public final void setStatusType(String statustype) {
	mStatusType = statustype;
}

public String mComments;
public String getComments() {
	return mComments;
}


public final void setComments(String comments) {
	mComments = comments;
}

/**
 * mSortOrder, and mClientSurveyTypeMapGrid below, are kept only on the object; toJSON adds
 * neither.
 */
public String mSortOrder;
public String getSortOrder() {
	return mSortOrder;
}


public final void setSortOrder(String sortorder) {
	mSortOrder = sortorder;
}

public String mAssetIDNumberCorrectionFlag;
public String getAssetIDNumberCorrectionFlag() {
	return mAssetIDNumberCorrectionFlag;
}


public final void setAssetIDNumberCorrectionFlag(String assetidnumbercorrectionflag) {
	mAssetIDNumberCorrectionFlag = assetidnumbercorrectionflag;
}

public String mClientSurveyTypeMapGrid;
public String getClientSurveyTypeMapGrid() {
	return mClientSurveyTypeMapGrid;
}


public final void setClientSurveyTypeMapGrid(String clientsurveytypemapgrid) {
	mClientSurveyTypeMapGrid = clientsurveytypemapgrid;
}


public String mNonAssetLocationFlag;
public String getNonAssetLocationFlag() {
	return mNonAssetLocationFlag;
}


public final void setNonAssetLocationFlag(String nonassetlocationflag) {
	mNonAssetLocationFlag = nonassetlocationflag;
}


public String mPhotoMeter;
public String getPhotoMeter() {
	return mPhotoMeter;
}


public final void setPhotoMeter(String photometer) {
	mPhotoMeter = photometer;
}


public String mGPSSentence;
public String getGPSSentence() {
	return mGPSSentence;
}


public final void setGPSSentence(String gpssentence) {
	mGPSSentence = gpssentence;
}


public String mLatitude;
public String getLatitude() {
	return mLatitude;
}


public final void setLatitude(String latitude) {
	mLatitude = latitude;
}


public String mLongitude;
public String getLongitude() {
	return mLongitude;
}


public final void setLongitude(String longitude) {
	mLongitude = longitude;
}


/**
 * None of the reverse-geo fields from here through mReverseGeoLng, nor mNAFlag, is put into the
 * map by toJSON. Only mLatitude, mLongitude and mGPSSentence go out as position data.
 */
public String mReverseGeoStreet1;
public String getReverseGeoStreet1() {
	return mReverseGeoStreet1;
}


public final void setReverseGeoStreet1(String reversegeostreet1) {
	mReverseGeoStreet1 = reversegeostreet1;
}


public String mReverseGeoHouseNumber;
public String getReverseGeoHouseNumber() {
	return mReverseGeoHouseNumber;
}


public final void setReverseGeoHouseNumber(String reversegeohousenumber) {
	mReverseGeoHouseNumber = reversegeohousenumber;
}


public String mReverseGeoCity;
public String getReverseGeoCity() {
	return mReverseGeoCity;
}


public final void setReverseGeoCity(String reversegeocity) {
	mReverseGeoCity = reversegeocity;
}


public String mReverseGeoState;
public String getReverseGeoState() {
	return mReverseGeoState;
}


public final void setReverseGeoState(String reversegeostate) {
	mReverseGeoState = reversegeostate;
}


public String mReverseGeoFlag;
public String getReverseGeoFlag() {
	return mReverseGeoFlag;
}


public final void setReverseGeoFlag(String reversegeoflag) {
	mReverseGeoFlag = reversegeoflag;
}


public String mNAFlag;
public String getNAFlag() {
	return mNAFlag;
}


public final void setNAFlag(String naflag) {
	mNAFlag = naflag;
}

public String mReverseGeoLat;
public String getReverseGeoLat() {
	return mReverseGeoLat;
}


public final void setReverseGeoLat(String reversegeolat) {
	mReverseGeoLat = reversegeolat;
}


public String mReverseGeoLng;
public String getReverseGeoLng() {
	return mReverseGeoLng;
}


public final void setReverseGeoLng(String reversegeolng) {
	mReverseGeoLng = reversegeolng;
}
@Override
public String getUID()
{
	// Returns the same field sent as AssetUID, so the identifier reported for the form matches the
	// one inside its JSON as long as mAssetUID is not reassigned in between.
	return mAssetUID;
}
}
