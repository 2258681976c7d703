/*
 * Tests the survey list fragment on the survey tab after North-12 is downloaded. The type filter
 * lists downloaded survey types after a prompt, saves the choice under "surveytype" in PREFS and
 * reveals the status filter. The status filter and search narrow the rows and the "Survey(s)"
 * count; tapping a row fills the details and lets Conduct Survey open that asset. A finished
 * survey result clears the details.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.objects.asset;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyListFragmentTest {

	private MainActivity main;
	private SurveyListFragment list;

	@Before
	public void openTheSurveyTab() throws Exception {
		main = TestSupport.surveyTab().get();
		// The survey list is the pager's fragment at position 1.
		list = (SurveyListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
	}

	private View view(int id) {
		return list.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void select(int spinner, int position) {
		((Spinner) view(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric lays out nothing by itself, so the list is measured and laid out at 480x800 for
	 * its rows to exist as children.
	 */
	private ListView rows() {
		ListView rows = (ListView) view(R.id.ListViewBuildSurveyTables);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		return rows;
	}

	@Test
	public void surveyTypeFilterListsDownloadedTypesSavesTheChoiceAndShowsTheStatusFilter() {
		Spinner types = (Spinner) view(R.id.survey_type_filter);
		// The prompt followed by the one downloaded survey type.
		assertEquals(2, types.getCount());
		assertEquals("Please select a survey type", types.getItemAtPosition(0));
		assertEquals("ERT N12", types.getItemAtPosition(1));
		select(R.id.survey_type_filter, 1);
		assertEquals("ERT N12", main.getSharedPreferences("PREFS", 0).getString("surveytype", null));
		assertEquals(View.VISIBLE, view(R.id.activity_type_dropdown).getVisibility());
		select(R.id.survey_type_filter, 0);
		// Returning to the prompt saves an empty string and hides the status filter again.
		assertEquals("", main.getSharedPreferences("PREFS", 0).getString("surveytype", null));
		assertEquals(View.INVISIBLE, view(R.id.activity_type_dropdown).getVisibility());
	}

	@Test
	public void statusFilterListsThatTypesAssetsAndSaysWhenNoneAreFound() {
		select(R.id.survey_type_filter, 1);
		// ERT N12 lists two assets; status position 2 leaves one and position 1 none, with "No
		// Records Found!".
		assertEquals("Survey(s)      (2)", text(R.id.survey_display_survey));
		assertEquals(2, rows().getAdapter().getCount());
		select(R.id.activity_type_dropdown, 2);
		assertEquals("Survey(s)      (1)", text(R.id.survey_display_survey));
		select(R.id.activity_type_dropdown, 1);
		assertEquals("Survey(s)      (0)", text(R.id.survey_display_survey));
		assertEquals("No Records Found!", TestSupport.lastMessage());
	}

	@Test
	public void searchNarrowsTheListAndClearSearchEmptiesIt() throws Exception {
		select(R.id.survey_type_filter, 1);
		select(R.id.activity_type_dropdown, 2);
		select(R.id.activity_type_dropdown, 0);
		// Reads TextView's private listener list; after several filter changes the search box must
		// still hold exactly one text watcher.
		Field watchers = TextView.class.getDeclaredField("mListeners");
		watchers.setAccessible(true);
		assertEquals(1, ((List<?>) watchers.get(view(R.id.inputSearch))).size());
		((EditText) view(R.id.inputSearch)).setText("2B");
		TestSupport.waitUntil(() -> rows().getAdapter().getCount() == 1);
		assertEquals("Survey(s)      (1)", text(R.id.survey_display_survey));
		// Clear search empties the box, and the list returns to both rows.
		view(R.id.clearSearch).performClick();
		assertEquals("", text(R.id.inputSearch));
		TestSupport.waitUntil(() -> rows().getAdapter().getCount() == 2);
		assertEquals("Survey(s)      (2)", text(R.id.survey_display_survey));
	}

	@Test
	public void tappingARowGreysItAndFillsTheDetailsAndConductSurveyOpensIt() {
		select(R.id.survey_type_filter, 1);
		// With no row chosen, Conduct Survey only shows a message.
		view(R.id.button_conduct_survey).performClick();
		assertEquals("Please choose a row!", TestSupport.lastMessage());

		// Row 1 holds asset A-1002; clicking it greys that row and fills its address, meter and
		// location.
		View row = rows().getChildAt(1);
		row.performClick();
		assertEquals(Color.GRAY, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals("14", text(R.id.house_number_field));
		assertEquals("Elm St", text(R.id.street_field1));
		assertEquals("2B", text(R.id.apt_suite_field));
		assertEquals("M-5002", text(R.id.meter_field));
		assertEquals("Side", text(R.id.location_field));

		view(R.id.button_conduct_survey).performClick();
		Intent survey = shadowOf(main).getNextStartedActivity();
		assertEquals(ConductSurveyActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("A-1002", ((asset) survey.getSerializableExtra("asset")).getAssetUID());

		// Result code RESULT_OK with request code 100 clears the details and relists both assets.
		list.onActivityResult(100, Activity.RESULT_OK, null);
		assertEquals("", text(R.id.house_number_field));
		assertEquals("Survey(s)      (2)", text(R.id.survey_display_survey));
	}
}
