/*
 * Lets the user pick a survey type and then an activity status, loads the matching assets from the
 * database into a searchable list, and shows the details of a tapped row. The conduct button then
 * opens ConductSurveyActivity for that asset, and a successful result reloads the list. The order
 * of calls matters: onAttach stores the database helper and context, and onCreateView finds the
 * views and reads the client ID. Next, onResume loads the status and survey type lists. Selecting
 * a survey type rebuilds the activity dropdown, and selecting an activity runs the query. Fields
 * such as mSurveyType, mMapGrid, position and previousRow are shared between the query, the search
 * filter and the row callback.
 */
package com.allaria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.objects.asset;
import com.allaria.objects.configs;
import com.allaria.objects.dropdown;
import com.allaria.util.AssetCursorAdapter;
import com.allaria.util.CursorCallBackListener;
import com.allaria.util.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements CursorCallBackListener so that the list adapter can report row taps through
 * callback().
 */
@SuppressLint("ValidFragment")
public class SurveyListFragment extends Fragment implements CursorCallBackListener {

    /**
     * Both are set in onAttach, before any view or data method uses them.
     */
    private DatabaseHelper databaseHelper;
    private Context context;

	// UI components
    private Spinner activityDropdown, surveyTypeDropdown;
    private Button conductSurveyButton;
    private TextView versionNameTextView, houseNumberTextView, streetTextView1, streetTextView2;
    private TextView meterTextView, locationTextView, commentsTextView, aptSuiteTextView;

	// table related components 
	private ListView activitySurveyTableLayout;

    private Intent conductSurveyIntent;
    private configs userConfigs;
    private View rootView;

    /**
     * Holds the descriptions of statusDropdowns in the same order, so a spinner position is also
     * an index into this list for queries.
     */
    private ArrayList<String> activityTypes, surveyTypes;
    /**
     * Row count of the cursor currently shown, written into the "Survey(s)" header; the search
     * filter also updates it.
     */
    private int totalSurveyNumber;

	/**
	 * Loaded in onResume for the current client with the "Status" filter.
	 */
	private ArrayList<dropdown> statusDropdowns;
	// set once a row has been chosen in the list
    private boolean conductSurveyDataPrepared;
    /**
     * mSurveyType and mMapGrid are the first two space-separated words of the selected survey
     * type; for example, "Gas 12A" gives "Gas" and "12A".
     */
    private String mClientID, mMapGrid, mSurveyType;
    /**
     * Hold the last chosen spinner texts so that a rebuilt adapter can restore the same selection,
     * such as after onResume.
     */
    private String returnActivityType, returnSurveyType;
    /**
     * Last tapped row view; it stays gray until another row is tapped, and its tag supplies the
     * list position to scroll back to.
     */
    private View previousRow;

    // was visible or not
	private boolean active=false;

    /**
     * Passes the configs through the arguments bundle as a Serializable, and onCreateView reads
     * them back under the same key.
     */
    public static SurveyListFragment newInstance(configs userconfigs) {
        SurveyListFragment myFragment = new SurveyListFragment();

        Bundle args = new Bundle();
        args.putSerializable("userConfigs", userconfigs);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        databaseHelper = DatabaseHelper.getInstance(activity);
        context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. It relies on mClientID, which onCreateView has already set.
        statusDropdowns = databaseHelper.getDropdownColumnsWithFilter(mClientID, "Status");
        surveyTypes = databaseHelper.getAllSurveyTypes();

        // surveyTypes has just been reloaded, so the prompt that this method inserts at index 0
        // appears only once.
        setUpSurveyTypesDropdown();
    }

	// called back by the 'ConductSurveyActivity'
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 matches the request started by the conduct button. After a successful survey,
        // the list is reloaded with the current selections and the row selection and detail fields
        // are cleared.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // For an ArrayAdapter the item id equals the position, so this id indexes
            // activityTypes.
            getAllDataReady(activityDropdown.getSelectedItemId(), surveyTypeDropdown.getSelectedItem().toString());
            TextView surveyNumberTextView = (TextView) rootView.findViewById(R.id.survey_display_survey);
            surveyNumberTextView.setText("Survey(s)      (" + totalSurveyNumber + ")");

            conductSurveyDataPrepared = false;

            houseNumberTextView.setText("");
            streetTextView1.setText("");
            streetTextView2.setText("");
            aptSuiteTextView.setText("");
            meterTextView.setText("");
            locationTextView.setText("");
            commentsTextView.setText("");
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.surveylist_fragment, container, false);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // This is only present when the fragment was built through newInstance.
        userConfigs = (configs) getArguments().get("userConfigs");
        mClientID = userConfigs.getClientID();
        totalSurveyNumber = 0;
        conductSurveyDataPrepared = false;

		versionNameTextView = (TextView) rootView.findViewById(R.id.user_surveylist_version);
		versionNameTextView.setText(userConfigs.getUsername() + " (" + getResources().getString(R.string.version) + ") " + userConfigs.getClientName());

        setupDropdownTextViewsLayouts();
        setupButtons();

        // Created empty here and filled by setUpActivityDropdown.
        activityTypes = new ArrayList<String>();

        return rootView;
    }

    private void setupDropdownTextViewsLayouts()
	{
        activityDropdown = (Spinner) rootView.findViewById(R.id.activity_type_dropdown);
        surveyTypeDropdown = (Spinner) rootView.findViewById(R.id.survey_type_filter);

        houseNumberTextView = (TextView) rootView.findViewById(R.id.house_number_field);
        streetTextView1 = (TextView) rootView.findViewById(R.id.street_field1);
        streetTextView2 = (TextView) rootView.findViewById(R.id.street_field2);
        aptSuiteTextView = (TextView) rootView.findViewById(R.id.apt_suite_field);
        meterTextView = (TextView) rootView.findViewById(R.id.meter_field);
        locationTextView = (TextView) rootView.findViewById(R.id.location_field);
        commentsTextView = (TextView) rootView.findViewById(R.id.comments_field);

        activitySurveyTableLayout = (ListView) rootView.findViewById(R.id.ListViewBuildSurveyTables);
        conductSurveyButton = (Button) rootView.findViewById(R.id.button_conduct_survey);
    }

    private void setupButtons()
	{
        // The flag is only true after callback() has handled a row tap; otherwise the user is
        // asked to choose a row.
        conductSurveyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (conductSurveyDataPrepared)
				{
                    // Records the selections so that they can be restored when the dropdowns are
                    // rebuilt on resume.
                    storeDropdowns();

                    conductSurveyIntent = new Intent(getActivity(), ConductSurveyActivity.class);
                    conductSurveyIntent.putExtra("userConfigs", userConfigs);
                    conductSurveyIntent.putExtra("SurveyType", surveyTypeDropdown.getItemAtPosition(surveyTypeDropdown.getSelectedItemPosition()).toString());
                    conductSurveyIntent.putExtra("ActivityType", activityDropdown.getItemAtPosition(activityDropdown.getSelectedItemPosition()).toString());

                    // The detail fields hold the tapped row's values; the meter field holds the
                    // asset ID number, set in callback().
                    asset selectedAsset =  databaseHelper.findAsset(houseNumberTextView.getText().toString(), streetTextView1.getText().toString(),
							mSurveyType, mMapGrid, activityDropdown.getItemAtPosition(activityDropdown.getSelectedItemPosition()).toString(), aptSuiteTextView.getText().toString(), meterTextView.getText().toString());

					SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
					String srcdt = sdf.format(new Date());
					selectedAsset.setSrcOpenDTLT(srcdt);

					// The same formatter is reused with its zone switched to GMT, so the second
					// 14-digit stamp is the UTC form of the moment.
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String srcdtgmt = ""+sdf.format(new Date());
					selectedAsset.setSrcDTGMT(srcdtgmt);

                    conductSurveyIntent.putExtra("asset", selectedAsset);

                    conductSurveyIntent.putExtra("Location", locationTextView.getText().toString());

                    // The result returns to onActivityResult with request code 100.
                    startActivityForResult(conductSurveyIntent, 100);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertTheme));
                    builder.setMessage("Please choose a row!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

		rootView.findViewById(R.id.clearSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the search field is only looked up once a list has been loaded
				if (inputSearch != null) {
					// Setting empty text fires the search watcher, which refilters the list with
					// an empty constraint.
					inputSearch.setText("");
				}
			}
		});
	}

    private void setUpSurveyTypesDropdown()
	{
        // Position 0 is the "no selection" prompt. getAllDataReady compares against this exact
        // text to skip the query.
        surveyTypes.add(0, "Please select a survey type");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, surveyTypes);
        surveyTypeDropdown.setAdapter(adapter);

		// Restores the earlier choice ignoring case; if several entries match, the last one is
		// selected.
		if(returnSurveyType!=null)
		{
			for(int i=0;i<surveyTypes.size();i++)
			{
				if(returnSurveyType.equalsIgnoreCase(surveyTypes.get(i)))
					surveyTypeDropdown.setSelection(i);
			}
		}
        // Setting the adapter and selection triggers onItemSelected, which rebuilds the activity
        // dropdown each time.
        surveyTypeDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
                returnSurveyType = surveyTypeDropdown.getItemAtPosition(position).toString();

                if (position != 0)
				{
					// Saves the chosen survey type under "surveytype" in PREFS; the prompt
					// position saves an empty string instead.
					SharedPreferences settings = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("surveytype", returnSurveyType);
					editor.commit();

                    activityDropdown.setVisibility(View.VISIBLE);
					// Resets the activity to its first entry for the newly chosen survey type.
					activityDropdown.setSelection(0);

                } else {

					SharedPreferences settings = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("surveytype", "");
					editor.commit();

                    // Here returnSurveyType holds the prompt text, so getAllDataReady runs no
                    // query while the activity spinner is hidden.
                    returnSurveyType = surveyTypeDropdown.getSelectedItem().toString();
                    activityDropdown.setVisibility(View.INVISIBLE);
                }

                // Clears the old list and detail fields before the new activity adapter fires its
                // own selection and loads data.
                clearUpBottomViewsTotalNumberActivityTableLayout();
                setUpActivityDropdown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Rebuilds the activity list from statusDropdowns each time, so spinner positions stay aligned
     * with activityTypes.
     */
    private void setUpActivityDropdown()
	{
        activityTypes.clear();
        for (dropdown type : statusDropdowns) {
			activityTypes.add(type.getFieldDescription());
		}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, activityTypes);
        activityDropdown.setAdapter(adapter);

		if(returnActivityType!=null)
		{
			for(int i=0;i<activityTypes.size();i++)
			{
				if(returnActivityType.equalsIgnoreCase(activityTypes.get(i)))
					activityDropdown.setSelection(i);
			}
		}
        activityDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
                clearUpBottomViewsTotalNumberActivityTableLayout();
                // Uses the remembered survey type text, which is the prompt when no type is
                // chosen, and this suppresses the query.
                getAllDataReady(id, returnSurveyType);

				TextView surveyNumberTextView = (TextView) rootView.findViewById(R.id.survey_display_survey);
				surveyNumberTextView.setText("Survey(s)      (" + totalSurveyNumber + ")");

				conductSurveyDataPrepared = false;

				// Remembered so that a later rebuild reselects this activity.
				returnActivityType = activityDropdown.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

	/**
	 * Index into activityTypes for the current query; the search filter's runQuery reads it again
	 * later.
	 */
	private int position;

	/**
	 * Treats id as a list position. Any survey type other than the prompt must contain at least
	 * two space-separated words to fill mSurveyType and mMapGrid.
	 */
	private void getAllDataReady(long id, String surveyTypeString)
	{
		position = (int)id;
		if (!surveyTypeString.equals("Please select a survey type"))
		{
			String[] splitSurveyTypeString = surveyTypeString.split(" ");
			mSurveyType = splitSurveyTypeString[0];
			mMapGrid = splitSurveyTypeString[1];

			// The cursor is handed to the adapter in fillInDataTable, and it is closed later
			// through changeCursor(null).
			Cursor cursor = databaseHelper.getAllAssetsWithFilterCursor(mSurveyType, mMapGrid, activityTypes.get(position));
			totalSurveyNumber = cursor.getCount();

			fillInDataTable(cursor);

			if (totalSurveyNumber == 0)
			{
				// The "No Records Found!" alert appears only when the first activity entry is not
				// selected and the fragment is visible to the user.
				if(position!=0&&active){
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertTheme));
				builder.setMessage("No Records Found!")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) { }
						});
				AlertDialog alert = builder.create();
				alert.show();
				}
			}
		}
	}

    private void fillInDataTable(Cursor cursor) {
		ListView mListView = (ListView) rootView.findViewById(R.id.ListViewBuildSurveyTables);

		// A new adapter is built for each query; previousRow is passed so that the adapter knows
		// the last tapped row.
		final AssetCursorAdapter cursorAdapter = new AssetCursorAdapter(getActivity(), cursor, 0, previousRow);
		cursorAdapter.setListener(this);
		// The list it replaces closes its cursor.
		if (mListView.getAdapter() != null) ((AssetCursorAdapter) mListView.getAdapter()).changeCursor(null);
		mListView.setAdapter(cursorAdapter);

		inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
		// Only the newest list is filtered: the watcher of the list it replaces goes.
		inputSearch.removeTextChangedListener(searchWatcher);
		// Keeping the watcher in a field lets the next call remove it, so typed text filters only
		// the current adapter.
		inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				cursorAdapter.getFilter().filter(cs.toString());
				// Remembered so that a reloaded list reapplies the same search text below.
				currentFilter = cs.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) { }
		});

		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
                // Reads mSurveyType, mMapGrid and position as they are when the filter runs, not
                // as they were when the adapter was built.
                Cursor c = databaseHelper.getAllAssetsWithFilterCursorAndFilter(mSurveyType, mMapGrid, activityTypes.get(position), constraint.toString());

				totalSurveyNumber = c.getCount();
				// The screen may have been left while the filter ran.
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView surveyNumberTextView = (TextView) rootView.findViewById(R.id.survey_display_survey);
						surveyNumberTextView.setText("Survey(s)      (" + totalSurveyNumber + ")");
					}
				});

				return c;
			}
		});

		// Setting the text fires the new watcher, which applies the previous search to the freshly
		// loaded list.
		inputSearch.setText(currentFilter);

		if (previousRow != null) {
			// The row tag is a list whose element 1 holds the row position as a String; the list
			// scrolls back to that row.
			mListView.setSelection(Integer.parseInt((String) ((ArrayList) previousRow.getTag()).get(1)));
		}
    }

    /**
     * Each field shows its value only when checkOK accepts it, and is blanked otherwise. The city
     * is received but not displayed.
     */
    private void fillInDetailData(String houseNumber, String street1, String street2, String aptSuite, String city, String meter, String location, String comments)
    {
		if (checkOK(houseNumber)) {
			houseNumberTextView.setText(houseNumber);
		} else {
			houseNumberTextView.setText("");
		}

		if (checkOK(street1)) {
			streetTextView1.setText(street1);
		} else {
			streetTextView1.setText("");
		}

		if (checkOK(street2)) {
			streetTextView2.setText(street2);
		} else {
			streetTextView2.setText("");
		}

		if (checkOK(aptSuite)) {
			aptSuiteTextView.setText(aptSuite);
		} else {
			aptSuiteTextView.setText("");
		}

		if (checkOK(meter)) {
			meterTextView.setText(meter);
		} else {
			meterTextView.setText("");
		}

		if (checkOK(location)) {
			locationTextView.setText(location);
		} else {
			locationTextView.setText("");
		}

		if (checkOK(comments)) {
			commentsTextView.setText(comments);
		} else {
			commentsTextView.setText("");
		}
    }

    private void clearUpBottomViewsTotalNumberActivityTableLayout()
    {
        totalSurveyNumber = 0;
		// changeCursor(null) closes the old cursor before the adapter is detached.
		if (activitySurveyTableLayout.getAdapter() != null) ((AssetCursorAdapter) activitySurveyTableLayout.getAdapter()).changeCursor(null);
		activitySurveyTableLayout.setAdapter(null);

        houseNumberTextView.setText("");
        streetTextView1.setText("");
        streetTextView2.setText("");
        aptSuiteTextView.setText("");
        meterTextView.setText("");
        locationTextView.setText("");
        commentsTextView.setText("");
    }

    private void storeDropdowns() {
        returnSurveyType = surveyTypeDropdown.getItemAtPosition(surveyTypeDropdown.getSelectedItemPosition()).toString();
        returnActivityType = activityDropdown.getItemAtPosition(activityDropdown.getSelectedItemPosition()).toString();
    }

	/**
	 * Rejects null, empty and the literal text "null"; for example, a column stored as "null"
	 * shows as blank.
	 */
	private boolean checkOK(String value) {
		return value != null && !value.isEmpty() && !value.equals("null");
	}

	/**
	 * Stays null until the first fillInDataTable, which is why the clear-search handler checks it.
	 */
	EditText inputSearch;
	private TextWatcher searchWatcher;
	String currentFilter;

	@Override
	public void callback(View v, asset a, int pos) {
		if (previousRow != null) {
			previousRow.setBackgroundColor(Color.WHITE);
		}
		previousRow = v;
		v.setBackgroundColor(Color.GRAY);
		fillInDetailData(a.getHouseNumber(), a.getStreet1(), a.getStreet2(), a.getAptSuite(),
				a.getCity(), a.getAssetIDNumber(), a.getAssetLocationCode(), a.getComments());
		conductSurveyDataPrepared = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			active = true;
		} else {
			active=false;
		}
	}
}
