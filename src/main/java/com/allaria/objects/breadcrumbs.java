/*
 * Holds one GPS breadcrumb record in typed fields: ints for the IDs and satellites, and doubles
 * for position and speed. The record is filled either by the full constructor or through final
 * setters. It has two JSON shapes. The @SerializedName annotations give Gson lowercase names for
 * the annotated fields, while toJSON builds a separate thirteen-entry map under capitalised keys
 * and turns the numbers into strings. getUID returns the breadcrumb UID, which is also sent as
 * BreadcrumbUID.
 */
package com.allaria.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class breadcrumbs implements Serializable,SendableForm {
	
		/**
		 * Leaves ints at 0, doubles at 0.0 and strings null. A toJSON call made before any setter
		 * therefore sends ClientID as "0" and Latitude as "0.0" instead of leaving them out.
		 */
		public breadcrumbs(){}
	
	public breadcrumbs(String id, String breadcrumbuid, int clientid,
			int oid, String sourceid, int createduserid, String srcdtgmt,
			String srcdtlt, String srvdtgmt, String srvdtlt, String gpssentence,
			double lati, double longi, String surveytype, String activitytype,
			String mapgrid, String gpsaccuracy, String provider, int satellites,
			String heading, double speed, boolean complete, String batterylevel,
			String hasconnectivity) {
		
		

		
		// Each argument is stored through its setter; lati and longi land in mLatitude and
		// mLongitude. The setters are final, so these constructor calls cannot reach a subclass
		// override that would see a half-built object.
		setId(id);
		setBreadcrumbuid(breadcrumbuid);
		setClientid(clientid);
		setOid(oid);
		setSourceid(sourceid);
		setCreateduserid(createduserid);
		setSrcdtgmt(srcdtgmt);
		setSrcdtlt(srcdtlt);
		setSrvdtgmt(srvdtgmt);
		setSrvdtlt(srvdtlt);
		setGpssentence(gpssentence);
		setLatitude(lati);
		setLongitude(longi);
		setSurveyType(surveytype);
		setActivitytype(activitytype);
		setMapgrid(mapgrid);
		setGpsaccuracy(gpsaccuracy);
		setProvider(provider);
		setSatellites(satellites);
		setHeading(heading);
		setSpeed(speed);
		setBatteryLevel(batterylevel);
		setHasConnectivity(hasconnectivity);
		
	}

	/**
	 * These names apply only when Gson serializes or parses the object. toJSON below ignores them
	 * and uses its own keys, for example breadcrumbuid here against BreadcrumbUID there.
	 */
	@SerializedName("id")
	private String mId;
	@SerializedName("breadcrumbuid")
	private String mBreadcrumbuid;
	@SerializedName("clientid")
	private int mClientid;
	@SerializedName("oid")
	private int mOid;
	@SerializedName("sourceid")
	private String mSourceid;
	@SerializedName("createduserid")
	private int mCreateduserid;
	@SerializedName("srcdtgmt")
	private String mSrcdtgmt;
	@SerializedName("srcdtlt")
	private String mSrcdtlt;
	@SerializedName("srvdtgmt")
	private String mSrvdtgmt;
	@SerializedName("srvdtlt")
	private String mSrvdtlt;
	@SerializedName("gpssentence")
	private String mGpssentence;
	/**
	 * Stored as a double, so an unset position reads 0.0, which cannot be told apart here from a
	 * real fix at that coordinate.
	 */
	@SerializedName("latitude")
	private double mLatitude;
	@SerializedName("longitude")
	private double mLongitude;
	@SerializedName("surveytype")
	private String mSurveyType;
	@SerializedName("activitytype")
	private String mActivitytype;
	@SerializedName("mapgrid")
	private String mMapgrid;
	@SerializedName("gpsaccuracy")
	private String mGpsaccuracy;
	@SerializedName("provider")
	private String mProvider;
	@SerializedName("satellites")
	private int mSatellites;
	@SerializedName("heading")
	private String mHeading;
	@SerializedName("speed")
	private double mSpeed;
	@SerializedName("timestamp")
	private String mTimestamp;
	
	private String mBatteryLevel;
	private String mHasConnectivity;

	public String getId() {
		return mId;
	}

	public final void setId(String id) {
		mId = id;
	}

	public String getBreadcrumbuid() {
		return mBreadcrumbuid;
	}

	public final void setBreadcrumbuid(String breadcrumbuid) {
		mBreadcrumbuid = breadcrumbuid;
	}

	public int getClientid() {
		return mClientid;
	}

	public final void setClientid(int clientid) {
		mClientid = clientid;
	}

	public int getOid() {
		return mOid;
	}

	public final void setOid(int oid) {
		mOid = oid;
	}

	public String getSourceid() {
		return mSourceid;
	}

	public final void setSourceid(String sourceid) {
		mSourceid = sourceid;
	}

	public int getCreateduserid() {
		return mCreateduserid;
	}

	public final void setCreateduserid(int createduserid) {
		mCreateduserid = createduserid;
	}

	public String getSrcdtgmt() {
		return mSrcdtgmt;
	}

	public final void setSrcdtgmt(String srcdtgmt) {
		mSrcdtgmt = srcdtgmt;
	}

	public String getSrcdtlt() {
		return mSrcdtlt;
	}

	public final void setSrcdtlt(String srcdtlt) {
		mSrcdtlt = srcdtlt;
	}

	public String getSrvdtgmt() {
		return mSrvdtgmt;
	}

	public final void setSrvdtgmt(String srvdtgmt) {
		mSrvdtgmt = srvdtgmt;
	}

	public String getSrvdtlt() {
		return mSrvdtlt;
	}

	public final void setSrvdtlt(String srvdtlt) {
		mSrvdtlt = srvdtlt;
	}

	public String getGpssentence() {
		return mGpssentence;
	}

	public final void setGpssentence(String gpssentence) {
		mGpssentence = gpssentence;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public final void setLatitude(double lati) {
		mLatitude = lati;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public final void setLongitude(double longi) {
		mLongitude = longi;
	}

	public String getSurveyType() {
		return mSurveyType;
	}

	public final void setSurveyType(String surveytype) {
		mSurveyType = surveytype;
	}

	public String getActivitytype() {
		return mActivitytype;
	}

	public final void setActivitytype(String activitytype) {
		mActivitytype = activitytype;
	}

	public String getMapgrid() {
		return mMapgrid;
	}

	public final void setMapgrid(String mapgrid) {
		mMapgrid = mapgrid;
	}

	public String getGpsaccuracy() {
		return mGpsaccuracy;
	}

	public final void setGpsaccuracy(String gpsaccuracy) {
		mGpsaccuracy = gpsaccuracy;
	}

	public String getProvider() {
		return mProvider;
	}

	public final void setProvider(String provider) {
		mProvider = provider;
	}

	public int getSatellites() {
		return mSatellites;
	}

	public final void setSatellites(int satellites) {
		mSatellites = satellites;
	}

	public String getHeading() {
		return mHeading;
	}

	public final void setHeading(String heading) {
		mHeading = heading;
	}

	public double getSpeed() {
		return mSpeed;
	}

	public final void setSpeed(double speed) {
		mSpeed = speed;
	}

	public String getBatteryLevel() {
		return mBatteryLevel;
	}

	public final void setBatteryLevel(String batterylevel) {
		mBatteryLevel = batterylevel;
	}

	public String getHasConnectivity() {
		return mHasConnectivity;
	}

	public final void setHasConnectivity(String hasconnectivity) {
		mHasConnectivity = hasconnectivity;
	}

	@Override
	public JSONObject toJSON() {
		// Only thirteen fields go into this map. id, oid, the server times, map grid, accuracy,
		// provider, satellites, heading and speed appear in the Gson form but not here.
		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("BreadcrumbUID", mBreadcrumbuid);
		// Integer.toString turns the int IDs into decimal text, so the map holds only strings. For
		// example, a clientid of 42 becomes "42" and an unset one becomes "0".
		hm.put("ClientID", (Integer.toString(mClientid)));
		hm.put("SourceID", mSourceid);
		hm.put("CreatedUserID", (Integer.toString(mCreateduserid)));
		hm.put("SrcDTGMT", mSrcdtgmt);
		hm.put("SrcDTLT", mSrcdtlt);
		hm.put("GPSSentence", mGpssentence);
		// Double.toString switches to exponent form below 0.001. A longitude of 0.0005 is
		// therefore sent as "5.0E-4", while 40.7128 is sent as "40.7128", so parsing has to handle
		// both forms.
		hm.put("Latitude", Double.toString(mLatitude));
		hm.put("Longitude", Double.toString(mLongitude));
		hm.put("ActivityType", mActivitytype);
		hm.put("SurveyType", mSurveyType);
		hm.put("BatteryLevel", mBatteryLevel);
		hm.put("HasConnectivity", mHasConnectivity);
		

		return new JSONObject(hm);
	}

	@Override
	public String getUID() {
		// The same value sent under BreadcrumbUID; the separate mId field plays no part in it.
		return mBreadcrumbuid;
	}
}
