/*
 * Contract for records that turn themselves into JSON and report an identifier.
 */
package com.allaria.objects;

import org.json.JSONObject;

public abstract interface SendableForm {
	public JSONObject toJSON();
	
	String getUID();
}
