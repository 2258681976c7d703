/*
 * Runs the screen that records a CGE entry for one asset, taken from the intent extras with the
 * user configs. Its dropdowns are filled from database rows. The user picks a circumstance and,
 * depending on it, a reason, "Other" text or comments, adds up to three photos and takes a GPS
 * fix. Saving checks the visible fields and stores the entry locally, updating it when
 * checkExistingCGE found one for the asset and inserting it otherwise. It then flags the asset,
 * queues the entry's JSON and starts the send and photo upload tasks. Photo names are assigned
 * when the camera opens, rolled back if no photo returns, and carried across recreation through
 * the saved-instance bundle.
 */
package com.allaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.objects.SendableForm;
import com.allaria.objects.asset;
import com.allaria.objects.cge;
import com.allaria.objects.configs;
import com.allaria.objects.dropdown;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as the listener for both the form send task and the image upload tasks, through the two
 * callback overloads at the end.
 */
public class CGEActivity extends Activity implements SyncCallBackListener, ImageCallBackListener {
    /**
     * onActivityResult reacts only to results with this request code; any other code is ignored.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public final static int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Set only at save, where it becomes the closed time of the entry.
	 */
	String currentDateandTime;
	/**
	 * Shared formatter with pattern yyyyMMddHHmmss, used for the UID, photo names and dates; save
	 * switches its time zone to GMT, so any later use formats in GMT.
	 */
	private SimpleDateFormat sdf;
	private DatabaseHelper myDbHelper;
	private configs userConfigs;
	private asset mAsset;
	/**
	 * Built in onCreate, replaced by the existing record's UID in checkExistingCGE and restored
	 * from the bundle, so an edited entry keeps its first UID.
	 */
	String CGEUID;
	/**
	 * Local time the form was opened; it is written both as the open time and as mSrcDTLT.
	 */
	private String mSrcOpenDTLT;
	private ProgressDialog pDialog;
	/**
	 * Camera slot button whose preview onActivityResult updates; each camera click and each
	 * confirmed removal reassigns it.
	 */
	private ImageButton btnCapturePicture;
    private Spinner spinnerItemsCGEReason;
    /**
     * Each is null, empty (removed) or a file name under Voyager/Pictures on external storage;
     * save requires at least one to be non-empty.
     */
    private String mPhoto1, mPhoto2, mPhoto3;
    // The three photo names before the camera opened, kept again if no photo comes back.
    private String[] photosBeforeCamera;
    /**
     * Stays null until a camera button is clicked, so onSaveInstanceState uses it to tell whether
     * a camera slot must be saved.
     */
    private ImageButton removeButton;
    /**
     * Filled either by the GPS timer's onFinish or from an existing record, and copied into the
     * entry at save.
     */
    private String mGPSSentence, mLatitude, mLongitude;
    /**
     * Chooses updateCGE over insertCGE at save; set only by checkExistingCGE.
     */
    private boolean oldCGEFound = false;
    /**
     * Base address passed to every upload task; the preference overrides the built-in default.
     */
    private String server = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cge);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		//initializing layout items
		btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture1);
		ImageView imageView = (ImageView) findViewById(R.id.gpsImageView);
		// The tag holds the GPS state: "black" means no fix yet and blocks save, while "cyanna"
		// and "green" are set once a lookup ends or an old record is loaded.
		imageView.setTag("black");

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        server = prefs.getString("server", "https://server.example/");

		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		final LinearLayout parentLinearLayout = (LinearLayout) findViewById(R.id.cgeFirstLinerLayout);
		// Touching the layout background hides the keyboard and moves focus off the edit fields;
		// returning true consumes the touch.
		parentLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				parentLinearLayout.requestFocus();
				return true;
			}
		});

		//database
		myDbHelper = DatabaseHelper.getInstance(this);

		//configs
		userConfigs = (configs)this.getIntent().getSerializableExtra("userConfigs");
        // Both extras are used without a null check, so the caller must pass configs and an asset.
        mAsset = (asset)this.getIntent().getSerializableExtra("asset");
		
		//configs in UI
		TextView version = (TextView) findViewById(R.id.version);
		// Shows the username with the version string from resources.
		version.setText(userConfigs.getUsername()+" ("+getResources().getString(R.string.version)+")");

		//Setting CGE UID
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The UID has the form CGECNLLog-<sourceID>_<open time as yyyyMMddHHmmss>_<username>, so
		// two forms opened by the same user in the same second would get equal UIDs.
		mSrcOpenDTLT = sdf.format(new Date());
		CGEUID = "CGECNLLog-"+userConfigs.getSourceID()+"_"+mSrcOpenDTLT+"_"+userConfigs.getUsername();

        //populate CGE Reason spinner
        ArrayList<dropdown> itemsCGEReason = myDbHelper.getDropdownColumnsWithFilter(userConfigs.getClientID(), "CGEReason");
        ArrayList<String> spinnerArrayCGEReason = new ArrayList<>();
        for (dropdown dd : itemsCGEReason) {
            spinnerArrayCGEReason.add(dd.getFieldDescription());
        }
        ArrayAdapter<String> adapterCGEReason = new ArrayAdapter<>(CGEActivity.this, R.layout.spinner_item, spinnerArrayCGEReason);
        spinnerItemsCGEReason = (Spinner)findViewById(R.id.cgiReasonSpinner);
        spinnerItemsCGEReason.setAdapter(adapterCGEReason);

		spinnerItemsCGEReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Matches the description text exactly, so the row must read "Other" for the extra
                // text field to appear.
                if (spinnerItemsCGEReason.getSelectedItem().toString().equals("Other"))
                    findViewById(R.id.otherEditTextLayout).setVisibility(View.VISIBLE);
				else
                    findViewById(R.id.otherEditTextLayout).setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//nothing
			}
		});

        // Same pattern as the reason spinner, using the CGI_NIF rows for the circumstance list.
        ArrayList<dropdown> itemsCGE = myDbHelper.getDropdownColumnsWithFilter(userConfigs.getClientID(), "CGI_NIF");
		ArrayList<String> spinnerArrayCGE = new ArrayList<>();
		for (dropdown dd : itemsCGE) {
			spinnerArrayCGE.add(dd.getFieldDescription());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(CGEActivity.this, R.layout.spinner_item, spinnerArrayCGE);
		final Spinner circumstanceSpinner = (Spinner)findViewById(R.id.circumstanceSpinner);
		circumstanceSpinner.setAdapter(adapter);

		circumstanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Every circumstance change recomputes which of the reason, other and comments
                // layouts are shown.
                visibilityChecks();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//nothing
			}
		});

        findViewById(R.id.get_gps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled; it stays up until the GPS timer's onFinish
                // dismisses it.
                pDialog = new ProgressDialog(new ContextThemeWrapper(CGEActivity.this, R.style.AlertTheme));
                pDialog.setMessage("Grabbing GPS coordinates. Please wait...");
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(false);
                pDialog.show();
                getGPS();
            }
        });

		findViewById(R.id.save_button_cge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//double check for field population
                String warningMessageString = "";

				final Spinner circumstanceSpinner = (Spinner)findViewById(R.id.circumstanceSpinner);
                Spinner reasonTypeSpinner = (Spinner)findViewById(R.id.cgiReasonSpinner);
				final EditText otherEditText = (EditText)findViewById(R.id.other);
				final EditText comments = (EditText)findViewById(R.id.comments);

				// Position 0 counts as unselected, so the first dropdown row acts as a
				// placeholder.
				if (circumstanceSpinner.getSelectedItemPosition() == 0)
					warningMessageString += "Circumstance is required. \n";
				// isShown makes each field required only while visibilityChecks shows its layout;
				// hidden fields are also saved as empty strings below.
				if (reasonTypeSpinner.isShown() && reasonTypeSpinner.getSelectedItemPosition() == 0)
					warningMessageString += "Reason is required. \n";
                // A trimmed length of 10 or more passes; for example 9 letters plus spaces still
                // fails.
                if (otherEditText.isShown() && otherEditText.getText().toString().trim().length() < 10)
                    warningMessageString += "Other CGE Comments are required (>10 characters). \n";
				if (comments.isShown() && comments.getText().toString().trim().length() < 10)
					warningMessageString += "CNE Comments are required (>10 characters). \n";
				// Reads the tag set by the GPS flow, so a failed lookup ("cyanna") still counts as
				// GPS present.
				if (findViewById(R.id.gpsImageView).getTag().toString().contains("black"))
					warningMessageString += "GPS is required. \n";
                // Null and empty are both treated as no photo, covering slots never used and slots
                // cleared by a remove button.
                if ((mPhoto1 == null || mPhoto1.isEmpty()) && (mPhoto2 == null || mPhoto2.isEmpty())
                        && (mPhoto3 == null || mPhoto3.isEmpty()))
                    warningMessageString += "1 photo is required. \n";

                if (!warningMessageString.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CGEActivity.this, R.style.AlertTheme));
					builder.setMessage("Please fix following fields: \n" + warningMessageString)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					//live date
					currentDateandTime = sdf.format(new Date());
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					//gmt date
					String srcdtgmt  = ""+sdf.format(new Date());

					cge newcge = new cge();

					newcge.setCGEUID(CGEUID);
					newcge.setClientID(userConfigs.getClientID());
					newcge.mAssetUID = mAsset.mAssetUID;
					newcge.setSourceID(userConfigs.getSourceID());
					newcge.setCreatedUserID(userConfigs.getUserID());
					newcge.setModifiedUserID(userConfigs.getUserID());
					newcge.setSrcDTGMT(srcdtgmt);
					// mSrcDTLT receives the open time, not the save time.
					newcge.mSrcDTLT = mSrcOpenDTLT;

					newcge.setSrcOpenDTLT(mSrcOpenDTLT);
					newcge.setSrcClosedDTLT(currentDateandTime);

					newcge.mCircumstanceType = circumstanceSpinner.getSelectedItem().toString();
					// Values of hidden fields are dropped so that stale text from an earlier
					// circumstance is not stored.
					newcge.mReasonType = reasonTypeSpinner.isShown() ? reasonTypeSpinner.getSelectedItem().toString() : "";
                    newcge.mOther = otherEditText.isShown() ? otherEditText.getText().toString() : "";
                    newcge.mComments = comments.isShown() ? comments.getText().toString() : "";
                    newcge.setPhoto1(mPhoto1);
                    newcge.setPhoto2(mPhoto2);
                    newcge.setPhoto3(mPhoto3);
                    newcge.setGPSSentence(mGPSSentence);
                    newcge.setLatitude(mLatitude);
                    newcge.setLongitude(mLongitude);

					// The same CGEUID is kept in both cases, so an update rewrites the record
					// loaded by checkExistingCGE.
					if (oldCGEFound)
						myDbHelper.updateCGE(newcge);
					else
						myDbHelper.insertCGE(newcge);

					// The asset is re-read from the database before its flags change, so other
					// columns keep their stored values rather than the intent copy.
					asset currAsset = myDbHelper.findAssetWithUID(mAsset.mAssetUID);
					currAsset.mCGEFlag = "1";
					currAsset.mInspectFlag = "0";
					myDbHelper.updateAsset(currAsset);
					// The queue row is keyed by the form UID; callback deletes it once the send
					// task reports anything other than "Failure".
					myDbHelper.insertSendQueue(newcge.getCGEUID(), "cge", newcge.toJSON().toString());

					SendQueueTask task = new SendQueueTask();
					task.setListener(CGEActivity.this, CGEActivity.this);
					task.execute(newcge);

                    // Starts one upload per non-empty photo name; results come back through the
                    // String overload of callback.
                    uploadImages();

					// The screen closes right after starting the tasks, so their callbacks run
					// while isFinishing() is already true.
					finish();
				}
			}
		});
		
		findViewById(R.id.btnCapturePicture1).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
                btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture1);
                // Snapshot taken before the slot field is overwritten, so a cancelled camera can
                // put all three names back.
                photosBeforeCamera = new String[] { mPhoto1, mPhoto2, mPhoto3 };
                // The name is assigned before any photo exists, as <CGEUID>_<current time>_01; it
                // stays only if the camera returns RESULT_OK.
                mPhoto1 = CameraTask.captureImage(CGEActivity.this, CGEUID+"_"+sdf.format(new Date())+"_01");
                // Remembered so onActivityResult can reveal this slot's remove button after a
                // successful capture.
                removeButton = (ImageButton) findViewById(R.id.removeBtn1);
	        }
	    });

        findViewById(R.id.btnCapturePicture2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture2);
                photosBeforeCamera = new String[] { mPhoto1, mPhoto2, mPhoto3 };
                mPhoto2 = CameraTask.captureImage(CGEActivity.this, CGEUID+"_"+sdf.format(new Date())+"_02");
                removeButton = (ImageButton) findViewById(R.id.removeBtn2);
            }
        });

        findViewById(R.id.btnCapturePicture3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture3);
                photosBeforeCamera = new String[] { mPhoto1, mPhoto2, mPhoto3 };
                mPhoto3 = CameraTask.captureImage(CGEActivity.this, CGEUID+"_"+sdf.format(new Date())+"_03");
                removeButton = (ImageButton) findViewById(R.id.removeBtn3);
            }
        });

        findViewById(R.id.removeBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CGEActivity.this, R.style.AlertTheme));
                builder.setMessage("Are you sure you want to delete this photo?\nIt will be removed from the tablet permanently.")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture1);
                                btnCapturePicture.setImageResource(R.drawable.photobuttonimage);
                                // Builds the full path under Voyager/Pictures from the stored
                                // name, the same folder fileExists checks.
                                deletePicture(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + mPhoto1);
                                // An empty name marks the slot as free, so validation and
                                // uploadImages skip it.
                                mPhoto1 = "";
                                findViewById(R.id.removeBtn1).setVisibility(View.INVISIBLE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        findViewById(R.id.removeBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CGEActivity.this, R.style.AlertTheme));
                builder.setMessage("Are you sure you want to delete this photo?\nIt will be removed from the tablet permanently.")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture2);
                                btnCapturePicture.setImageResource(R.drawable.photobuttonimage);
                                deletePicture(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + mPhoto2);
                                mPhoto2 = "";
                                findViewById(R.id.removeBtn2).setVisibility(View.INVISIBLE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        findViewById(R.id.removeBtn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CGEActivity.this, R.style.AlertTheme));
                builder.setMessage("Are you sure you want to delete this photo?\nIt will be removed from the tablet permanently.")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture3);
                                btnCapturePicture.setImageResource(R.drawable.photobuttonimage);
                                deletePicture(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + mPhoto3);
                                mPhoto3 = "";
                                findViewById(R.id.removeBtn3).setVisibility(View.INVISIBLE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

		// Runs last, after both spinners have adapters, because it selects items by their text.
		checkExistingCGE();
	}

	/**
	 * Loads any record already stored for the asset into the fields and the form, and sets
	 * oldCGEFound.
	 */
	public void checkExistingCGE() {
		final Spinner circumstanceSpinner = (Spinner)findViewById(R.id.circumstanceSpinner);
        Spinner reasonTypeSpinner = (Spinner)findViewById(R.id.cgiReasonSpinner);

		cge oldCGE = myDbHelper.findCGEFromAsset(mAsset);
		// The database returns an object with a null UID when the asset has no record; in that
		// case the form stays blank and save inserts.
		if (oldCGE.getCGEUID() == null) {
			oldCGEFound = false;
		} else {
			//fill preloaded data
			CGEUID = oldCGE.getCGEUID();
            // A stored name is kept only if its file is still on the device; otherwise the slot
            // stays null.
            if (fileExists(oldCGE.getPhoto1()))
                mPhoto1 = oldCGE.getPhoto1();
            if (fileExists(oldCGE.getPhoto2()))
                mPhoto2 = oldCGE.getPhoto2();
            if (fileExists(oldCGE.getPhoto3()))
                mPhoto3= oldCGE.getPhoto3();
            mGPSSentence = oldCGE.getGPSSentence();
            mLatitude = oldCGE.getLatitude();
            mLongitude = oldCGE.getLongitude();

			//preset spinners!
			circumstanceSpinner.setSelection(((ArrayAdapter)circumstanceSpinner.getAdapter()).getPosition(oldCGE.mCircumstanceType));
			reasonTypeSpinner.setSelection(((ArrayAdapter)reasonTypeSpinner.getAdapter()).getPosition(oldCGE.mReasonType));

			((EditText)findViewById(R.id.comments)).setText(oldCGE.mComments);
			((EditText)findViewById(R.id.other)).setText(oldCGE.mOther);
			
			// Called after both selections are set so that layouts and the Other field match the
			// loaded values.
			visibilityChecks();

            // "Could not locate" is the sentence written by a failed lookup; a sentence containing
            // "Location" comes from Location.toString on a good fix and locks the GPS button.
            if (oldCGE.getGPSSentence().equals("Could not locate")) {
                ((ImageView) findViewById(R.id.gpsImageView)).setImageResource(R.drawable.gps40x50cyanna);
                ((ImageView) findViewById(R.id.gpsImageView)).setTag("cyanna");
            }
			else if (oldCGE.getGPSSentence().contains("Location")) {
				((ImageView) findViewById(R.id.gpsImageView)).setImageResource(R.drawable.gps40x50greengood);
				((ImageView) findViewById(R.id.gpsImageView)).setTag("green");
                // A good fix cannot be replaced, matching the onFinish behaviour for a new fix.
                findViewById(R.id.get_gps_button).setEnabled(false);
			}
			
			//Set saved image previews
            if (oldCGE.getPhoto1() != null && !oldCGE.getPhoto1().isEmpty() && fileExists(oldCGE.getPhoto1())) {
                CameraTask.previewPreviousImage(oldCGE.getPhoto1(), (ImageButton)findViewById(R.id.btnCapturePicture1), this);
                ((ImageButton)findViewById(R.id.removeBtn1)).setVisibility(View.VISIBLE);
            }
            if (oldCGE.getPhoto2() != null && !oldCGE.getPhoto2().isEmpty() && fileExists(oldCGE.getPhoto2())) {
                CameraTask.previewPreviousImage(oldCGE.getPhoto2(), (ImageButton)findViewById(R.id.btnCapturePicture2), this);
                ((ImageButton)findViewById(R.id.removeBtn2)).setVisibility(View.VISIBLE);
            }
            if (oldCGE.getPhoto3() != null && !oldCGE.getPhoto3().isEmpty() && fileExists(oldCGE.getPhoto3())) {
                CameraTask.previewPreviousImage(oldCGE.getPhoto3(), (ImageButton) findViewById(R.id.btnCapturePicture3), this);
                ((ImageButton)findViewById(R.id.removeBtn3)).setVisibility(View.VISIBLE);
            }
			
			oldCGEFound = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cge_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the back action is handled here; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.action_back:
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CGEActivity.this, R.style.AlertTheme));
				// Yes finishes without saving; Cancel just closes the dialog.
				builder.setMessage("Do you really want to navigate back?\nYou will lose all saved work in this form.")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int id) {
								finish();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int id) {
								d.cancel();
							}
						});
				builder.create().show();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	/**
	 * The hardware back key does nothing, so leaving without saving requires confirming the menu
	 * back action.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera can outlive this instance; the next one needs the form UID, the photo names
        // and the slot the camera was opened for.
        outState.putString("CGEUID", CGEUID);
        // Photo names are saved because the camera click has already assigned the new name before
        // the camera result arrives.
        outState.putStringArray("photos", new String[] { mPhoto1, mPhoto2, mPhoto3 });
        outState.putStringArray("photosBeforeCamera", photosBeforeCamera);
        // removeButton is set in the same handler right after btnCapturePicture, so both are
        // non-null when this runs.
        if (removeButton != null)
            outState.putIntArray("cameraSlot", new int[] { btnCapturePicture.getId(), removeButton.getId() });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getParcelable("file_uri");
        // Overrides the UID built again in onCreate with the one the photo names were based on.
        CGEUID = savedInstanceState.getString("CGEUID");
        restorePhotos(savedInstanceState.getStringArray("photos"));
        photosBeforeCamera = savedInstanceState.getStringArray("photosBeforeCamera");
        int[] cameraSlot = savedInstanceState.getIntArray("cameraSlot");
        if (cameraSlot != null) {
            // The saved view ids point the slot fields at the matching views of the new layout.
            btnCapturePicture = (ImageButton) findViewById(cameraSlot[0]);
            removeButton = (ImageButton) findViewById(cameraSlot[1]);
        }
    }

    /**
     * Expects an array of three names in slot order; it is only called with arrays built that way.
     */
    private void restorePhotos(String[] photos) {
        mPhoto1 = photos[0];
        mPhoto2 = photos[1];
        mPhoto3 = photos[2];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image!
                CameraTask.previewCapturedImage(btnCapturePicture);
                removeButton.setVisibility(View.VISIBLE);
            } else {
                // No photo was taken: each slot keeps the photo it had.
                restorePhotos(photosBeforeCamera);
            }
        }
    }
    
    /**
     * Polls the location inside a timer built with 5000 and 1000, finishing early once a fix has
     * both coordinates non-zero.
     */
    public void getGPS() {
		CountDownTimer cdtimer = new CountDownTimer(5000, 1000) {
			// Last location read; onFinish decides the outcome from it.
			Location loc;
			
		    // When the last read was null or at 0,0 it reads again; a usable fix calls onFinish
		    // directly instead of waiting for the timer.
		    public void onTick(long millisUntilFinished) {
		    	loc = GetGPSTask.getLocation(CGEActivity.this);
		    	if (loc == null) {
		    		loc = GetGPSTask.getLocation(CGEActivity.this);
		    	} else if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
		    		loc = GetGPSTask.getLocation(CGEActivity.this);
		    	} else if (loc.getLatitude() != 0 && loc.getLongitude() != 0) {
		    		onFinish();
		    	}
		    }

		    // Three outcomes: null or 0,0 writes "Could not locate" with 0.0 coordinates and the
		    // "cyanna" tag; both coordinates non-zero stores the fix and disables the button. A
		    // fix with exactly one zero coordinate matches no branch and leaves the fields and tag
		    // as they were.
		    public void onFinish() {
		    	ImageView GPSImage = (ImageView) findViewById(R.id.gpsImageView);
		    	if (loc == null) {
		    		GPSImage.setImageResource(R.drawable.gps40x50cyanna);
                    mGPSSentence = "Could not locate";
                    mLatitude = "0.0";
                    mLongitude = "0.0";
		    		GPSImage.setTag("cyanna");
		    	} else if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
		    		GPSImage.setImageResource(R.drawable.gps40x50cyanna);
                    mGPSSentence = "Could not locate";
                    mLatitude = "0.0";
                    mLongitude = "0.0";
		    		GPSImage.setTag("cyanna");
		    	} else if (loc.getLatitude() != 0 && loc.getLongitude() != 0) {
		    		GPSImage.setImageResource(R.drawable.gps40x50greengood);
                    findViewById(R.id.get_gps_button).setEnabled(false);
                    mGPSSentence = loc.toString();
                    mLatitude = Double.toString(loc.getLatitude());
                    mLongitude = Double.toString(loc.getLongitude());
		    		GPSImage.setTag("green");
		    	}
		    	// pDialog is the one shown by the GPS button click, the only caller of getGPS.
		    	pDialog.dismiss();
		        EditText hiddenTextGPS = (EditText) findViewById(R.id.hiddenGPS);
		        // The hidden error field shows only while the tag is still "black"; otherwise the
		        // red star marker is shown instead.
		        if (findViewById(R.id.gpsImageView).getTag().toString().contains("black")) {
		            hiddenTextGPS.setError(Html.fromHtml("<font color='white'>"+getString(R.string.error_field_required)+"</font>"));
		            hiddenTextGPS.setVisibility(View.VISIBLE);
					findViewById(R.id.redStarGPS).setVisibility(View.GONE);
		        } else {
		            hiddenTextGPS.setVisibility(View.GONE);
					findViewById(R.id.redStarGPS).setVisibility(View.VISIBLE);
		        }
		        // Called at the end so that the early path from onTick stops the timer after the
		        // fields are set.
		        cancel();
		    }
		};

		cdtimer.start();
	}

    /**
     * Takes a full path, unlike fileExists, which takes a bare name; the result of delete is
     * ignored.
     */
    public void deletePicture(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * Looks in the same Voyager/Pictures folder that the remove handlers delete from.
     */
    public boolean fileExists(String name) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + name);
        return file.exists();
    }

    /**
     * Each non-empty name gets its own task carrying the name and server address.
     */
    public void uploadImages() {
        if (mPhoto1 != null && !mPhoto1.equals("")) {
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mPhoto1, server);
        }
        if (mPhoto2 != null && !mPhoto2.equals("")) {
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mPhoto2, server);
        }
        if (mPhoto3 != null && !mPhoto3.equals("")) {
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mPhoto3, server);
        }
    }

    @Override
    public void callback(String status, SendableForm sf) {
        // On failure while this screen is open a new send task is started for the same form. The
        // queue row stays until some other status comes back.
        if (status.equals("Failure")) {
            if (isFinishing()) return;
            SendQueueTask task = new SendQueueTask();
            task.setListener(CGEActivity.this, CGEActivity.this);
            task.execute(sf);
        } else {
            myDbHelper.deleteSendQueue(sf.getUID());
        }
    }

    @Override
    public void callback(String status, String photo) {
        if (status.equals("Failure")) {
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(photo, server);
        }
    }

    /**
     * Shows the layouts for the selected circumstance: "Cannot Get In" shows the reason (and Other
     * when chosen), "CNE (Could Not Exchange)" shows comments, and anything else, including "Not
     * In Field", hides all three.
     */
    public void visibilityChecks() {
        Spinner circumstanceSpinner = (Spinner)findViewById(R.id.circumstanceSpinner);

        //visibility checks for circs
        if (circumstanceSpinner.getSelectedItem().toString().equalsIgnoreCase("Cannot Get In")) {
            findViewById(R.id.CGEReasonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.otherEditTextLayout).setVisibility(View.GONE);
            findViewById(R.id.commentsEditTextLayout).setVisibility(View.GONE);
            // The catch covers a reason spinner with no items, where getSelectedItem returns null
            // and toString would throw.
            try {
                Spinner spinnerItemsCGEReason = (Spinner)findViewById(R.id.cgiReasonSpinner);
                if (spinnerItemsCGEReason.getSelectedItem().toString().equals("Other"))
                    findViewById(R.id.otherEditTextLayout).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.otherEditTextLayout).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else if (circumstanceSpinner.getSelectedItem().toString().equalsIgnoreCase("Not In Field")) {
            findViewById(R.id.CGEReasonLayout).setVisibility(View.GONE);
            findViewById(R.id.otherEditTextLayout).setVisibility(View.GONE);
            findViewById(R.id.commentsEditTextLayout).setVisibility(View.GONE);
        } else if (circumstanceSpinner.getSelectedItem().toString().equalsIgnoreCase("CNE (Could Not Exchange)")) {
            findViewById(R.id.CGEReasonLayout).setVisibility(View.GONE);
            findViewById(R.id.otherEditTextLayout).setVisibility(View.GONE);
            findViewById(R.id.commentsEditTextLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.CGEReasonLayout).setVisibility(View.GONE);
            findViewById(R.id.otherEditTextLayout).setVisibility(View.GONE);
            findViewById(R.id.commentsEditTextLayout).setVisibility(View.GONE);
        }
    }
}
