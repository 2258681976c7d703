package com.allaria.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Uploads one photo from Voyager/Pictures as the multipart part "image" and reports "Success" or,
 * after the same pause as SendQueueTask, "Failure" with the photo name, from the worker thread.
 * execute(photoName, serverBase), where the base ends with "/".
 */
public class UploadImageTask extends AsyncTask<String, Void, Void> {

	static final int FIFTEEN_SECONDS = 15000;
	ImageCallBackListener mListener;

	public void setListener(ImageCallBackListener listener) {
		mListener = listener;
	}

	@Override
	protected Void doInBackground(String... params) {
		String photo = params[0];
		String status = "Failure";
		try {
			HttpPost post = new HttpPost(params[1] + "voyager/upload_image.php");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("image", new FileBody(new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Voyager/Pictures/" + photo)));
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				status = "Success";
			}
		} catch (Exception e) {
			Log.d("UploadImageTask", "Error, not uploaded: " + e);
		}
		if (status.equals("Failure")) {
			try {
				Thread.sleep(FIFTEEN_SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mListener.callback(status, photo);
		return null;
	}
}
