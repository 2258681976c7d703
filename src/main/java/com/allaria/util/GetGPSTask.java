/*
 * Returns the GPS provider's last known fix only when it is at most 10 seconds old, otherwise
 * null. Each call also requests GPS updates through one shared listener that ignores them. That
 * request keeps the provider reporting, which is what refreshes the last known fix.
 */
package com.allaria.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GetGPSTask {	

	// One listener serves every call, so a new request replaces the last one instead of adding
	// another.
	private static final LocationListener LISTENER = new MyLocationListener();

	public static Location getLocation(Context context) {
		Location locationGps = null;
		LocationManager locationManager = null;
		
	    try {
		    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		    boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
		    // With only the network provider on, nothing is requested or read, and the method
		    // returns null.
		    if (isGPSEnabled || isNetworkEnabled) {
		    	if (isGPSEnabled) { 
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, LISTENER);
					if (locationManager != null) {
						locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	
					}
			    }
	
		    }
	    } catch (Exception ex) {
		    	// A failure here, such as missing location permission, leaves locationGps null.
		    	ex.printStackTrace();
	    }
	    
	    // discard fixes older than 10 seconds
	    if  (locationGps != null) {
	    	long currentLong =  System.currentTimeMillis();
	    	long gpsLong = locationGps.getTime();
	    	
	    	long diff = currentLong - gpsLong;
	    	// A fix taken at T with the clock at T+12000 ms gives 12000 > 10000 and is dropped;
	    	// one exactly 10000 ms old is kept.
	    	if ( diff  > 10000) {
	    		locationGps = null;
	    	}
	    }
	    return locationGps;
	}

	
	/**
	 * Every method is empty; the listener exists only to hold a GPS update request open.
	 */
	static class MyLocationListener implements LocationListener { 
		 
	    @Override 
	    public void onLocationChanged(Location loc) { 
	    } 
	 
	    @Override 
	    public void onProviderDisabled(String provider) { 
	    } 
	 
	    @Override 
	    public void onProviderEnabled(String provider) { 
	    } 
	 
	    @Override 
	    public void onStatusChanged(String provider, int status, Bundle extras) { 
	    } 
	} 

 }
