/*
 * Robolectric tests of the CGE form for the asset at index 0, A-1001, opened from the
 * conduct-survey screen's CGE button. They cover which fields each circumstance shows, GPS tagging
 * and the photo slots. They check the save rules and their exact message, then storing, sending
 * and uploading. They also cover refilling on reopening, keeping a photo across recreation, an
 * unreadable stored photo, retried uploads and the back behaviour.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.allaria.objects.cge;
import com.allaria.util.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CGEActivityTest {

	private ConductSurveyActivity survey;
	private CGEActivity form;
	private DatabaseHelper db;

	@Before
	public void openFromConductSurvey() throws Exception {
		// Each test starts on the survey tab, opens the conduct-survey screen for index 0 and then
		// the form.
		MainActivity main = TestSupport.surveyTab().get();
		db = DatabaseHelper.getInstance(main);
		survey = TestSupport.conductSurvey(main, 0);
		form = open();
	}

	/**
	 * Presses the CGE button on the conduct-survey screen and returns the CGEActivity it starts;
	 * also used to reopen the form.
	 */
	private CGEActivity open() {
		return TestSupport.follow(survey, R.id.button_conductsurvey_CGE_CNL, CGEActivity.class);
	}

	/**
	 * Selects the item whose text matches exactly, with the last match winning; no match leaves
	 * the selection as it was. Idling lets the selection listeners run.
	 */
	private void select(int spinner, String item) {
		Spinner s = (Spinner) form.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * isShown is false when the view or any of its ancestors is not visible.
	 */
	private boolean shown(int id) {
		return form.findViewById(id).isShown();
	}


	/**
	 * Keeps only records for A-1001 so that records of other assets do not change the counts.
	 */
	private ArrayList<cge> stored() {
		ArrayList<cge> mine = new ArrayList<>();
		for (cge c : db.getAllCGERecords()) if ("A-1001".equals(c.mAssetUID)) mine.add(c);
		return mine;
	}

	@Test
	public void circumstanceAndReasonDecideWhichFieldsShow() {
		// "Cannot Get In" shows the reason spinner, and the reason "Other" then shows the
		// free-text field.
		select(R.id.circumstanceSpinner, "Cannot Get In");
		assertTrue(shown(R.id.cgiReasonSpinner));
		assertFalse(shown(R.id.other));
		select(R.id.cgiReasonSpinner, "Other");
		assertTrue(shown(R.id.other));
		// CNE shows the comments field and hides the other two, while "Not In Field" hides all
		// three.
		select(R.id.circumstanceSpinner, "CNE (Could Not Exchange)");
		assertTrue(shown(R.id.comments));
		assertFalse(shown(R.id.cgiReasonSpinner) || shown(R.id.other));
		select(R.id.circumstanceSpinner, "Not In Field");
		assertFalse(shown(R.id.cgiReasonSpinner) || shown(R.id.other) || shown(R.id.comments));
	}

	@Test
	public void getGpsTagsTheResultAndShowsTheStar() {
		// Without a fix the image tag is "cyanna". With a fix it is "green", the button is
		// disabled and the red star replaces the hidden GPS view.
		TestSupport.gpsFix(false);
		TestSupport.getGps(form, R.id.get_gps_button);
		assertEquals("cyanna", form.findViewById(R.id.gpsImageView).getTag());
		TestSupport.gpsFix(true);
		TestSupport.getGps(form, R.id.get_gps_button);
		assertEquals("green", form.findViewById(R.id.gpsImageView).getTag());
		assertFalse(form.findViewById(R.id.get_gps_button).isEnabled());
		assertEquals(View.VISIBLE, form.findViewById(R.id.redStarGPS).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.hiddenGPS).getVisibility());
	}

	@Test
	public void photoSlotsTakeAndRemoveAfterConfirmation() throws Exception {
		// Removing a photo asks first; after yes the file is gone and the remove button is
		// invisible again.
		File photo = TestSupport.takePhoto(form, R.id.btnCapturePicture3);
		assertEquals(View.VISIBLE, form.findViewById(R.id.removeBtn3).getVisibility());
		form.findViewById(R.id.removeBtn3).performClick();
		TestSupport.clickYes();
		assertFalse(photo.exists());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.removeBtn3).getVisibility());
		// The camera closed without a photo leaves the slot empty.
		TestSupport.cancelCamera(form, R.id.btnCapturePicture3);
		// With slot 3 emptied and the camera closed with nothing, save reports the photo rule.
		form.findViewById(R.id.save_button_cge).performClick();
		assertTrue(TestSupport.lastMessage().contains("1 photo is required."));
	}

	@Test
	public void saveChecksThenStoresSendsUploadsAndReopeningRefillsAndUpdates() throws Exception {
		select(R.id.circumstanceSpinner, "CNE (Could Not Exchange)");
		((EditText) form.findViewById(R.id.comments)).setText(" 123456789 ");
		form.findViewById(R.id.save_button_cge).performClick();
		// Every failing rule is listed in this order, each followed by a space and a newline.
		assertEquals("Please fix following fields: \nCNE Comments are required (>10 characters). \nGPS is required. \n1 photo is required. \n",
				TestSupport.lastMessage());

		((EditText) form.findViewById(R.id.comments)).setText("1234567890");
		TestSupport.gpsFix(true);
		TestSupport.getGps(form, R.id.get_gps_button);
		File photo = TestSupport.takePhoto(form, R.id.btnCapturePicture2);
		form.findViewById(R.id.save_button_cge).performClick();
		// A valid save finishes the form and stores one record. It sets the asset's CGE flag to
		// "1" while the inspect flag stays "0".
		assertTrue(form.isFinishing());
		assertEquals(1, stored().size());
		assertEquals("1", db.findAssetWithUID("A-1001").getCGEFlag());
		assertEquals("0", db.findAssetWithUID("A-1001").getInspectFlag());
		// The send queue must empty, the server's "cges" list for A-1001 must hold the comments,
		// and the photo must reach the upload store.
		TestSupport.waitUntil(() -> db.getAllSendQueues().isEmpty());
		JSONArray held = TestSupport.serverStore().getJSONObject("cges").getJSONArray("A-1001");
		assertEquals("1234567890", held.getJSONObject(0).getString("CNE_Comments"));
		TestSupport.waitUntil(() -> TestSupport.uploadedImages().contains(photo.getName()));

		// Reopening refills circumstance, comments, GPS tag and photo slot from the stored record.
		form = open();
		assertEquals("CNE (Could Not Exchange)", ((Spinner) form.findViewById(R.id.circumstanceSpinner)).getSelectedItem());
		assertEquals("1234567890", ((EditText) form.findViewById(R.id.comments)).getText().toString());
		assertEquals("green", form.findViewById(R.id.gpsImageView).getTag());
		assertEquals(View.VISIBLE, form.findViewById(R.id.removeBtn2).getVisibility());
		((EditText) form.findViewById(R.id.comments)).setText("meter seized");
		form.findViewById(R.id.save_button_cge).performClick();
		// Saving again updates the same record instead of adding a second one.
		assertEquals(1, stored().size());
		assertEquals("meter seized", stored().get(0).mComments);
		// split with -1 keeps empty pieces, so 3 pieces mean the name appears twice: the photo was
		// uploaded again on the second save.
		TestSupport.waitUntil(() -> TestSupport.uploadedImages().split(photo.getName(), -1).length == 3);
	}


	@Test
	public void aPhotoTakenWhileTheFormWasRecreatedIsShownAndKept() throws Exception {
		// A second form is built from the same intent. Its CGEUID is read before recreation to
		// show that it survives.
		ActivityController<CGEActivity> controller = Robolectric.buildActivity(CGEActivity.class, form.getIntent()).setup();
		String uid = controller.get().CGEUID;
		File photo = TestSupport.recreateWhileCameraIsOpen(controller, R.id.btnCapturePicture2);
		form = controller.get();
		assertEquals(uid, form.CGEUID);
		assertEquals(View.VISIBLE, form.findViewById(R.id.removeBtn2).getVisibility());
		form.findViewById(R.id.removeBtn2).performClick();
		TestSupport.clickYes();
		assertFalse(photo.exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reopeningWithAStoredPhotoThatCannotBeReadStillOpens() throws Exception {
		cge c = new cge();
		c.setCGEUID("CGE-9");
		c.mAssetUID = "A-1001";
		c.mCircumstanceType = "Not In Field";
		c.setGPSSentence("Could not locate");
		c.setPhoto1("broken.jpg");
		db.insertCGE(c);
		// Writes plain text under the photo name the record points to.
		Files.write(new File(TestSupport.SDCARD, "Voyager/Pictures/broken.jpg").toPath(), "not a picture".getBytes());
		form = open();
		// The slot still counts as filled.
		assertEquals(View.VISIBLE, form.findViewById(R.id.removeBtn1).getVisibility());
	}

	@Test
	public void aFailedUploadIsRetried() throws Exception {
		// A reported failure for a taken photo must still end with that photo uploaded.
		File photo = TestSupport.takePhoto(form, R.id.btnCapturePicture1);
		form.callback("Failure", photo.getName());
		TestSupport.waitUntil(() -> TestSupport.uploadedImages().contains(photo.getName()));
	}

	@Test
	public void backMenuAsksFirstAndHardwareBackDoesNothing() {
		// Hardware back leaves the form open, while the back menu asks and finishes the form on
		// yes.
		form.onBackPressed();
		assertFalse(form.isFinishing());
		shadowOf(form).clickMenuItem(R.id.action_back);
		TestSupport.clickYes();
		assertTrue(form.isFinishing());
	}
}
