/*
 * Receives a Success or Failure outcome together with the sent form.
 */
package com.allaria.util;

import com.allaria.objects.SendableForm;

public interface SyncCallBackListener {

	public void callback(String response, SendableForm form);

}
