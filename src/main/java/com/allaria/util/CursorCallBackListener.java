/*
 * Receives the clicked row view, its asset record and the cursor position from AssetCursorAdapter.
 */
package com.allaria.util;

import android.view.View;

import com.allaria.objects.asset;

public interface CursorCallBackListener {
	public void callback(View v, asset Asset, int position);
}
