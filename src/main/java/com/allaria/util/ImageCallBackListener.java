/*
 * Callback that reports a status string and a photo string.
 */
package com.allaria.util;

public interface ImageCallBackListener {
		public void callback(String status,String photo);
}
