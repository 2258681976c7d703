/*
 * Signs a user in against locally stored credentials and refreshes those credentials from the
 * server when it can. onCreate fills the server field from the "PREFS" preferences and asks
 * DatabaseHelper to create the database. A click saves the server text; if the database is still
 * missing, the click only starts creating it, so the user must click again. Otherwise
 * UserLoginTask posts the username and stores the reply's user data and dropdowns. Its
 * onPostExecute then decides by the local check alone and opens MainActivity with a configs built
 * from the stored data.
 */
package com.allaria;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.allaria.objects.configs;
import com.allaria.objects.dropdown;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.JSONParser;
import com.allaria.util.NetworkConnectivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: downloads the database on first launch, or at a sign-in while it is still missing,
 * and signs the user in. With a network the server's user data and dropdowns are stored first; the
 * user is accepted only by DatabaseHelper.checkValidCredentials, so a sign-in the same day also works
 * offline.
 */
public class LoginActivity extends Activity {

	private EditText emailView, passwordView, serverView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailView = (EditText) findViewById(R.id.email);
		passwordView = (EditText) findViewById(R.id.password);
		serverView = (EditText) findViewById(R.id.server);
		// The server field is empty until a sign-in click has saved a value under "server".
		serverView.setText(getSharedPreferences("PREFS", 0).getString("server", ""));
		DatabaseHelper.getInstance(this).createDatabase(this);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes at once, so the background task sees the value just typed; that
				// task reads the server from preferences, not from this view.
				getSharedPreferences("PREFS", 0).edit()
						.putString("server", serverView.getText().toString()).commit();
				DatabaseHelper myDbHelper = DatabaseHelper.getInstance(LoginActivity.this);
				// When the database is missing, the click ends here without signing in.
				if (!myDbHelper.doesDatabaseExist()) {
					myDbHelper.createDatabase(LoginActivity.this);
					return;
				}
				// The username is lowercased for both the server request and the local check,
				// while the password goes as typed.
				new UserLoginTask().execute(emailView.getText().toString().toLowerCase(),
						passwordView.getText().toString());
			}
		});
	}

	/**
	 * Takes (username, password) and returns true only when a server reply was parsed and stored.
	 */
	private class UserLoginTask extends AsyncTask<String, Void, Boolean> {
		private String username, password;
		private final DatabaseHelper myDbHelper = DatabaseHelper.getInstance(LoginActivity.this);

		@Override
		protected Boolean doInBackground(String... params) {
			username = params[0];
			password = params[1];
			// Without a network nothing is fetched, but onPostExecute still runs the local check.
			if (!new NetworkConnectivity(LoginActivity.this).isNetworkAvailable()) {
				return false;
			}
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("username", username));
			JSONObject json = new JSONParser().makeHttpRequest(
					getSharedPreferences("PREFS", 0).getString("server", "") + "voyager/login.php", "POST", args);
			try {
				// JSONParser gives an empty object on any failure, so getInt throws JSONException
				// here, which the catch below turns into false.
				if (json.getInt("success") != 1) {
					return false;
				}
				// User data is written before the dropdowns are parsed, so a reply with a
				// malformed dropdown part still updates the credentials and leaves the old
				// dropdowns in place.
				myDbHelper.writeUserData(username, json.getInt("UserID"), json.getString("Hash"),
						json.getString("Salt"), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()),
						json.getString("Clients"), json.getString("Activities"));
				ArrayList<dropdown> dropdowns = new ArrayList<dropdown>();
				JSONArray items = json.getJSONArray("dropdowns");
				for (int i = 0; i < items.length(); i++) {
					JSONObject d = items.getJSONObject(i);
					dropdowns.add(new dropdown(d.getString("rDropDownsID"), d.getString("DropDownUID"),
							d.getString("FilterName"), d.getString("FieldDescription"), d.getInt("SortSeq"),
							d.getString("BreadcrumbFreq"), d.getString("SurveyMode")));
				}
				// The table is cleared only after the whole array has parsed, so a bad entry keeps
				// the previous dropdowns.
				myDbHelper.clearDropDownsTable();
				myDbHelper.insertDropdowns(dropdowns);
			} catch (JSONException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean fetched) {
			// The fetched flag is not read: a user whom the stored data accepts is signed in even
			// when the fetch failed.
			if (!myDbHelper.checkValidCredentials(username, password)) {
				passwordView.setError(getString(R.string.error_incorrect_password));
				passwordView.requestFocus();
				return;
			}
			ArrayList<String> clients = myDbHelper.getOfflineClients();
			configs userConfigs = new configs();
			userConfigs.setUsername(username);
			userConfigs.setUserID(Integer.toString(myDbHelper.getOfflineUserID(username)));
			// The session's client is the last entry of the offline client list.
			userConfigs.setClientName(clients.get(clients.size() - 1));
			userConfigs.setClientID(myDbHelper.getOfflineClientID(userConfigs.getClientName()));
			userConfigs.setSourceID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// MainActivity reads this back with getSerializableExtra under the same key.
			intent.putExtra("userConfigs", userConfigs);
			startActivity(intent);
		}
	}
}
