package com.allaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app at its launcher against the stand-in server (VOYAGER_SERVER) and saves what the
 * screen shows under target/. With -Duser and -Dpassword it also signs in and saves the main menu.
 * Not part of the test suite: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		LoginActivity login = TestSupport.launch();
		screenshot(login, "target/screen-login.png");
		String user = System.getProperty("user");
		if (user != null) {
			Intent intent = TestSupport.signIn(login, user, System.getProperty("password", ""));
			if (intent == null) {
				screenshot(login, "target/screen-login-refused.png");
				return;
			}
			Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			screenshot(main, "target/screen-main.png");
		}
	}

	static void screenshot(Activity activity, String path) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + new File(path).getAbsolutePath());
	}
}
