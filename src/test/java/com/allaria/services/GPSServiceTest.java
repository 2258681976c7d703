/*
 * Checks the location service's breadcrumb loop end to end: sign in, enable the GPS provider with
 * a last-known fix, then start `GPSService` with client and activity extras. Each wait ends when
 * the local breadcrumb table is empty again, meaning every recorded point was sent and deleted.
 * Moving the main looper's clock forward drives the next recording. After `destroy` no further
 * breadcrumbs reach the server.
 */
package com.allaria.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.allaria.TestSupport;
import com.allaria.util.DatabaseHelper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

	private static JSONArray breadcrumbsOnServer() throws Exception {
		// `optJSONArray` returns null instead of throwing when nothing has been received yet.
		return TestSupport.serverStore().getJSONObject("received").optJSONArray("breadcrumb");
	}

	@Test
	public void recordsSendsAndRemovesBreadcrumbsForItsTypeUntilStopped() throws Exception {
		TestSupport.signIn(TestSupport.launch(), "crew1", "fieldwork1");
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-74.25);
		fix.setTime(System.currentTimeMillis());
		// The service reads this preset fix rather than waiting for live updates, so the sent
		// latitude is known.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Intent start = new Intent(app, GPSService.class).putExtra("ClientName", "Allaria Gas")
				.putExtra("ClientID", "100006").putExtra("ActivityType", "Survey").putExtra("CreatedUserID", "42");
		// `startCommand` passes the extras. The first breadcrumb follows without any clock
		// advance.
		ServiceController<GPSService> gps = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		TestSupport.waitUntil(() -> db.getAllBreadcrumbRecords().isEmpty());
		JSONArray sent = breadcrumbsOnServer();
		assertEquals(1, sent.length());
		// Each breadcrumb carries the `ActivityType` the service was started with.
		assertEquals("Survey", sent.getJSONObject(0).getString("ActivityType"));
		assertEquals("40.5", sent.getJSONObject(0).getString("Latitude"));

		// Sixty seconds of main-looper time yields exactly one more breadcrumb, for two in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		TestSupport.waitUntil(() -> db.getAllBreadcrumbRecords().isEmpty());
		assertEquals(2, breadcrumbsOnServer().length());

		gps.destroy();
		// Twice that time after `destroy`, the server still holds two, so the stopped service
		// schedules nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertTrue(db.getAllBreadcrumbRecords().isEmpty());
		assertEquals(2, breadcrumbsOnServer().length());
	}
}
