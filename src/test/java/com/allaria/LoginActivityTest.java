package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.objects.configs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void seedUserSignsInAndTheMainScreenBuildsBothTabsForThem() throws Exception {
		MainActivity main = TestSupport.mainScreen().get();
		configs user = (configs) main.getIntent().getSerializableExtra("userConfigs");
		assertEquals("42", user.getUserID());
		assertEquals("100006", user.getClientID());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"));
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1"));
		assertEquals("crew1 (1.0) Allaria Gas", ((TextView) main.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void secondSignInTheSameDayWorksWithTheNetworkOff() throws Exception {
		assertNotNull(TestSupport.signIn(TestSupport.launch(), "crew1", "fieldwork1"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent main = TestSupport.signIn(offline, "Crew1", "fieldwork1");
		assertEquals("42", ((configs) main.getSerializableExtra("userConfigs")).getUserID());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = TestSupport.launch();
		assertNull(TestSupport.signIn(login, "crew1", "wrong"));
		assertEquals(login.getString(R.string.error_incorrect_password),
				((EditText) login.findViewById(R.id.password)).getError().toString());
	}
}
