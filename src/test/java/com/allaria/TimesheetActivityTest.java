/*
 * Drives the timesheet screen from the signed-in main menu, seeding the shared database singleton
 * with logged activities, downloaded assets and queue state before each screen is opened. Every
 * test starts once both stored work queues exist. The helper `open` clicks a main-menu button and
 * rebuilds `TimesheetActivity` from the intent that click started, so the sheet gets the same
 * extras as in the app. The tests cover three cases: the preview's per-type hours, total and
 * status counts; a preview with no logged activity; and how Back behaves in logout mode.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaria.objects.asset;
import com.allaria.objects.workqueue;
import com.allaria.util.DatabaseHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimesheetActivityTest {

	private MainActivity main;
	private DatabaseHelper db;

	@Before
	public void signIn() throws Exception {
		main = TestSupport.mainScreen().get();
		db = DatabaseHelper.getInstance(main);
		TestSupport.waitUntil(() -> db.getAllWorkQueues().size() == 2);
	}

	/**
	 * Walks the view tree depth first, adding a view's text before its children's. Buttons and
	 * checkboxes extend `TextView`, so their labels land in the list too. A label and its value
	 * come out as neighbours, which is why callers read the value at the label's index plus one.
	 */
	private static ArrayList<String> texts(View view, ArrayList<String> into) {
		if (view instanceof TextView) into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	private TimesheetActivity open(int button) {
		main.findViewById(button).performClick();
		// The logout button asks for confirmation first, and no activity starts until it is
		// accepted.
		if (button == R.id.taskoutlogout_button) TestSupport.clickYes();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TimesheetActivity.class, intent).setup().get();
	}

	private void log(String type, String time) {
		// Each entry starts and ends at the same instant, so any duration the sheet shows has to
		// come from the gap to the next entry.
		db.insertActivity("ACT-" + time, "100006", "dev", "42", time, time, type, "80.0");
	}

	@Test
	public void previewShowsHoursPerTypeTheTotalAndQueueCounts() {
		db.clearActivityTable();
		log("Login", "20261217080000");
		// Login and Travel share a start time. Admin, at 11:05, ends the Survey that began at
		// 09:35, which gives the 1 hour 30 asserted below.
		log("Travel", "20261217080000");
		log("Survey", "20261217093500");
		log("Admin", "20261217110500");
		workqueue wq = db.getAllWorkQueues().get(0);
		// Only a queue marked downloaded is expected to appear in the count panel with its assets.
		db.setDownloaded(wq.getWorkQueueFilter(), "1");
		// Active appears twice so its count is 2. The random suffix keeps the repeated statuses'
		// UIDs apart.
		for (String status : new String[] { "Active", "Active", "Completed", "CGE/CNL" }) {
			asset a = new asset();
			a.setAssetUID("A-" + status + Math.random());
			a.setSurveyType("ERT");
			// Drops the first three characters of the queue's display name.
			a.setMapGrid(wq.getDisplayWorkQueue().substring(3));
			a.setStatusType(status);
			db.insertAsset(a);
		}
		TimesheetActivity sheet = open(R.id.previewTimesheet_button);
		ArrayList<String> hours = texts(sheet.findViewById(R.id.parentLinear), new ArrayList<>());
		assertTrue(hours.toString(), hours.contains("Travel: ") && hours.get(hours.indexOf("Travel: ") + 1).equals("1 hour(s) and 34 minute(s)"));
		assertEquals("1 hour(s) and 30 minute(s)", hours.get(hours.indexOf("Survey: ") + 1));
		// Login and Admin are logged but must not get rows of their own.
		assertFalse(hours.contains("Login: ") || hours.contains("Admin: "));
		assertEquals("3 hour(s) and 4 minute(s)", hours.get(hours.indexOf("Total Time: ") + 1));
		assertEquals("[" + wq.getDisplayWorkQueue() + ", Active: , 2, Completed: , 1, CGE: , 1, Total: , 4]",
				texts(sheet.findViewById(R.id.scrollViewLinear), new ArrayList<>()).toString());
		sheet.onBackPressed();
		// In preview mode Back leaves the sheet open.
		assertFalse(sheet.isFinishing());
	}

	@Test
	public void previewWithNoActivityLoggedOpens() {
		db.clearActivityTable();
		assertFalse(open(R.id.previewTimesheet_button).isFinishing());
	}

	@Test
	public void backInLogoutModeClearsAllTables() {
		TimesheetActivity sheet = open(R.id.taskoutlogout_button);
		// The logout button passes `Logout` = "1", which changes what leaving the sheet does.
		assertEquals("1", sheet.getIntent().getStringExtra("Logout"));
		shadowOf(sheet).clickMenuItem(R.id.action_back);
		assertTrue(sheet.isFinishing());
		assertTrue(db.getAllActivities().isEmpty());
		assertTrue(db.getAllWorkQueues().isEmpty());
	}
}
