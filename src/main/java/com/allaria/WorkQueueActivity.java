/*
 * Shows the work queues stored in the local database as a zoomable table, and lets the user accept
 * queues and download the assets of accepted ones. Checking or unchecking a row's Accept box
 * writes the flag to the database straight away. The Download button collects the checked, not yet
 * downloaded rows and passes them to GetAssetsTask, which stores the assets, starts one
 * GetCGEsTask per asset whose status type matches "CGE/CNL", and marks the queues downloaded. The
 * menu runs GetWorkQueuesTask, which replaces every queue and clears all assets, or
 * GetUpdatedWorkQueuesTask, which only adds queues not yet stored. Each task that finishes clears
 * the table and rebuilds it with fillTableData.
 */
package com.allaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allaria.objects.asset;
import com.allaria.objects.cge;
import com.allaria.objects.configs;
import com.allaria.objects.workqueue;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.JSONParser;
import com.allaria.util.NetworkConnectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.view.ZoomView;

/**
 * Lists the work queues stored on the tablet.
 * You can 'accept' or 'unaccept' them and download the assets of accepted ones.
 */
public class WorkQueueActivity extends Activity {

    /**
     * Relative path; doInBackground appends it to the server base read from preferences, so the
     * stored base must end with a slash.
     */
    private static final String url_all_assets = "voyager/get_all_assets.php";
    /**
     * Key of the integer in the assets reply; only the value 1 counts as success.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ASSETS = "assets";

    private ScrollView main_container;  // holds the zoomable view
    private ZoomView zoomView;

    /**
     * Filters sent by the most recent Download click. The click handler rebuilds it before
     * starting GetAssetsTask, and that task's onPostExecute reads it to mark each listed queue as
     * downloaded.
     */
    private ArrayList<String> workqueuesAccepted;
    private configs userConfigs;
    /**
     * Kept in step with the Accept checkboxes: a filter is added when a box is checked and removed
     * when it is unchecked.
     */
    private ArrayList<String> downloadQueue;
    /**
     * Shared helper from getInstance, used by the click handlers, the checkbox listener,
     * GetAssetsTask and the table rebuilds; the other tasks open their own helper in onPreExecute.
     */
    private DatabaseHelper myDbHelper;
    private String mUserID;
    private String mClientID;

    /**
     * Non-null only while a full refresh is running; onBackPressed uses it to decide whether to
     * offer a cancel, and the task sets it back to null when it finishes or is cancelled.
     */
    private GetWorkQueuesTask task = null;
    private Context mContext;

    /**
     * Static, so it is shared by every instance of this activity; it is true between onStart and
     * onStop, and displayAlert shows nothing while it is false.
     */
    static boolean active = false;

    /**
     * Builds the screen, reads the user settings from the intent, wires the Download button and
     * fills the table from the database.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workqueue);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The zoomable layout is inflated without a parent and then added to the scroll container,
        // so the table sits inside the zoomable view.
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =  vi.inflate(R.layout.zoomable_view, null, false);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        main_container = (ScrollView) findViewById(R.id.zoom_linearLayout);
        main_container.addView(v);

        mContext = this;
        myDbHelper = DatabaseHelper.getInstance(this);
        downloadQueue = new ArrayList<String>();

        // The starting intent must carry a configs object under "userConfigs"; the next two lines
        // call methods on it, so a missing extra stops onCreate with an exception.
        userConfigs = (configs) getIntent().getSerializableExtra("userConfigs");
        mClientID = userConfigs.getClientID();
        mUserID = userConfigs.getUserID();


        // Header at the top of screen
        TextView version = (TextView) findViewById(R.id.version);
        // Header text reads as user name, the version string in brackets, then the client name.
        version.setText(userConfigs.getUsername() + " ("
                + getResources().getString(R.string.version) + ") "
                + userConfigs.getClientName());


        // Download assets of accepted, not yet downloaded work queues
        View downloadButton = findViewById(R.id.download_button);
        // Reads the accept state from the table on screen, not from the database, and starts one
        // asset download for all matching queues.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            // Connectivity is checked before anything is read, so with no connection no task
            // starts and only the alert appears.
            NetworkConnectivity network = new NetworkConnectivity(WorkQueueActivity.this);
                if (network.isNetworkAvailable()) {
                    TableLayout workQueueTableLayout = (TableLayout)findViewById(R.id.tableDynamicBuildWorkQueue);
                    View viewChild = null;
                    String workqueuesAcceptedString = "";
                    // A new list each click, so filters from an earlier click are not marked
                    // downloaded again by this download.
                    workqueuesAccepted = new ArrayList<>();
                    // skip header and divider rows; data rows alternate with dividers
                    for (int i = 2; i < workQueueTableLayout.getChildCount(); i += 2) {
                        // With children ordered header, divider, row, divider, row, and so on, i
                        // takes 2, 4, 6 and thus visits only the data rows.
                        viewChild = workQueueTableLayout.getChildAt(i);
                        // Guards the cast in case a child at an even index is not a TableRow.
                        if(viewChild instanceof TableRow) {
                                // Index 4 is the Accept checkbox, because createRow adds area,
                                // route, start, remain, accept and local in that order; changing
                                // that order must change this index.
                                CheckBox acceptedCheckBox = (CheckBox) ((TableRow) viewChild).getChildAt(4);
                                if (acceptedCheckBox.isChecked()) {
                                    // The tag is the workqueue object given to createRow when the
                                    // table was last built, so its downloaded flag is the one read
                                    // at that time.
                                    workqueue wq = (workqueue) acceptedCheckBox.getTag();
                                    // Queues already downloaded ("1") are skipped, so pressing
                                    // Download twice does not request the same assets again after
                                    // a rebuild.
                                    if (wq.getDownloaded().equals("0")) {
                                        workqueuesAccepted.add(wq.getWorkQueueFilter());
                                        // Each filter is followed by a comma, so two queues give a
                                        // string like "North-12,South-3," with a trailing comma,
                                        // sent as one parameter.
                                        workqueuesAcceptedString += wq.getWorkQueueFilter() + ",";
                                    }
                                }
                            }
                        }

                    // An empty string means no checked row still has downloaded "0".
                    if (!workqueuesAcceptedString.isEmpty())
                    {
                        new GetAssetsTask().execute(workqueuesAcceptedString);
                        // The button stays disabled until GetAssetsTask rebuilds the table,
                        // because fillTableData enables it again.
                        findViewById(R.id.download_button).setEnabled(false);
                    }
                    else {
                        displayAlert("No new assets to download.");
                    }
                } else {
                    displayAlert("No data connection.\nFailed to download work.");
                }
            }
        });
        // First fill of the table from the stored queues; no request is made until the user picks
        // a menu item or presses Download.
        fillTableData(myDbHelper.getAllWorkQueues());
    }

    /**
     * Builds the table showing current workqueues and their characteristics
     * @param wqs ArrayList of all workqueues in 'WorkQueue' table
     */
    public void fillTableData(ArrayList<workqueue> wqs) {
        // Re-enable the 'Download' button
        findViewById(R.id.download_button).setEnabled(true);

        // Width 0 with a weight makes the columns share the row width by weight; the header uses
        // weights 4, 2, 2, 2, 2 and 2, so Area gets 4 of 14 parts and each other column 2 of 14.
        TableRow.LayoutParams firstItemLayoutParams = new TableRow.LayoutParams();
        firstItemLayoutParams.width = 0;
        firstItemLayoutParams.weight = 4;
        firstItemLayoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;

        TableRow.LayoutParams secondItemLayoutParams = new TableRow.LayoutParams();
        secondItemLayoutParams.width = 0;
        secondItemLayoutParams.weight = 2;

        TableRow.LayoutParams thirdItemLayoutParams = new TableRow.LayoutParams();
        thirdItemLayoutParams.width = 0;
        thirdItemLayoutParams.weight = 3;

        TableRow.LayoutParams fourthItemLayoutParams = new TableRow.LayoutParams();
        fourthItemLayoutParams.width = 0;
        fourthItemLayoutParams.weight = 2;

        TableRow.LayoutParams fifthItemLayoutParams = new TableRow.LayoutParams();
        fifthItemLayoutParams.width = 0;
        fifthItemLayoutParams.weight = 2;

        TableRow.LayoutParams sixthItemLayoutParams = new TableRow.LayoutParams();
        sixthItemLayoutParams.width = 0;
        sixthItemLayoutParams.weight = 2;

        TableRow.LayoutParams seventhItemLayoutParams = new TableRow.LayoutParams();
        seventhItemLayoutParams.width = 0;
        seventhItemLayoutParams.weight = 2;

        // Table header
        TableRow dataRow = new TableRow(this);
        // Header cells come in the same order and with the same weights as the cells made by
        // createRow, so the labels line up with the data columns.
        TextView areaTextView = new TextView(this);
        areaTextView.setLayoutParams(firstItemLayoutParams);
        areaTextView.setPadding(20, 0, 0, 0); // padding(int left, int top, int right, int bottom)
        areaTextView.setText("Area");
        areaTextView.setTextSize(12);
        dataRow.addView(areaTextView);

        TextView RouteView = new TextView(this);
        RouteView.setLayoutParams(secondItemLayoutParams);
        RouteView.setText("Route");
        RouteView.setTextSize(12);
        dataRow.addView(RouteView);

        TextView startView = new TextView(this);
        startView.setLayoutParams(fourthItemLayoutParams);
        startView.setText("Start");
        startView.setTextSize(12);
        dataRow.addView(startView);

        TextView remainView = new TextView(this);
        remainView.setLayoutParams(fifthItemLayoutParams);
        remainView.setText("Remain");
        remainView.setTextSize(12);
        dataRow.addView(remainView);

        TextView acceptView = new TextView(this);
        acceptView.setLayoutParams(sixthItemLayoutParams);
        acceptView.setText("Accept");
        acceptView.setTextSize(12);
        dataRow.addView(acceptView);

        TextView localView = new TextView(this);
        localView.setLayoutParams(seventhItemLayoutParams);
        localView.setText("Local");
        localView.setTextSize(12);
        dataRow.addView(localView);

        // Divider drawn as a one-pixel-high, 1000-pixel-wide coloured cell in its own row, placed
        // after the header and after each data row.
        TableRow tableDividerRow = new TableRow(this);  // Separate line
        TextView tableDivider = new TextView(this);
        tableDivider.setWidth(1000);
        tableDivider.setHeight(1);
        tableDivider.setBackgroundColor(Color.parseColor("#000080"));
        tableDivider.setPadding(0,10,0,10);
        tableDividerRow.addView(tableDivider);

        // Top padding moves the header away from the edge of the table.
        dataRow.setPadding(0, 20, 0, 0); // table header position
        TableLayout workQueueTableLayout = (TableLayout)findViewById(R.id.tableDynamicBuildWorkQueue);
        // Views are appended, not replaced; every caller apart from onCreate calls removeAllViews
        // first so the header does not appear twice.
        workQueueTableLayout.addView(dataRow);
        workQueueTableLayout.addView(tableDividerRow);


            // One try around the whole loop: an exception from any row stops the loop, and the
            // rows added before it stay on screen.
            try {
                for (workqueue wq : wqs ) {
                    // Queues whose current count is the four-letter text "null" get no row and so
                    // cannot be accepted or downloaded from this screen.
                    if (wq.getCurrentCount().equals("null")) { continue; }
                    tableDividerRow = new TableRow(this);
                    // Each data row is followed by its divider, keeping the row-then-divider order
                    // that the Download click's step of 2 relies on.
                    dataRow = createRow(wq);
                    tableDivider = new TextView(this);
                    tableDivider.setWidth(1000);
                    tableDivider.setHeight(1);
                    tableDivider.setBackgroundColor(Color.parseColor("#000080"));
                    tableDivider.setPadding(0,10,0,10);
                    tableDividerRow.addView(tableDivider);
                    workQueueTableLayout.addView(dataRow);
                    workQueueTableLayout.addView(tableDividerRow);
                }
            }
            catch (Exception e) {
            // Only the message is logged; the caller gets no signal that the table is incomplete.
            Log.e(WorkQueueActivity.class.getName(), e.getMessage());
        }

    }

    /**
     * Creates a table row with the information of one work queue
     */
    private TableRow createRow(workqueue wq) {
        // Same weights as the header in fillTableData, so cells align with the header labels.
        TableRow.LayoutParams firstItemLayoutParams = new TableRow.LayoutParams();
        firstItemLayoutParams.width = 0;
        firstItemLayoutParams.weight = 4;

        TableRow.LayoutParams secondItemLayoutParams = new TableRow.LayoutParams();
        secondItemLayoutParams.width = 0;
        secondItemLayoutParams.weight = 2;
        secondItemLayoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;

        TableRow.LayoutParams thirdItemLayoutParams = new TableRow.LayoutParams();
        thirdItemLayoutParams.width = 0;
        thirdItemLayoutParams.weight = 3;

        TableRow.LayoutParams fourthItemLayoutParams = new TableRow.LayoutParams();
        fourthItemLayoutParams.width = 0;
        fourthItemLayoutParams.weight = 2;

        TableRow.LayoutParams fifthItemLayoutParams = new TableRow.LayoutParams();
        fifthItemLayoutParams.width = 0;
        fifthItemLayoutParams.weight = 2;

        TableRow.LayoutParams sixthItemLayoutParams = new TableRow.LayoutParams();
        sixthItemLayoutParams.width = 0;
        sixthItemLayoutParams.weight = 2;

        TableRow.LayoutParams seventhItemLayoutParams = new TableRow.LayoutParams();
        seventhItemLayoutParams.width = 0;
        seventhItemLayoutParams.weight = 2;

        // Data row; filter is "area-route"
        TableRow dataRow = new TableRow(this);
        // The filter is expected in the form "area-route".
        String workqueueFilter = wq.getWorkQueueFilter();
        // "North-12" gives ["North", "12"]; "A-B-3" shows only "A" and "B"; a filter with no dash
        // makes wqSplit[1] throw, which fillTableData's catch logs, ending the table at that row.
        String[] wqSplit = workqueueFilter.split("-");
        TextView areaTextView = new TextView(this);
        areaTextView.setLayoutParams(firstItemLayoutParams);
        areaTextView.setPadding(20, 0, 0, 0); // padding(int left, int top, int right, int bottom)
        areaTextView.setText(wqSplit[0]);
        areaTextView.setTextSize(12);
        dataRow.addView(areaTextView);

        TextView routeView = new TextView(this);
        routeView.setLayoutParams(secondItemLayoutParams);
        routeView.setText(wqSplit[1]);
        // Marks the route text as multi-line input, so long route names can wrap within the narrow
        // column.
        routeView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        routeView.setTextSize(12);
        dataRow.addView(routeView);

        TextView startView = new TextView(this);
        startView.setLayoutParams(fourthItemLayoutParams);
        // Counts are shown exactly as stored, as strings, with no formatting.
        startView.setText(wq.getOriginalCount());
        startView.setTextSize(12);
        dataRow.addView(startView);

        TextView remainView = new TextView(this);
        remainView.setLayoutParams(fifthItemLayoutParams);
        remainView.setText(wq.getCurrentCount());
        remainView.setTextSize(12);
        dataRow.addView(remainView);

        CheckBox acceptCheckbox = new CheckBox(this);
        acceptCheckbox.setLayoutParams(sixthItemLayoutParams);
        // The workqueue object is kept on the checkbox so both the listener below and the Download
        // click can get it back.
        acceptCheckbox.setTag(wq);

        // The stored value "1" means accepted; any other value leaves the box unchecked.
        if (wq.getAccepted().equals("1")) {
            // The box is checked before the listener is attached, so building the row does not
            // write to the database or change downloadQueue.
            acceptCheckbox.setChecked(true);
        }

        dataRow.setTag(wq.getWorkQueueFilter());

        dataRow.addView(acceptCheckbox);

        // Each change by the user is saved at once, so acceptance survives leaving the screen even
        // if Download is never pressed.
        acceptCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The queue is read from the tag rather than from the outer variable, so the
                // listener works only on the row it belongs to.
                workqueue wq = (workqueue)buttonView.getTag();
                if (isChecked) {
                    // Writes "1" for this filter; the Download click reads the checkbox, not this
                    // value, but a later rebuild shows what was written here.
                    myDbHelper.setAccepted(wq.getWorkQueueFilter(), "1");
                    downloadQueue.add(wq.getWorkQueueFilter());
                }
                else {
                    myDbHelper.setAccepted(wq.getWorkQueueFilter(), "0");
                    // Removes the first equal string; if the filter is not in the list, nothing
                    // changes.
                    downloadQueue.remove(wq.getWorkQueueFilter());
                }
            }
        });

        // Disabled, so it only shows whether the queue's assets are stored ("1"); it cannot be
        // changed by hand.
        CheckBox localCheckbox = new CheckBox(this);
        localCheckbox.setLayoutParams(seventhItemLayoutParams);
        localCheckbox.setEnabled(false);
        if (wq.getDownloaded().equals("1")) {
            localCheckbox.setChecked(true);
        } else {localCheckbox.setChecked(false);}

        // This replaces the filter string set earlier, so the row's final tag is the workqueue
        // object itself.
        dataRow.setTag(wq);
        dataRow.addView(localCheckbox);

        return dataRow;
    }

    /**
     * Does not call the superclass method, so the back key never closes this screen; it only
     * offers to stop a running full refresh, and the menu's back item is the way out.
     */
    public void onBackPressed() {
        // Only offers to cancel a running refresh
        if (task != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
            builder.setMessage("Cancel refreshing workqueues?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            // Checked again because the refresh may end while the dialog is open,
                            // and onPostExecute then sets task to null.
                            if (task != null) {
                                // With cancel(true) onCancelled runs instead of onPostExecute, so
                                // the progress dialog closes, task is cleared and the stored
                                // queues and assets are left untouched.
                                task.cancel(true);
                                d.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            d.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows a one-button dialog with the given text; OK just closes it.
     */
    public void displayAlert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });
        // While the activity is stopped the message is dropped without being shown or kept for
        // later, e.g. when a download finishes after the user has left.
        if (active) {
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the menu with the items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.workqueue_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Closes the screen; because onBackPressed does not, this is the normal way back.
            case R.id.action_back:
                finish();
                return true;

            // Full refresh: after a confirmation, replaces every stored queue and erases all
            // stored assets.
            case R.id.action_refresh:

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
                builder.setMessage("Do you really want to refresh work queues?\nThis will synchronize and erase all asset records from the tablet.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.dismiss();
                                NetworkConnectivity network = new NetworkConnectivity(WorkQueueActivity.this);
                                if (network.isNetworkAvailable()) {
                                    // Stored in the field so onBackPressed can offer to cancel it;
                                    // the arguments are read as client ID then user ID by
                                    // doInBackground.
                                    task = new GetWorkQueuesTask(WorkQueueActivity.this);
                                    task.execute(mClientID, mUserID);
                                    // Enabled again right away; GetWorkQueuesTask rebuilds the
                                    // table and enables it again when it finishes.
                                    findViewById(R.id.download_button).setEnabled(true);
                                } else {
                                    displayAlert("No data connection.\nFailed to refresh work queue.");
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            // Update: adds queues the server lists that are not yet stored; stored queues and
            // assets stay as they are.
            case R.id.action_download:

                AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertTheme));
                builder2.setMessage("Press OK to update your work queues.\nThis will not affect any work currently stored on the tablet.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.dismiss();
                                NetworkConnectivity network = new NetworkConnectivity(WorkQueueActivity.this);
                                if (network.isNetworkAvailable()) {
                                    // A local variable, not the task field, so onBackPressed
                                    // offers no cancel for this task; its progress dialog also
                                    // cannot be dismissed by the user.
                                    GetUpdatedWorkQueuesTask task = new GetUpdatedWorkQueuesTask(WorkQueueActivity.this);
                                    task.execute(mClientID, mUserID);
                                    findViewById(R.id.download_button).setEnabled(true);
                                } else {
                                    displayAlert("No data connection.\nFailed to update work queues.");
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                            }
                        });
                AlertDialog alert2 = builder2.create();
                alert2.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the activity as visible so displayAlert will show dialogs.
     */
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * Stops alerts until the activity is started again.
     */
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Background Async Task to load all assets of the given work queues by making HTTP Request
     * */
    private class GetAssetsTask extends
            AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        /**
         * Filled by doInBackground and returned as its result when the reply reports success.
         */
        private ArrayList<HashMap<String, String>> assetsList;
        /**
         * The comma-separated filters sent with the request, kept for the failure alert.
         */
        private String workqueueFilter;

        // JSON parser class
        JSONParser jParser = new JSONParser();

        // assets JSONArray
        JSONArray assets = null;

        /**
         * Creates the list up front, so the same list object is filled and returned by
         * doInBackground.
         */
        public GetAssetsTask() {
            assetsList = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting All assets from url
         * */
        protected ArrayList<HashMap<String, String>> doInBackground(
                String... args) {

            // A single string holding every filter, as built by the Download click.
            workqueueFilter = args[0];
            ArrayList<HashMap<String, String>> result = null;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("workqueuefilter", workqueueFilter));

            // The server base comes from the "server" key of the "PREFS" preferences, falling back
            // to the built-in default when that key is not set.
            SharedPreferences settings = getSharedPreferences("PREFS", 0);
            String server = settings.getString("server", "https://server.example/");

            // getting JSON string from URL
            JSONObject jAssets = jParser.makeHttpRequest(server +
                    url_all_assets, "POST", params);

            // A missing key or a non-numeric success value throws JSONException, caught below, and
            // the method returns null.
            try {
                // Checking for SUCCESS TAG
                int success = jAssets.getInt(TAG_SUCCESS);

                // Any success value other than 1 gives null, which onPostExecute reports as a
                // failed download.
                if (success == 1) {
                    // assets found
                    // Getting Array of Assets
                    assets = jAssets.getJSONArray(TAG_ASSETS);

                    // looping through All Assets
                    for (int i = 0; i < assets.length(); i++) {
                        // Each asset becomes a map of string fields; getString throws if any
                        // listed key is missing, and then none of the assets are returned, even
                        // those already parsed.
                        JSONObject a = assets.getJSONObject(i);

                        // Storing each json item as Entity of assets
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("AssetUID", a.getString("AssetUID"));
                        map.put("ClientID", a.getString("ClientID"));
                        map.put("SourceID", a.getString("SourceID"));
                        map.put("ModifiedUserID", a.getString("ModifiedUserID"));
                        map.put("AssetLocationID", a.getString("AssetLocationID"));
                        map.put("SurveyType", a.getString("SurveyType"));
                        map.put("MapGrid", a.getString("MapGrid"));
                        map.put("HouseNumber", a.getString("HouseNumber"));
                        map.put("Street1", a.getString("Street1"));
                        map.put("Street2", a.getString("Street2"));
                        map.put("AptSuite", a.getString("AptSuite"));
                        map.put("City", a.getString("City"));
                        map.put("ZIP", a.getString("ZIP"));
                        map.put("State", a.getString("State"));
                        map.put("AssetIDNumber", a.getString("AssetIDNumber"));
                        map.put("AssetLocationCode",
                                a.getString("AssetLocationCode"));
                        map.put("AssetCorrectionFlag",
                                a.getString("AssetCorrectionFlag"));
                        map.put("AssetConfirmFlag", a.getString("AssetConfirmFlag"));
                        map.put("NewAssetFlag", a.getString("NewAssetFlag"));
                        map.put("CGEFlag", a.getString("CGEFlag"));
                        map.put("InspectFlag", a.getString("InspectFlag"));
                        map.put("ACFlag", a.getString("ACFlag"));
                        map.put("OtherIndicationFlag",
                                a.getString("OtherIndicationFlag"));
                        map.put("LeakIndicationFlag",
                                a.getString("LeakIndicationFlag"));
                        map.put("StatusType", a.getString("StatusType"));
                        map.put("SortOrder", a.getString("SortOrder"));
                        map.put("AssetIDNumberCorrectionFlag",
                                a.getString("AssetIDNumberCorrectionFlag"));
                        map.put("Account_No", a.getString("Account_No"));
                        map.put("Asset_Type", a.getString("Asset_Type"));
                        map.put("Asset_Status", a.getString("Asset_Status"));
                        map.put("Area", a.getString("Area"));
                        map.put("Read_Seq", a.getString("Read_Seq"));
                        map.put("Last_Known_Read",
                                a.getString("Last_Known_Read"));
                        map.put("Last_Known_Read_Date",
                                a.getString("Last_Known_Read_Date"));
                        map.put("Avg_Daily_Consumption",
                                a.getString("Avg_Daily_Consumption"));

                        // adding Asset to assets list
                        assetsList.add(map);
                    }
                    // Set only after the whole array has been parsed, so the result is either the
                    // full list or null.
                    result = assetsList;
                } else {
                    // no assets found
                    result = null;
                }
            } catch (JSONException e) {
                // The exception is printed and result stays null, which leads to the failure
                // alert.
                e.printStackTrace();
            }
            return result;
        }

        /**
         * After completing background task Update assets into database
         * **/
        protected void onPostExecute(ArrayList<HashMap<String, String>> assetsList) {

            // The parameter shadows the field of the same name but refers to the same list
            // returned by doInBackground.
            if (assetsList != null)
            {
                // Add new assets to local SQLite database
                for (HashMap<String, String> hashmap : assetsList) {
                    // Copies each map into an asset object; the keys must match those written in
                    // doInBackground, or the field is set to null.
                    asset json_a = new asset();
                    json_a.setAssetUID(hashmap.get("AssetUID"));
                    json_a.setClientID(hashmap.get("ClientID"));
                    json_a.setSourceID(hashmap.get("SourceID"));
                    json_a.setModifiedUserID(hashmap.get("ModifiedUserID"));
                    json_a.setSurveyType(hashmap.get("SurveyType"));
                    json_a.setMapGrid(hashmap.get("MapGrid"));
                    json_a.setAssetLocationID(hashmap.get("AssetLocationID"));
                    json_a.setHouseNumber(hashmap.get("HouseNumber"));
                    json_a.setStreet1(hashmap.get("Street1"));
                    json_a.setStreet2(hashmap.get("Street2"));
                    json_a.setAptSuite(hashmap.get("AptSuite"));
                    json_a.setCity(hashmap.get("City"));
                    json_a.setZIP(hashmap.get("ZIP"));
                    json_a.setState(hashmap.get("State"));
                    json_a.setAssetIDNumber(hashmap.get("AssetIDNumber"));
                    json_a.setAssetIDNumberCorrectionFlag(hashmap.get
                            ("AssetIDNumberCorrectionFlag"));
                    json_a.setAssetLocationCode(hashmap.get("AssetLocationCode"));
                    // The reply key "AssetCorrectionFlag" feeds the location correction flag
                    // setter, so the key and setter names differ here.
                    json_a.setAssetLocationCorrectionFlag(hashmap.get
                            ("AssetCorrectionFlag"));
                    json_a.setNewAssetFlag(hashmap.get("NewAssetFlag"));
                    json_a.setCGEFlag(hashmap.get("CGEFlag"));
                    json_a.setInspectFlag(hashmap.get("InspectFlag"));
                    json_a.setACFlag(hashmap.get("ACFlag"));
                    json_a.setLeakIndicationFlag(hashmap.get
                            ("LeakIndicationFlag"));
                    json_a.setOtherIndicationFlag(hashmap.get
                            ("OtherIndicationFlag"));
                    json_a.setStatusType(hashmap.get("StatusType"));
                    json_a.setSortOrder(hashmap.get("SortOrder"));
                    json_a.setAssetIDNumberCorrectionFlag(hashmap.get
                            ("AssetIDNumberCorrectionFlag"));
                    // These fields are assigned directly instead of through setters.
                    json_a.mAccountNo = hashmap.get("Account_No");
                    json_a.mAssetStatus = hashmap.get("Asset_Status");
                    json_a.mAssetType = hashmap.get("Asset_Type");
                    json_a.mArea = hashmap.get("Area");
                    json_a.mReadSeq = hashmap.get("Read_Seq");
                    json_a.mLastKnownRead = hashmap.get("Last_Known_Read");
                    json_a.mLastKnownReadDate = hashmap.get(
                            "Last_Known_Read_Date");
                    json_a.mAvgDailyConsumption = hashmap.get(
                            "Avg_Daily_Consumption");

                    // Each asset is written before its CGE task starts, so stored CGEs can refer
                    // to an asset already in the database.
                    myDbHelper.insertAsset(json_a);

                    // get CGEs for asset
                    if (json_a.mStatusType.equalsIgnoreCase("CGE/CNL")) {
                        // Case-insensitive match, so "cge/cnl" also starts a task; one separate
                        // request runs per matching asset, and each saves its own results when it
                        // finishes.
                        new GetCGEsTask().execute(json_a.mAssetUID);
                    }
                }

                // successfully downloaded work queue, set as downloaded
                if (!assetsList.isEmpty()) {
                    // Runs only if at least one asset came back; every queue sent is then marked
                    // "1", even one the reply held no assets for. An empty successful reply leaves
                    // them at "0", so the next Download asks for them again.
                    for (String w : workqueuesAccepted) {
                        myDbHelper.setDownloaded(w, "1");
                    }
                }

            }
            else {
                // The alert lists the whole comma-separated string, e.g. "North-12,South-3,",
                // since all queues were fetched in one request.
                displayAlert("Work queue: " + workqueueFilter + "\nFailed to download assets.");
            }

            // Clear all items from table and re-fill with updated values
            TableLayout workQueueTableLayout = (TableLayout)findViewById(R.id.tableDynamicBuildWorkQueue);
            // Clears the table and rebuilds it from the database, which shows the new Local flags
            // and enables the Download button again.
            workQueueTableLayout.removeAllViews();
            fillTableData(myDbHelper.getAllWorkQueues());
        }
    }

    /**
     * Background Async Task to load all CGEs of an asset by making HTTP Request
     * */
    private class GetCGEsTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Relative path appended to the server base from preferences, like the asset path.
         */
        private static final String url = "voyager/get_all_cge.php";

        private ArrayList<HashMap<String, String>> cgesList;
        /**
         * A separate helper created in onPreExecute, used only when saving CGEs in onPostExecute.
         */
        private DatabaseHelper myDbHelper;

        // JSON parser class
        JSONParser jParser = new JSONParser();

        // cges JSONArray
        JSONArray cges = null;
        /**
         * Holds args[0], a single asset UID as passed from GetAssetsTask.
         */
        String AssetUIDs;

        public GetCGEsTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts.
            myDbHelper = new DatabaseHelper(mContext);
            cgesList = new ArrayList<HashMap<String, String>>();
        }

        /**
         * getting All cges from url
         * */
        @Override
        protected Boolean doInBackground(String... args) {

            AssetUIDs = args[0];
            // Stays false unless at least one CGE is parsed without error.
            Boolean result = false;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The parameter key is "AssetUIDs" but the value is the single UID this task was
            // started with.
            params.add(new BasicNameValuePair("AssetUIDs", AssetUIDs));
            Log.d("WORKQUEUE-CGES", AssetUIDs);

            SharedPreferences settings = getSharedPreferences("PREFS", 0);
            String server = settings.getString("server",
                    "https://server.example/");

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(server +
                    url, "POST", params);

            try {
                // Throws if the reply has no "CGEs" array; the catch logs it and the method
                // returns false, so nothing is stored.
                cges = json.getJSONArray("CGEs");
                if (cges.length()>0) {
                    // looping through All cges
                    for (int i = 0; i < cges.length(); i++) {
                        JSONObject c = cges.getJSONObject(i);

                        // adding each child node to HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("CGEUID", c.getString("CGEUID"));
                        map.put("ClientID", c.getString("ClientID"));
                        map.put("SourceID", c.getString("SourceID"));
                        map.put("CreatedUserID", c.getString("CreatedUserID"));
                        map.put("ModifiedUserID", c.getString("ModifiedUserID"));
                        map.put("SrcDTGMT", c.getString("SrcDTGMT"));
                        map.put("SrcDTLT", c.getString("SrcDTLT"));
                        map.put("SrcOpenDTLT", c.getString("SrcOpenDTLT"));
                        map.put("SrcClosedDTLT", c.getString("SrcClosedDTLT"));
                        map.put("GPSSentence", c.getString("GPSSentence"));
                        map.put("Latitude", c.getString("Latitude"));
                        map.put("Longitude", c.getString("Longitude"));
                        map.put("AssetUID", c.getString("AssetUID"));
                        map.put("CircumstanceType", c.getString("CircumstanceType"));
                        map.put("ReasonType", c.getString("ReasonType"));
                        map.put("OtherComments", c.getString("OtherComments"));
                        map.put("CNE_Comments", c.getString("CNE_Comments"));

                        cgesList.add(map);
                    }
                    // Set only after every entry parsed; an error midway leaves it false, so the
                    // entries parsed before the error are not saved.
                    result = true;
                }
            } catch (JSONException e) {
                Log.d("WorkQueueActivity", "Exception: "+e.toString());
            }

            return result;
        }

        /**
         * After completing background task Update cges into database
         * **/
        protected void onPostExecute(Boolean result) {

            // Add Cges to SQLite database
            if (result.booleanValue()) {
                // Runs only when the background step returned true; on false the collected list is
                // ignored.
                for (HashMap<String, String> hashmap : cgesList) {
                    cge c = new cge();
                    c.mCGEUID = hashmap.get("CGEUID");
                    c.mClientID = hashmap.get("ClientID");
                    c.mSourceID = hashmap.get("SourceID");
                    c.mCreatedUserID = hashmap.get("CreatedUserID");
                    c.mModifiedUserID = hashmap.get("ModifiedUserID");
                    c.mSrcDTGMT = hashmap.get("SrcDTGMT");
                    c.mSrcDTLT = hashmap.get("SrcDTLT");
                    c.mSrcOpenDTLT = hashmap.get("SrcOpenDTLT");
                    c.mSrcClosedDTLT = hashmap.get("SrcClosedDTLT");
                    // Location fields are stored as empty strings, not taken from the reply even
                    // though it is parsed.
                    c.mGPSSentence = "";
                    c.mLatitude = "";
                    c.mLongitude = "";
                    c.mAssetUID = hashmap.get("AssetUID");
                    c.mCircumstanceType = hashmap.get("CircumstanceType");
                    c.mReasonType = hashmap.get("ReasonType");
                    c.mOther = hashmap.get("OtherComments");
                    c.mComments = hashmap.get("CNE_Comments");


                    // Each CGE is inserted only if checkForCGE reports it absent, so running the
                    // task again for the same asset does not store it twice.
                    if (!myDbHelper.checkForCGE(c)) {
                        myDbHelper.insertCGE(c);
                    }
                }
            }
        }
        /**
         * Nothing to clean up; a cancelled task stores no CGEs.
         */
        protected void onCancelled() { }
    }

    /**
     * Full refresh: fetches the user's queues, and on success deletes all stored queues and assets
     * and stores the fetched queues as not accepted and not downloaded.
     */
    private class GetWorkQueuesTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Own copies of the reply keys, separate from the outer class constants.
         */
        private static final String TAG_WORKQUEUES = "workqueues";
        private static final String url_all_workqueues = "voyager/get_all_workqueues.php";
        private static final String TAG_SUCCESS = "success";

        private static final String TAG_WORKQUEUEFILTER = "WorkQueueFilter";
        private static final String TAG_DISPLAYWORKQUEUE = "DisplayWorkQueue";
        private static final String TAG_ORIGINALCOUNT = "OriginalCount";
        private static final String TAG_CURRENTCOUNT = "CurrentCount";

        private ArrayList<HashMap<String, String>> workqueuesList;
        private String mClientID;
        private String mUserID;
        /**
         * Shown in onPreExecute and closed in both onPostExecute and onCancelled.
         */
        private ProgressDialog pDialog;
        private Context mContext;
        private DatabaseHelper myDbHelper;

        // JSON parser class
        JSONParser jParser = new JSONParser();

        // workqueues JSONArray
        JSONArray workqueues = null;

        /**
         * The activity is kept as context for the helper and the progress dialog.
         */
        public GetWorkQueuesTask(Context context) {
            mContext = context;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread and used only in onPostExecute.
            myDbHelper = new DatabaseHelper(mContext);
            workqueuesList = new ArrayList<HashMap<String, String>>();
            // The dialog uses the default cancel behaviour, unlike the update task's dialog.
            pDialog = new ProgressDialog(new ContextThemeWrapper(mContext, R.style.AlertTheme));
            pDialog.setMessage("Refreshing work queue. Please wait...");
            pDialog.show();
        }

        /**
         * getting All work queues from url
         * */
        @Override
        protected Boolean doInBackground(String... args) {

            // The order is fixed by the caller: client ID first, then user ID.
            mClientID = args[0];
            mUserID = args[1];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Both IDs are sent as POST parameters with these keys.
            params.add(new BasicNameValuePair("clientid", mClientID));
            params.add(new BasicNameValuePair("userid", mUserID));

            // Same preference key and default base as the other tasks.
            SharedPreferences settings = getSharedPreferences("PREFS", 0);
            String server = settings.getString("server", "https://server.example/");

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(server +
                    url_all_workqueues, "POST", params);

            // A missing key or bad value throws JSONException and ends the method with false
            // before any later entry is read.
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // With any other success value the list stays empty, and the return below is
                // false.
                if (success == 1) {
                    // Getting Array of work queues
                    workqueues = json.getJSONArray(TAG_WORKQUEUES);

                    // looping through All work queues
                    for (int i = 0; i < workqueues.length(); i++) {
                        JSONObject a = workqueues.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_WORKQUEUEFILTER, a.getString(TAG_WORKQUEUEFILTER));
                        map.put(TAG_DISPLAYWORKQUEUE, a.getString(TAG_DISPLAYWORKQUEUE));
                        map.put(TAG_ORIGINALCOUNT, a.getString(TAG_ORIGINALCOUNT));
                        map.put(TAG_CURRENTCOUNT, a.getString(TAG_CURRENTCOUNT));

                        // adding work queue to list
                        workqueuesList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns false so onPostExecute leaves the stored queues and assets as they were.
                return false;
            }
            // Only a full answer with success 1 runs the replace step in onPostExecute. After a
            // failed request, a failed parse or another success value the stored queues and
            // assets stay.
            return json.optInt(TAG_SUCCESS) == 1;
        }

        /**
         * After completing background task replace work queues in database
         * **/
        protected void onPostExecute(Boolean result) {


            // Clears first, then inserts, so the table holds only the queues in this reply; a
            // successful reply with an empty array leaves no queues at all.
            if (result.booleanValue()) {
                // wipe old workqueues
                myDbHelper.clearWorkQueueTable();

                // Add workqueues to SQLite database
                for (HashMap<String, String> hashmap : workqueuesList) {
                    workqueue wq = new workqueue();
                    // Every queue starts unaccepted and not downloaded, so earlier acceptance is
                    // lost after a refresh.
                    wq.setAccepted("0");
                    wq.setDownloaded("0");
                    wq.setOriginalCount(hashmap.get(TAG_ORIGINALCOUNT));
                    wq.setCurrentCount(hashmap.get(TAG_CURRENTCOUNT));
                    wq.setWorkQueueFilter(hashmap.get(TAG_WORKQUEUEFILTER));
                    wq.setDisplayWorkQueue(hashmap.get(TAG_DISPLAYWORKQUEUE));
                    myDbHelper.insertWorkQueue(wq);
                }

                // Assets are cleared after the queues are replaced, matching the reset downloaded
                // flags.
                myDbHelper.clearAssetsTable();
            }
            // Runs whatever the result, so the dialog closes and onBackPressed stops offering a
            // cancel.
            pDialog.dismiss();
            task = null;

            // Clear all items from table and re-fill with updated values
            TableLayout workQueueTableLayout = (TableLayout)findViewById(R.id.tableDynamicBuildWorkQueue);
            // The table is always rebuilt, showing the stored queues whether or not they were
            // replaced.
            workQueueTableLayout.removeAllViews();
            fillTableData(myDbHelper.getAllWorkQueues());
        }

        @Override
        protected void onCancelled() {
            // Cancelling skips onPostExecute, so nothing is written and the table is not rebuilt.
            pDialog.dismiss();
            task = null;
        }
    }

    /**
     * Update: fetches the same queue list as the full refresh but only adds queues whose filter is
     * not stored yet, leaving stored queues, their flags and all assets unchanged.
     */
    private class GetUpdatedWorkQueuesTask extends AsyncTask<String, Void, Boolean>
    {
        private static final String TAG_WORKQUEUES = "workqueues";
        private static final String url_all_workqueues = "voyager/get_all_workqueues.php";
        private static final String TAG_SUCCESS = "success";

        private static final String TAG_WORKQUEUEFILTER = "WorkQueueFilter";
        private static final String TAG_DISPLAYWORKQUEUE = "DisplayWorkQueue";
        private static final String TAG_ORIGINALCOUNT = "OriginalCount";
        private static final String TAG_CURRENTCOUNT = "CurrentCount";

        private ArrayList<HashMap<String, String>> workqueuesList;
        private String mClientID;
        private String mUserID;
        private ProgressDialog pDialog;
        private Context mContext;
        private DatabaseHelper myDbHelper;

        // JSON parser class
        JSONParser jParser = new JSONParser();

        // workqueues JSONArray
        JSONArray workqueues = null;

        public GetUpdatedWorkQueuesTask(Context context) {
            mContext = context;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myDbHelper = new DatabaseHelper(mContext);
            workqueuesList = new ArrayList<HashMap<String, String>>();
            pDialog = new ProgressDialog(new ContextThemeWrapper(mContext, R.style.AlertTheme));
            pDialog.setMessage("Downloading new work queues. Please wait...");
            // The user cannot dismiss the dialog, and onBackPressed offers no cancel, so it stays
            // until the task ends.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All work queues from url
         * */
        @Override
        protected Boolean doInBackground(String... args) {

            // Same argument order as the full refresh: client ID, then user ID.
            mClientID = args[0];
            mUserID = args[1];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("clientid", mClientID));
            params.add(new BasicNameValuePair("userid", mUserID));

            SharedPreferences settings = getSharedPreferences("PREFS", 0);
            String server = settings.getString("server", "https://server.example/");

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(server +
                    url_all_workqueues, "POST", params);

            // On a JSON error the exception is printed and the entries parsed before it stay in
            // the list.
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // Getting Array of work queues
                    workqueues = json.getJSONArray(TAG_WORKQUEUES);

                    // looping through All work queues
                    for (int i = 0; i < workqueues.length(); i++) {
                        JSONObject a = workqueues.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_WORKQUEUEFILTER, a.getString(TAG_WORKQUEUEFILTER));
                        map.put(TAG_DISPLAYWORKQUEUE, a.getString(TAG_DISPLAYWORKQUEUE));
                        map.put(TAG_ORIGINALCOUNT, a.getString(TAG_ORIGINALCOUNT));
                        map.put(TAG_CURRENTCOUNT, a.getString(TAG_CURRENTCOUNT));

                        // adding work queue to list
                        workqueuesList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always true, so onPostExecute merges whatever the list holds; with no success reply
            // the list is empty and nothing is added.
            return true;
        }

        /**
         * After completing background task add new workqueues into database
         * **/
        protected void onPostExecute(Boolean result) {

            if (result.booleanValue()) {
                // Stored queues are read once before the loop; queues inserted below are not in
                // this snapshot.
                ArrayList<workqueue> currentWorkQueues = myDbHelper.getAllWorkQueues();
                // Add workqueues to SQLite database
                for (HashMap<String, String> hashmap : workqueuesList) {
                    boolean exists = false;
                    // Linear scan by filter: with A-1 stored and a reply of A-1 and B-2, only B-2
                    // is missing and gets inserted.
                    for (workqueue w : currentWorkQueues) {
                        if (w.getWorkQueueFilter().equals(hashmap.get(TAG_WORKQUEUEFILTER))) {
                            exists = true;
                        }
                    }

                    // Only unknown filters are inserted, with both flags "0"; a stored queue keeps
                    // its counts and flags even if the server's counts have changed.
                    if (!exists) {
                        workqueue wq = new workqueue();
                        wq.setAccepted("0");
                        wq.setDownloaded("0");
                        wq.setOriginalCount(hashmap.get(TAG_ORIGINALCOUNT));
                        wq.setCurrentCount(hashmap.get(TAG_CURRENTCOUNT));
                        wq.setWorkQueueFilter(hashmap.get(TAG_WORKQUEUEFILTER));
                        wq.setDisplayWorkQueue(hashmap.get(TAG_DISPLAYWORKQUEUE));
                        myDbHelper.insertWorkQueue(wq);
                    }
                }
            }

            pDialog.dismiss();
            // Clears the activity's task field, not this local task.
            task = null;
            // Clear all items from table and re-fill with updated values
            TableLayout workQueueTableLayout = (TableLayout)findViewById(R.id.tableDynamicBuildWorkQueue);
            // Rebuilds the table so newly added queues appear with unchecked boxes.
            workQueueTableLayout.removeAllViews();
            fillTableData(myDbHelper.getAllWorkQueues());
        }

        @Override
        protected void onCancelled() {
            // Closes the dialog; nothing is written and the table is left as it was.
            pDialog.dismiss();
            task = null;
        }
    }
}
