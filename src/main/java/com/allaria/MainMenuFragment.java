/*
 * Drives the main menu screen. It fills an activity spinner from the ActivityType dropdown rows
 * stored locally. Each confirmed change of activity restarts the GPS service with that activity,
 * logs an activity record, and adds or removes the survey action-bar tab. Every activity record is
 * written to the activities table and to the send queue, then pushed by a SendQueueTask; its
 * callback deletes the queued row on success or resends it on failure. On view creation, queued
 * rows are resent and work queues are fetched from the server when none are stored.
 */
package com.allaria;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.objects.SendableForm;
import com.allaria.objects.activity;
import com.allaria.objects.asset;
import com.allaria.objects.configs;
import com.allaria.objects.dropdown;
import com.allaria.objects.sendqueue;
import com.allaria.objects.workqueue;
import com.allaria.services.GPSService;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.JSONParser;
import com.allaria.util.SendQueueTask;
import com.allaria.util.SyncCallBackListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SyncCallBackListener so every SendQueueTask started here reports back through
 * callback.
 */
@SuppressLint("ValidFragment") public class MainMenuFragment extends Fragment implements SyncCallBackListener {

	private View rootView;
	/**
	 * Static, so one helper is shared by all instances and by GetWorkQueuesTask; it is set in
	 * onAttach, before the other lifecycle methods read it, and set again in launchMain.
	 */
	private static DatabaseHelper myDbHelper;
	private configs userConfigs;
	private Spinner activityDropdown;
	/**
	 * The last confirmed spinner item and its position; rejected or cancelled picks set the
	 * spinner back to selectedActivityPos.
	 */
	public Object selectedActivity;
	private int selectedActivityPos;
	/**
	 * initialized marks that the spinner's first selection event has been handled; showAlert, when
	 * false, makes the next onItemSelected skip the confirmation dialog, after which it is set
	 * back to true.
	 */
	public boolean initialized, showAlert;
	private Context context;
	private ActionBar actionBar;
	/**
	 * The tab at index 1 when the view was created, kept so addTabs can reinsert that same tab
	 * after removeTabs.
	 */
	private ActionBar.Tab surveyTab;
	/**
	 * True between onStart and onStop; GetWorkQueuesTask updates the button label only while it is
	 * set.
	 */
	private boolean active;

	private final static String ADMIN_PASSWORD = "admin-password-placeholder";
	/**
	 * Directory removed with all its contents on taskout logout.
	 */
	private final static String PICTURES_PATH = Environment.getExternalStorageDirectory() + "/Voyager/Pictures";
	
	ArrayList<dropdown> activitiesList;
	ArrayList<workqueue> workqueuesList;
	
	/**
	 * The configs travel in the arguments Bundle as a Serializable and are read back in
	 * onCreateView.
	 */
	public static MainMenuFragment newInstance(configs userconfigs) {
		MainMenuFragment myFragment = new MainMenuFragment();
		Bundle args = new Bundle();
		args.putSerializable("userConfigs", userconfigs);
		myFragment.setArguments(args);
		return myFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onResume() {
		// Reread on each resume so the button label follows changes made to the work queue table
		// while the fragment was paused.
		workqueuesList = myDbHelper.getAllWorkQueues();
		Button workQueueButton = (Button) getActivity().findViewById( R.id.workqueue_button);
		workQueueButton.setText("Work Queue         (" + workqueuesList.size() + ")");
		
		ArrayList<asset> downloadedAssets = myDbHelper.getAllAssets();
		// Survey mode needs downloaded assets; if none remain, the screen falls back to position 0
		// as "Admin", clears the survey type, restarts GPS, logs the change and removes the survey
		// tab.
		if(selectedActivity.equals("Survey") && downloadedAssets.size() == 0) {
			selectedActivity = "Admin";
			selectedActivityPos = 0;
			// Clearing showAlert keeps the programmatic setSelection below from opening the
			// change-activity dialog.
			showAlert = false;
			activityDropdown.setSelection(selectedActivityPos);
			SharedPreferences settings = getActivity().getSharedPreferences("PREFS", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("surveytype", "");
            editor.commit();
            stopGPS(); startGPS(selectedActivity.toString());
            writeActivityToDB(selectedActivity.toString());
            if(checkTabs()) removeTabs();
            displayAlert("You have been placed back in Admin mode because no assets are downloaded.");
		}
		super.onResume();
	}
	
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Also stores the context that startGPS, stopGPS, the dialogs and getBatteryLevel use.
    	myDbHelper = DatabaseHelper.getInstance(activity);
    	this.context = activity;
    }
	
	JSONParser jParser = new JSONParser();
	JSONArray activities = null;
	JSONArray dropdowns = null;
	JSONArray workqueues = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mainmenu_fragment, container, false);
		userConfigs = (configs) this.getArguments().get("userConfigs");
		
		// Rows still in the send queue are resent, one task per row; callback deletes each row
		// once its task reports anything but Failure.
		ArrayList<sendqueue> sendqueues = myDbHelper.getAllSendQueues();
		for(sendqueue s : sendqueues) {
			SendQueueTask task = new SendQueueTask();
            task.setListener(this, getActivity());
            task.execute(s);	
		}
		
		SharedPreferences settings = getActivity().getSharedPreferences("PREFS", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("surveytype", "");
		editor.commit();
        // Logged before launchMain records the first spinner activity, so each screen's records
        // open with Login.
        writeActivityToDB("Login");
		
		actionBar = getActivity().getActionBar();
    	
		// Captured before removeTabs below takes it out; addTabs can only restore the tab through
		// this reference.
		surveyTab = actionBar.getTabAt(1);
		
		// The instance is kept across configuration changes, so fields such as selectedActivity
		// survive them.
		setRetainInstance(true);
        // Both flags start false so the spinner's first selection event records the initial
        // activity without asking to confirm.
        initialized = false;
        showAlert = false;
        
        removeTabs();
        launchMain();
		return rootView;
	}
	
	public void launchMain() {
		// Needs at least one ActivityType row for this client, since item 0 is read below from
		// both the adapter and the description list.
		activitiesList = myDbHelper.getDropdownColumnsWithFilter(userConfigs.getClientID(), "ActivityType");
		workqueuesList = myDbHelper.getAllWorkQueues();
		initializeActivityDropdown(0);
		
		ArrayList<String> activities = new ArrayList<String>();
		for(dropdown dd : activitiesList) {
			activities.add(dd.getFieldDescription());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, activities);
		activityDropdown.setAdapter(adapter);
		// Set here as well as in the first selection event, so onResume has a value to compare.
		selectedActivity = activityDropdown.getItemAtPosition(0);
		
		TextView text = (TextView) rootView.findViewById(R.id.version);
		text.setText(userConfigs.getUsername() + " (" + getResources().getString(R.string.version) + ") " + userConfigs.getClientName());
		
		Button workQueueButton = (Button) rootView.findViewById(R.id.workqueue_button);
		workQueueButton.setText("Work Queue         (" + workqueuesList.size() + ")");
		
		rootView.findViewById( R.id.admin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater li = LayoutInflater.from(getActivity());
				View promptsView = li.inflate(R.layout.admin_prompt, null);
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertTheme));
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

				alertDialogBuilder.setCancelable(false).setPositiveButton("Enter", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The typed text is lower-cased before the comparison; a match opens
						// AdminActivity, otherwise an alert is shown and the prompt closes.
						if(userInput.getText().toString().toLowerCase().equals(ADMIN_PASSWORD)) {
							Intent myIntent = new Intent(getActivity(), AdminActivity.class);
							startActivity(myIntent);
						}
						else {
							displayAlert("Incorrect password");
		        			dialog.cancel();
		        			toggleKeyboard();
						}
					 }
				 })
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						toggleKeyboard();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
        });
		
		rootView.findViewById( R.id.workqueue_button).setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0) {
        		Intent myIntent = new Intent(getActivity(), WorkQueueActivity.class);
        		myIntent.putExtra("userConfigs", userConfigs);
        		startActivity(myIntent);
        	}
        });
		
		rootView.findViewById( R.id.previewTimesheet_button).setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		Intent myIntent = new Intent(getActivity(), TimesheetActivity.class);
        		// "0" opens the timesheet as a preview; the taskout path below passes "1".
        		myIntent.putExtra("Logout", "0");
        		myIntent.putExtra("userConfigs", userConfigs);
        		startActivity(myIntent);              
        	}
        });
		
		rootView.findViewById( R.id.taskoutlogout_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertTheme));
				builder.setMessage("Do you really want to taskout log out?")
		       	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface d, int id) {
		        		// GPS is restarted with "Logout" as its activity type before the record is
		        		// written and the host activity is finished.
		        		stopGPS(); startGPS("Logout");
		        		writeActivityToDB("TaskoutLogout");
		        		
		        		Intent myIntent = new Intent(getActivity(), TimesheetActivity.class);
		        		myIntent.putExtra("userConfigs", userConfigs);
		        		myIntent.putExtra("Logout", "1");
		        		startActivity(myIntent);
		        		
		        		// Removes every stored picture, subfolders included; the boolean result is
		        		// ignored.
		        		deleteDirectory(new File(PICTURES_PATH));
		        		getActivity().finish();
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface d, int id) {
		                d.cancel();
		           }
		       });
		       builder.create().show();
			}
		});
		
		rootView.findViewById( R.id.logout_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertTheme));
				builder.setMessage("Do you really want to log out?")
		       	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface d, int id) {
		        		// Same steps as taskout logout, but with no timesheet and no picture
		        		// cleanup.
		        		stopGPS(); 
		        		startGPS("Logout");
		        		writeActivityToDB("Logout");
		        		
		        		getActivity().finish();
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface d, int id) {
		                d.cancel();
		           }
		       });
		       builder.create().show();
			}
		});
		
		// Logs the first spinner item as the starting activity, right after the Login record from
		// onCreateView.
		writeActivityToDB(activities.get(0).toString());
		
		
		myDbHelper = DatabaseHelper.getInstance(getActivity());
		//fetch work queues from the server when none are stored locally
		if (myDbHelper.getAllWorkQueues().isEmpty())
			new GetWorkQueuesTask().execute();
		
	}
	
	/**
	 * The selection is applied after the listener is attached, so it goes through onItemSelected
	 * like a user pick.
	 */
	public void initializeActivityDropdown(int selection) {
		activityDropdown = (Spinner) rootView.findViewById(R.id.activityDropdown);
        activityDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(final AdapterView<?> parent, View view, final int pos, long id) {
        		
        		// Built for every event but shown only when showAlert is set; when it is false,
        		// the event is the first selection or a programmatic reset.
        		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertTheme));
        		
        		builder.setMessage("Are you sure you want to change activities?")
            	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface d, int id) {
            			// A survey mode of "1" needs downloaded assets: on success the survey tab
            			// is added if index 1 is empty; otherwise the spinner returns to the
            			// previous position without prompting again.
            			if(checkSurvey(parent.getItemAtPosition(pos).toString()).equals("1")) {
            				if(readyForSurvey()) {
            					showAlert = true;
            					selectedActivity = parent.getItemAtPosition(pos);
            					selectedActivityPos = pos;
            					stopGPS(); startGPS(selectedActivity.toString());
            					writeActivityToDB(selectedActivity.toString());
            					if(!checkTabs()) addTabs();
            				}
            				else {
            					showAlert = false;
            					activityDropdown.setSelection(selectedActivityPos);
            					d.cancel();
            				}
            			}
            			else {
                			// A non-survey activity clears the stored survey type and drops the
                			// survey tab if one is shown.
                			showAlert = true;
                			selectedActivity = parent.getItemAtPosition(pos);
    					    selectedActivityPos = pos;
    					    SharedPreferences settings = getActivity().getSharedPreferences("PREFS", 0);
    					    SharedPreferences.Editor editor = settings.edit();
    					    editor.putString("surveytype", "");
    					    editor.commit();
    					    stopGPS(); 
    					    startGPS(selectedActivity.toString());
    					    writeActivityToDB(selectedActivity.toString());
    					    if(checkTabs()) removeTabs();
                		}
            			d.dismiss();
            		}
            	})
            	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface d, int id) {
            			showAlert = false;
            			// Cancelling restores the previous position, and showAlert false stops
            			// that restore from prompting.
            			activityDropdown.setSelection(selectedActivityPos);
            			d.cancel();
            		}
            	});
        		
        		if(showAlert) builder.create().show();
        		// The first selection after creation is taken without confirmation and starts GPS
        		// with "Login" rather than the item's name.
        		if(!initialized) {
        			selectedActivity = parent.getItemAtPosition(pos);
        			selectedActivityPos = pos;
        			stopGPS();
                    startGPS("Login");
        			initialized = true;
        		}
        		// Set again after every event so the next user pick asks for confirmation.
        		showAlert = true;
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {}
        });
        activityDropdown.setSelection(selection);
	}
	
	/**
	 * Callers run stopGPS first, so the service restarts with the new ActivityType along with the
	 * client and user IDs from userConfigs.
	 */
	public void startGPS(String selectedActivity) {
		Intent mIntent = new Intent(getActivity(), GPSService.class);
        mIntent.putExtra("ClientName", userConfigs.getClientName());
        mIntent.putExtra("ClientID", userConfigs.getClientID());
    	mIntent.putExtra("ActivityType", selectedActivity);
    	mIntent.putExtra("CreatedUserID", userConfigs.getUserID());
        context.startService(mIntent);
	}
	
	public void stopGPS() {
		Intent mIntent = new Intent(getActivity(), GPSService.class);
		context.stopService(mIntent);
	}
	
	public void displayAlert(String message) {
		// A single OK button that only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertTheme));
		builder.setMessage(message)
       	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface d, int id) {
       			d.cancel();
          }
      });
      builder.create().show();
	}
	
	/**
	 * Gate for survey-mode activities; shows its own alert when it refuses.
	 */
	public boolean readyForSurvey() {
		if(myDbHelper.getAllAssets().size() == 0) {
			displayAlert("No assets to survey.");
			return false;
		}
		return true;
	}
	
	/**
	 * toggleSoftInput flips the keyboard's current state instead of forcing it shown or hidden.
	 */
	public void toggleKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void removeTabs() {
		// onCreateView calls this unconditionally; later callers check checkTabs first.
		actionBar.removeTab(surveyTab);
	}
	
	public void addTabs() {
		// Reinserts the tab captured in onCreateView at index 1; callers add it only when
		// checkTabs finds no tab there.
		actionBar.addTab(surveyTab, 1);
		Log.d("MainMenu", "Added!");
	}
	
	/**
	 * Reports whether the action bar has a tab at index 1, treating any exception from getTabAt as
	 * absent; callers read that as the survey tab being shown.
	 */
	public boolean checkTabs() {
		boolean found = true;
		try 
		{
		   actionBar.getTabAt(1);
		} 
		catch (Exception e) 
		{ 
		   found = false;
		}
		return found;
	}
	
	public float getBatteryLevel() {
	    // Passing a null receiver returns the last sticky battery broadcast without registering
	    // anything.
	    Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	    // If either extra is missing the method reports 50; otherwise a level of 150 on a scale of
	    // 200 gives 75.0.
	    if(level == -1 || scale == -1) {
	        return 50.0f;
	    }

	    return ((float)level / (float)scale) * 100.0f; 
	}
	
	public void writeActivityToDB(String activityType) {
		String currentDateandTime, srcdtgmt, activityuid;
		
		// One formatter is used twice: first in the device time zone for the local stamp, then
		// switched to GMT; swapping these steps would make both values GMT.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        currentDateandTime = sdf.format(new Date());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// A second Date is read here, so near a second boundary the GMT value can be one second
		// past the local one.
		srcdtgmt = "" + sdf.format(new Date());
		// The UID uses the local time to the second and the activity type, so the Login and the
		// first activity logged in the same second get different UIDs.
		activityuid = "Activity type-" + userConfigs.getSourceID() + "|" + currentDateandTime + "|" + userConfigs.getUsername() + "|" + activityType;
		
        // Battery level is read separately for this row and for the queued copy, so the two can
        // differ slightly.
        myDbHelper.insertActivity(activityuid, userConfigs.getClientID(),
        						  userConfigs.getSourceID(), userConfigs.getUserID(), 
        						  srcdtgmt, currentDateandTime, 
        						  activityType, Float.toString(getBatteryLevel()));
        
        // The queued row is keyed by this activity UID, which callback uses to delete it once the
        // send succeeds.
        activity newActivity = new activity();
        newActivity.setActivityUID(activityuid);
        newActivity.setClientID(userConfigs.getClientID());
        newActivity.setSourceID(userConfigs.getSourceID());
        newActivity.setCreatedUserID(userConfigs.getUserID());
        newActivity.setSrcDTGMT(srcdtgmt);
        newActivity.setSrcDTLT(currentDateandTime);
        newActivity.setActivityType(activityType);
        newActivity.setBatteryLevel(Float.toString(getBatteryLevel()));
        //save activity to sendqueue
        myDbHelper.insertSendQueue(newActivity.getActivityUID(), "activity", newActivity.toJSON().toString());
        //send activity to webservice
        SendQueueTask task = new SendQueueTask();
        task.setListener(this, getActivity());
        task.execute(newActivity);	
	}
	
	@Override
	public void callback(String status, SendableForm sf) {
		if(status.equals("Failure")) {
			// Once the main screen has gone the row waits in the send queue for the next sign-in.
			if(getActivity() == null || getActivity().isFinishing()) return;
			// An AsyncTask runs only once, so each retry needs a fresh SendQueueTask; the form is
			// resent straight away.
			SendQueueTask task = new SendQueueTask();
	        task.setListener(this, getActivity());
	        task.execute(sf);	
		}
		else {
			// Any status other than "Failure" counts as delivered and removes the row by the
			// form's UID.
			myDbHelper.deleteSendQueue(sf.getUID());
		}
	}
	
	/**
	 * Scans the client's ActivityType rows for a matching description and returns its survey mode;
	 * an unknown name yields "0", which callers treat as non-survey.
	 */
	public String checkSurvey(String activity) {
		ArrayList<dropdown> activities = myDbHelper.getDropdownColumnsWithFilter(userConfigs.getClientID(), "ActivityType");
		for(dropdown dd : activities) {
			if(dd.getFieldDescription().equals(activity)) {
				return dd.getSurveyMode();
			}
		}
		
		return "0";
	}
	
	/**
	 * Deletes children depth-first so each directory is empty before its own delete; the result
	 * reports only whether path itself was removed, and a missing path returns false.
	 */
	public static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      // listFiles gives null for a non-directory or an unreadable one; the method then returns
	      // true and leaves path in place.
	      if (files == null) {
	          return true;
	      }
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	    }
	    return( path.delete() );
	  }
	
	@Override
	public void onStart() {
		super.onStart();
		this.active = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.active = false;
	}
	
	/**
	 * Posts the user ID to the server, parses the returned work queues, and replaces the local
	 * work queue table with them.
	 */
	private class GetWorkQueuesTask extends AsyncTask<Void, Void, Boolean> {
		
		JSONArray workqueues;
		ArrayList<HashMap<String, String>> workqueuesHashMap;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
		
		@Override
        protected Boolean doInBackground(Void... args) {
			// Building Parameters
			List<NameValuePair> phpParams = new ArrayList<NameValuePair>();
			phpParams.add(new BasicNameValuePair("userid", userConfigs.getUserID()));
			// The server base URL comes from the PREFS key "server", with a built-in default.
			String server = getActivity().getSharedPreferences("PREFS", 0).
		    		  getString("server", "https://server.example/");
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(
          		  server + "voyager/get_all_workqueues.php", "POST", phpParams);
			
			workqueuesHashMap = new ArrayList<HashMap<String, String>>();

			//ensure we have work queues!
			try {
				// A JSONException after some rows were parsed still returns true with those rows;
				// onPostExecute's size check skips the update when none were parsed.
				workqueues = json.getJSONArray("workqueues");
				if (workqueues.length() > 0){
					for (int i = 0; i < workqueues.length(); i++) {
						JSONObject c = workqueues.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("WorkQueueFilter", c.getString("WorkQueueFilter"));
						map.put("OriginalCount", c.getString("OriginalCount"));
						map.put("DisplayWorkQueue", c.getString("DisplayWorkQueue"));
						map.put("CurrentCount", c.getString("CurrentCount"));
						workqueuesHashMap.add(map);
						
					}
				} else {
					// An empty array means nothing to store, so the local table is left unchanged.
					return false;
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
        protected void onPostExecute(final Boolean success) {
			if (success && workqueuesHashMap.size() > 0) {
				//remove any previous work queues
				myDbHelper.clearWorkQueueTable();
				for (HashMap<String, String> hashMap: workqueuesHashMap) {
					workqueue wq = new workqueue();
					// New rows start neither accepted nor downloaded.
					wq.setAccepted("0");
					wq.setDownloaded("0");
					wq.setOriginalCount(hashMap.get("OriginalCount"));
					wq.setCurrentCount(hashMap.get("CurrentCount"));
					wq.setWorkQueueFilter(hashMap.get("WorkQueueFilter"));
					wq.setDisplayWorkQueue(hashMap.get("DisplayWorkQueue"));
					myDbHelper.insertWorkQueue(wq);
				}
				// The label is touched only while the fragment is between onStart and onStop.
				if(MainMenuFragment.this.active) {
					ArrayList<workqueue> workqueuesList = myDbHelper.getAllWorkQueues();
					Button workQueueButton = (Button) getActivity().findViewById(R.id.workqueue_button);
					workQueueButton.setText("Work Queue    (" + workqueuesList.size() + ")");
				}
			}
		}
		
		@Override
        protected void onCancelled() {
        }
	}
}
