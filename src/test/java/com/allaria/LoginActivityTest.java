/*
 * Exercises sign-in through TestSupport, which starts every case from a new device with the seed
 * user crew1 / fieldwork1 on the server. The cases cover reaching the main screen with that user's
 * configs, a second sign-in with the network off, a refused password, and a first launch with no
 * connection that must download the database rather than check the user.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.objects.configs;
import com.allaria.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void seedUserSignsInAndTheMainScreenBuildsBothTabsForThem() throws Exception {
		// mainScreen launches on a new device, signs in and builds MainActivity from the intent
		// that sign-in started.
		MainActivity main = TestSupport.mainScreen().get();
		configs user = (configs) main.getIntent().getSerializableExtra("userConfigs");
		assertEquals("42", user.getUserID());
		assertEquals("100006", user.getClientID());
		// The ViewPager names its fragments "android:switcher:<pager id>:<position>", so both tabs
		// have been built.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"));
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1"));
		// The header shows the user name, the version in parentheses and the client name.
		assertEquals("crew1 (1.0) Allaria Gas", ((TextView) main.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void secondSignInTheSameDayWorksWithTheNetworkOff() throws Exception {
		// The first sign-in runs online on this device; the offline one must then succeed from
		// what it stored.
		assertNotNull(TestSupport.signIn(TestSupport.launch(), "crew1", "fieldwork1"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// "Crew1" differs in case from the first sign-in and still yields user ID 42.
		Intent main = TestSupport.signIn(offline, "Crew1", "fieldwork1");
		assertEquals("42", ((configs) main.getSerializableExtra("userConfigs")).getUserID());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = TestSupport.launch();
		// signIn returns null when its wait ended on a password error instead of a started
		// activity.
		assertNull(TestSupport.signIn(login, "crew1", "wrong"));
		assertEquals(login.getString(R.string.error_incorrect_password),
				((EditText) login.findViewById(R.id.password)).getError().toString());
	}

	@Test
	public void signInBeforeTheDatabaseExistsDownloadsItInsteadOfCheckingTheUser() throws Exception {
		// Only resets the device; no LoginActivity has run yet, so no database has been
		// downloaded.
		TestSupport.newDevice(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the connection can be restored after the offline attempt.
		NetworkInfo network = cm.getActiveNetworkInfo(), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Cleared so the latest dialog can only come from this click.
		ShadowAlertDialog.reset();
		login.findViewById(R.id.sign_in_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No data connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// With no connection, the click neither starts an activity nor creates the database.
		assertFalse(DatabaseHelper.getInstance(login).doesDatabaseExist());
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		login.findViewById(R.id.sign_in_button).performClick();
		// The offlinedata table appearing shows that the click downloaded the database.
		TestSupport.waitUntil(() -> TestSupport.hasTable("offlinedata"));
		assertNotNull(TestSupport.signIn(login, "crew1", "fieldwork1"));
	}
}
