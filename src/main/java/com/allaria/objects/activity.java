/*
 * Holds one activity record in eight string fields, each filled through its own setter after the
 * empty constructor runs. toJSON copies all eight into a HashMap under capitalised keys and wraps
 * the map in a JSONObject. getUID hands back the same activity UID that toJSON writes under
 * ActivityUID.
 */
package com.allaria.objects;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class activity implements Serializable,SendableForm {

	
    
	
	public activity()
	{
		}
		@Override
	    public JSONObject toJSON() {
		    // The map is a HashMap, so it keeps no key order. A reader of the JSON has to look
		    // values up by key, not by position, and a field that was never set is put into the
		    // map as null.
		    HashMap<String, String> hm = new HashMap<String, String>();
		  
		    
		    	hm.put("ActivityUID",mActivityUID);
		    	hm.put("ClientID",mClientid);
		    	hm.put("SourceID",mSourceid);
		    	hm.put("CreatedUserID",mCreateduserid);
		    	hm.put("SrcDTGMT",mSrcdtgmt);
		    	hm.put("SrcDTLT",mSrcdtlt);
		    	hm.put("ActivityType",mActivitytype);	    	
		    	hm.put("BatteryLevel",mBatteryLevel);
		    	
		   
		    return new JSONObject(hm);
		}
		
    
	
	
	
	
	private String mActivityUID;


	public String getActivityUID() {
		return mActivityUID;
	}


	/**
	 * The setters are final, so a subclass cannot change what assigning a field does.
	 */
	public final void setActivityUID(String activityuid) {
		mActivityUID = activityuid;
	}



	private String mClientid;
	public String getClientID() {
		return mClientid;
	}


	public final void setClientID(String clientid) {
		mClientid = clientid;
	}




	private String mSourceid;	
	public String getSourceID() {
		return mSourceid;
	}



	public final void setSourceID(String sourceid) {
		mSourceid = sourceid;
	}




	private String mCreateduserid;
	public String getCreatedUserID() {
		return mCreateduserid;
	}


	public final void setCreatedUserID(String createduserid) {
		mCreateduserid = createduserid;
	}	
	


	private String mSrcdtgmt;
	public String getSrcDTGMT() {
		return mSrcdtgmt;
	}


public final void setSrcDTGMT(String srcdtgmt) {
		mSrcdtgmt = srcdtgmt;
	}


private String mSrcdtlt;
public String getSrcDTLT() {
	return mSrcdtlt;
}


public final void setSrcDTLT(String srcdtlt) {
	mSrcdtlt = srcdtlt;
}



private String mActivitytype;
public String getActivityType() {
	return mActivitytype;
}


public final void setActivityType(String activitytype) {
	mActivitytype = activitytype;
}
private String mBatteryLevel;
public String getBatteryLevel() {
	return mBatteryLevel;
}


public final void setBatteryLevel(String batterylevel) {
	mBatteryLevel = batterylevel;
}

@Override
public String getUID()
{
	// Returns the value sent as ActivityUID, so the form's identifier and its JSON agree as long
	// as the field is not reassigned between the two calls.
	return mActivityUID;
}
}
