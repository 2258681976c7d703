/*
 * Encodes the name-value pairs as a UTF-8 form query and sends it as the body for "POST", or
 * appends it to the URL for any other method. It reads the whole reply into memory and parses it
 * as one JSON object. Any exception on the way is logged and gives an empty object, including an
 * error status or a reply that is not an object.
 */
package com.allaria.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends form-encoded parameters to a URL and reads the reply as a JSON object. A failed request or
 * an unreadable reply gives an empty object, never null.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				// Pairs are joined with "&": the name "username" with value "a b" becomes
				// "username=a+b".
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			boolean post = method.equals("POST");
			// A non-POST call with no pairs uses the URL unchanged.
			HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0
					? url : url + "?" + query).openConnection();
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) reply.write(buffer, 0, n);
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "Request to " + url + " failed: " + e);
			return new JSONObject();
		}
	}
}
