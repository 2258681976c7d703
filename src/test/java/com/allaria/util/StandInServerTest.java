/*
 * Runs the database download and the form upload against the test server `TestSupport` provides,
 * on a fresh device set up around a bare activity. The first test checks that the downloaded
 * database has every expected table and a working asset table. The second sends forms through
 * `SendQueueTask` and reads back the status its listener reports. A received activity must appear
 * in the server's store, and a form of unknown type must report "Failure".
 */
package com.allaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.allaria.TestSupport;
import com.allaria.objects.SendableForm;
import com.allaria.objects.activity;
import com.allaria.objects.asset;
import com.allaria.objects.sendqueue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// A plain `Activity` is enough as the context for the database and the task listener.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.newDevice(activity);
	}

	@Test
	public void firstLaunchDownloadsTheDatabaseFromTheServerSetting() throws Exception {
		TestSupport.downloadDatabase(activity);
		for (String table : new String[] { "activities", "breadcrumbs", "offlinedata", "dropdowns",
				"equipment", "sendqueue", "debug", "workqueues" }) {
			assertTrue(table, TestSupport.hasTable(table));
		}
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		// The query throws if `t_Asset` or its `_id` column is missing, so opening it proves the
		// schema. The cursor is closed because only the query's success matters.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT _id FROM t_Asset", null);
		c.close();
		asset a = new asset();
		a.setAssetUID("A-1");
		a.setStreet1("Elm St");
		db.insertAsset(a);
		// Round-trips one asset by UID to show inserts and lookups work on the downloaded file.
		assertEquals("Elm St", db.findAssetWithUID("A-1").getStreet1());
	}

	@Test
	public void sentFormIsStoredAndAnUnreadableOneFails() throws Exception {
		TestSupport.downloadDatabase(activity);
		activity sent = new activity();
		sent.setActivityUID("Activity type-dev|20261217090000|crew1");
		sent.setActivityType("Travel");
		assertEquals("Success", send(sent));
		assertTrue(TestSupport.serverStore().getJSONObject("received").getJSONArray("activity")
				.toString().contains("Activity type-dev|20261217090000|crew1"));

		sendqueue unreadable = new sendqueue();
		unreadable.setForm("nothing");
		// "nothing" names no known form, so the send must come back as "Failure".
		unreadable.setData("{}");
		assertEquals("Failure", send(unreadable));
	}

	private String send(SendableForm form) throws Exception {
		// The listener can run on another thread, so an `AtomicReference` lets the test thread see
		// the status it sets. Null means no status has arrived yet.
		AtomicReference<String> result = new AtomicReference<>();
		SendQueueTask task = new SendQueueTask();
		task.setListener((status, f) -> result.set(status), activity);
		task.execute(form);
		TestSupport.waitUntil(() -> result.get() != null);
		return result.get();
	}
}
