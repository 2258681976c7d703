/*
 * Posts one form to the server in the background and reports the outcome to a listener.
 * setListener must be called before execute, because onPreExecute reads the server base URL from
 * the PREFS preferences through the stored context. doInBackground calls sendForm, which labels
 * the form's JSON with a name chosen by its type and posts both as multipart fields. It reports
 * Success on HTTP 200, and otherwise reports Failure after a fifteen second pause.
 */
package com.allaria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.allaria.objects.SendableForm;
import com.allaria.objects.activity;
import com.allaria.objects.asset;
import com.allaria.objects.breadcrumbs;
import com.allaria.objects.cge;
import com.allaria.objects.equipment;
import com.allaria.objects.inspection;
import com.allaria.objects.sendqueue;
import com.allaria.objects.workqueue;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SendQueueTask extends AsyncTask<SendableForm, Void, HttpResponse> {

	DatabaseHelper myDbHelper;
	SendableForm form;
	static final int FIFTEEN_SECONDS = 15000;
	SyncCallBackListener mListener;
	private Context context;
	private String url = "";
	
	public void setListener(SyncCallBackListener listener, Context ctx)
	{
		mListener = listener;
		context = ctx;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		SharedPreferences settings = context.getSharedPreferences("PREFS", 0);
		
		// The saved server value is joined directly to the path, so it needs its own trailing
		// slash.
		url = settings.getString("server", "https://server.example/") + "voyager/send_json.php";
	}

	@Override
	protected HttpResponse doInBackground(SendableForm... params) {
		HttpResponse response = null;

		form = params[0];
		response = sendForm(params[0]);
		
		try {
			
			
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// The listener is called on the worker thread, not the UI thread.
				mListener.callback("Success", form);
				Log.d("SendQueueService", "Accepted");
			}
			else
			{
				Log.d("SendQueueService", "Error.");
				// The pause holds the worker thread, so Failure is reported fifteen seconds late.
				Thread.sleep(FIFTEEN_SECONDS);
				mListener.callback("Failure", form);
			}
				
		} catch (Exception e) {
			// A null response from sendForm fails at the status lookup and lands here, so it is
			// reported as Failure too.
			Log.d("SendQueueService","Error, not accepted:"+e.toString());
			e.printStackTrace();
			try {
				Thread.sleep(FIFTEEN_SECONDS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mListener.callback("Failure", form);
		}
		
		return response;
	}
	
	@Override
	protected void onPostExecute(HttpResponse result) {
	}

	@Override
	protected void onCancelled() {

	}

	public HttpResponse sendForm(SendableForm form) {
		String objectName = "";
		HttpResponse response = null;
		if (form instanceof activity)
		{
			objectName = "activity";
		}
		if (form instanceof asset)
		{
			objectName = "asset";
		}
		if (form instanceof breadcrumbs)
		{
			objectName = "breadcrumb";
		}
		if (form instanceof cge)
		{
			objectName = "cge";
		}
		if (form instanceof equipment)
		{
			objectName = "equipment";
		}
		if (form instanceof inspection)
		{
			objectName = "inspection";
		}
		if (form instanceof workqueue)
		{
			objectName = "workqueue";
		}
		// The checks run in order with no else, so a later match overrides an earlier one. A
		// sendqueue entry supplies its own stored name, and an unmatched type sends an empty name.
		if (form instanceof sendqueue)
		{
			objectName = ((sendqueue) form).getForm();
		}
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpContext localContext = new BasicHttpContext();

			Log.d("SendQueueService", form.toJSON().toString());

			MultipartEntity multipartContent = new MultipartEntity();
			multipartContent.addPart("objectName", new StringBody(objectName));
			multipartContent.addPart("JSON", new StringBody(form.toJSON().toString()));

			httpPost.setEntity(multipartContent);

			HttpClient objHttpClient = new DefaultHttpClient();
			// Each call builds a new client. An IOException is only logged and leaves response
			// null.
			response = objHttpClient.execute(httpPost, localContext);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}
}
