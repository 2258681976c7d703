/*
 * Robolectric tests of the conduct-survey screen for the asset at index 1, A-1002. They cover the
 * read-only display, edit and confirm, and the meter change with double entry. They check GPS,
 * photos across recreation, and the CGE and inspection buttons with their done marks. They also
 * test the save rules, storing with correction flags, sending and uploading, a failed send after
 * closing, and the back menu.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.objects.asset;
import com.allaria.util.DatabaseHelper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConductSurveyActivityTest {

	private MainActivity main;
	private ConductSurveyActivity survey;
	private DatabaseHelper db;

	@Before
	public void openTheSecondActiveAsset() throws Exception {
		// Each test opens the survey tab and then the screen for index 1.
		main = TestSupport.surveyTab().get();
		db = DatabaseHelper.getInstance(main);
		survey = TestSupport.conductSurvey(main, 1);
	}

	private String text(int id) {
		return ((TextView) survey.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource the GPS image was created from, so tests compare resource ids.
	 */
	private int gpsImage() {
		return shadowOf(((ImageView) survey.findViewById(R.id.gpsImageView)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks the meter field, fills both inputs of the newest dialog and confirms.
	 */
	private void enterMeter(String first, String second) {
		survey.findViewById(R.id.meter_field).performClick();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput1)).setText(first);
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput2)).setText(second);
		TestSupport.clickYes();
	}

	/**
	 * The server's stored copy of A-1002.
	 */
	private JSONObject sentAsset() throws Exception {
		return TestSupport.serverStore().getJSONObject("assets").getJSONObject("A-1002");
	}

	@Test
	public void showsTheAssetReadOnlyEditUnlocksAndConfirmLocksAndMarks() {
		// Shows the stored values: house 14, Elm St, apartment 2B, meter M-5002 and location Side.
		assertEquals("14", text(R.id.house_number_conductsurvey_field));
		assertEquals("Elm St", text(R.id.street_conductsurvey_field1));
		assertEquals("2B", text(R.id.apt_suite_conductsurvey_field));
		assertEquals("M-5002", text(R.id.meter_field));
		assertEquals("Side", text(R.id.location_field));
		// Before edit, the text fields cannot take focus by touch and the meter field is disabled.
		assertFalse(survey.findViewById(R.id.house_number_conductsurvey_field).isFocusableInTouchMode());
		assertFalse(survey.findViewById(R.id.meter_field).isEnabled());

		// Edit unlocks the fields and the photo buttons. Confirm locks them again and marks itself
		// with a right-hand drawable, index 2 of left, top, right and bottom.
		survey.findViewById(R.id.button_conductsurvey_edit).performClick();
		assertTrue(survey.findViewById(R.id.house_number_conductsurvey_field).isFocusableInTouchMode());
		assertTrue(survey.findViewById(R.id.btnCapturePicture1).isEnabled());
		survey.findViewById(R.id.button_conductsurvey_confirm).performClick();
		assertFalse(survey.findViewById(R.id.house_number_conductsurvey_field).isFocusableInTouchMode());
		assertNotNull(((Button) survey.findViewById(R.id.button_conductsurvey_confirm)).getCompoundDrawables()[2]);
	}

	@Test
	public void meterChangeNeedsTwoEqualEntries() {
		survey.findViewById(R.id.button_conductsurvey_edit).performClick();
		// Different entries show the mismatch message and keep M-5002, while equal entries replace
		// it.
		enterMeter("M-7", "M-8");
		assertEquals("Meter numbers do not match.", TestSupport.lastMessage());
		assertEquals("M-5002", text(R.id.meter_field));
		enterMeter("M-7", "M-7");
		assertEquals("M-7", text(R.id.meter_field));
	}

	@Test
	public void getGpsShowsAndStoresAFixOrSaysItCouldNotLocate() {
		// Without a fix the cyanna image shows and "Could not locate" is stored on the asset.
		TestSupport.gpsFix(false);
		TestSupport.getGps(survey, R.id.button_conductsurvey_get_gps);
		assertEquals(R.drawable.gps40x50cyanna, gpsImage());
		assertEquals("Could not locate", db.findAssetWithUID("A-1002").getGPSSentence());

		// With a fix the green image shows, latitude "40.5" is stored and the button is disabled.
		TestSupport.gpsFix(true);
		TestSupport.getGps(survey, R.id.button_conductsurvey_get_gps);
		assertEquals(R.drawable.gps40x50greengood, gpsImage());
		assertEquals("40.5", db.findAssetWithUID("A-1002").getLatitude());
		assertFalse(survey.findViewById(R.id.button_conductsurvey_get_gps).isEnabled());
		LocationManager lm = (LocationManager) survey.getSystemService(Context.LOCATION_SERVICE);
		// Exactly one GPS-provider listener is registered after both requests.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void cameraTakesAPhotoAndRemoveDeletesIt() throws Exception {
		// The photo buttons work only after edit.
		survey.findViewById(R.id.button_conductsurvey_edit).performClick();
		File photo = TestSupport.takePhoto(survey, R.id.btnCapturePicture1);
		assertEquals(View.VISIBLE, survey.findViewById(R.id.removeBtn1).getVisibility());
		// Unlike in the CGE form, remove deletes here without asking.
		survey.findViewById(R.id.removeBtn1).performClick();
		assertFalse(photo.exists());
		assertEquals(View.INVISIBLE, survey.findViewById(R.id.removeBtn1).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsShownAndKept() throws Exception {
		// A second screen is built from the same intent and switched to edit before the camera
		// opens.
		ActivityController<ConductSurveyActivity> controller = Robolectric.buildActivity(ConductSurveyActivity.class, survey.getIntent()).setup();
		controller.get().findViewById(R.id.button_conductsurvey_edit).performClick();
		File photo = TestSupport.recreateWhileCameraIsOpen(controller, R.id.btnCapturePicture1);
		survey = controller.get();
		assertEquals(View.VISIBLE, survey.findViewById(R.id.removeBtn1).getVisibility());
		survey.findViewById(R.id.removeBtn1).performClick();
		assertFalse(photo.exists());
	}

	@Test
	public void formButtonsOpenTheFormsAndShowWhichIsDone() {
		// The CGE button passes the asset as the "asset" extra, and the ert button opens
		// InspectionActivity.
		survey.findViewById(R.id.button_conductsurvey_CGE_CNL).performClick();
		Intent cge = shadowOf(survey).getNextStartedActivity();
		assertEquals(CGEActivity.class.getName(), cge.getComponent().getClassName());
		assertEquals("A-1002", ((asset) cge.getSerializableExtra("asset")).getAssetUID());
		survey.findViewById(R.id.button_conductsurvey_ert).performClick();
		assertEquals(InspectionActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());

		// The inspect flag is set directly and onResume is called so the screen rereads it. The
		// ert button then shows its mark and the CGE button is disabled.
		asset stored = db.findAssetWithUID("A-1002");
		stored.setInspectFlag("1");
		db.updateAsset(stored);
		survey.onResume();
		assertNotNull(((Button) survey.findViewById(R.id.button_conductsurvey_ert)).getCompoundDrawables()[2]);
		assertFalse(survey.findViewById(R.id.button_conductsurvey_CGE_CNL).isEnabled());
	}

	@Test
	public void saveListsWhatIsMissingThenStoresSendsAndUploads() throws Exception {
		// An untouched save lists three missing steps with exactly these separators.
		survey.findViewById(R.id.button_conductsurvey_save).performClick();
		assertEquals("Please fix following fields: \nConfirm location is required.\nCGE or Inspection is required.\nGet GPS is required",
				TestSupport.lastMessage());

		// House number 16 and meter M-7 correct the stored values 14 and M-5002.
		survey.findViewById(R.id.button_conductsurvey_edit).performClick();
		((EditText) survey.findViewById(R.id.house_number_conductsurvey_field)).setText("16");
		enterMeter("M-7", "M-7");
		File photo = TestSupport.takePhoto(survey, R.id.btnCapturePicture1);
		survey.findViewById(R.id.button_conductsurvey_confirm).performClick();
		// A second look that changes nothing keeps the correction.
		survey.findViewById(R.id.button_conductsurvey_edit).performClick();
		survey.findViewById(R.id.button_conductsurvey_confirm).performClick();
		TestSupport.gpsFix(true);
		TestSupport.getGps(survey, R.id.button_conductsurvey_get_gps);
		// The inspection rule is met by setting the flag in the database, without opening the
		// form.
		asset stored = db.findAssetWithUID("A-1002");
		stored.setInspectFlag("1");
		db.updateAsset(stored);
		survey.onResume();

		// Save finishes with RESULT_OK, marks the asset Completed and sets its location correction
		// flag.
		survey.findViewById(R.id.button_conductsurvey_save).performClick();
		assertTrue(survey.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
		assertEquals("Completed", db.findAssetWithUID("A-1002").getStatusType());
		assertEquals("1", db.findAssetWithUID("A-1002").getAssetLocationCorrectionFlag());
		// The server copy carries the corrected values and both correction flags, the meter flag
		// because M-7 replaced M-5002. The photo must also be uploaded.
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
		JSONObject sent = sentAsset();
		assertEquals("Completed", sent.getString("StatusType"));
		assertEquals("16", sent.getString("HouseNumber"));
		assertEquals("M-7", sent.getString("AssetIDNumber"));
		assertEquals("1", sent.getString("AssetCorrectionFlag"));
		assertEquals("1", sent.getString("AssetIDNumberCorrectionFlag"));
		TestSupport.waitUntil(() -> TestSupport.uploadedImages().contains(photo.getName()));
	}

	@Test
	public void aSendThatFailsAfterTheScreenClosedWaitsInTheSendQueue() throws Exception {
		// The asset's JSON is queued as a pending send, and the helper reports whether it is still
		// queued after a failure that arrives once the screen has closed.
		asset a = db.findAssetWithUID("A-1002");
		db.insertSendQueue("A-1002", "asset", a.toJSON().toString());
		assertTrue(TestSupport.failsAfterClosingAndStaysQueued(survey, a));
	}

	@Test
	public void backMenuAsksFirstAndHardwareBackDoesNothing() {
		// Hardware back is ignored. The back menu warns with this exact text and, on yes, finishes
		// with RESULT_CANCELED.
		survey.onBackPressed();
		assertFalse(survey.isFinishing());
		shadowOf(survey).clickMenuItem(R.id.action_back);
		assertEquals("Do you really want to navigate back?\nYou will lose all saved work in this form.", TestSupport.lastMessage());
		TestSupport.clickYes();
		assertTrue(survey.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(survey).getResultCode());
	}
}
