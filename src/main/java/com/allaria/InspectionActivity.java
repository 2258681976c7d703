/*
 * Drives one inspection form for an asset: the technician picks a job type, types readings, takes
 * photos for up to six fields, gets a GPS fix and saves. On create, the form is filled from an
 * inspection already stored for the same asset, if the database holds one. Save checks only the
 * sections now shown, writes the inspection (update or insert), flags the asset, queues the
 * inspection's JSON, starts one send task and one upload task per photo, then closes the screen.
 * Taking a photo spans two steps: a picture button stores the new name and the target buttons
 * before the camera opens, and onActivityResult either shows the preview or restores all six
 * names. Send and upload results return through the two callback methods, which resend on
 * "Failure".
 */
package com.allaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.objects.SendableForm;
import com.allaria.objects.asset;
import com.allaria.objects.configs;
import com.allaria.objects.inspection;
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
 * Acts as the listener for both background task types: callback(String, SendableForm) receives
 * form send results and callback(String, String) receives photo upload results.
 */
public class InspectionActivity extends Activity implements SyncCallBackListener, ImageCallBackListener {

    /**
     * The listeners call valueOf on their field string, so each string passed to them must match
     * one of these names exactly; any other string throws IllegalArgumentException.
     */
    public enum inspection_field {  //used for switch statements regarding actions on images such as capture or remove
        meterNum, asFound, foundRead, setRead, ertNum, cannotComplete
    }

    /**
     * Read from the intent; its mAssetUID keys the stored inspection lookup, the asset update on
     * save and the saved inspection's asset link.
     */
    private asset mAsset;
    /**
     * Starts empty and is replaced by the stored inspection when one exists, so a save then
     * overwrites that same object's fields before updating its row.
     */
    public inspection mInspection;
    /**
     * Built in onCreate as "InspectLog-" + source ID + "_" + open time + "_" + username, or taken
     * from the stored inspection; it also starts every photo name taken on this form.
     */
    private String mInspectionUID;  //AssetInspectionUID
    /**
     * Local time the form opened, as yyyyMMddHHmmss; save writes it to both SrcDTLT and
     * SrcOpenDTLT.
     */
    private String mSrcOpenDTLT;
    /**
     * Photo names are relative to the pictures folder that fileExists and the remove listener
     * prepend; an empty string means the field has no photo, and Save reports any shown field left
     * empty.
     */
    private String mMeterNumPhoto = "";
    private String mAsFoundPhoto = "";
    private String mFoundReadPhoto = "";
    private String mSetReadPhoto = "";
    private String mErtNumPhoto = "";
    private String mCannotCompletePhoto = "";
    // The six photo names before the camera opened, kept again if no photo comes back.
    private String[] photosBeforeCamera;
    // The set read text as last reversed, so the same reading is not reversed again.
    private String setReadFlipped;
    /**
     * These three stay null until a GPS attempt finishes or a stored inspection supplies them.
     */
    private String mGPSSentence;
    private String mLatitude;
    private String mLongitude;
    /**
     * First holds the open time used in the UID, then is overwritten at save with the closing
     * time.
     */
    private String currentDateandTime;
    /**
     * Chooses updateInspection over insertInspection on save; set only by checkExistingInspection.
     */
    private boolean oldInspectionFound;
    /**
     * The picture button the camera was last opened for; each picture or remove listener repoints
     * it, and onActivityResult shows the new preview in whatever it points at.
     */
    private ImageButton btnCapturePicture;
    /**
     * Null until a picture button is first tapped; onActivityResult calls it on RESULT_OK, and
     * onSaveInstanceState saves the camera slot only once it is set.
     */
    private ImageButton removeButton;
    private DatabaseHelper myDbHelper;
    private InputMethodManager inputMethodManager;
    /**
     * A new dialog replaces this field on each GPS tap; the timer's onFinish dismisses the one
     * current then.
     */
    private ProgressDialog pDialog;  //used to dismiss latitude/longitude dialog box upon updating
    private configs userConfigs;
    /**
     * Shared by the UID, photo names and save times; the save handler switches it to GMT and never
     * back, so any later format in this instance is GMT.
     */
    private SimpleDateFormat sdf;

    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * onActivityResult acts only on results carrying this request code.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run first; every findViewById below returns null without the layout.
        setContentView(R.layout.activity_inspection);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        btnCapturePicture = (ImageButton) findViewById(R.id.btnCapturePicture1);
        myDbHelper = DatabaseHelper.getInstance(this);

        mInspection = new inspection();

        // Both extras are required: a missing one is null, and the version line below or the asset
        // lookups would throw.
        userConfigs = (configs) getIntent().getSerializableExtra("userConfigs");
        mAsset = (asset) getIntent().getSerializableExtra("asset");

        TextView version = (TextView) findViewById(R.id.version);
        // Shows username, the version string in parentheses, then the client name.
        version.setText(userConfigs.getUsername() + " (" + getResources().getString(R.string.version) + ") " + userConfigs.getClientName());

        // Twenty-four hour format, so 2:05:09 PM ends in 140509, giving a 14-digit stamp used in
        // names and times.
        sdf = new SimpleDateFormat("yyyyMMddHHmmss");  //need this on next line
        mSrcOpenDTLT = sdf.format(new Date());
        currentDateandTime = sdf.format(new Date());

        // Example: source ID "12" and username "tech" give "InspectLog-12_<14-digit open
        // time>_tech".
        mInspectionUID = "InspectLog-" + userConfigs.getSourceID() + "_" + currentDateandTime + "_" + userConfigs.getUsername();

        //hide keyboard code
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final LinearLayout parentLinearLayout = (LinearLayout) findViewById(R.id.mainLayout);
        // Touching the background hides the keyboard and pulls focus to the root layout; that
        // focus move makes the set read field lose focus, which fires its reversing listener.
        // Returning true consumes the touch.
        parentLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                parentLinearLayout.requestFocus();
                return true;
            }
        });

        //The Jobtype spinner is filled with a fixed list; the database lookup result is not used
        myDbHelper.getDropdownColumnsWithFilter(userConfigs.getClientID(), "Jobtype");
        // These exact strings are what the save stores as the replacement type and what
        // checkExistingInspection looks up with getPosition, so renaming one breaks restoring
        // forms saved with the old text.
        ArrayList<String> InspectionArray = new ArrayList<>();
        InspectionArray.add("Exchange (Meter Replacement)");
        InspectionArray.add("ERT Replacement");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, InspectionArray);
        final Spinner inspectDropdown = (Spinner) findViewById(R.id.jobType);
        inspectDropdown.setAdapter(adapter);

        inspectDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                checkVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        //flip the set read reading when the focus is lost
        findViewById(R.id.setreadtext).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A newly typed reading is reversed once, when the field loses focus: "123" becomes
                // "321" and stays so. The same text, or text restored from the database, is not
                // reversed again.
                if (!hasFocus && !((EditText) v).getText().toString().equals(setReadFlipped)) {
                    setReadFlipped = new StringBuilder(((EditText) v).getText()).reverse().toString();
                    ((EditText) v).setText(setReadFlipped);
                }
            }
        });

        //cannot complete job check box
        CheckBox cannotCompleteCheckBox = (CheckBox) findViewById(R.id.cannotcompletecheckbox);
        // Views are set INVISIBLE rather than GONE, so their space stays reserved. Unchecking only
        // hides the views: the cannot-complete photo name is kept, and save still writes it and
        // uploads it.
        cannotCompleteCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.cannotcompletestar).setVisibility(View.VISIBLE);
                    findViewById(R.id.cannotcompletepicture).setVisibility(View.VISIBLE);
                    // The remove button shows again only when a photo name is held, so unchecking
                    // and rechecking brings back the same state.
                    if (!mCannotCompletePhoto.equals("")) {
                        findViewById(R.id.removeBtnCannotComplete).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.cannotcompletestar).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cannotcompletepicture).setVisibility(View.INVISIBLE);
                    findViewById(R.id.removeBtnCannotComplete).setVisibility(View.INVISIBLE);
                }
            }
        });

        //GPS button onclick code
        findViewById(R.id.button_get_gps).setOnClickListener(new View.OnClickListener() {
            // The dialog is not cancelable, so the user waits until the timer's onFinish dismisses
            // it; getGPS relies on pDialog having been set here first.
            public void onClick(View view) {

                //Starts progress dialog, an intermediate dialog box after the GPS button has been clicked
                pDialog = new ProgressDialog(new ContextThemeWrapper(
                        InspectionActivity.this, R.style.AlertTheme));
                pDialog.setMessage("Grabbing GPS coordinates. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                getGPS();
            }
        });

        //Save button onclick
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            // Every failed check appends one line ending in "\n" to a single message, so the user
            // sees all problems at once; an empty message means the form is valid.
            public void onClick(View view) {
                String warningMessageString = "";

                //COMMON FIELDS
                if (findViewById(R.id.commonLayout).isShown()) {
                    warningMessageString += mMeterNumPhoto.equals("") ? "Meter # photo is required. \n" : "";
                    // trim makes a field holding only spaces count as empty.
                    warningMessageString += (((EditText) findViewById(R.id.meternumtext)).getText().toString().trim()).equals("") ? "Meter # text is required. \n" : "";
                    warningMessageString += mAsFoundPhoto.equals("") ? "As Found Meter Site photo is required. \n" : "";
                    warningMessageString += mFoundReadPhoto.equals("") ? "Found Read photo is required. \n" : "";
                    warningMessageString += (((EditText) findViewById(R.id.foundreadtext)).getText().toString().trim()).equals("") ? "Found Read text is required. \n" : "";
                }

                //SET READ FIELD
                if (findViewById(R.id.setReadLayout).isShown()) {
                    warningMessageString += mSetReadPhoto.equals("") ? "Set Read photo is required. \n" : "";
                    warningMessageString += (((EditText) findViewById(R.id.setreadtext)).getText().toString().trim()).equals("") ? "Set Read text is required. \n" : "";
                }

                //ERT # FIELDS
                if (findViewById(R.id.ertNumLayout).isShown()) {
                    warningMessageString += mErtNumPhoto.equals("") ? "ERT # photo is required. \n" : "";
                    warningMessageString += (((EditText) findViewById(R.id.ertnumtext)).getText().toString().trim()).equals("") ? "ERT # text is required. \n" : "";
                }

                //METER DRIVE RATE FIELD
                if (findViewById(R.id.meterDriveRateLayout).isShown()) {
                    warningMessageString += (((EditText) findViewById(R.id.meteDriveRate)).getText().toString().trim()).equals("") ? "Meter Drive Rate is required. \n" : "";
                }

                //Cannot complete job photo
                CheckBox cannotCompleteCheckBox = (CheckBox) findViewById(R.id.cannotcompletecheckbox);
                // The photo is required only while the box is both visible and checked.
                if (cannotCompleteCheckBox.isShown() && cannotCompleteCheckBox.isChecked()) {
                    warningMessageString += mCannotCompletePhoto.equals("") ? "Cannot Complete Job photo is required. \n" : "";
                }

                //GPS FIELD
                if (findViewById(R.id.gpsImageView).getTag().toString().contains("black")) {
                    warningMessageString += "GPS is required. \n";
                }

                // Any message stops the save: the dialog only reports, and nothing is written.
                if (!warningMessageString.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                            InspectionActivity.this, R.style.AlertTheme));
                    builder.setMessage("Please fix following fields: \n" + warningMessageString)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //do nothing
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    // The close time is taken before the zone switch, so it stays local; swapping
                    // these two lines would make it GMT.
                    currentDateandTime = sdf.format(new Date());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // Same moment as the close time, now in GMT, stored as SrcDTGMT.
                    String srcdtgmt = "" + sdf.format(new Date());  //need this on next line

                    mInspection.mAssetInspectionUID = mInspectionUID;
                    mInspection.mClientID = userConfigs.getClientID();
                    mInspection.mModifiedUserID = userConfigs.getUserID();
                    mInspection.mCreatedUserID = userConfigs.getUserID();
                    mInspection.mSourceID = userConfigs.getSourceID();
                    mInspection.mSrcDTGMT =  srcdtgmt;
                    // SrcDTLT and SrcOpenDTLT both get the open time; the close time goes to
                    // SrcClosedDTLT.
                    mInspection.mSrcDTLT = mSrcOpenDTLT;
                    mInspection.mSrcOpenDTLT = mSrcOpenDTLT;
                    mInspection.mSrcClosedDTLT = currentDateandTime;
                    mInspection.mAssetUID = mAsset.mAssetUID;
                    mInspection.mGPSSentence = mGPSSentence;
                    mInspection.mLatitude = mLatitude;
                    mInspection.mLongitude = mLongitude;
                    mInspection.mReplacementType = ((Spinner) findViewById(R.id.jobType)).getSelectedItem().toString();
                    // Flags are stored as "1" or "0" strings, and checkExistingInspection restores
                    // them by comparing with "1".
                    mInspection.mChangeIndexFlag = ((CheckBox) findViewById(R.id.changeindexcheckbox)).isChecked() ? "1" : "0";
                    mInspection.mMeterBadgeNo = ((EditText) findViewById(R.id.newMeterID)).getText().toString();
                    // checkExistingInspection reads each of these three columns back into the same
                    // view it comes from here, so a change to this mapping must be made in both
                    // places.
                    mInspection.mMeterRead = ((EditText) findViewById(R.id.setreadtext)).getText().toString();
                    mInspection.mMeterRead_Photo = ((EditText) findViewById(R.id.meteDriveRate)).getText().toString();
                    mInspection.mSetRead = ((EditText) findViewById(R.id.ertnumtext)).getText().toString();
                    // These columns are always written blank by this form.
                    mInspection.mMeterRead_BRV_Low = "";
                    mInspection.mMeterRead_BRV_High = "";
                    mInspection.mMeterRead_Count_Check = "";
                    mInspection.mMeterRead_BRV_Flag = "";
                    mInspection.mERT_No = "";
                    mInspection.mCannotCompleteFlag = ((CheckBox) findViewById(R.id.cannotcompletecheckbox)).isChecked() ? "1" : "0";
                    mInspection.mComments = ((EditText) findViewById(R.id.TextComments)).getText().toString();
                    mInspection.mMeterBadgeNo_Photo = mMeterNumPhoto;
                    mInspection.mAsFound_Photo = mAsFoundPhoto;
                    mInspection.mSetRead_Photo = mSetReadPhoto;
                    mInspection.mERT_No_Photo = mErtNumPhoto;
                    mInspection.mCannotComplete_Photo = mCannotCompletePhoto;

                    // A stored inspection keeps its UID, so the update targets the row it was
                    // loaded from; a new form inserts a row under the UID built in onCreate.
                    if (oldInspectionFound) {
                        myDbHelper.updateInspection(mInspection);
                    } else {
                        myDbHelper.insertInspection(mInspection);
                    }
                    // The asset is read again from the database before the flags change, so the
                    // update writes the row's current values rather than the intent copy; the
                    // lookup must find the asset or the next line throws.
                    asset currAsset = myDbHelper.findAssetWithUID(mAsset.mAssetUID);
                    currAsset.mInspectFlag = "1";
                    currAsset.mCGEFlag = "0";
                    myDbHelper.updateAsset(currAsset);
                    // The queue row is keyed by the inspection UID and holds its JSON; callback
                    // deletes the row by the form's UID once a send reports something other than
                    // "Failure".
                    myDbHelper.insertSendQueue(mInspection.mAssetInspectionUID, "inspection", mInspection.toJSON().toString());

                    SendQueueTask task = new SendQueueTask();    //Server stuff, send the inspection immediately
                    // The activity is passed as both arguments; results come back through
                    // callback(String, SendableForm).
                    task.setListener(InspectionActivity.this, InspectionActivity.this);
                    task.execute(mInspection);

                    // Uploads start before finish(), so their callbacks can arrive after the
                    // screen has closed.
                    uploadImages();

                    finish();
                }
            }
        });

        //The Camera button onClick will open the camera to take a photo
        findViewById(R.id.meternumpicture).setOnClickListener(new imageOnClickListener("meterNum", findViewById(R.id.meternumpicture), findViewById(R.id.removeBtnMeterNum), 4));
        // The last argument ends the photo name: meter number uses 4 on the line above, as found
        // 5, found read 6, set read 7, ERT number 8 and cannot complete 9, so photos for different
        // fields taken in the same second get different names.
        findViewById(R.id.asfoundpicture).setOnClickListener(new imageOnClickListener("asFound", findViewById(R.id.asfoundpicture), findViewById(R.id.removeBtnAsFound), 5));
        findViewById(R.id.foundreadpicture).setOnClickListener(new imageOnClickListener("foundRead", findViewById(R.id.foundreadpicture), findViewById(R.id.removeBtnFoundRead), 6));
        findViewById(R.id.setreadpicture).setOnClickListener(new imageOnClickListener("setRead", findViewById(R.id.setreadpicture), findViewById(R.id.removeBtnSetRead), 7));
        findViewById(R.id.ertnumpicture).setOnClickListener(new imageOnClickListener("ertNum", findViewById(R.id.ertnumpicture), findViewById(R.id.removeBtnErtNum), 8));
        findViewById(R.id.cannotcompletepicture).setOnClickListener(new imageOnClickListener("cannotComplete", findViewById(R.id.cannotcompletepicture), findViewById(R.id.removeBtnCannotComplete), 9));

        // Each remove listener gets the same field string and buttons as its picture listener, so
        // clearing a field resets the button that showed its preview.
        findViewById(R.id.removeBtnMeterNum).setOnClickListener(new removeOnClickListener("meterNum", findViewById(R.id.meternumpicture), findViewById(R.id.removeBtnMeterNum)));
        findViewById(R.id.removeBtnAsFound).setOnClickListener(new removeOnClickListener("asFound", findViewById(R.id.asfoundpicture), findViewById(R.id.removeBtnAsFound)));
        findViewById(R.id.removeBtnFoundRead).setOnClickListener(new removeOnClickListener("foundRead", findViewById(R.id.foundreadpicture), findViewById(R.id.removeBtnFoundRead)));
        findViewById(R.id.removeBtnSetRead).setOnClickListener(new removeOnClickListener("setRead", findViewById(R.id.setreadpicture), findViewById(R.id.removeBtnSetRead)));
        findViewById(R.id.removeBtnErtNum).setOnClickListener(new removeOnClickListener("ertNum", findViewById(R.id.ertnumpicture), findViewById(R.id.removeBtnErtNum)));
        findViewById(R.id.removeBtnCannotComplete).setOnClickListener(new removeOnClickListener("cannotComplete", findViewById(R.id.cannotcompletepicture), findViewById(R.id.removeBtnCannotComplete)));

        // Runs last so the job type adapter exists for getPosition and the check box listener is
        // attached when a stored flag checks the box.
        checkExistingInspection();
    }

    public void checkExistingInspection() {  //Used to fill the inspection form with the stuff that has been saved in db on form load
        // A returned inspection whose UID is null means no inspection is stored for this asset.
        inspection oldInspection = myDbHelper.findInspectionFromAsset(mAsset);

        if (oldInspection.mAssetInspectionUID == null) {
            oldInspectionFound = false;
        } else {
            mInspection = oldInspection;
            // Reusing the stored UID makes the save update the same row, and new photos share its
            // prefix.
            mInspectionUID = mInspection.mAssetInspectionUID;
            // A stored photo name is kept only while its file is still in the pictures folder;
            // otherwise it becomes empty and Save asks for that photo again.
            mMeterNumPhoto = fileExists(mInspection.mMeterBadgeNo_Photo) ? mInspection.mMeterBadgeNo_Photo : "";
            mAsFoundPhoto = fileExists(mInspection.mAsFound_Photo) ? mInspection.mAsFound_Photo : "";
            mSetReadPhoto = fileExists(mInspection.mSetRead_Photo) ? mInspection.mSetRead_Photo : "";
            mErtNumPhoto = fileExists(mInspection.mERT_No_Photo) ? mInspection.mERT_No_Photo : "";
            mCannotCompletePhoto = fileExists(mInspection.mCannotComplete_Photo) ? mInspection.mCannotComplete_Photo : "";
            mGPSSentence = mInspection.mGPSSentence;
            mLatitude = mInspection.mLatitude;
            mLongitude = mInspection.mLongitude;

            // equals is called on the stored sentence, so a stored inspection needs a non-null GPS
            // sentence here. "Could not locate" gets the cyan icon and leaves the GPS button
            // enabled for another try.
            if (mInspection.mGPSSentence.equals("Could not locate")) {
                ((ImageView) findViewById(R.id.gpsImageView)).setImageResource(R.drawable.gps40x50cyanna);
                ((ImageView) findViewById(R.id.gpsImageView)).setTag("cyanna");
            } else if (mInspection.mGPSSentence.contains("Location")) {
                ((ImageView) findViewById(R.id.gpsImageView)).setImageResource(R.drawable.gps40x50greengood);
                ((ImageView) findViewById(R.id.gpsImageView)).setTag("green");
                findViewById(R.id.button_get_gps).setEnabled(false);
            }

            Spinner jobTypeSpinner = (Spinner) findViewById(R.id.jobType);
            // getPosition returns -1 for text that matches none of the fixed job type strings.
            jobTypeSpinner.setSelection(((ArrayAdapter) jobTypeSpinner.getAdapter()).getPosition(mInspection.mReplacementType));

            ((EditText) findViewById(R.id.newMeterID)).setText(mInspection.mMeterBadgeNo);
            ((EditText) findViewById(R.id.setreadtext)).setText(mInspection.mMeterRead);
            setReadFlipped = mInspection.mMeterRead;
            ((EditText) findViewById(R.id.meteDriveRate)).setText(mInspection.mMeterRead_Photo);
            ((EditText) findViewById(R.id.ertnumtext)).setText(mInspection.mSetRead);
            ((EditText) findViewById(R.id.TextComments)).setText(mInspection.mComments);

            // A stored change-index flag reveals the set read section and scrolls to it.
            if (mInspection.mChangeIndexFlag.equals("1")) {
                ((CheckBox) findViewById(R.id.changeindexcheckbox)).setChecked(true);
                findViewById(R.id.setReadLayout).setVisibility(View.VISIBLE);
                scrollView();
            }

            if (mInspection.mCannotCompleteFlag.equals("1")) {
                ((CheckBox) findViewById(R.id.cannotcompletecheckbox)).setChecked(true);
                findViewById(R.id.cannotcompletestar).setVisibility(View.VISIBLE);
                findViewById(R.id.cannotcompletepicture).setVisibility(View.VISIBLE);
            }


            // The empty-name check is needed: fileExists("") tests the pictures folder itself,
            // which exists, so an empty name would otherwise pass.
            if(mInspection.mMeterBadgeNo_Photo != null && !mInspection.mMeterBadgeNo_Photo.isEmpty() && fileExists(mInspection.mMeterBadgeNo_Photo)) {
                CameraTask.previewPreviousImage(mInspection.mMeterBadgeNo_Photo, ((ImageButton)findViewById(R.id.meternumpicture)), this);
                ((ImageButton)findViewById(R.id.removeBtnMeterNum)).setVisibility(View.VISIBLE);

            }

            if(mInspection.mAsFound_Photo != null && !mInspection.mAsFound_Photo.isEmpty() && fileExists(mInspection.mAsFound_Photo)) {
                CameraTask.previewPreviousImage(mInspection.mAsFound_Photo, ((ImageButton)findViewById(R.id.asfoundpicture)), this);
                ((ImageButton)findViewById(R.id.removeBtnAsFound)).setVisibility(View.VISIBLE);

            }

            if(mInspection.mSetRead_Photo != null && !mInspection.mSetRead_Photo.isEmpty() && fileExists(mInspection.mSetRead_Photo)) {
                CameraTask.previewPreviousImage(mInspection.mSetRead_Photo, ((ImageButton)findViewById(R.id.setreadpicture)), this);
                ((ImageButton)findViewById(R.id.removeBtnSetRead)).setVisibility(View.VISIBLE);
            }

            if(mInspection.mERT_No_Photo != null && !mInspection.mERT_No_Photo.isEmpty() && fileExists(mInspection.mERT_No_Photo)) {
                CameraTask.previewPreviousImage(mInspection.mERT_No_Photo, ((ImageButton)findViewById(R.id.ertnumpicture)), this);
                ((ImageButton)findViewById(R.id.removeBtnErtNum)).setVisibility(View.VISIBLE);
            }

            if(mInspection.mCannotComplete_Photo != null && !mInspection.mCannotComplete_Photo.isEmpty() && fileExists(mInspection.mCannotComplete_Photo)) {
                CameraTask.previewPreviousImage(mInspection.mCannotComplete_Photo, ((ImageButton)findViewById(R.id.cannotcompletepicture)), this);
                ((ImageButton)findViewById(R.id.removeBtnCannotComplete)).setVisibility(View.VISIBLE);
            }

            // Set only after every view is filled, so the next save updates rather than inserts.
            oldInspectionFound = true;
        }
    }

    public void checkVisibility() {
        Spinner spinner = (Spinner) findViewById(R.id.jobType);
    }

    @Override
    //inflates cge_menu xml to the form
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the back action handled below.
        getMenuInflater().inflate(R.menu.cge_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    //reacts when user clicks on a menu item. back button function is defined here
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Yes finishes without writing anything from the current screen; rows stored by an
            // earlier save stay in the database.
            case R.id.action_back:

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                        InspectionActivity.this, R.style.AlertTheme));

                builder.setMessage("Do you really want to navigate back?\nYou will lose all saved work in this form.");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Disables the back button on the android to prevent accidental back button from losing their work
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera can outlive this instance; the next one needs the form UID, the photo names
        // and the field the camera was opened for.
        outState.putString("inspectionUID", mInspectionUID);
        // The order meter number, as found, found read, set read, ERT number, cannot complete must
        // match the indexes restorePhotos reads.
        outState.putStringArray("photos", new String[] { mMeterNumPhoto, mAsFoundPhoto, mFoundReadPhoto, mSetReadPhoto, mErtNumPhoto, mCannotCompletePhoto });
        outState.putStringArray("photosBeforeCamera", photosBeforeCamera);
        outState.putString("setReadFlipped", setReadFlipped);
        // View IDs are saved, not views, because the new instance has new view objects; the slot
        // exists only after a camera was opened.
        if (removeButton != null)
            outState.putIntArray("cameraSlot", new int[] { btnCapturePicture.getId(), removeButton.getId() });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getParcelable("file_uri");
        mInspectionUID = savedInstanceState.getString("inspectionUID");
        // "photos" is always written by onSaveInstanceState, so it holds six names here.
        restorePhotos(savedInstanceState.getStringArray("photos"));
        photosBeforeCamera = savedInstanceState.getStringArray("photosBeforeCamera");
        setReadFlipped = savedInstanceState.getString("setReadFlipped");
        // The saved IDs are looked up in the new layout so onActivityResult previews into the
        // right button after recreation.
        int[] cameraSlot = savedInstanceState.getIntArray("cameraSlot");
        if (cameraSlot != null) {
            btnCapturePicture = (ImageButton) findViewById(cameraSlot[0]);
            removeButton = (ImageButton) findViewById(cameraSlot[1]);
        }
    }

    /**
     * Reads by fixed index; an array with fewer than six entries throws.
     */
    private void restorePhotos(String[] photos) {
        mMeterNumPhoto = photos[0];
        mAsFoundPhoto = photos[1];
        mFoundReadPhoto = photos[2];
        mSetReadPhoto = photos[3];
        mErtNumPhoto = photos[4];
        mCannotCompletePhoto = photos[5];
    }

    @Override
    //executed on return from the camera activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The preview goes to the button the camera was opened for, and its remove button
                // becomes visible.
                CameraTask.previewCapturedImage((ImageButton) btnCapturePicture);
                removeButton.setVisibility(View.VISIBLE);
            } else {
                // No photo was taken: each field keeps the photo it had.
                restorePhotos(photosBeforeCamera);
            }
        }
    }

    //This method makes a 5 second count down timer and then updates the GUI with either the GPS coordinates or says 'Could not locate'
    public void getGPS() {
        // Built with 5000 and 1000 milliseconds; onTick keeps asking for a location, and onFinish
        // applies whatever the last answer was.
        CountDownTimer cdtimer = new CountDownTimer(5000, 1000) {
            Location loc;

            @Override
            public void onTick(long millisUntilFinished) {
                // A null location or one at 0,0 counts as no fix; each such tick asks once more.
                loc = GetGPSTask.getLocation(InspectionActivity.this);
                if (loc == null) {// GPS not found try again until finished
                    loc = GetGPSTask.getLocation(InspectionActivity.this);
                } else if (loc.getLatitude() == 0 && loc.getLongitude() == 0) { // GPS not found try again until finished
                    loc = GetGPSTask.getLocation(InspectionActivity.this);
                } else if (loc.getLatitude() != 0 && loc.getLongitude() != 0) { // GPS found just stop now
                    // A fix with both coordinates nonzero finishes early; onFinish ends by calling
                    // cancel() on the timer.
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                ImageView GPSImage = (ImageView) findViewById(R.id.gpsImageView);
                // No fix stores "Could not locate" and "0.0" for both coordinates with the cyan
                // tag, which Save accepts as GPS given. A fix with exactly one coordinate zero
                // matches no branch, so the icon, tag and stored values stay as they were.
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
                    findViewById(R.id.button_get_gps).setEnabled(false);
                    // The sentence is Location.toString(), which checkExistingInspection later
                    // recognises by the text "Location".
                    mGPSSentence = loc.toString();
                    mLatitude = Double.toString(loc.getLatitude());
                    mLongitude = Double.toString(loc.getLongitude());
                    GPSImage.setTag("green");
                }
                // pDialog is set by the GPS button before getGPS runs, so it is non-null here.
                pDialog.dismiss();
                EditText hiddenTextGPS = (EditText) findViewById(R.id.hiddenGPS);
                // Only a tag still holding "black", one no branch above changed, shows the
                // required error on the hidden field.
                if (findViewById(R.id.gpsImageView).getTag().toString().contains("black")) {
                    hiddenTextGPS.setError(Html.fromHtml("<font color='white'>" + getString(R.string.error_field_required) + "</font>"));
                    hiddenTextGPS.setVisibility(View.VISIBLE);
                    findViewById(R.id.redStarGPS).setVisibility(View.GONE);
                } else {
                    hiddenTextGPS.setVisibility(View.GONE);
                    findViewById(R.id.redStarGPS).setVisibility(View.VISIBLE);
                }
                cancel();
            }
        };
        cdtimer.start();
    }

    public void deletePicture(String path) {
        File file = new File(path);
        // The boolean result is ignored, so a missing file or failed delete passes silently.
        file.delete();
    }

    //function used to determine if a certain file exists with the filename 'file'
    public boolean fileExists(String file) {
        // The name is joined to a fixed pictures folder under external storage, so stored names
        // are relative to that folder.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + file);
        return mediaStorageDir.exists();
    }

    /**
     * A "Failure" status resends the same form with a new task while this screen is open; once it
     * has finished, the row stays in the send queue. Any other status removes the queue row by
     * its UID.
     */
    @Override
    public void callback(String status, SendableForm sf) {
        if (status.equals("Failure")) {
            // The status is compared with equals, so a null status throws. Resends follow each
            // other with no count or delay in this method.
            if (isFinishing()) return;
            SendQueueTask task = new SendQueueTask();
            task.setListener(this, this);
            task.execute(sf);
        } else {  //Sent successfully, so remove it from the send queue
            myDbHelper.deleteSendQueue(sf.getUID());
        }
    }

    public void uploadImages(){
        // The server comes from the "PREFS" preferences under "server", with a built-in default
        // when none is saved.
        String server = getSharedPreferences("PREFS",MODE_PRIVATE).getString("server", "https://liberty.server.example/");

        // One upload task starts per non-null, non-empty name, so up to six run, each reporting to
        // callback(String, String).
        if (mMeterNumPhoto != null && !mMeterNumPhoto.equals("")){
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mMeterNumPhoto, server);
        }

        if (mAsFoundPhoto != null && !mAsFoundPhoto.equals("")){
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mAsFoundPhoto, server);
        }

        if (mFoundReadPhoto != null && !mFoundReadPhoto.equals("")){
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mFoundReadPhoto, server);
        }

        if (mSetReadPhoto != null && !mSetReadPhoto.equals("")){
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mSetReadPhoto, server);
        }

        if (mErtNumPhoto != null && !mErtNumPhoto.equals("")){
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mErtNumPhoto, server);
        }

        if (mCannotCompletePhoto != null && !mCannotCompletePhoto.equals("")){
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(mCannotCompletePhoto, server);
        }
    }

    @Override
    public void callback(String status, String photo) {
        // Only "Failure" is acted on; the same photo is resent with the server read again from
        // preferences. This retry does not check isFinishing, unlike the form callback.
        if (status.equals("Failure")) {
            UploadImageTask imageTask = new UploadImageTask();
            imageTask.setListener(this);
            imageTask.execute(photo, getSharedPreferences("PREFS", MODE_PRIVATE).getString("server", "https://liberty.server.example/"));
        }
    }

    /**
     * Opens the camera for one field; the field string picks which photo name receives the new
     * file, and picture_number ends that name.
     */
    private class imageOnClickListener implements View.OnClickListener {
        String field;
        View picture_id;
        View remove_id;
        int picture_number;

        public imageOnClickListener (String field, View picture_id, View remove_id, int picture_number) {
            this.field = field;
            this.picture_id = picture_id;
            this.remove_id = remove_id;
            this.picture_number = picture_number;
        }

        @Override
        public void onClick(View v) {
            String photoUID;
            // Both target buttons are stored before the camera opens, because onActivityResult has
            // no other way to know which field the photo is for.
            btnCapturePicture = (ImageButton) picture_id;
            // Snapshot taken before the new name is assigned, so a cancelled capture restores
            // every field's previous photo.
            photosBeforeCamera = new String[] { mMeterNumPhoto, mAsFoundPhoto, mFoundReadPhoto, mSetReadPhoto, mErtNumPhoto, mCannotCompletePhoto };
            // Name is the form UID, "_", the current time, "_", the field number; for example a
            // meter number photo ends in "_4". The name is assigned right away, before the result
            // is known.
            photoUID = CameraTask.captureImage(InspectionActivity.this,mInspectionUID + "_" + sdf.format(new Date()) + "_" + Integer.toString(picture_number));
            removeButton = (ImageButton) remove_id;
            // A new photo replaces the field's name; the file of an earlier photo for that field
            // is not deleted here.
            switch(inspection_field.valueOf(field)) {
                case meterNum:
                    mMeterNumPhoto = photoUID;
                    break;
                case asFound:
                    mAsFoundPhoto = photoUID;
                    break;
                case foundRead:
                    mFoundReadPhoto = photoUID;
                    break;
                case setRead:
                    mSetReadPhoto = photoUID;
                    break;
                case ertNum:
                    mErtNumPhoto = photoUID;
                    break;
                case cannotComplete:
                    mCannotCompletePhoto = photoUID;
                    break;
            }
        }
    }

    /**
     * Clears one field's photo: resets the picture button, empties the name, deletes the file and
     * hides the remove button.
     */
    private class removeOnClickListener implements View.OnClickListener {
        String field;
        View picture_id;
        View remove_id;

        public removeOnClickListener (String field, View picture_id, View remove_id) {
            this.field = field;
            this.picture_id = picture_id;
            this.remove_id = remove_id;
        }

        @Override
        public void onClick(View v) {
            String photoUID = "";
            // Also repoints btnCapturePicture at this field's button.
            btnCapturePicture = (ImageButton) picture_id;
            btnCapturePicture.setImageResource(R.drawable.photobuttonimage);
            // The old name is read before the field is emptied so the file can still be found and
            // deleted.
            switch(inspection_field.valueOf(field)) {
                case meterNum:
                    photoUID = mMeterNumPhoto;
                    mMeterNumPhoto = "";
                    break;
                case asFound:
                    photoUID = mAsFoundPhoto;
                    mAsFoundPhoto = "";
                    break;
                case foundRead:
                    photoUID = mFoundReadPhoto;
                    mFoundReadPhoto = "";
                    break;
                case setRead:
                    photoUID = mSetReadPhoto;
                    mSetReadPhoto = "";
                    break;
                case ertNum:
                    photoUID = mErtNumPhoto;
                    mErtNumPhoto = "";
                    break;
                case cannotComplete:
                    photoUID = mCannotCompletePhoto;
                    mCannotCompletePhoto = "";
                    break;
            }
            // Builds the same full path that fileExists checks.
            deletePicture(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + photoUID);
            remove_id.setVisibility(View.INVISIBLE);
        }
    }

    //this scrolls the view down to the bottom of the set read layout
    private void scrollView(){
        // post delays the scroll until after layout, so getBottom reflects the set read section
        // that was just made visible.
        final View view = findViewById(R.id.scrollView);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.scrollTo(0, findViewById(R.id.setReadLayout).getBottom());
            }
        });
    }
}
