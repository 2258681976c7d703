/*
 * Drives the inspection form the way a user reaches it: sign in, download a work queue, switch to
 * Survey, pick the first survey row, then press the ERT button on Conduct Survey. The tests cover
 * the job-type choices, the photo slots (take, remove, cancel, and a screen recreated while the
 * camera is up), the reversal of the set read, and required-field checks on save. They also cover
 * storing the record, sending it and its photos to the server, refilling the form when it is
 * reopened, and the back menu. Each test starts from a new device through TestSupport, so the
 * database, the server's store and external storage are reset first.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.allaria.objects.inspection;
import com.allaria.util.DatabaseHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InspectionActivityTest {

	/**
	 * Kept so that open() can press the ERT button again after the form it opened has finished.
	 */
	private ConductSurveyActivity survey;
	private InspectionActivity form;
	/**
	 * The DatabaseHelper singleton, taken from the main screen after newDevice cleared the old
	 * instance.
	 */
	private DatabaseHelper db;

	@Before
	public void openFromConductSurvey() throws Exception {
		// surveyTab leaves the survey tab showing, with queue North-12 downloaded (three assets
		// and one CGE record).
		MainActivity main = TestSupport.surveyTab().get();
		db = DatabaseHelper.getInstance(main);
		// Row 0 of the ERT N12 list; the save test later reads flags of asset A-1001, the asset
		// this row is expected to hold.
		survey = TestSupport.conductSurvey(main, 0);
		form = open();
	}

	/**
	 * Each call presses the same Conduct Survey button, so a second call reopens the form for the
	 * same asset with whatever was stored.
	 */
	private InspectionActivity open() {
		return TestSupport.follow(survey, R.id.button_conductsurvey_ert, InspectionActivity.class);
	}


	/**
	 * Sets text directly, so text watchers run but focus listeners do not; the set-read test calls
	 * its focus listener by hand.
	 */
	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private int visibility(int id) {
		return form.findViewById(id).getVisibility();
	}


	@Test
	public void jobTypesPhotoSlotsAndCannotComplete() throws Exception {
		Spinner jobType = (Spinner) form.findViewById(R.id.jobType);
		// Exactly two job types are offered, in this order.
		assertEquals(2, jobType.getCount());
		assertEquals("Exchange (Meter Replacement)", jobType.getItemAtPosition(0));
		assertEquals("ERT Replacement", jobType.getItemAtPosition(1));

		// takePhoto writes a 64x48 JPEG at the camera intent's EXTRA_OUTPUT, so the file exists
		// until the form removes it.
		File photo = TestSupport.takePhoto(form, R.id.asfoundpicture);
		assertEquals(View.VISIBLE, visibility(R.id.removeBtnAsFound));
		// Removing must delete the file on disk and hide the remove button again.
		form.findViewById(R.id.removeBtnAsFound).performClick();
		assertFalse(photo.exists());
		assertEquals(View.INVISIBLE, visibility(R.id.removeBtnAsFound));
		// The camera closed without a photo leaves the field empty.
		TestSupport.cancelCamera(form, R.id.asfoundpicture);
		// Saving now must complain about the As Found photo, because it was removed and the
		// cancelled camera added none.
		form.findViewById(R.id.button_save).performClick();
		assertTrue(TestSupport.lastMessage().contains("As Found Meter Site photo is required."));

		// The cannot-complete photo slot stays hidden until its checkbox is checked, and the star
		// marks it as required while checked.
		assertEquals(View.INVISIBLE, visibility(R.id.cannotcompletepicture));
		((CheckBox) form.findViewById(R.id.cannotcompletecheckbox)).setChecked(true);
		assertEquals(View.VISIBLE, visibility(R.id.cannotcompletestar));
		assertEquals(View.VISIBLE, visibility(R.id.cannotcompletepicture));
		((CheckBox) form.findViewById(R.id.cannotcompletecheckbox)).setChecked(false);
		assertEquals(View.INVISIBLE, visibility(R.id.cannotcompletepicture));
	}

	@Test
	public void aPhotoTakenWhileTheFormWasRecreatedIsShownAndKept() throws Exception {
		// A separate controller is built from the same intent because recreate() needs the
		// controller; form is then switched to its current instance.
		ActivityController<InspectionActivity> controller = Robolectric.buildActivity(InspectionActivity.class, form.getIntent()).setup();
		// The photo is written while the camera is up, the screen is recreated, and the result
		// goes to the new instance with the original request code, so it passes only if the
		// pending photo path survives recreation.
		File photo = TestSupport.recreateWhileCameraIsOpen(controller, R.id.ertnumpicture);
		form = controller.get();
		assertEquals(View.VISIBLE, visibility(R.id.removeBtnErtNum));
		form.findViewById(R.id.removeBtnErtNum).performClick();
		assertFalse(photo.exists());
	}

	@Test
	public void theSetReadIsReversedOnceHoweverOftenItLosesFocus() {
		View setRead = form.findViewById(R.id.setreadtext);
		type(R.id.setreadtext, "123");
		// "123" becomes "321" on the first focus loss; a second reversal would give back "123", so
		// "321" shows it is reversed once.
		for (int i = 0; i < 2; i++) setRead.getOnFocusChangeListener().onFocusChange(setRead, false);
		assertEquals("321", ((EditText) setRead).getText().toString());
	}

	@Test
	public void aSendThatFailsAfterTheFormClosedWaitsInTheSendQueue() throws Exception {
		// The row is queued under INS-8 before the form closes; the helper then leaves by the back
		// menu, reports callback("Failure", i), waits two seconds and checks that a row with that
		// UID remains.
		inspection i = new inspection();
		i.mAssetInspectionUID = "INS-8";
		db.insertSendQueue("INS-8", "inspection", i.toJSON().toString());
		assertTrue(TestSupport.failsAfterClosingAndStaysQueued(form, i));
	}

	@Test
	public void saveChecksThenStoresSendsUploadsAndReopeningRefillsAndUpdates() throws Exception {
		((CheckBox) form.findViewById(R.id.cannotcompletecheckbox)).setChecked(true);
		form.findViewById(R.id.button_save).performClick();
		assertEquals("Please fix following fields: \nMeter # photo is required. \nMeter # text is required. \n"
				+ "As Found Meter Site photo is required. \nFound Read photo is required. \nFound Read text is required. \n"
				+ "ERT # photo is required. \nERT # text is required. \nMeter Drive Rate is required. \n"
				+ "Cannot Complete Job photo is required. \nGPS is required. \n", TestSupport.lastMessage());
		((CheckBox) form.findViewById(R.id.cannotcompletecheckbox)).setChecked(false);

		// The four photos the validation asked for; they are kept to check their upload by file
		// name.
		File[] photos = { TestSupport.takePhoto(form, R.id.meternumpicture), TestSupport.takePhoto(form, R.id.asfoundpicture),
				TestSupport.takePhoto(form, R.id.foundreadpicture), TestSupport.takePhoto(form, R.id.ertnumpicture) };
		type(R.id.meternumtext, "M-5001");
		type(R.id.foundreadtext, "1234");
		type(R.id.ertnumtext, "E-88");
		type(R.id.meteDriveRate, "10");
		type(R.id.newMeterID, "M-9001");
		((CheckBox) form.findViewById(R.id.changeindexcheckbox)).setChecked(true);
		// gpsFix gives a last known GPS location (40.5, -74.25) stamped now; getGps presses the
		// button and idles six seconds, past the five-second search.
		TestSupport.gpsFix(true);
		TestSupport.getGps(form, R.id.button_get_gps);
		form.findViewById(R.id.button_save).performClick();
		// A save that passes every check finishes the form.
		assertTrue(form.isFinishing());
		assertEquals(1, db.getAllInspectionRecords().size());
		// Saving flags the asset as inspected ("1") and leaves its CGE flag at "0".
		assertEquals("1", db.findAssetWithUID("A-1001").getInspectFlag());
		assertEquals("0", db.findAssetWithUID("A-1001").getCGEFlag());
		// The send queue drains once the server accepts the row, and the server's received
		// inspections then include the new meter ID.
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
		assertTrue(TestSupport.serverStore().getJSONObject("received").getJSONArray("inspection").toString().contains("M-9001"));
		// Each photo's file name must appear in the server's list of received images.
		for (File photo : photos) TestSupport.waitUntil(() -> TestSupport.uploadedImages().contains(photo.getName()));

		// Reopening refills the new meter ID, the green GPS icon tag, the set-read row and the
		// meter # photo's remove button.
		form = open();
		assertEquals("M-9001", ((EditText) form.findViewById(R.id.newMeterID)).getText().toString());
		assertEquals("green", form.findViewById(R.id.gpsImageView).getTag());
		assertEquals(View.VISIBLE, visibility(R.id.setReadLayout));
		assertEquals(View.VISIBLE, visibility(R.id.removeBtnMeterNum));
		// Only the photo slots that are filled again, plus the set read, are photographed on the
		// second visit.
		File[] again = { TestSupport.takePhoto(form, R.id.foundreadpicture), TestSupport.takePhoto(form, R.id.setreadpicture) };
		// Meter # and found read text and the found read photo have no column to be stored in.
		type(R.id.meternumtext, "M-5001");
		// The found read text is typed again because, like the meter #, it is not refilled.
		type(R.id.foundreadtext, "1234");
		type(R.id.setreadtext, "5678");
		type(R.id.TextComments, "second visit");
		form.findViewById(R.id.button_save).performClick();
		assertTrue(form.isFinishing());
		// Still one record: the second save updates the stored inspection rather than adding one.
		assertEquals(1, db.getAllInspectionRecords().size());
		inspection stored = db.getAllInspectionRecords().get(0);
		assertEquals("second visit", stored.mComments);
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
		for (File photo : again) TestSupport.waitUntil(() -> TestSupport.uploadedImages().contains(photo.getName()));
	}

	@Test
	public void backMenuAsksFirstAndHardwareBackDoesNothing() {
		// Hardware back is ignored, so the form keeps running.
		form.onBackPressed();
		assertFalse(form.isFinishing());
		// The back menu item asks first, and only the Yes button finishes the form.
		shadowOf(form).clickMenuItem(R.id.action_back);
		TestSupport.clickYes();
		assertTrue(form.isFinishing());
	}
}
