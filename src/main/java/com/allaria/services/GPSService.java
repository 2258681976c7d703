/*
 * Runs a recorder that reschedules itself on a Handler. Each start reads the ClientID,
 * ActivityType and CreatedUserID extras and finds the recording interval among the client's
 * ActivityType dropdowns. It then cancels any pending run and records at once. Each breadcrumb
 * carries local and GMT stamps, the location or a fallback, battery and connectivity. It is
 * inserted into the database and handed to SendQueueTask, whose callback either resends it or
 * deletes it.
 */
package com.allaria.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.allaria.objects.SendableForm;
import com.allaria.objects.breadcrumbs;
import com.allaria.objects.dropdown;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.GetGPSTask;
import com.allaria.util.NetworkConnectivity;
import com.allaria.util.SendQueueTask;
import com.allaria.util.SyncCallBackListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Records a breadcrumb for the activity type it was started with at once, then every
 * BreadcrumbFreq seconds of that type's dropdown, stores it and sends it; a sent breadcrumb is
 * deleted, a failed one is sent again. Stopping the service stops the recording.
 */
public class GPSService extends Service implements SyncCallBackListener {

	/**
	 * Created with the service, so the recorder runs on the thread that created the service.
	 */
	private final Handler handler = new Handler();
	private DatabaseHelper myDbHelper;
	private String mClientID, mActivityType, mCreatedUserID;
	/**
	 * The interval is in seconds; zero means a single breadcrumb per start.
	 */
	private long mFrequency;

	private final Runnable recorder = new Runnable() {
		@Override
		public void run() {
			recordBreadcrumb();
			if (mFrequency > 0) {
				// A frequency of 30 reposts after 30000 ms. Because the runnable reposts itself,
				// only removeCallbacks ends the chain.
				handler.postDelayed(this, mFrequency * 1000);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		myDbHelper = DatabaseHelper.getInstance(this);
		mClientID = intent.getStringExtra("ClientID");
		mActivityType = intent.getStringExtra("ActivityType");
		mCreatedUserID = intent.getStringExtra("CreatedUserID");
		// Reset on each start so that a type with no matching dropdown does not inherit the
		// previous interval.
		mFrequency = 0;
		// When several dropdowns match, the last one decides, and a non-numeric BreadcrumbFreq
		// there sets zero.
		for (dropdown dd : myDbHelper.getDropdownColumnsWithFilter(mClientID, "ActivityType")) {
			if (dd.getFieldDescription().equals(mActivityType)) {
				try {
					mFrequency = Long.parseLong(dd.getBreadcrumbFreq());
				} catch (NumberFormatException e) {
					mFrequency = 0;
				}
			}
		}
		// Drops a pending run so that a repeated start replaces the chain instead of running a
		// second one beside it.
		handler.removeCallbacks(recorder);
		recorder.run();
		// The system does not restart the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	public void recordBreadcrumb() {
		// One formatter produces both stamps as 14 digits from year to second: first in the device
		// zone, then in GMT after its zone is switched.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String srcdtlt = sdf.format(new Date());
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String srcdtgmt = sdf.format(new Date());
		String sourceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		Location loc = GetGPSTask.getLocation(this);
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		breadcrumbs b = new breadcrumbs();
		// nanoTime keeps apart two breadcrumbs from the same device within the same second.
		b.setBreadcrumbuid("Breadcrumb-" + sourceID + "|" + srcdtlt + "|" + System.nanoTime());
		// ClientID and CreatedUserID must be decimal integer strings.
		b.setClientid(Integer.parseInt(mClientID));
		b.setSourceid(sourceID);
		b.setCreateduserid(Integer.parseInt(mCreatedUserID));
		b.setSrcdtlt(srcdtlt);
		b.setSrcdtgmt(srcdtgmt);
		// Without a fix the sentence reads "Could not locate" and both coordinates are 0.
		b.setGpssentence(loc == null ? "Could not locate" : loc.toString());
		b.setLatitude(loc == null ? 0 : loc.getLatitude());
		b.setLongitude(loc == null ? 0 : loc.getLongitude());
		b.setActivitytype(mActivityType);
		b.setSurveyType(getSharedPreferences("PREFS", 0).getString("surveytype", ""));
		// Gives the percent of charge: level 45 of scale 100 gives "45.0" and level 3 of 4 gives
		// "75.0"; a missing reading gives "50.0".
		b.setBatteryLevel(Float.toString(level == -1 || scale == -1 ? 50.0f : level * 100.0f / scale));
		b.setHasConnectivity(Boolean.toString(new NetworkConnectivity(this).isNetworkAvailable()));

		// Stored before sending so that the breadcrumb exists until the callback deletes it.
		myDbHelper.insertBreadcrumb(b);
		send(b);
	}

	private void send(SendableForm form) {
		SendQueueTask task = new SendQueueTask();
		task.setListener(this, this);
		task.execute(form);
	}

	@Override
	public void callback(String response, SendableForm form) {
		// Only the exact reply "Failure" resends the same form. Any other reply counts as
		// delivered and removes the row by the form's UID.
		if (response.equals("Failure")) {
			send(form);
		} else {
			myDbHelper.deleteBreadcrumb(form.getUID());
		}
	}

	@Override
	public void onDestroy() {
		// Stops any further recordings once the service ends.
		handler.removeCallbacks(recorder);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
