/*
 * Downloads the user's work queues from the server and replaces the local work-queue table with
 * them, showing a progress dialog that can't be cancelled. execute takes the client id and the
 * user id as its first two params. The server base comes from the "server" entry in PREFS.
 * doInBackground collects rows in workqueuesList, and onPostExecute writes them on the UI thread
 * as not accepted and not downloaded. It then clears the assets table whatever the outcome and
 * calls the listener, which must be set before execute.
 */
package com.allaria.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.allaria.R;
import com.allaria.objects.workqueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkQueuesTask extends AsyncTask<String, Void, Boolean>  {
	private Context mContext;
	
	public GetWorkQueuesTask(Context context) {
		mContext = context;
	}
	
	CallBackListener mListener;
	
	public void setListener (CallBackListener listener) {
		mListener = listener;			
	}
	
	private ProgressDialog pDialog;
	/**
	 * Each task builds its own parser, and the parser's request runs on the background thread in
	 * doInBackground.
	 */
	JSONParser jParser = new JSONParser();

	private DatabaseHelper myDbHelper;

	/**
	 * Filled in doInBackground and read in onPostExecute, so it is created in onPreExecute, before
	 * either runs.
	 */
	private ArrayList<HashMap<String, String>> workqueuesList;

	private String mClientID;
	private String mUserID;
	
	
	// url
	private static final String url_all_workqueues = "voyager/get_all_workqueues.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_WORKQUEUES = "workqueues";
	private static final String TAG_WORKQUEUEFILTER = "WorkQueueFilter";
	private static final String TAG_DISPLAYWORKQUEUE = "DisplayWorkQueue";
	private static final String TAG_ORIGINALCOUNT = "OriginalCount";
	private static final String TAG_CURRENTCOUNT = "CurrentCount";

	// workqueues JSONArray
	JSONArray workqueues = null;

	
	/**
	 * Before starting background thread Show Progress Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		myDbHelper = new DatabaseHelper(mContext);
		workqueuesList = new ArrayList<HashMap<String, String>>();
		pDialog = new ProgressDialog(new ContextThemeWrapper(mContext, R.style.AlertTheme));
		pDialog.setMessage("Refreshing work queue. Please wait...");
		pDialog.setCancelable(false); //remove back button action
		pDialog.show();
	
	}

	/**
	 * getting All workqueues from url
	 * */

	@Override
	protected Boolean doInBackground(String... params) {
		// Param 0 is the client id and param 1 the user id; fewer than two params throws.
		mClientID = params[0];
		mUserID = params[1];
		// Building Parameters
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("clientid", mClientID));
		params2.add(new BasicNameValuePair("userid", mUserID));
		
		SharedPreferences settings = mContext.getSharedPreferences("PREFS", 0);
	    String server = settings.getString("server",  "https://voyager.example/");  

		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(server + url_all_workqueues, "POST", params2);
		
		try {
			// Checking for SUCCESS TAG
			int success = json.getInt(TAG_SUCCESS);

			// Any other success value returns true with an empty list, so onPostExecute clears the
			// table and leaves it empty.
			if (success == 1) {
				// workqueues found
				// Getting Array of workqueues
				workqueues = json.getJSONArray(TAG_WORKQUEUES);
				// looping through all workqueues
				for (int i = 0; i < workqueues.length(); i++) {
					JSONObject c = workqueues.getJSONObject(i);
					// Storing each json item in variable
					String mWorkQueueFilter = c.getString(TAG_WORKQUEUEFILTER);
					String mDisplayWorkQueue = c.getString(TAG_DISPLAYWORKQUEUE);
					String mOriginalCount = c.getString(TAG_ORIGINALCOUNT);
					String mCurrentCount = c.getString(TAG_CURRENTCOUNT);
					
				
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_WORKQUEUEFILTER, mWorkQueueFilter);
					map.put(TAG_DISPLAYWORKQUEUE, mDisplayWorkQueue);
					map.put(TAG_ORIGINALCOUNT, mOriginalCount);
					map.put(TAG_CURRENTCOUNT, mCurrentCount);

					
					// adding HashList to ArrayList
					workqueuesList.add(map);
				}
			} else
				  //No work queues found
				  return true;
		} catch (JSONException e) {
			// A reply that cannot be read leaves the stored work queues as they are.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) { 
			// Clearing before inserting makes the table hold exactly the downloaded set, with no
			// stale or duplicate queues.
			myDbHelper.clearWorkQueueTable();	

			for (HashMap<String, String> entry : workqueuesList) {
				workqueue wq = new workqueue();
				wq.setAccepted("0");
				wq.setDownloaded("0");
				wq.setOriginalCount(entry.get(TAG_ORIGINALCOUNT));
				wq.setCurrentCount(entry.get(TAG_CURRENTCOUNT));
				wq.setWorkQueueFilter(entry.get(TAG_WORKQUEUEFILTER));
				wq.setDisplayWorkQueue(entry.get(TAG_DISPLAYWORKQUEUE));
				myDbHelper.insertWorkQueue(wq);
			}
		}	

		pDialog.dismiss();
		// Runs on both outcomes, so assets are cleared even when the work queues were kept.
		myDbHelper.clearAssetsTable();
		mListener.callback();
	}

    @Override
    protected void onCancelled() 
    { 
      // onPostExecute does not run after cancellation, so the dialog has to be dismissed here.
      pDialog.dismiss();
      this.cancel(true); 
      
    }

}
