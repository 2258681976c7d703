/*
 * Callback that receives one JSON object as its result.
 */
package com.allaria.util;

import org.json.JSONObject;

public interface GeoCallBackListener {
	public void callback(JSONObject result);
}
