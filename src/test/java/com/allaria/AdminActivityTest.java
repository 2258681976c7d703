/*
 * Robolectric tests of the admin screen. They check its five sync buttons and back menu, and the
 * main screen's password prompt that leads to it. They check that the sync buttons send local
 * records to the test server and empty the send queue. They also check that a failed send reported
 * after the screen closed stays queued. TestSupport supplies the device setup, the launch and the
 * server's stored JSON.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.allaria.objects.asset;
import com.allaria.objects.cge;
import com.allaria.objects.equipment;
import com.allaria.objects.inspection;
import com.allaria.util.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

	@Test
	public void opensWithItsFiveSyncButtonsAndBackMenu() throws Exception {
		// The device is set up before the activity is built.
		TestSupport.newDevice(RuntimeEnvironment.getApplication());
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		for (int id : new int[] { R.id.sync_assets, R.id.sync_equipment, R.id.sync_CGEs,
				R.id.sync_inspections, R.id.sync_sendqueues }) {
			assertEquals(View.VISIBLE, admin.findViewById(id).getVisibility());
		}
		shadowOf(admin).clickMenuItem(R.id.action_back);
		assertTrue(admin.isFinishing());
	}

	/**
	 * Clicks the main screen's admin button, types into the newest dialog and confirms, then idles
	 * the main looper so posted work runs. Returns the next started intent, or null when nothing
	 * started.
	 */
	private static Intent enterAdminPassword(MainActivity main, String password) {
		main.findViewById(R.id.admin_button).performClick();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(password);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void adminPasswordPromptOpensAdminOnlyWithTheRightPassword() throws Exception {
		MainActivity main = TestSupport.mainScreen().get();
		// A wrong password starts no activity and shows "Incorrect password".
		assertNull(enterAdminPassword(main, "guess"));
		assertEquals("Incorrect password", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// Only this exact password opens AdminActivity.
		assertEquals(AdminActivity.class.getName(),
				enterAdminPassword(main, "Admin-Password-Placeholder").getComponent().getClassName());
	}

	@Test
	public void eachSyncButtonSendsItsRecordsAndEmptiesTheSendQueue() throws Exception {
		TestSupport.launch();
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// One record of each kind goes straight into the local database before the admin screen
		// opens.
		asset a = new asset();
		a.setAssetUID("A-1001");
		a.setStatusType("Completed");
		db.insertAsset(a);
		equipment e = new equipment();
		e.setEquipmentUID("EQ-7");
		e.setCalibrationLevel("3.5");
		e.setComments("gauge checked");
		db.insertEquipment(e);
		cge c = new cge();
		c.setCGEUID("CGE-7");
		// The CGE record belongs to asset A-1001.
		c.mAssetUID = "A-1001";
		db.insertCGE(c);
		inspection i = new inspection();
		i.mAssetInspectionUID = "INS-7";
		db.insertInspection(i);

		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		int[] buttons = { R.id.sync_assets, R.id.sync_equipment, R.id.sync_CGEs, R.id.sync_inspections, R.id.sync_sendqueues };
		String[] kinds = { "asset", "equipment", "cge", "inspection", "activity" };
		String[] uids = { "A-1001", "EQ-7", "CGE-7", "INS-7", "ACT-7" };
		// Buttons, kinds and uids line up by index: for k=1 the test presses sync_equipment and
		// expects "EQ-7" in the server's "equipment" array.
		for (int k = 0; k < buttons.length; k++) {
			// The activity row is queued as raw JSON just before its button is pressed, since no
			// activity object is stored.
			if (kinds[k].equals("activity")) db.insertSendQueue("ACT-7", "activity", "{\"ActivityUID\":\"ACT-7\"}");
			admin.findViewById(buttons[k]).performClick();
			// Each button must leave the send queue empty before the server copy is checked.
			TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
			JSONObject received = TestSupport.serverStore().getJSONObject("received");
			assertTrue(kinds[k], received.getJSONArray(kinds[k]).toString().contains(uids[k]));
		}
		// The equipment record arrives with its field values unchanged.
		JSONObject sentEquipment = TestSupport.serverStore().getJSONObject("received").getJSONArray("equipment").getJSONObject(0);
		assertEquals("3.5", sentEquipment.getString("CalibrationLevel"));
		assertEquals("gauge checked", sentEquipment.getString("Comments"));
		// The server's asset store holds the status that was set locally.
		assertEquals("Completed", TestSupport.serverStore().getJSONObject("assets").getJSONObject("A-1001").getString("StatusType"));
	}

	@Test
	public void aSendThatFailsAfterTheScreenClosedWaitsInTheSendQueue() throws Exception {
		TestSupport.launch();
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.insertSendQueue("ACT-8", "activity", "{\"ActivityUID\":\"ACT-8\"}");
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		shadowOf(admin).clickMenuItem(R.id.action_back);
		// The failure is reported straight to the callback of the screen that has already closed.
		admin.callback("Failure", db.getAllSendQueues().get(0));
		TestSupport.settle();
		// The row is still the only one queued.
		assertEquals(1, db.getAllSendQueues().size());
	}
}
