/*
 * Reports whether the device has a connection by asking ConnectivityManager about Wi-Fi and about
 * the active network.
 */
package com.allaria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivity {
	Context mContext;
	
	public NetworkConnectivity(Context context) {
		mContext = context;
	}
	
	/**
	 * True if Wi-Fi or the active network is connected; a device without either gives false.
	 */
	public boolean isNetworkAvailable() {
		boolean NetconnectExists=false;

		// Any exception, for example from missing network-state permission, leaves the result
		// false.
		try {
			 ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);	
			 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			 
			 NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			 // Wi-Fi is checked on its own besides the active network; either being connected is
			 // enough.
			 if ((mWifi != null && mWifi.isConnected()) || (activeNetwork != null && activeNetwork.isConnected())) {
				 NetconnectExists = true;
			 } else {
				 NetconnectExists = false;
			 }
		} catch(Exception e){
			
		}
		return NetconnectExists;
	}
}
