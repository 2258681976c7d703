/*
 * Runs one survey visit for an asset passed in the launching intent together with a configs
 * object. It shows the asset's address, meter, location and comments read-only, lets the user
 * unlock, edit and confirm them, take or remove one meter photo, and collect a GPS fix. The CGE
 * and inspection buttons hand the same asset to other screens, and onResume reads their flags back
 * from the database so the check marks and save rules match what those screens stored. Saving
 * needs a confirmed location, a CGE or inspection flag and a GPS sentence. It then writes the
 * asset, queues its JSON, starts the send and photo upload tasks, whose callbacks retry on
 * failure, and finishes.
 */
package com.allaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.objects.SendableForm;
import com.allaria.objects.asset;
import com.allaria.objects.configs;
import com.allaria.util.CameraTask;
import com.allaria.util.CountDownTimer;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.GetGPSTask;
import com.allaria.util.ImageCallBackListener;
import com.allaria.util.SendQueueTask;
import com.allaria.util.SyncCallBackListener;
import com.allaria.util.UploadImageTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements two callback interfaces whose methods are both named callback; the form-send one
 * takes a SendableForm and the image one takes the photo name, so overloading picks the handler.
 */
public class ConductSurveyActivity extends Activity implements SyncCallBackListener, ImageCallBackListener{
	private configs userConfigs;
	private EditText housNumEditText, stNumEditText1, stNumEditText2, commentsEditText, aptSuiteEditText;
	/**
	 * True only after a confirm that passed and false again after Edit; the save check refuses to
	 * save while it is false.
	 */
	private boolean imageDrawed;
	private Button editButton, confirmButton, cGECNLButton, saveButton, ertButton, getGPSButton;
	private Drawable checkImage;
	private ProgressDialog pDialog;
	/**
	 * Values loaded at start. houseNumberString and streetString1 are replaced on each confirm,
	 * while streetString2 and aptSuiteString keep their loaded values. mPhoto1 is the current
	 * meter photo file name: null when there never was one, "" after removal.
	 */
	private String houseNumberString, streetString1, streetString2, aptSuiteString, commentsString, locationString, mPhoto1, mGPSSentence, meterString;
	private DatabaseHelper myDbHelper;
	private InputMethodManager imm;
	private LinearLayout mainLayout;
	private ScrollView mainView;
	private ImageButton capBtn1, removeBtn1;
	private asset mAsset;
	private String server;
	private TextView version, meterTextView, locationTextView;
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private boolean meterChanged = false;
	// The meter photo's name before the camera opened, kept again if no photo comes back.
	private String photoBeforeCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conductsurvey);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

		myDbHelper = DatabaseHelper.getInstance(this);

		// Mode 0 is the private mode; the server value is only used as the target of image
		// uploads.
		SharedPreferences settings = getSharedPreferences("PREFS", 0);
		server = settings.getString("server", "https://survey.example/");
		userConfigs = (configs) getIntent().getSerializableExtra("userConfigs");
		mAsset = (asset) getIntent().getSerializableExtra("asset");
		// Defaulting to "0" lets the confirm handler call equals("1") on the flag without a null
		// check.
		if (mAsset.getNAFlag() == null) {
			mAsset.setNAFlag("0");
		}
		// Initialize all the strings that are taking input from previous screen
		houseNumberString = sanitize(mAsset.mHouseNumber);
		streetString1 = sanitize(mAsset.mStreet1);
		streetString2 = sanitize(mAsset.mStreet2);
		aptSuiteString = sanitize(mAsset.mAptSuite);
		meterString = sanitize(mAsset.mAssetIDNumber);
		// The location text comes from an intent extra rather than the asset, and is written into
		// the asset only on save.
		locationString = sanitize(getIntent().getExtras().getString("Location"));
		commentsString = sanitize(mAsset.mComments);
		mGPSSentence = sanitize(mAsset.mGPSSentence);

		// Display user configs username and client name
		version = (TextView) findViewById(R.id.user_conductsurvey_version);
		version.setText(userConfigs.getUsername() + " (" + getResources().getString(R.string.version) + ") " + userConfigs.getClientName());

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mainLayout = (LinearLayout) findViewById(R.id.parent_layout_conductsurvey);
		// Touching the background hides the keyboard and moves focus off every field; returning
		// true consumes the touch.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mainLayout.requestFocus();
                return true;
            }
        });

		// Set up buttons and Edit Text fields
		setupEditTextFieldAndButton(); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imageDrawed = false;

		// The screen opens read-only: location, meter and camera stay disabled until Edit is
		// pressed.
		locationTextView.setEnabled(false);
		locationTextView.setBackgroundColor(Color.WHITE); 
		meterTextView.setEnabled(false);
		findViewById(R.id.btnCapturePicture1).setEnabled(false);  
		// Set meter onclick listener to display prompts dialog
		meterTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				LayoutInflater li = LayoutInflater.from(ConductSurveyActivity.this);
				View promptsView = li.inflate(R.layout.meterprompt, null);
				// The prompt asks for the new meter number twice so that a typing slip is caught.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ConductSurveyActivity.this, R.style.AlertTheme));
				alertDialogBuilder.setView(promptsView);
				final EditText userInput1 = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput1);
				final EditText userInput2 = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput2);
				alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// get user input and set it to result
								if(userInput1.getText().toString().equals(userInput2.getText().toString())) {
									meterTextView.setText(userInput1.getText().toString());
									mAsset.setAssetIDNumberCorrectionFlag("1"); // meter has now changed
								}
								else { 
									displayAlert("Meter numbers do not match.");	
								}
							}
						})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();	
										toggleKeyboard(); 
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// Anchors the dialog to the top of the window, 300 px down, instead of the default
				// centre.
				WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
				wmlp.gravity = Gravity.TOP;
				wmlp.y = 300;   
				// show it
				alertDialog.show(); 
			}
		});

		// Edit Button to allow the chance to edit field
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Edit unlocks the fields, camera and remove button, drops the confirm check mark
				// and clears imageDrawed, so any edit needs a new confirm before save.
				setupEditTextFieldEditable(true);
				findViewById(R.id.btnCapturePicture1).setEnabled(true);
				housNumEditText.requestFocus();
				imm.showSoftInput(housNumEditText, InputMethodManager.SHOW_IMPLICIT);
				if(!housNumEditText.getText().toString().isEmpty()) {
					// Puts the cursor after the last character of a non-empty house number.
					housNumEditText.setSelection(housNumEditText.getText().toString().length());
				}
				confirmButton.setCompoundDrawables(null, null, null, null);
				commentsEditText.setBackgroundResource(R.drawable.focusableframe);
				imageDrawed = false;
				findViewById(R.id.btnCapturePicture1).setAlpha(1f);
				findViewById(R.id.removeBtn1).setEnabled(true);
				changeTextColor(housNumEditText, Color.BLACK);
				changeTextColor(stNumEditText1, Color.BLACK);
				changeTextColor(stNumEditText2, Color.BLACK);
				changeTextColor(commentsEditText, Color.BLACK);
				changeTextColor(meterTextView, Color.BLACK);
			}
		});

		// Confirm button to save the Edit Text field changes
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(checkRequiredFieldForConfirmButton()) {
				 
					// Work out the correction flag before the next two lines overwrite
					// houseNumberString and streetString1. Otherwise house and street edits would
					// always compare equal. A correction once made stays "1" on a later confirm.
					mAsset.setAssetLocationCorrectionFlag(inputsChanged() || "1".equals(mAsset.getAssetLocationCorrectionFlag()) ? "1" : "0");
					// After these two assignments inputsChanged compares house number and street
					// against the values just confirmed.
					houseNumberString = housNumEditText.getText().toString();
					streetString1 = stNumEditText1.getText().toString();
					// setupEditTextFieldEditable(false) still enables the meter view, so the later
					// setEnabled(false) on the meter must stay after it.
					setupEditTextFieldEditable(false);  
					findViewById(R.id.btnCapturePicture1).setEnabled(false);
					// Clears plain focusability too; Edit restores it because
					// setFocusableInTouchMode(true) also makes a view focusable.
					removeFocusable(false);
					checkImage = ConductSurveyActivity.this.getResources().getDrawable(R.drawable.checkimage);
					setupButtonImage(confirmButton, checkImage);
					imageDrawed = true;
					mainView.scrollTo(0, 0);
					commentsEditText.setBackgroundResource(0);
					imm.hideSoftInputFromWindow(confirmButton.getWindowToken(), 0);
					meterTextView.setEnabled(false);
					meterTextView.setTextColor(getResources().getColor(R.color.gray));
					findViewById(R.id.btnCapturePicture1).setAlpha(0.5f);
					findViewById(R.id.removeBtn1).setEnabled(false);
					changeTextColor(housNumEditText, getResources().getColor(R.color.gray));
					changeTextColor(stNumEditText1, getResources().getColor(R.color.gray));
					changeTextColor(stNumEditText2, getResources().getColor(R.color.gray));
					changeTextColor(locationTextView, getResources().getColor(R.color.gray));
					changeTextColor(commentsEditText, getResources().getColor(R.color.gray));
					changeTextColor(meterTextView, getResources().getColor(R.color.gray));
				} else if (mAsset.getNAFlag().equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ConductSurveyActivity.this, R.style.AlertTheme));
					builder.setMessage("Comments field must contain at least 10\ncharacters if NA is checked.")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							dialog.dismiss();
							commentsEditText.requestFocus();
							showKeyboard();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show(); 
				}
				else { // Do error checking and pop up message
					// checkForError adds one line per empty field; with both empty the text is
					// "House Number is required. \nStreet is required. \n".
					String warningMessageString = "";
					warningMessageString = checkForError(warningMessageString, houseNumberString, housNumEditText ,"House Number");
					warningMessageString = checkForError(warningMessageString, streetString1, stNumEditText1,"Street");
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ConductSurveyActivity.this, R.style.AlertTheme));
					builder.setMessage("Please fix following fields: \n" + warningMessageString)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int id) {

								// Focus goes to the first empty field in screen order, house
								// number before street.
								if(houseNumberString.isEmpty()) {
									housNumEditText.requestFocus();
									showKeyboard();
								} else if(streetString1.isEmpty()) {
									stNumEditText1.requestFocus();
									showKeyboard();
								} 
							}
						});
						AlertDialog alert = builder.create();
						alert.show(); 
				}
			}
		});

		// Button to pass survey to CGE/CNL activity
		cGECNLButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The asset goes across as a serialized copy, so flags the other screen sets reach
				// this screen only through onResume's database read.
				Intent myIntent = new Intent(ConductSurveyActivity.this, com.allaria.CGEActivity.class);
				myIntent.putExtra("userConfigs", userConfigs);
				myIntent.putExtra("asset", mAsset);
				startActivity(myIntent);
			}
		});

		// Button to pass survey to ERT form activity
		ertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(ConductSurveyActivity.this, com.allaria.InspectionActivity.class);
				myIntent.putExtra("userConfigs", userConfigs);
				myIntent.putExtra("asset", mAsset);
				startActivity(myIntent);
			}
		});

		// Get GPS button to call getGPS method
		getGPSButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Not cancelable: the dialog stays up until getGPS's onFinish dismisses it.
				pDialog = new ProgressDialog(new ContextThemeWrapper(ConductSurveyActivity.this, R.style.AlertTheme));
		        pDialog.setMessage("Grabbing GPS coordinates. Please wait...");
		        pDialog.setIndeterminate(false);
		        pDialog.setCancelable(false);
		        pDialog.show();
				getGPS();
			}

		});

		// Button to save the completed survey, queue it for sending and close this screen
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkRequiredFieldForSaveButton()) {
					// Fourteen digits, year down to seconds; the same pattern is used in the photo
					// file names.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

					mAsset.mSourceID = userConfigs.getSourceID();
					mAsset.setSrcClosedDTLT(sdf.format(new Date()));
					mAsset.setModifiedUserID(userConfigs.getUserID());
					// Values are taken from the views, not the cached strings; because save needs
					// a confirm, these are the confirmed values.
					mAsset.setHouseNumber(housNumEditText.getText().toString());
					mAsset.setStreet1(stNumEditText1.getText().toString());
					mAsset.setStreet2(stNumEditText2.getText().toString());
					mAsset.setAptSuite(aptSuiteEditText.getText().toString());
					mAsset.setAssetIDNumber(meterTextView.getText().toString());
					mAsset.setComments(commentsEditText.getText().toString());
					mAsset.setAssetLocationCode(locationTextView.getText().toString());
					mAsset.setPhotoMeter(mPhoto1);
					// Inspection takes priority over CGE. The save check guarantees one of the two
					// flags is "1", so one branch always sets the status.
					if(mAsset.getInspectFlag().equals("1")) {
						mAsset.setStatusType("Completed");
					}
					else if(mAsset.getCGEFlag().equals("1")) {
						mAsset.setStatusType("CGI/NIF");
					}
					
					// Order matters: the row is stored first, then a queue entry keyed by asset
					// UID holds its JSON, then the send task runs; a successful send callback
					// deletes that queue entry.
					myDbHelper.updateAsset(mAsset);
					myDbHelper.insertSendQueue(mAsset.getAssetUID(), "asset", mAsset.toJSON().toString());

					SendQueueTask task = new SendQueueTask();
					task.setListener(ConductSurveyActivity.this, ConductSurveyActivity.this);
					task.execute(mAsset);
					uploadImages();  
					// The screen finishes while the tasks are still running; after that a failed
					// send is not retried here and stays in the queue.
					setResult(RESULT_OK);
					finish();
				}
			}
		}); 

		// capture picture button for meter photo
		findViewById(R.id.btnCapturePicture1).setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
								
				capBtn1 = (ImageButton) findViewById(R.id.btnCapturePicture1);
				// Keeps the previous name so that a cancelled or failed capture can restore it in
				// onActivityResult.
				photoBeforeCamera = mPhoto1;
				// The name is assetUID_userID_timestamp_01 and is stored in mPhoto1 before the
				// photo exists; a new capture replaces the name without deleting the old file.
				mPhoto1 = CameraTask.captureImage(ConductSurveyActivity.this, mAsset.getAssetUID() + "_" + userConfigs.getUserID() + "_" + sdf.format(new Date()) + "_01");
				removeBtn1 = (ImageButton) findViewById(R.id.removeBtn1);
			}

		});

		findViewById(R.id.removeBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capBtn1 = (ImageButton) findViewById(R.id.btnCapturePicture1);
				capBtn1.setImageResource(R.drawable.photobuttonimage);
				// The file is deleted from Voyager/Pictures under external storage, and mPhoto1
				// becomes "" so uploadImages skips it and save stores an empty photo name.
				deletePicture(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + mPhoto1);
				mPhoto1 = "";
				findViewById(R.id.removeBtn1).setVisibility(View.INVISIBLE);
			}
		}); 
	}

	/**
	 * The only way out without saving is the action-bar back item, which asks for confirmation
	 * first.
	 */
	@Override
	public void onBackPressed() { 
		// User can't hit back button 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the CGE, inspection and leak flags are refreshed from the stored row; every other
		// field keeps this screen's values.
		asset currAsset = myDbHelper.findAssetWithUID(mAsset.getAssetUID());
		mAsset.setCGEFlag(currAsset.getCGEFlag());
		mAsset.setInspectFlag(currAsset.getInspectFlag());
		mAsset.setLeakIndicationFlag(currAsset.getLeakIndicationFlag());
		updateButtons(); 
	}

	// Mark the inspection and CGE buttons with a check when those forms are done
	public void updateButtons() {

		// An inspection puts the check on the ERT button and clears the CGE button's icon. With
		// inspect "1" and CGE "0" the CGE button is also disabled; with both "1" it stays enabled
		// but shows no check.
		checkImage = ConductSurveyActivity.this.getResources().getDrawable(R.drawable.checkimage);
		if(mAsset.getInspectFlag().equals("1")) {
			setupButtonImage(ertButton, checkImage);
			cGECNLButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		else if(mAsset.getCGEFlag().equals("1")) {
			setupButtonImage(cGECNLButton, checkImage);	
		}
		if(mAsset.getInspectFlag().equals("1") && mAsset.getCGEFlag().equals("0")) {
			cGECNLButton.setEnabled(false);
		}
	}

	// Setup button images with check image
	private void setupButtonImage(Button button, Drawable image) {
		// Places the drawable at the right end of the button and clears the other three sides.
		button.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
	}

	// Get the elements from the views and extract the arguments passed from the last screen
	private void setupEditTextFieldAndButton() {
		housNumEditText = (EditText) findViewById(R.id.house_number_conductsurvey_field);
		housNumEditText.setText(houseNumberString);
		stNumEditText1 = (EditText) findViewById(R.id.street_conductsurvey_field1);
		stNumEditText1.setText(streetString1);
		stNumEditText2 = (EditText) findViewById(R.id.street_conductsurvey_field2);
		stNumEditText2.setText(streetString2);
		aptSuiteEditText = (EditText) findViewById(R.id.apt_suite_conductsurvey_field);
		aptSuiteEditText.setText(aptSuiteString);
		meterTextView = (TextView) findViewById(R.id.meter_field);
		meterTextView.setText(meterString);
		locationTextView = (TextView) findViewById(R.id.location_field);
		locationTextView.setText(locationString);
		commentsEditText = (EditText) findViewById(R.id.comments_conductsurvey_field);
		commentsEditText.setText(commentsString);
		mainView = (ScrollView) findViewById(R.id.scrollview_conductsurvey_field);
		editButton = (Button) findViewById(R.id.button_conductsurvey_edit);
		confirmButton = (Button) findViewById(R.id.button_conductsurvey_confirm);
		cGECNLButton = (Button) findViewById(R.id.button_conductsurvey_CGE_CNL);
		ertButton = (Button) findViewById(R.id.button_conductsurvey_ert);
		getGPSButton = (Button) findViewById(R.id.button_conductsurvey_get_gps);
		saveButton = (Button) findViewById(R.id.button_conductsurvey_save);
		// An exact "Could not locate" gets the not-available icon. A sentence containing
		// "Location", as Location.toString() output does, gets the good icon and disables the GPS
		// button. An empty sentence keeps the layout's icon, and a null one is absorbed by the
		// catch.
		try {
			if(mGPSSentence.equals("Could not locate")) {
				ImageView b = (ImageView) findViewById(R.id.gpsImageView);
				b.setImageResource(R.drawable.gps40x50cyanna);
			} else if (mGPSSentence.contains("Location")) {
				ImageView b = (ImageView) findViewById(R.id.gpsImageView);
				b.setImageResource(R.drawable.gps40x50greengood);
				getGPSButton.setEnabled(false);
			}
		} catch (Exception e) {}
		// sanitize passes null through, so the null check must come before isEmpty.
		if (sanitize(mAsset.getPhotoMeter()) != null && !sanitize(mAsset.getPhotoMeter()).isEmpty()) {
			CameraTask.previewPreviousImage(mAsset.getPhotoMeter(), (ImageButton)findViewById(R.id.btnCapturePicture1), ConductSurveyActivity.this);
			((ImageButton) findViewById(R.id.removeBtn1)).setVisibility(View.VISIBLE);
			mPhoto1 = mAsset.getPhotoMeter();
		}
	}
	/**
	 * value switches touch focus and cursors, but the meter view is enabled either way. The
	 * apt/suite field gets only its cursor switched and is never made focusable here.
	 */
	private void setupEditTextFieldEditable(boolean value) {
		housNumEditText.setFocusableInTouchMode(value);
		stNumEditText1.setFocusableInTouchMode(value);
		stNumEditText2.setFocusableInTouchMode(value);
		commentsEditText.setFocusableInTouchMode(value);
		meterTextView.setEnabled(true);
		housNumEditText.setCursorVisible(value);
		stNumEditText1.setCursorVisible(value);
		stNumEditText2.setCursorVisible(value);
		aptSuiteEditText.setCursorVisible(value);
		meterTextView.setCursorVisible(value);
		commentsEditText.setCursorVisible(value);
	}
	private void removeFocusable(boolean value) {
		housNumEditText.setFocusable(value);
		stNumEditText1.setFocusable(value);
		stNumEditText2.setFocusable(value);
		commentsEditText.setFocusable(value);
	}

	// Inflate the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.conductsurvey_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	// Handle what to do when action bar button is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_back:
			// Leaving here returns RESULT_CANCELED without saving the form, but a GPS fix already
			// collected is kept, because getGPS writes it to the database at once.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
			builder.setMessage("Do you really want to navigate back?\nYou will lose all saved work in this form.")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface d, int id) {
					imm.hideSoftInputFromWindow(findViewById(R.id.action_back).getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int id) {
					d.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show(); 
			return true; 
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Replace "null" or a single space with an empty string
	public String sanitize(String string) {
		// Only exact "null" or one space become ""; two spaces stay as they are, and null is
		// returned as null through the caught exception.
		try {
			if (string.equals("null") || string.equals(" ")) {
				string = "";
			}
		} catch (NullPointerException e) {}
		return string;
	}

	// Collect GPS information
	public void getGPS() {
		
	    // Each tick asks GetGPSTask for a location. A fix with both coordinates nonzero calls
	    // onFinish at once, without waiting for the timer to run out.
	    CountDownTimer cdtimer = new CountDownTimer(5000,1000) {
	        Location loc;
	    	public void onTick(long millisUntilFinished) {
	            loc = GetGPSTask.getLocation(ConductSurveyActivity.this);
	            if (loc == null) { 
	                loc = GetGPSTask.getLocation(ConductSurveyActivity.this); 
	            } else if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
	                loc = GetGPSTask.getLocation(ConductSurveyActivity.this);
	            } else if (loc.getLatitude() != 0 && loc.getLongitude() != 0) {
	                this.onFinish();
	            }
	        }

	        // A null fix or one at (0,0) is stored as "Could not locate" with latitude and
	        // longitude "0.0" from Double.toString(0). A fix with exactly one zero coordinate,
	        // such as (0, 30), matches no branch and leaves the asset's GPS fields unchanged.
	        public void onFinish() {
	            ImageView GPSImage = (ImageView) findViewById(R.id.gpsImageView);
	            if (loc == null) {
	                GPSImage.setImageResource(R.drawable.gps40x50cyanna);
	                mAsset.setGPSSentence("Could not locate");
	                mAsset.setLatitude(Double.toString(0));
	                mAsset.setLongitude(Double.toString(0));
	            } else if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
	                GPSImage.setImageResource(R.drawable.gps40x50cyanna);
	                mAsset.setGPSSentence("Could not locate");
	                mAsset.setLatitude(Double.toString(0));
	                mAsset.setLongitude(Double.toString(0));
	            } else if (loc.getLatitude() != 0 && loc.getLongitude() != 0) {
	                GPSImage.setImageResource(R.drawable.gps40x50greengood);
	                mAsset.setGPSSentence(loc.toString());
	                mAsset.setLatitude(Double.toString(loc.getLatitude()));
	                mAsset.setLongitude(Double.toString(loc.getLongitude()));
	                getGPSButton.setEnabled(false);
	            }
	            // Dismisses the dialog the GPS button opened and writes the asset right away,
	            // independent of save.
	            pDialog.dismiss();
	            myDbHelper.updateAsset(mAsset);
	            cancel();
	        }   
	    }; 
		cdtimer.start();
	}
  
	// Add a warning and mark the field if the value is empty
	public String checkForError(String warning, String value, EditText editText, String field) {
		// Returns the warning with one line added when value is empty; otherwise it clears the
		// field's error and returns the warning unchanged.
		if(value.isEmpty()) {
			warning = warning + field + " is required. \n";
			editText.setError(Html.fromHtml("<font color='white'>" + getString(R.string.error_field_required) + "</font>"));
		}
		else {
			editText.setError(null);
		}
		return warning;
	}

	// No fields are required before confirming
	private boolean checkRequiredFieldForConfirmButton() {
		return true;
	}

	private void showKeyboard() {
		// Toggles with show flag SHOW_FORCED and hide flag 1, so a hidden keyboard is shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}

	// Check that the location is confirmed, CGE or inspection is done and GPS was collected
	private boolean checkRequiredFieldForSaveButton() {
		// All three checks run so that every problem is listed. Success is decided by the absence
		// of the word "required", which each warning contains.
		boolean passed = false;
		String warning = "";
		if(!imageDrawed) {
			warning = warning + "Confirm location is required." + "\n";
		}

		if(!mAsset.getCGEFlag().equals("1") && !mAsset.getInspectFlag().equals("1")) {
			warning = warning + "CGE" + " or Inspection is required." + "\n";
		}
		try {
			// Both "" and the text "null" count as missing; a null sentence throws and is caught
			// below.
			if(mAsset.getGPSSentence().equals("") || mAsset.getGPSSentence().equals("null")) {
				warning = warning + "Get GPS is required." + "\n";
			}
		} catch (NullPointerException e){
			// This warning has no trailing newline because it is only added when the sentence is
			// null.
			warning = warning + "Get GPS is required";
		}
		if(!warning.contains("required")) {
			passed = true;
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
			builder.setMessage("Please fix following fields: \n" + warning)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show(); 
		}
		return passed;
	}

	public void deletePicture(String path) {
		// The boolean result of delete is ignored, so a missing file is silently skipped.
		File photo = new File(path);
		photo.delete();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera can outlive this instance; the next one needs the photo names.
		outState.putString("photo", mPhoto1);
		outState.putString("photoBeforeCamera", photoBeforeCamera);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.getParcelable("file_uri");
		// These names let onActivityResult restore or preview the photo when the camera outlived
		// the previous instance.
		mPhoto1 = savedInstanceState.getString("photo");
		photoBeforeCamera = savedInstanceState.getString("photoBeforeCamera");
		// The buttons are looked up again because onActivityResult uses these fields after a
		// recreation.
		capBtn1 = (ImageButton) findViewById(R.id.btnCapturePicture1);
		removeBtn1 = (ImageButton) findViewById(R.id.removeBtn1);
	}

	/**
	* Receiving activity result method will be called after closing the camera
	* */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 100 is handled. capBtn1 and removeBtn1 are set by the capture click
		// handler, which runs before the camera opens, or by onRestoreInstanceState.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			// On success mPhoto1 keeps the name set before the camera opened, and the remove
			// button appears.
			if (resultCode == RESULT_OK) {
				CameraTask.previewCapturedImage(capBtn1);
				removeBtn1.setVisibility(View.VISIBLE);
			} else if (resultCode == RESULT_CANCELED) {
				mPhoto1 = photoBeforeCamera;
				Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show(); 
			} else {
				mPhoto1 = photoBeforeCamera;
				Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void changeTextColor(TextView textView, int color) {
		textView.setTextColor(color);
	}

	// Send callback: retry on failure while this screen is open, otherwise remove the form from
	// the send queue. A form that failed after the screen finished stays in the send queue.
	@Override
	public void callback(String status, SendableForm sf) {
		// Any status other than exactly "Failure" counts as sent and removes the queue entry by
		// the form's UID.
		if (status.equals("Failure")) {
			if (isFinishing()) return;
			// A failed send is retried at once with a new task and the same form; there is no
			// retry limit while the screen is open.
			SendQueueTask task = new SendQueueTask(); 
			task.setListener(this, ConductSurveyActivity.this); 
			task.execute(sf);
		}
		else {
			myDbHelper.deleteSendQueue(sf.getUID());
		}
	}
	
	public void toggleKeyboard() {
	    // A local InputMethodManager hides the field of the same name; it toggles with hide flag 0
	    // instead of showKeyboard's 1.
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void displayAlert(String message) {
		// A plain message dialog whose only button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
		builder.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {

						d.cancel();
					}
				});
		builder.create().show();
	}
	
	public void uploadImages() {
		
		// null means no photo was ever set and "" means it was removed; both skip the upload.
		if (mPhoto1 != null && !mPhoto1.equals("")) {
			UploadImageTask imageTask = new UploadImageTask();
			imageTask.setListener(ConductSurveyActivity.this);
			imageTask.execute(mPhoto1, server);
		}
	}
	
	// Image callback, retry upload if failed
	@Override
	public void callback(String status, String photo) {
		// Retries with the same photo name and server; other statuses need no action, and retries
		// do not depend on whether the screen is finishing.
		if (status.equals("Failure")) {
			UploadImageTask imageTask = new UploadImageTask();
			imageTask.setListener(ConductSurveyActivity.this);
			imageTask.execute(photo, server);
		}
		
	}
	
	/**
	 * Compares only the address fields; meter and comments are not included. Example: loaded house
	 * "12" edited to "14" returns true, and confirm then stores "14", so later calls compare
	 * against "14".
	 */
	public boolean inputsChanged() {
		return (!housNumEditText.getText().toString().equals(houseNumberString) || !stNumEditText1.getText().toString().equals(streetString1)
				|| !stNumEditText2.getText().toString().equals(streetString2)) || !aptSuiteEditText.getText().toString().equals(aptSuiteString);
	}
}
