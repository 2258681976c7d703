package com.allaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.content.Intent;
import android.widget.EditText;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;

import com.allaria.objects.SendableForm;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.SyncCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Points the app at the stand-in server (VOYAGER_SERVER, set by .ci/run) and gives it a new device. */
public final class TestSupport {

	public static String server() {
		String server = System.getenv("VOYAGER_SERVER");
		if (server == null) throw new IllegalStateException("Start stubs/server.py and set VOYAGER_SERVER");
		return server;
	}

	public static JSONObject call(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
		c.setRequestMethod(method);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new JSONObject(out.toString("UTF-8"));
	}

	public static JSONObject serverStore() throws Exception {
		return call("GET", "stub/store");
	}

	/** A device's external storage stays in one place; Robolectric's moves with every test. */
	public static final File SDCARD = new File(System.getProperty("java.io.tmpdir"),
			"voyager-sdcard-" + ProcessHandle.current().pid());

	/** Resets the server, points the "server" setting at it and empties external storage. */
	public static void newDevice(Context context) throws Exception {
		deleteAll(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		call("POST", "stub/reset");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet7");
		// A device always holds a sticky battery broadcast; Robolectric's starts without one.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		context.getSharedPreferences("PREFS", 0).edit().putString("server", server()).commit();
		Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) deleteAll(child);
		file.delete();
	}

	public static String dbPath() throws Exception {
		Field path = DatabaseHelper.class.getDeclaredField("DB_FILEPATH");
		path.setAccessible(true);
		return (String) path.get(null);
	}

	/** Runs the first launch's database download and waits until the app's tables are made. */
	public static void downloadDatabase(Context activity) throws Exception {
		new DatabaseHelper(activity).createDatabase(activity);
		waitUntil(() -> hasTable("workqueues"));
	}

	public static boolean hasTable(String table) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return db.rawQuery("SELECT 1 FROM sqlite_master WHERE name = ?", new String[] { table }).getCount() == 1;
		} catch (Exception e) {
			return false;
		}
	}

	/** A first launch: a new device, the sign-in screen, and its database download finished. */
	public static LoginActivity launch() throws Exception {
		newDevice(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> hasTable("workqueues"));
		return login;
	}

	/** Types the user and password, signs in and returns the intent it starts (null if none). */
	public static Intent signIn(LoginActivity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.email)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| ((EditText) login.findViewById(R.id.password)).getError() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs the seed user in from a new device and opens the main screen. */
	public static ActivityController<MainActivity> mainScreen() throws Exception {
		Intent intent = signIn(launch(), "crew1", "fieldwork1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Signs in, downloads queue North-12 through the work queue screen, returns to the main menu,
	 * changes the activity to Survey and shows the survey tab.
	 */
	public static ActivityController<MainActivity> surveyTab() throws Exception {
		ActivityController<MainActivity> controller = mainScreen();
		MainActivity main = controller.get();
		DatabaseHelper db = DatabaseHelper.getInstance(main);
		waitUntil(() -> db.getAllWorkQueues().size() == 2);
		db.setAccepted("North-12", "1");
		WorkQueueActivity queues = follow(main, R.id.workqueue_button, WorkQueueActivity.class);
		queues.findViewById(R.id.download_button).performClick();
		waitUntil(() -> db.getAllCGERecords().size() == 1 && db.getAllAssets().size() == 3);
		queues.finish();
		controller.pause().resume();
		((Spinner) main.findViewById(R.id.activityDropdown)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		clickYes();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** From the survey tab: ERT N12, Active, taps row `row` and opens Conduct Survey for it. */
	public static ConductSurveyActivity conductSurvey(MainActivity main, int row) {
		SurveyListFragment list = (SurveyListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		((Spinner) list.getView().findViewById(R.id.survey_type_filter)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.getView().findViewById(R.id.ListViewBuildSurveyTables);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		rows.getChildAt(row).performClick();
		list.getView().findViewById(R.id.button_conduct_survey).performClick();
		return Robolectric.buildActivity(ConductSurveyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Gives the device a fresh GPS fix, or takes it away. */
	public static void gpsFix(boolean available) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-74.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, available ? fix : null);
	}

	/** Presses a GPS button and lets its five-second search run out. */
	public static void getGps(Activity activity, int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/** Answers the camera intent the activity started: a JPEG at its EXTRA_OUTPUT, RESULT_OK. */
	public static File answerCamera(Activity activity) throws Exception {
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		File photo = shoot(capture.intent);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		return photo;
	}

	/** The camera app's part: writes a JPEG to the capture intent's EXTRA_OUTPUT. */
	public static File shoot(Intent capture) throws Exception {
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	/**
	 * Opens the camera from `button`, lets the system recreate the screen while the camera is up,
	 * and returns the photo to the new screen.
	 */
	public static File recreateWhileCameraIsOpen(ActivityController<? extends Activity> screen, int button) throws Exception {
		screen.get().findViewById(button).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
		File photo = shoot(capture.intent);
		screen.recreate();
		shadowOf(screen.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		return photo;
	}

	/** Closes the camera the button opened without a photo. */
	public static void cancelCamera(Activity activity, int button) {
		activity.findViewById(button).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
	}

	/** Points the "server" setting at a port where nothing listens. */
	public static void serverDown() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0).edit()
				.putString("server", "http://127.0.0.1:1/").commit();
	}

	/**
	 * Leaves the form through its back menu, then reports a failed send of `sent` to it as
	 * SendQueueTask would; true if the row is still in the send queue two seconds later.
	 */
	public static boolean failsAfterClosingAndStaysQueued(Activity form, SendableForm sent) throws Exception {
		shadowOf(form).clickMenuItem(R.id.action_back);
		clickYes();
		((SyncCallBackListener) form).callback("Failure", sent);
		settle();
		return DatabaseHelper.getInstance(form).getAllSendQueues().stream().anyMatch(row -> row.getUID().equals(sent.getUID()));
	}

	/** Lets background tasks and the main looper run for two seconds, to see that nothing happens. */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Presses a button that starts another screen and builds that screen from its intent. */
	public static <T extends Activity> T follow(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Presses a camera button and answers the camera. */
	public static File takePhoto(Activity activity, int button) throws Exception {
		activity.findViewById(button).performClick();
		return answerCamera(activity);
	}

	/** The names of the photos the server has received, as JSON text. */
	public static String uploadedImages() {
		try {
			return serverStore().getJSONArray("images").toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static void clickYes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** Lets background tasks and the main looper run until the condition holds (30 s at most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
