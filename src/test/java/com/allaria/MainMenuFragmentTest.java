/*
 * Tests the main menu after the seed user signs in: the header and work queue count, and the
 * activity rows (Login, Travel, Survey, Admin, Logout, TaskoutLogout) stored locally and sent to
 * the server. The activity dropdown is driven through choose() and click(), which run the main
 * looper so that the confirm dialog and its consequences happen before the asserts. Survey mode is
 * tested against the presence of assets, along with resubmission of stored send-queue rows and
 * both logout paths.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.objects.activity;
import com.allaria.objects.asset;
import com.allaria.objects.configs;
import com.allaria.objects.dropdown;
import com.allaria.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private DatabaseHelper db;

	@Before
	public void signIn() throws Exception {
		controller = TestSupport.mainScreen();
		main = controller.get();
		db = DatabaseHelper.getInstance(main);
		// Waits out the sign-in traffic, an empty send queue and the two downloaded work queues,
		// so every test starts from the same state.
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty() && db.getAllWorkQueues().size() == 2);
	}

	/**
	 * Activity types in stored order; tests read the last entry as the newest activity.
	 */
	private ArrayList<String> activityTypes() {
		ArrayList<String> types = new ArrayList<>();
		for (activity a : db.getAllActivities()) types.add(a.getActivityType());
		return types;
	}

	/**
	 * Drains every service start recorded so far and returns the ActivityType of the last one, or
	 * null if there were none.
	 */
	private String lastStartedGpsType() {
		String type = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			type = i.getStringExtra("ActivityType");
		return type;
	}

	/**
	 * Selecting runs the spinner listener, which shows a confirm dialog; that latest dialog is
	 * returned.
	 */
	private AlertDialog choose(int position) {
		((Spinner) main.findViewById(R.id.activityDropdown)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openingShowsTheHeaderQueuesAndLogsLoginSentToTheServer() throws Exception {
		assertEquals("crew1 (1.0) Allaria Gas", ((TextView) main.findViewById(R.id.version)).getText().toString());
		// The button label ends with the work queue count, two here.
		assertTrue(((Button) main.findViewById(R.id.workqueue_button)).getText().toString().endsWith("(2)"));
		assertEquals("Login", activityTypes().get(0));
		// The Login row and the row after it must carry different UIDs.
		assertNotEquals(db.getAllActivities().get(0).getActivityUID(), db.getAllActivities().get(1).getActivityUID());
		assertTrue(TestSupport.serverStore().getJSONObject("received").getJSONArray("activity").toString()
				.contains("\"ActivityType\":\"Login\""));
	}

	@Test
	public void theActivitiesListedAreThoseOfTheUsersClient() throws Exception {
		// The same configs object is reused with client ID 100007; the new dropdown's category is
		// that ID followed by "d_ActivityType", so only it matches the new client.
		configs theirs = (configs) main.getIntent().getSerializableExtra("userConfigs");
		theirs.setClientID("100007");
		ArrayList<dropdown> types = new ArrayList<>();
		types.add(new dropdown("9", "DD-9", "100007d_ActivityType", "Patrol", 1, "0", "0"));
		db.insertDropdowns(types);
		MainActivity other = Robolectric.buildActivity(MainActivity.class,
				new Intent(main, MainActivity.class).putExtra("userConfigs", theirs)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Patrol", ((Spinner) other.findViewById(R.id.activityDropdown)).getItemAtPosition(0));
	}

	@Test
	public void storedSendQueueRowsAreResubmittedAndRemovedOnceAccepted() throws Exception {
		db.insertSendQueue("EQ-1", "equipment", "{\"EquipmentUID\":\"EQ-1\",\"SerialNumber\":\"S9\"}");
		// Building another MainActivity from the same intent resubmits the queued row; the row is
		// removed once the server has it.
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
		assertTrue(TestSupport.serverStore().getJSONObject("received").getJSONArray("equipment").toString().contains("EQ-1"));
	}

	@Test
	public void changingActivityAsksThenLogsItAndRestartsGpsWithIt() throws Exception {
		// Discards the service starts from sign-in, so the later call sees only the restart caused
		// by this change.
		lastStartedGpsType();
		// Position 2 is Travel; confirming logs it, restarts the GPS service with ActivityType
		// Travel and sends the row.
		AlertDialog confirm = choose(2);
		assertEquals("Are you sure you want to change activities?", message(confirm));
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Travel", activityTypes().get(activityTypes().size() - 1));
		assertEquals("Travel", lastStartedGpsType());
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
		assertTrue(TestSupport.serverStore().toString().contains("\"ActivityType\":\"Travel\""));

		// Choosing position 0 and answering No keeps Travel selected and logs nothing new.
		click(choose(0), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, ((Spinner) main.findViewById(R.id.activityDropdown)).getSelectedItemPosition());
		assertEquals("Travel", activityTypes().get(activityTypes().size() - 1));
	}

	@Test
	public void surveyModeNeedsAssetsAndShowsTheSurveyTab() throws Exception {
		// Survey (position 1) with no assets is refused: a message, the selection back at 0 and
		// only one tab.
		click(choose(1), AlertDialog.BUTTON_POSITIVE);
		assertEquals("No assets to survey.", message((AlertDialog) ShadowAlertDialog.getLatestDialog()));
		assertEquals(0, ((Spinner) main.findViewById(R.id.activityDropdown)).getSelectedItemPosition());
		assertEquals(1, main.getActionBar().getTabCount());

		// A single asset with just a UID is enough to enter survey mode, which adds the survey
		// tab.
		asset a = new asset();
		a.setAssetUID("A-1");
		db.insertAsset(a);
		click(choose(1), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, main.getActionBar().getTabCount());
		assertEquals("Survey", activityTypes().get(activityTypes().size() - 1));

		// Leaving Survey for Travel removes the survey tab again.
		click(choose(2), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, main.getActionBar().getTabCount());
	}

	@Test
	public void backInSurveyModeWithNoAssetsFallsBackToAdmin() throws Exception {
		asset a = new asset();
		a.setAssetUID("A-1");
		db.insertAsset(a);
		click(choose(1), AlertDialog.BUTTON_POSITIVE);
		// Assets are cleared while paused, so the resume check finds none and falls back to Admin,
		// logging it and dropping the tab.
		controller.pause();
		db.clearAssetsTable();
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You have been placed back in Admin mode because no assets are downloaded.",
				message((AlertDialog) ShadowAlertDialog.getLatestDialog()));
		assertEquals(0, ((Spinner) main.findViewById(R.id.activityDropdown)).getSelectedItemPosition());
		assertEquals("Admin", activityTypes().get(activityTypes().size() - 1));
		assertEquals(1, main.getActionBar().getTabCount());
	}

	@Test
	public void logoutLogsItAndClosesTheMainScreen() throws Exception {
		// Logout asks first; Yes logs Logout and finishes the main screen.
		main.findViewById(R.id.logout_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you really want to log out?", message(confirm));
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Logout", activityTypes().get(activityTypes().size() - 1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void taskoutLogoutOpensTheTimesheetInLogoutModeAndDeletesPictures() throws Exception {
		// A file under Voyager/Pictures on external storage, which taskout logout must delete
		// along with the folder.
		File pictures = new File(Environment.getExternalStorageDirectory() + "/Voyager/Pictures");
		pictures.mkdirs();
		assertTrue(new File(pictures, "old.jpg").createNewFile());
		main.findViewById(R.id.taskoutlogout_button).performClick();
		click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("TaskoutLogout", activityTypes().get(activityTypes().size() - 1));
		// Taskout logout opens TimesheetActivity with extra Logout set to "1".
		Intent timesheet = shadowOf(main).getNextStartedActivity();
		assertEquals(TimesheetActivity.class.getName(), timesheet.getComponent().getClassName());
		assertEquals("1", timesheet.getStringExtra("Logout"));
		assertFalse(pictures.exists());
		assertTrue(main.isFinishing());
	}
}
