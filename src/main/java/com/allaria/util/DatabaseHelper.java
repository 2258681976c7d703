/*
 * Keeps one SQLite file on external storage and maps its tables to the record objects asset, cge,
 * inspection, breadcrumbs, dropdown, equipment, workqueue, sendqueue and activity. On first
 * launch, createDatabase starts GetDBTask when the file cannot be opened. GetDBTask downloads a
 * prebuilt file, then adds two columns to downloaded tables and creates the local tables from the
 * CREATE_* strings. Callers then take the shared instance from getInstance and call the read,
 * insert, update and clear methods. Each fetches a writable handle into the shared mDB field, runs
 * one query or statement, and closes any cursor it opened; the two methods that return a Cursor
 * leave closing to the caller. Many readers catch exceptions from the cursor walk, so an empty
 * list or a fresh object can mean either no rows or a read that stopped early.
 */
package com.allaria.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.allaria.R;
import com.allaria.objects.activity;
import com.allaria.objects.asset;
import com.allaria.objects.breadcrumbs;
import com.allaria.objects.cge;
import com.allaria.objects.dropdown;
import com.allaria.objects.equipment;
import com.allaria.objects.inspection;
import com.allaria.objects.sendqueue;
import com.allaria.objects.workqueue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Extends SQLiteOpenHelper mainly to reach getWritableDatabase on a fixed absolute path. The
 * schema is not built in the helper callbacks but by GetDBTask after the download.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Computed once, when the class loads, from the external storage root. The constructor,
	 * openDataBase, doesDatabaseExist and GetDBTask.onPostExecute all open this same file.
	 */
	private static String DB_FILEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Voyager/Voyager_ERT_ME.db";
	/**
	 * Folder that holds DB_FILEPATH. GetDBTask writes FILEPATH + "/" + DB_FILENAME; because this
	 * value already ends in a slash, that path has a doubled separator but names the same file as
	 * DB_FILEPATH.
	 */
	private static String FILEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Voyager/";
	private static String DB_FILENAME = "Voyager_ERT_ME.db";
	/**
	 * Shared handle that almost every method reassigns before use, and that
	 * GetDBTask.onPostExecute also overwrites. It holds whichever handle was assigned last, so no
	 * method can rely on a value another method left here.
	 */
	private SQLiteDatabase mDB;
	/**
	 * Static, so the context from the latest getInstance or createDatabase call replaces earlier
	 * ones for every user of the class. createDatabase builds its alert dialog from it.
	 */
	private static Context mContext;
	/**
	 * Created lazily by the first getInstance call and reused after that.
	 */
	private static DatabaseHelper mInstance = null;
	/**
	 * Names of the tables that GetDBTask creates locally. t_Asset and t_CGE must already be in the
	 * downloaded file, because onPostExecute alters them without creating them. Those two tables
	 * and t_AssetInspection are written as string literals in the queries below.
	 */
	private static final String TABLE_BREADCRUMBS = "breadcrumbs";
	private static final String TABLE_OFFLINEDATA = "offlinedata";
	private static final String TABLE_DROPDOWNS = "dropdowns";
	private static final String TABLE_EQUIPMENT = "equipment";
	private static final String TABLE_ACTIVITIES = "activities";
	private static final String TABLE_SENDQUEUE = "sendqueue";
	private static final String TABLE_DEBUG = "debug";
	private static final String TABLE_WORKQUEUE = "workqueues";

	/**
	 * SQLite ignores case in column names. So the literal "workqueuefilter" in setAccepted, "ID"
	 * in getOfflineData and "ACFLag" in the asset writers reach the columns declared with
	 * different casing.
	 */
	private static final String KEY_ID = "id";
	/**
	 * Despite the generic constant name, this is the breadcrumb UID column, and deleteBreadcrumb
	 * matches rows on it.
	 */
	private static final String KEY_UID = "BreadcrumbUID";
	private static final String KEY_CLIENTID = "ClientID";
	private static final String KEY_SOURCEID = "SourceID";
	private static final String KEY_CREATEDUSERID = "CreatedUserID";
	private static final String KEY_SRCDTGMT = "SrcDTGMT";
	private static final String KEY_SRCDTLT = "SrcDTLT";
	private static final String KEY_GPSSENTENCE = "GPSSentence";
	private static final String KEY_LATITUDE = "Latitude";
	private static final String KEY_LONGITUDE = "Longitude";
	private static final String KEY_SURVEYTYPE = "SurveyType";
	private static final String KEY_ACTIVITYTYPE = "ActivityType";
	private static final String KEY_MAPGRID = "MapGrid";
	private static final String KEY_BATTERYLEVEL = "BatteryLevel";
	private static final String KEY_HASCONNECTIVITY = "HasConnectivity";

	/**
	 * Columns of offlinedata, which gets one row per writeUserData call. Clients and Activities
	 * hold delimited text that getOfflineClients, getOfflineClientID and getOfflineActivities
	 * split apart.
	 */
	private static final String KEY_USERNAME = "Username";
	private static final String KEY_USERID = "UserID";
	private static final String KEY_HASH = "Hash";
	private static final String KEY_SALT = "Salt";
	private static final String KEY_TIME = "Time";
	private static final String KEY_CLIENTS = "Clients";
	private static final String KEY_ACTIVITIES = "Activities";

	/**
	 * SrcDTLT and SrcDTGMT, declared with the breadcrumb columns above, are reused as columns of
	 * the equipment and activities tables.
	 */
	private static final String KEY_DROPDOWNUID = "DropDownUID";
	private static final String KEY_FIELDDESCRIPTION = "FieldDescription";
	private static final String KEY_RDROPDOWNSID = "rDropDownsID";
	private static final String KEY_FILTERNAME = "FilterName";
	private static final String KEY_SORTSEQ = "SortSeq";
	private static final String KEY_BREADCRUMBFREQ = "BreadcrumbFreq";
	private static final String KEY_SURVEYMODE = "SurveyMode";
	private static final String KEY_EQUIPMENTUID = "EquipmentUID";
	private static final String KEY_EQUIPMENTTYPE = "EquipmentType";
	private static final String KEY_SERIALNUMBER = "SerialNumber";
	private static final String KEY_CALIBRATIONVERIFICATIONFLAG = "CalibrationVerificationFlag";
	private static final String KEY_CALIBRATIONLEVEL = "CalibrationLevel";
	private static final String KEY_COMMENTS = "Comments";

	private static final String KEY_ACTIVITYUID = "ActivityUID";

	private static final String KEY_SENDQUEUEUID = "SendQueueUID";
	private static final String KEY_FORM = "Form";
	private static final String KEY_DATA = "Data";
	private static final String KEY_ERRORMSG = "Error";

	/**
	 * All workqueue columns below are TEXT. Counts and the Accepted and Downloaded flags are
	 * therefore stored and compared as strings; clearDownloadedWorkQueues, for example, writes the
	 * text '0'.
	 */
	private static final String KEY_WORKQUEUEFILTER = "WorkQueueFilter";
	private static final String KEY_DISPLAYWORKQUEUE = "DisplayWorkQueue";
	private static final String KEY_ORIGINALCOUNT = "OriginalCount";
	private static final String KEY_CURRENTCOUNT = "CurrentCount";
	private static final String KEY_ACCEPTED = "Accepted";
	private static final String KEY_DOWNLOADED = "Downloaded";

	/**
	 * Every CREATE string uses IF NOT EXISTS, so running it against a file that already has the
	 * table leaves that table and its rows untouched. Each id INTEGER PRIMARY KEY column aliases
	 * SQLite's rowid and is filled in automatically when a row is inserted without it.
	 */
	private static final String CREATE_BREADCRUMBS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BREADCRUMBS
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_UID
			+ " TEXT,"
			+ KEY_CLIENTID
			+ " INTEGER,"
			+ KEY_SOURCEID
			+ " TEXT,"
			+ KEY_CREATEDUSERID
			+ " INTEGER,"
			+ KEY_SRCDTGMT
			+ " TEXT,"
			+ KEY_SRCDTLT
			+ " TEXT,"
			+ KEY_GPSSENTENCE
			+ " TEXT,"
			+ KEY_LATITUDE
			+ " REAL,"
			+ KEY_LONGITUDE
			+ " REAL,"
			+ KEY_SURVEYTYPE
			+ " TEXT,"
			+ KEY_ACTIVITYTYPE
			+ " TEXT,"
			+ KEY_MAPGRID
			+ " TEXT,"
			+ KEY_BATTERYLEVEL
			+ " TEXT,"
			+ KEY_HASCONNECTIVITY + " TEXT" + ")";

	/**
	 * Time is declared REAL, but writeUserData stores a String and checkValidCredentials reads the
	 * first eight characters back as text. REAL affinity converts only text that looks numeric, so
	 * a value containing an underscore, as in the yyyyMMdd_HHmmss layout, stays text.
	 */
	private static final String CREATE_OFFLINEDATA_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_OFFLINEDATA
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_USERNAME
			+ " TEXT,"
			+ KEY_USERID
			+ " TEXT,"
			+ KEY_HASH
			+ " TEXT,"
			+ KEY_SALT
			+ " TEXT,"
			+ KEY_TIME
			+ " REAL,"
			+ KEY_CLIENTS
			+ " TEXT,"
			+ KEY_ACTIVITIES
			+ " TEXT"
			+ ")";

	/**
	 * getDropdownColumnsWithFilter orders its results by SortSeq, which is one of the two INTEGER
	 * value columns here besides id.
	 */
	private static final String CREATE_DROPDOWNS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DROPDOWNS
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_RDROPDOWNSID
			+ " INTEGER,"
			+ KEY_DROPDOWNUID
			+ " TEXT,"
			+ KEY_FILTERNAME
			+ " TEXT,"
			+ KEY_FIELDDESCRIPTION
			+ " TEXT,"
			+ KEY_BREADCRUMBFREQ
			+ " TEXT,"
			+ KEY_SURVEYMODE + " TEXT," + KEY_SORTSEQ + " INTEGER" + ")";

	/**
	 * Holds one row per piece of equipment. findEquipment, deleteEquipment and updateEquipment
	 * identify a row by EquipmentType together with SerialNumber.
	 */
	private static final String CREATE_EQUIPMENT_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_EQUIPMENT
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_EQUIPMENTUID
			+ " TEXT,"
			+ KEY_EQUIPMENTTYPE
			+ " TEXT,"
			+ KEY_SERIALNUMBER
			+ " TEXT,"
			+ KEY_CALIBRATIONVERIFICATIONFLAG
			+ " TEXT,"
			+ KEY_CALIBRATIONLEVEL
			+ " TEXT,"
			+ KEY_SRCDTLT
			+ " TEXT,"
			+ KEY_SRCDTGMT
			+ " TEXT,"
			+ KEY_COMMENTS + " TEXT" + ")";

	/**
	 * ClientID and CreatedUserID are TEXT here, while breadcrumbs declares them INTEGER;
	 * insertActivity accordingly takes every value as a String.
	 */
	private static final String CREATE_ACTIVITIES_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ACTIVITIES
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_ACTIVITYUID
			+ " TEXT,"
			+ KEY_CREATEDUSERID
			+ " TEXT,"
			+ KEY_CLIENTID
			+ " TEXT,"
			+ KEY_SOURCEID
			+ " TEXT,"
			+ KEY_SRCDTLT
			+ " TEXT,"
			+ KEY_SRCDTGMT
			+ " TEXT,"
			+ KEY_BATTERYLEVEL + " TEXT," + KEY_ACTIVITYTYPE + " TEXT" + ")";

	/**
	 * Queued items, each a form name with its data. They survive clearAllTables and are removed
	 * only one by one through deleteSendQueue, or all at once by clearSendQueueTable.
	 */
	private static final String CREATE_SENDQUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SENDQUEUE
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_SENDQUEUEUID
			+ " TEXT,"
			+ KEY_FORM
			+ " TEXT,"
			+ KEY_DATA
			+ " TEXT"
			+ ")";

	/**
	 * Holds one message per insertErrorMSG call.
	 */
	private static final String CREATE_DEBUG_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DEBUG
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_ERRORMSG
			+ " TEXT"
			+ ")";

	private static final String CREATE_WORKQUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_WORKQUEUE
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_WORKQUEUEFILTER
			+ " TEXT,"
			+ KEY_DISPLAYWORKQUEUE
			+ " TEXT,"
			+ KEY_ORIGINALCOUNT
			+ " TEXT,"
			+ KEY_CURRENTCOUNT
			+ " TEXT,"
			+ KEY_ACCEPTED
			+ " TEXT,"
			+ KEY_DOWNLOADED
			+ " TEXT"
			+ ")";

	/**
	 * Passed to SQLiteOpenHelper, which compares it with the version recorded in the file and
	 * calls onUpgrade when the recorded one is lower.
	 */
	private static final int VERSION_NUMBER = 8;

	/**
	 * Passes the absolute DB_FILEPATH as the database name, so getWritableDatabase opens that file
	 * on external storage instead of one in the app's private database folder.
	 */
	public DatabaseHelper(Context ctx) {
		super(ctx, DB_FILEPATH, null, VERSION_NUMBER);
	}

	/**
	 * Prepares the folders. When the database file cannot be opened, it either starts the download
	 * or shows why setup cannot run yet. When the file opens, it does nothing more.
	 */
	public void createDatabase(Context ctx) {
		mContext = ctx;

		// mkdir creates only one level, so the parent folder has to exist before its Pictures
		// subfolder. Both calls just return false when the folder is already there.
		File voyager = new File(Environment.getExternalStorageDirectory()
				+ "/Voyager");
		voyager.mkdir();
		File picturefolder = new File(Environment.getExternalStorageDirectory()
				+ "/Voyager/Pictures");
		picturefolder.mkdir();

		// doesDatabaseExist opens and closes the file each time it is called, so it runs a second
		// time whenever this first condition fails.
		if (doesDatabaseExist() == false
				&& new NetworkConnectivity(mContext).isNetworkAvailable()) {
			// Runs the download on a worker thread. The task keeps its own copy of the context for
			// its dialogs.
			new GetDBTask(mContext).execute();
		} else if (doesDatabaseExist() == false
				&& new NetworkConnectivity(mContext).isNetworkAvailable() == false) {
			// Without a connection no download can start, so the user is told and the app carries
			// on with no database file. The next launch repeats the same check.
			new AlertDialog.Builder(mContext)
					.setTitle("No data connection")
					.setMessage(
							"You have no data connection and need to download "
									+ "the database from the web server as part of the setup for Voyager. "
									+ "You will not be able to sign in. "
									+ "Please re-launch the application when data is available. ")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

	/**
	 * The helper is built from the application context, but mContext is overwritten with ctx on
	 * every call, even after the instance exists.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		mContext = ctx;
		if (mInstance == null) {
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * Tables are not created here. They come from the downloaded file and from
	 * GetDBTask.onPostExecute.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Opens DB_FILEPATH read-write directly, outside the helper. If the file is missing it throws
	 * SQLiteException, a subclass of the declared SQLException. The next data method reassigns mDB
	 * from getWritableDatabase and replaces this handle.
	 */
	public void openDataBase() throws SQLException {
		mDB = SQLiteDatabase.openDatabase(DB_FILEPATH, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	public void closeDataBase() {

	}

	/**
	 * Deletes every breadcrumb row whose BreadcrumbUID equals s. When no row matches, nothing is
	 * deleted and nothing is reported.
	 */
	public void deleteBreadcrumb(String s) {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_BREADCRUMBS, KEY_UID + " = ?", new String[] { s });
	}

	/**
	 * Reads all breadcrumb rows in the order SQLite returns them, since the query has no ORDER BY.
	 */
	public ArrayList<breadcrumbs> getAllBreadcrumbRecords() {
		breadcrumbs breadcrumbRecord;
		mDB = this.getWritableDatabase();
		ArrayList<breadcrumbs> breadcrumbList = new ArrayList<breadcrumbs>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM breadcrumbs", null);

		try {
			// An exception from any column lookup ends the walk silently. The list then holds the
			// rows read before it, and the finally block still closes the cursor.
			while (cursor.moveToNext()) {
				// Fourteen stored columns are read and the id column is not. The literal null, 0
				// and true arguments fill the constructor positions that are not taken from a
				// column.
				breadcrumbRecord = new breadcrumbs(
						null,
						cursor.getString(cursor.getColumnIndex(KEY_UID)),
						cursor.getInt(cursor.getColumnIndex(KEY_CLIENTID)),
						0,
						cursor.getString(cursor.getColumnIndex(KEY_SOURCEID)),
						cursor.getInt(cursor.getColumnIndex(KEY_CREATEDUSERID)),
						cursor.getString(cursor.getColumnIndex(KEY_SRCDTGMT)),
						cursor.getString(cursor.getColumnIndex(KEY_SRCDTLT)),
						null,
						null,
						cursor.getString(cursor.getColumnIndex(KEY_GPSSENTENCE)),
						cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)),
						cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)),
						cursor.getString(cursor.getColumnIndex(KEY_SURVEYTYPE)),
						cursor.getString(cursor.getColumnIndex(KEY_ACTIVITYTYPE)),
						cursor.getString(cursor.getColumnIndex(KEY_MAPGRID)),
						null, null, 0, null, 0, true,
						cursor.getString(cursor.getColumnIndex(KEY_BATTERYLEVEL)),
						cursor.getString(cursor.getColumnIndex(KEY_HASCONNECTIVITY)));
				breadcrumbList.add(breadcrumbRecord);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return breadcrumbList;
	}

	public void clearBreadcrumbTimestamp(breadcrumbs b) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("TIMESTAMP", "");
		mDB.update(TABLE_BREADCRUMBS, values, "OID = ?",
				new String[] { String.valueOf(b.getOid()) });
	}

	/**
	 * Inserts one row from loose values. SurveyType and MapGrid are not set, so they stay NULL.
	 * insert returns -1 on failure instead of throwing, and that result is not passed back to the
	 * caller.
	 */
	public void createBreadcrumb(String BUID, int CID, String SID, int CUID,
			String srcdtgmt, String SDTLT, String GPSS, double Lat, double Lng,
			String AType, String batterylevel, String hasconnectivity) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, BUID);
		values.put(KEY_CLIENTID, CID);
		values.put(KEY_SOURCEID, SID);
		values.put(KEY_CREATEDUSERID, CUID);
		values.put(KEY_SRCDTGMT, srcdtgmt);
		values.put(KEY_SRCDTLT, SDTLT);
		values.put(KEY_GPSSENTENCE, GPSS);
		values.put(KEY_LATITUDE, Lat);
		values.put(KEY_LONGITUDE, Lng);
		values.put(KEY_ACTIVITYTYPE, AType);
		values.put(KEY_BATTERYLEVEL, batterylevel);
		values.put(KEY_HASCONNECTIVITY, hasconnectivity);
		mDB.insert(TABLE_BREADCRUMBS, null, values);
	}

	/**
	 * Writes the same set of columns as createBreadcrumb, taken from the object's getters.
	 * SurveyType and MapGrid are left NULL here too.
	 */
	public void insertBreadcrumb(breadcrumbs b) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, b.getBreadcrumbuid());
		values.put(KEY_CLIENTID, b.getClientid());
		values.put(KEY_SOURCEID, b.getSourceid());
		values.put(KEY_CREATEDUSERID, b.getCreateduserid());
		values.put(KEY_SRCDTGMT, b.getSrcdtgmt());
		values.put(KEY_SRCDTLT, b.getSrcdtlt());
		values.put(KEY_GPSSENTENCE, b.getGpssentence());
		values.put(KEY_LATITUDE, b.getLatitude());
		values.put(KEY_LONGITUDE, b.getLongitude());
		values.put(KEY_ACTIVITYTYPE, b.getActivitytype());
		values.put(KEY_BATTERYLEVEL, b.getBatteryLevel());
		values.put(KEY_HASCONNECTIVITY, b.getHasConnectivity());
		mDB.insert(TABLE_BREADCRUMBS, null, values);
	}

	/**
	 * Appends a row and does not replace the user's earlier one, so several rows per username can
	 * pile up until clearOfflineData runs. checkValidCredentials looks up the lowercased name, so
	 * a username must be stored in lower case to be found there. userid is an int going into a
	 * TEXT column, where SQLite stores it as text.
	 */
	public void writeUserData(String username, int userid, String hash,
			String salt, String date, String clients, String activities) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_USERNAME, username);
		values.put(KEY_USERID, userid);
		values.put(KEY_HASH, hash);
		values.put(KEY_SALT, salt);
		values.put(KEY_TIME, date);
		values.put(KEY_CLIENTS, clients);
		values.put(KEY_ACTIVITIES, activities);
		mDB.insert(TABLE_OFFLINEDATA, null, values);
	}

	/**
	 * Removes every cached sign-in row. Afterwards checkValidCredentials returns false for every
	 * user until writeUserData runs again.
	 */
	public void clearOfflineData() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_OFFLINEDATA, null, null);
	}

	/**
	 * Accepts the user only when a cached row for the lowercased username was written on the
	 * current calendar day and its Hash equals a hash recomputed from the input password.
	 */
	public boolean checkValidCredentials(String username, String inputpassword) {
		boolean validuser = false;
		mDB = this.getWritableDatabase();
		// Only the first eight characters, the yyyyMMdd part, of this timestamp are compared, so
		// the time of day plays no role.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());

		Cursor cursor = mDB.rawQuery("SELECT * FROM offlinedata WHERE "
				+ KEY_USERNAME + " = ?",
				new String[] { username.toLowerCase() });

		try {
			while (cursor.moveToNext()) {

				// A row whose Time text starts with a different day is skipped. A NULL Time, or
				// one shorter than eight characters, throws, and the catch ends the scan with
				// validuser still false.
				String dateTime = cursor.getString(cursor
						.getColumnIndex(KEY_TIME)).substring(0, 8);
				if (dateTime.equals(currentDateandTime.substring(0, 8))) {
					String oldhash = cursor.getString(cursor
							.getColumnIndex(KEY_HASH));
					String salt = cursor.getString(cursor
							.getColumnIndex(KEY_SALT));

					// The hash is the lowercase hex form of SHA-512 over the lowercased password
					// followed by the stored salt. The 64 digest bytes give 128 hex characters, so
					// Hash must have been stored in exactly that lowercase form to match. Because
					// of the lowercasing, passwords that differ only in case produce the same
					// hash.
					String newHash = new String(
							Hex.encodeHex(DigestUtils.sha512(inputpassword.toLowerCase()
									+ salt)));
					// The first matching row ends the loop, so later rows for the same user are
					// not checked.
					if (oldhash.equals(newHash)) {
						validuser = true;
						break;
					}
				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return validuser;
	}

	/**
	 * Collects client names from the Clients value of every offlinedata row. Each value is a
	 * comma-separated list of name:id pairs, and a name repeated across rows appears once per row.
	 */
	public ArrayList<String> getOfflineClients() {
		ArrayList<String> clients = new ArrayList<String>();
		ArrayList<String> clientNames = new ArrayList<String>();
		mDB = this.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT * FROM offlinedata", null);

		try {
			while (cursor.moveToNext()) {
				// Splits on commas together with any spaces around them: 'North : 12 , South:7'
				// becomes 'North : 12' and 'South:7'. A NULL Clients value throws
				// NullPointerException, which stops reading further rows but keeps the pieces
				// already collected.
				clients.addAll(Arrays.asList(cursor.getString(
						cursor.getColumnIndex(KEY_CLIENTS)).split("\\s*,\\s*")));
			}
		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}

		for (String s : clients) {
			// Splits each piece on colons and keeps the even positions. 'North : 12' gives
			// ['North', '12'] and adds North. A piece with no colon is added whole.
			String[] both = s.split("\\s*:\\s*");
			for (int i = 0; i < both.length; i += 2) {
				clientNames.add(both[i]);
			}
		}

		return clientNames;
	}

	/**
	 * Expects each Activities value to be wrapped in one character at each end, such as square
	 * brackets, with items separated by a comma followed by a space.
	 */
	public ArrayList<String> getOfflineActivities() {
		ArrayList<String> activities = new ArrayList<String>();

		mDB = this.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT * FROM offlinedata", null);
		try {
			while (cursor.moveToNext()) {
				String activitiesStr = cursor.getString(cursor
						.getColumnIndex(KEY_ACTIVITIES));
				// Dropping the first and last character turns '[Survey, Repair]' into Survey and
				// Repair, and '[]' into one empty string. '[a,b]' stays a single item, 'a,b',
				// because the pattern needs the space after the comma. A value shorter than two
				// characters makes substring throw StringIndexOutOfBoundsException, which the
				// NullPointerException handler does not catch.
				String[] activitiesList = activitiesStr.substring(1,
						activitiesStr.length() - 1).split("\\s*, \\s*"); // splitting
																			// by
																			// whitespace
																			// and
																			// comma
				for (int i = 0; i < activitiesList.length; i++) {
					activities.add(activitiesList[i]);
				}
			}
		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}

		return activities;
	}

	/**
	 * Finds the id paired with clientname in the Clients lists. The name comparison is exact and
	 * case-sensitive, a later match overwrites an earlier one, and "0" is returned when nothing
	 * matches.
	 */
	public String getOfflineClientID(String clientname) {
		mDB = this.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT * FROM offlinedata", null);
		String clientID = "0";

		try {
			while (cursor.moveToNext()) {
				String[] clients = cursor.getString(
						cursor.getColumnIndex(KEY_CLIENTS)).split("\\s*,\\s*");
				for (int i = 0; i < clients.length; i++) {
					// With 'North:12, South:7' and clientname South, the entry splits into
					// ['South', '7'] and "7" is kept. A matching entry with no colon has no second
					// element, so reading index 1 throws ArrayIndexOutOfBoundsException, which the
					// handler below does not catch.
					String[] clientKeyValue = clients[i].split("\\s*:\\s*");
					if (clientKeyValue[0].equals(clientname)) {
						clientID = clientKeyValue[1];
					}
				}
			}
		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}
		return clientID;
	}

	/**
	 * Returns the UserID of the last row whose Username equals username exactly, or 0 when no row
	 * matches. Unlike checkValidCredentials, no lowercasing is applied. getInt parses the stored
	 * text as a number. A NULL Username throws NullPointerException, which ends the scan and keeps
	 * the id found so far.
	 */
	public int getOfflineUserID(String username) {
		mDB = this.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT * FROM offlinedata", null);
		int userid = 0;

		try {
			while (cursor.moveToNext()) {

				String name = cursor.getString(cursor
						.getColumnIndex(KEY_USERNAME));
				if (name.equals(username)) {
					userid = cursor.getInt(cursor.getColumnIndex(KEY_USERID));
				}
			}
		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}

		return userid;
	}

	/**
	 * Reads every dropdown row in table order with no filter. rDropDownsID is declared INTEGER but
	 * is read back through getString.
	 */
	public ArrayList<dropdown> getAllDropdownRecords() {

		mDB = this.getWritableDatabase();
		ArrayList<dropdown> dropdownList = new ArrayList<dropdown>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM dropdowns", null);

		try {
			while (cursor.moveToNext()) {
				dropdown dropdownRecord = new dropdown();
				dropdownRecord.setDropDownUID(cursor.getString(cursor
						.getColumnIndex(KEY_DROPDOWNUID)));
				dropdownRecord.setFieldDescription(cursor.getString(cursor
						.getColumnIndex(KEY_FIELDDESCRIPTION)));
				dropdownRecord.setrDropDownsID(cursor.getString(cursor
						.getColumnIndex(KEY_RDROPDOWNSID)));
				dropdownRecord.setFilterName(cursor.getString(cursor
						.getColumnIndex(KEY_FILTERNAME)));
				dropdownRecord.setSortSeq(cursor.getInt(cursor
						.getColumnIndex(KEY_SORTSEQ)));
				dropdownRecord.setBreadcrumbFreq(cursor.getString(cursor
						.getColumnIndex(KEY_BREADCRUMBFREQ)));
				dropdownRecord.setSurveyMode(cursor.getString(cursor
						.getColumnIndex(KEY_SURVEYMODE)));
				dropdownList.add(dropdownRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return dropdownList;
	}

	/**
	 * Inserts the whole list inside one transaction. SQLiteDatabase.insert returns -1 instead of
	 * throwing when a row fails, so that row is skipped and the rest still commit. An empty list
	 * commits an empty transaction.
	 */
	public void insertDropdowns(ArrayList<dropdown> dropdownList) {
		mDB = this.getWritableDatabase();

		try {
			mDB.beginTransaction();
			for (dropdown dd : dropdownList) {
				ContentValues values = new ContentValues();
				values.put(KEY_DROPDOWNUID, dd.getDropDownUID());
				values.put(KEY_FIELDDESCRIPTION, dd.getFieldDescription());
				values.put(KEY_RDROPDOWNSID, dd.getrDropDownsID());
				values.put(KEY_FILTERNAME, dd.getFilterName());
				values.put(KEY_SORTSEQ, dd.getSortSeq());
				values.put(KEY_BREADCRUMBFREQ, dd.getBreadcrumbFreq());
				values.put(KEY_SURVEYMODE, dd.getSurveyMode());
				mDB.insert(TABLE_DROPDOWNS, null, values);
			}
			// endTransaction in the finally block commits only if this line was reached. If an
			// SQLException skips it, every insert made in this call is rolled back.
			mDB.setTransactionSuccessful();
		} catch (SQLException e) {

		} finally {
			mDB.endTransaction();
		}
	}

	/**
	 * Returns the rows whose FilterName equals c + "d_" + s, sorted by SortSeq ascending; for
	 * example, c "x" and s "y" look up "xd_y". Rows with the same SortSeq come back in no defined
	 * order.
	 */
	public ArrayList<dropdown> getDropdownColumnsWithFilter(String c, String s) {
		mDB = this.getWritableDatabase();
		ArrayList<dropdown> dropdownList = new ArrayList<dropdown>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM dropdowns where "
				+ KEY_FILTERNAME + " = ? order by "
				+ KEY_SORTSEQ, new String[] { c + "d_" + s });

		try {
			while (cursor.moveToNext()) {
				dropdown dropdownRecord = new dropdown();
				dropdownRecord.setDropDownUID(cursor.getString(cursor
						.getColumnIndex(KEY_DROPDOWNUID)));
				dropdownRecord.setFieldDescription(cursor.getString(cursor
						.getColumnIndex(KEY_FIELDDESCRIPTION)));
				dropdownRecord.setrDropDownsID(cursor.getString(cursor
						.getColumnIndex(KEY_RDROPDOWNSID)));
				dropdownRecord.setFilterName(cursor.getString(cursor
						.getColumnIndex(KEY_FILTERNAME)));
				dropdownRecord.setSortSeq(cursor.getInt(cursor
						.getColumnIndex(KEY_SORTSEQ)));
				dropdownRecord.setBreadcrumbFreq(cursor.getString(cursor
						.getColumnIndex(KEY_BREADCRUMBFREQ)));
				dropdownRecord.setSurveyMode(cursor.getString(cursor
						.getColumnIndex(KEY_SURVEYMODE)));
				dropdownList.add(dropdownRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return dropdownList;
	}

	/**
	 * Empties the dropdown table. Because insertDropdowns only appends, refilling the table
	 * without clearing it first would duplicate every row.
	 */
	public void clearDropDownsTable() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_DROPDOWNS, null, null);
	}

	/**
	 * Reads all equipment rows in table order. A failing column lookup ends the walk and returns
	 * the rows read so far.
	 */
	public ArrayList<equipment> getAllEquipmentRecords() {

		mDB = this.getWritableDatabase();
		ArrayList<equipment> equipmentList = new ArrayList<equipment>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM equipment", null);

		try {
			while (cursor.moveToNext()) {
				equipment equipmentRecord = new equipment();
				equipmentRecord.setEquipmentUID(cursor.getString(cursor
						.getColumnIndex(KEY_EQUIPMENTUID)));
				equipmentRecord.setEquipmentType(cursor.getString(cursor
						.getColumnIndex(KEY_EQUIPMENTTYPE)));
				equipmentRecord.setSerialNumber(cursor.getString(cursor
						.getColumnIndex(KEY_SERIALNUMBER)));
				equipmentRecord.setCalibrationVerificationFlag(cursor
						.getString(cursor
								.getColumnIndex(KEY_CALIBRATIONVERIFICATIONFLAG)));
				equipmentRecord.setCalibrationLevel(cursor.getString(cursor
						.getColumnIndex(KEY_CALIBRATIONLEVEL)));
				equipmentRecord.setComments(cursor.getString(cursor
						.getColumnIndex(KEY_COMMENTS)));
				equipmentRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex(KEY_SRCDTLT)));
				equipmentRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex(KEY_SRCDTGMT)));
				equipmentList.add(equipmentRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return equipmentList;
	}

	public void clearEquipmentTable() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_EQUIPMENT, null, null);
	}

	/**
	 * Appends one row. Nothing stops a second row with the same type and serial, and
	 * deleteEquipment and updateEquipment then act on every such row.
	 */
	public void insertEquipment(equipment e) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_EQUIPMENTUID, e.getEquipmentUID());
		values.put(KEY_EQUIPMENTTYPE, e.getEquipmentType());
		values.put(KEY_SERIALNUMBER, e.getSerialNumber());
		values.put(KEY_CALIBRATIONVERIFICATIONFLAG,
				e.getCalibrationVerificationFlag());
		values.put(KEY_CALIBRATIONLEVEL, e.getCalibrationLevel());
		values.put(KEY_COMMENTS, e.getComments());
		values.put(KEY_SRCDTLT, e.getSrcDTLT());
		values.put(KEY_SRCDTGMT, e.getSrcDTGMT());
		mDB.insert(TABLE_EQUIPMENT, null, values);
	}

	/**
	 * Deletes every row with this type and serial number. Both values are bound through execSQL's
	 * argument array rather than placed in the SQL text.
	 */
	public void deleteEquipment(String equipmenttype, String serialnumber) {
		mDB = this.getWritableDatabase();
		mDB.execSQL("DELETE FROM " + TABLE_EQUIPMENT + " WHERE "
				+ KEY_EQUIPMENTTYPE + " = ?" + " AND "
				+ KEY_SERIALNUMBER + " = ?", new Object[] { equipmenttype,
				serialnumber });
	}

	/**
	 * Changes the serial number on every row matching the type and the old serial. A row that
	 * already has newSerialNumber is left as a separate row.
	 */
	public void updateEquipment(String equipmenttype, String oldSerialNumber,
			String newSerialNumber) {
		mDB = this.getWritableDatabase();
		String strFilter = KEY_EQUIPMENTTYPE + " = ?"
				+ " AND " + KEY_SERIALNUMBER + " = ?";

		ContentValues args = new ContentValues();
		args.put(KEY_SERIALNUMBER, newSerialNumber);
		mDB.update(TABLE_EQUIPMENT, args, strFilter, new String[] {
				equipmenttype, oldSerialNumber });
	}

	/**
	 * Returns a new equipment even when nothing matches, so a caller has to check its fields, not
	 * test for null. With several matches the last row read wins, because the loop keeps
	 * overwriting the same object.
	 */
	public equipment findEquipment(String equipmenttype, String serialnumber) {
		mDB = this.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + TABLE_EQUIPMENT
				+ " WHERE " + KEY_EQUIPMENTTYPE + " = ?"
				+ " AND " + KEY_SERIALNUMBER + " = ?",
				new String[] { equipmenttype, serialnumber });

		equipment equipmentRecord = new equipment();

		try {
			while (cursor.moveToNext()) {
				equipmentRecord.setEquipmentUID(cursor.getString(cursor
						.getColumnIndex(KEY_EQUIPMENTUID)));
				equipmentRecord.setEquipmentType(cursor.getString(cursor
						.getColumnIndex(KEY_EQUIPMENTTYPE)));
				equipmentRecord.setSerialNumber(cursor.getString(cursor
						.getColumnIndex(KEY_SERIALNUMBER)));
				equipmentRecord.setCalibrationVerificationFlag(cursor
						.getString(cursor
								.getColumnIndex(KEY_CALIBRATIONVERIFICATIONFLAG)));
				equipmentRecord.setCalibrationLevel(cursor.getString(cursor
						.getColumnIndex(KEY_CALIBRATIONLEVEL)));
				equipmentRecord.setComments(cursor.getString(cursor
						.getColumnIndex(KEY_COMMENTS)));
				equipmentRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex(KEY_SRCDTLT)));
				equipmentRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex(KEY_SRCDTGMT)));
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return equipmentRecord;
	}

	/**
	 * The filter excludes rows whose OriginalCount is the text 'null'. It also excludes rows where
	 * it is SQL NULL, because NULL <> 'null' evaluates to NULL rather than true.
	 */
	public ArrayList<workqueue> getAllWorkQueues() {
		mDB = this.getWritableDatabase();
		ArrayList<workqueue> workqueueList = new ArrayList<workqueue>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + TABLE_WORKQUEUE
				+ " where " + KEY_ORIGINALCOUNT + " <> 'null'", null);

		try {
			while (cursor.moveToNext()) {
				workqueue workqueueRecord = new workqueue();
				workqueueRecord.setWorkQueueFilter(cursor.getString(cursor
						.getColumnIndex(KEY_WORKQUEUEFILTER)));
				workqueueRecord.setDisplayWorkQueue(cursor.getString(cursor
						.getColumnIndex(KEY_DISPLAYWORKQUEUE)));
				workqueueRecord.setOriginalCount(cursor.getString(cursor
						.getColumnIndex(KEY_ORIGINALCOUNT)));
				workqueueRecord.setCurrentCount(cursor.getString(cursor
						.getColumnIndex(KEY_CURRENTCOUNT)));
				workqueueRecord.setAccepted(cursor.getString(cursor
						.getColumnIndex(KEY_ACCEPTED)));
				workqueueRecord.setDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_DOWNLOADED)));
				workqueueList.add(workqueueRecord);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return workqueueList;
	}

	public void clearWorkQueueTable() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_WORKQUEUE, null, null);
	}

	/**
	 * Appends one row. The counts and flags are stored under TEXT affinity in whatever form the
	 * workqueue getters return them.
	 */
	public void insertWorkQueue(workqueue wq) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_WORKQUEUEFILTER, wq.getWorkQueueFilter());
		values.put(KEY_DISPLAYWORKQUEUE, wq.getDisplayWorkQueue());
		values.put(KEY_ORIGINALCOUNT, wq.getOriginalCount());
		values.put(KEY_CURRENTCOUNT, wq.getCurrentCount());
		values.put(KEY_ACCEPTED, wq.getAccepted());
		values.put(KEY_DOWNLOADED, wq.getDownloaded());
		mDB.insert(TABLE_WORKQUEUE, null, values);
	}

	/**
	 * Sets Accepted on every row whose WorkQueueFilter equals workqueuefilter. The lowercase
	 * column name in strFilter still matches, because SQLite ignores case in identifiers.
	 */
	public void setAccepted(String workqueuefilter, String accepted) {
		mDB = this.getWritableDatabase();

		String strFilter = "workqueuefilter = ?";
		ContentValues args = new ContentValues();
		args.put(KEY_ACCEPTED, accepted);
		mDB.update(TABLE_WORKQUEUE, args, strFilter,
				new String[] { workqueuefilter });
	}

	/**
	 * Uses the same row matching as setAccepted but writes Downloaded instead.
	 */
	public void setDownloaded(String workqueuefilter, String downloaded) {
		mDB = this.getWritableDatabase();

		String strFilter = "workqueuefilter = ?";
		ContentValues args = new ContentValues();
		args.put(KEY_DOWNLOADED, downloaded);
		mDB.update(TABLE_WORKQUEUE, args, strFilter,
				new String[] { workqueuefilter });
	}

	/**
	 * Resets Downloaded to the text '0' on every row; the statement has no WHERE clause.
	 */
	public void clearDownloadedWorkQueues() {
		mDB = this.getWritableDatabase();

		mDB.execSQL("UPDATE " + TABLE_WORKQUEUE + " SET " + KEY_DOWNLOADED
				+ "='0'");
	}

	/**
	 * Looks up t_Asset by AssetUID and copies every column into one asset. A UID with no row
	 * returns a fresh asset, and several matching rows leave the values of the last one read.
	 */
	public asset findAssetWithUID(String uid) {
		mDB = this.getWritableDatabase();
		asset assetRecord = new asset();

		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset" + " WHERE "
				+ "AssetUID" + " = ?", new String[] { uid });

		try {
			while (cursor.moveToNext()) {
				assetRecord.setAssetUID(cursor.getString(cursor
						.getColumnIndex("AssetUID")));
				assetRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				assetRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				assetRecord.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				assetRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex("SrcDTLT")));
				assetRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex("SrcDTGMT")));
				assetRecord.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				assetRecord.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				assetRecord.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				assetRecord.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				assetRecord.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				// In every asset reader and writer in this class, the Photo1 column maps to the
				// photoMeter property.
				assetRecord.setPhotoMeter(cursor.getString(cursor
						.getColumnIndex("Photo1")));
				assetRecord.setSurveyType(cursor.getString(cursor
						.getColumnIndex("SurveyType")));
				assetRecord.setMapGrid(cursor.getString(cursor
						.getColumnIndex("MapGrid")));
				assetRecord.setHouseNumber(cursor.getString(cursor
						.getColumnIndex("HouseNumber")));
				assetRecord.setStreet1(cursor.getString(cursor
						.getColumnIndex("Street1")));
				assetRecord.setStreet2(cursor.getString(cursor
						.getColumnIndex("Street2")));
				assetRecord.setAptSuite(cursor.getString(cursor
						.getColumnIndex("AptSuite")));
				assetRecord.setCity(cursor.getString(cursor
						.getColumnIndex("City")));
				assetRecord.setZIP(cursor.getString(cursor.getColumnIndex("ZIP")));
				assetRecord.setState(cursor.getString(cursor
						.getColumnIndex("State")));
				assetRecord.mAssetName = cursor.getString(cursor
						.getColumnIndex("AssetName"));
				// These queries spell the column AssetIDnumber.
				// getAllAssetsWithFilterCursorAndFilter spells it AssetIDNumber, and SQLite treats
				// both as the same column.
				assetRecord.setAssetIDNumber(cursor.getString(cursor
						.getColumnIndex("AssetIDnumber")));
				assetRecord.mAssetIDNumberCorrectionFlag = cursor.getString(cursor
						.getColumnIndex("AssetIDNumberCorrectionFlag"));
				assetRecord.setAssetLocationCode(cursor.getString(cursor
						.getColumnIndex("AssetLocationCode")));
				assetRecord.setAssetLocationCorrectionFlag(cursor
						.getString(cursor
								.getColumnIndex("AssetLocationCorrectionFlag")));
				assetRecord.setNewAssetFlag(cursor.getString(cursor
						.getColumnIndex("NewAssetFlag")));
				assetRecord.setNonAssetLocationFlag(cursor.getString(cursor
						.getColumnIndex("NonAssetLocationFlag")));
				assetRecord.setCGEFlag(cursor.getString(cursor
						.getColumnIndex("CGEFlag")));
				assetRecord.setInspectFlag(cursor.getString(cursor
						.getColumnIndex("InspectFlag")));
				assetRecord.setACFlag(cursor.getString(cursor
						.getColumnIndex("ACFlag")));
				assetRecord.setLeakIndicationFlag(cursor.getString(cursor
						.getColumnIndex("LeakIndicationFlag")));
				assetRecord.setStatusType(cursor.getString(cursor
						.getColumnIndex("StatusType")));
				assetRecord.setComments(cursor.getString(cursor
						.getColumnIndex("Comments")));
				assetRecord.setSortOrder(cursor.getString(cursor
						.getColumnIndex("SortOrder")));
				assetRecord.setOtherIndicationFlag(cursor.getString(cursor
						.getColumnIndex("OtherIndicationFlag")));
				assetRecord.mAccountNo = cursor.getString(cursor
						.getColumnIndex("Account_No"));
				assetRecord.mAssetStatus = cursor.getString(cursor
						.getColumnIndex("Asset_Status"));
				assetRecord.mAssetType = cursor.getString(cursor
						.getColumnIndex("Asset_Type"));
				assetRecord.mArea = cursor.getString(cursor
						.getColumnIndex("Area"));
				assetRecord.mReadSeq = cursor.getString(cursor
						.getColumnIndex("Read_Seq"));
				assetRecord.mLastKnownRead = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read"));
				assetRecord.mLastKnownReadDate = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read_Date"));
				assetRecord.mAvgDailyConsumption = cursor.getString(cursor
						.getColumnIndex("Avg_Daily_Consumption"));
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return assetRecord;
	}

	/**
	 * Finds one asset by house number, street, survey type, map grid, status, apartment and meter
	 * number, each compared with = and bound as a string. housenumber must not be null, because
	 * equals is called on it directly.
	 */
	public asset findAsset(String housenumber, String street, String surveytype,
			String mapgrid, String statustype, String aptsuite, String meternumber) {
		mDB = this.getWritableDatabase();
		Cursor cursor;
		asset assetRecord = new asset();
		// An empty housenumber drops the HouseNumber condition, so the other six fields alone
		// decide the match, and the bound array has six values. Any other housenumber adds the
		// condition and a seventh value. In both cases the values follow the order of the ? marks.
		if(housenumber.equals("")){
			cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset" + " WHERE "
					+ "Street1" + " = ?" + " AND "
					+ "SurveyType" + " = ?" + " AND "
					+ "MapGrid" + " = ?" + " AND " + "AptSuite"
					+ " = ?" + " AND " + "StatusType" + " = ?"
					+ " AND " + "AssetIDnumber" + " = ?",
					new String[] { street, surveytype, mapgrid, aptsuite,
							statustype, meternumber });
		}else{
			
		

		cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset" + " WHERE "
				+ "HouseNumber" + " = ?" + " AND "
				+ "Street1" + " = ?" + " AND "
				+ "SurveyType" + " = ?" + " AND "
				+ "MapGrid" + " = ?" + " AND " + "AptSuite"
				+ " = ?" + " AND " + "StatusType" + " = ?"
				+ " AND " + "AssetIDnumber" + " = ?",
				new String[] { housenumber, street, surveytype, mapgrid,
						aptsuite, statustype, meternumber });

		}

		// As in findAssetWithUID, assetRecord ends up holding the last matching row. When nothing
		// matches, it stays a fresh asset.
		try {
			while (cursor.moveToNext()) {
				assetRecord.setAssetUID(cursor.getString(cursor
						.getColumnIndex("AssetUID")));
				assetRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				assetRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				assetRecord.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				assetRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex("SrcDTLT")));
				assetRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex("SrcDTGMT")));
				assetRecord.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				assetRecord.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				assetRecord.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				assetRecord.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				assetRecord.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				assetRecord.setPhotoMeter(cursor.getString(cursor
						.getColumnIndex("Photo1")));
				assetRecord.setSurveyType(cursor.getString(cursor
						.getColumnIndex("SurveyType")));
				assetRecord.setMapGrid(cursor.getString(cursor
						.getColumnIndex("MapGrid")));
				assetRecord.setHouseNumber(cursor.getString(cursor
						.getColumnIndex("HouseNumber")));
				assetRecord.setStreet1(cursor.getString(cursor
						.getColumnIndex("Street1")));
				assetRecord.setStreet2(cursor.getString(cursor
						.getColumnIndex("Street2")));
				assetRecord.setAptSuite(cursor.getString(cursor
						.getColumnIndex("AptSuite")));
				assetRecord.setCity(cursor.getString(cursor
						.getColumnIndex("City")));
				assetRecord.setZIP(cursor.getString(cursor.getColumnIndex("ZIP")));
				assetRecord.setState(cursor.getString(cursor
						.getColumnIndex("State")));
				assetRecord.mAssetName = cursor.getString(cursor
						.getColumnIndex("AssetName"));
				assetRecord.setAssetIDNumber(cursor.getString(cursor
						.getColumnIndex("AssetIDnumber")));
				assetRecord.mAssetIDNumberCorrectionFlag = cursor.getString(cursor
						.getColumnIndex("AssetIDNumberCorrectionFlag"));
				assetRecord.setAssetLocationCode(cursor.getString(cursor
						.getColumnIndex("AssetLocationCode")));
				assetRecord.setAssetLocationCorrectionFlag(cursor
						.getString(cursor
								.getColumnIndex("AssetLocationCorrectionFlag")));
				assetRecord.setNewAssetFlag(cursor.getString(cursor
						.getColumnIndex("NewAssetFlag")));
				assetRecord.setNonAssetLocationFlag(cursor.getString(cursor
						.getColumnIndex("NonAssetLocationFlag")));
				assetRecord.setCGEFlag(cursor.getString(cursor
						.getColumnIndex("CGEFlag")));
				assetRecord.setInspectFlag(cursor.getString(cursor
						.getColumnIndex("InspectFlag")));
				assetRecord.setACFlag(cursor.getString(cursor
						.getColumnIndex("ACFlag")));
				assetRecord.setLeakIndicationFlag(cursor.getString(cursor
						.getColumnIndex("LeakIndicationFlag")));
				assetRecord.setStatusType(cursor.getString(cursor
						.getColumnIndex("StatusType")));
				assetRecord.setComments(cursor.getString(cursor
						.getColumnIndex("Comments")));
				assetRecord.setSortOrder(cursor.getString(cursor
						.getColumnIndex("SortOrder")));
				assetRecord.setOtherIndicationFlag(cursor.getString(cursor
						.getColumnIndex("OtherIndicationFlag")));
				assetRecord.mAccountNo = cursor.getString(cursor
						.getColumnIndex("Account_No"));
				assetRecord.mAssetStatus = cursor.getString(cursor
						.getColumnIndex("Asset_Status"));
				assetRecord.mAssetType = cursor.getString(cursor
						.getColumnIndex("Asset_Type"));
				assetRecord.mArea = cursor.getString(cursor
						.getColumnIndex("Area"));
				assetRecord.mReadSeq = cursor.getString(cursor
						.getColumnIndex("Read_Seq"));
				assetRecord.mLastKnownRead = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read"));
				assetRecord.mLastKnownReadDate = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read_Date"));
				assetRecord.mAvgDailyConsumption = cursor.getString(cursor
						.getColumnIndex("Avg_Daily_Consumption"));
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}
		return assetRecord;
	}

	/**
	 * Reads every t_Asset row into its own asset. Only NullPointerException is caught here, so any
	 * other cursor error reaches the caller after the finally block closes the cursor.
	 */
	public ArrayList<asset> getAllAssets() {
		mDB = this.getWritableDatabase();
		ArrayList<asset> assetList = new ArrayList<asset>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset", null);

		try {
			while (cursor.moveToNext()) {
				asset assetRecord = new asset();
				assetRecord.setAssetUID(cursor.getString(cursor
						.getColumnIndex("AssetUID")));
				assetRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				assetRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				assetRecord.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				assetRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex("SrcDTLT")));
				assetRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex("SrcDTGMT")));
				assetRecord.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				assetRecord.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				assetRecord.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				assetRecord.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				assetRecord.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				assetRecord.setPhotoMeter(cursor.getString(cursor
						.getColumnIndex("Photo1")));
				assetRecord.setSurveyType(cursor.getString(cursor
						.getColumnIndex("SurveyType")));
				assetRecord.setMapGrid(cursor.getString(cursor
						.getColumnIndex("MapGrid")));
				assetRecord.setHouseNumber(cursor.getString(cursor
						.getColumnIndex("HouseNumber")));
				assetRecord.setStreet1(cursor.getString(cursor
						.getColumnIndex("Street1")));
				assetRecord.setStreet2(cursor.getString(cursor
						.getColumnIndex("Street2")));
				assetRecord.setAptSuite(cursor.getString(cursor
						.getColumnIndex("AptSuite")));
				assetRecord.setCity(cursor.getString(cursor
						.getColumnIndex("City")));
				assetRecord.setZIP(cursor.getString(cursor.getColumnIndex("ZIP")));
				assetRecord.setState(cursor.getString(cursor
						.getColumnIndex("State")));
				assetRecord.mAssetName = cursor.getString(cursor
						.getColumnIndex("AssetName"));
				assetRecord.setAssetIDNumber(cursor.getString(cursor
						.getColumnIndex("AssetIDnumber")));
				assetRecord.mAssetIDNumberCorrectionFlag = cursor.getString(cursor
						.getColumnIndex("AssetIDNumberCorrectionFlag"));
				assetRecord.setAssetLocationCode(cursor.getString(cursor
						.getColumnIndex("AssetLocationCode")));
				assetRecord.setAssetLocationCorrectionFlag(cursor
						.getString(cursor
								.getColumnIndex("AssetLocationCorrectionFlag")));
				assetRecord.setNewAssetFlag(cursor.getString(cursor
						.getColumnIndex("NewAssetFlag")));
				assetRecord.setNonAssetLocationFlag(cursor.getString(cursor
						.getColumnIndex("NonAssetLocationFlag")));
				assetRecord.setCGEFlag(cursor.getString(cursor
						.getColumnIndex("CGEFlag")));
				assetRecord.setInspectFlag(cursor.getString(cursor
						.getColumnIndex("InspectFlag")));
				assetRecord.setACFlag(cursor.getString(cursor
						.getColumnIndex("ACFlag")));
				assetRecord.setLeakIndicationFlag(cursor.getString(cursor
						.getColumnIndex("LeakIndicationFlag")));
				assetRecord.setStatusType(cursor.getString(cursor
						.getColumnIndex("StatusType")));
				assetRecord.setComments(cursor.getString(cursor
						.getColumnIndex("Comments")));
				assetRecord.setSortOrder(cursor.getString(cursor
						.getColumnIndex("SortOrder")));
				assetRecord.setOtherIndicationFlag(cursor.getString(cursor
						.getColumnIndex("OtherIndicationFlag")));
				assetRecord.mAccountNo = cursor.getString(cursor
						.getColumnIndex("Account_No"));
				assetRecord.mAssetStatus = cursor.getString(cursor
						.getColumnIndex("Asset_Status"));
				assetRecord.mAssetType = cursor.getString(cursor
						.getColumnIndex("Asset_Type"));
				assetRecord.mArea = cursor.getString(cursor
						.getColumnIndex("Area"));
				assetRecord.mReadSeq = cursor.getString(cursor
						.getColumnIndex("Read_Seq"));
				assetRecord.mLastKnownRead = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read"));
				assetRecord.mLastKnownReadDate = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read_Date"));
				assetRecord.mAvgDailyConsumption = cursor.getString(cursor
						.getColumnIndex("Avg_Daily_Consumption"));
				assetList.add(assetRecord);
			}
		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}
		return assetList;
	}

	/**
	 * Same column mapping as getAllAssets, limited to one SurveyType, with the same
	 * NullPointerException-only handling.
	 */
	public ArrayList<asset> getAllAssetsWithFilter(String surveytype) {
		mDB = this.getWritableDatabase();
		ArrayList<asset> assetList = new ArrayList<asset>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset" + " WHERE "
				+ "SurveyType" + " = ?", new String[] { surveytype });

		try {
			while (cursor.moveToNext()) {
				asset assetRecord = new asset();
				assetRecord.setAssetUID(cursor.getString(cursor
						.getColumnIndex("AssetUID")));
				assetRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				assetRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				assetRecord.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				assetRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex("SrcDTLT")));
				assetRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex("SrcDTGMT")));
				assetRecord.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				assetRecord.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				assetRecord.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				assetRecord.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				assetRecord.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				assetRecord.setPhotoMeter(cursor.getString(cursor
						.getColumnIndex("Photo1")));
				assetRecord.setSurveyType(cursor.getString(cursor
						.getColumnIndex("SurveyType")));
				assetRecord.setMapGrid(cursor.getString(cursor
						.getColumnIndex("MapGrid")));
				assetRecord.setHouseNumber(cursor.getString(cursor
						.getColumnIndex("HouseNumber")));
				assetRecord.setStreet1(cursor.getString(cursor
						.getColumnIndex("Street1")));
				assetRecord.setStreet2(cursor.getString(cursor
						.getColumnIndex("Street2")));
				assetRecord.setAptSuite(cursor.getString(cursor
						.getColumnIndex("AptSuite")));
				assetRecord.setCity(cursor.getString(cursor
						.getColumnIndex("City")));
				assetRecord.setZIP(cursor.getString(cursor.getColumnIndex("ZIP")));
				assetRecord.setState(cursor.getString(cursor
						.getColumnIndex("State")));
				assetRecord.mAssetName = cursor.getString(cursor
						.getColumnIndex("AssetName"));
				assetRecord.setAssetIDNumber(cursor.getString(cursor
						.getColumnIndex("AssetIDnumber")));
				assetRecord.mAssetIDNumberCorrectionFlag = cursor.getString(cursor
						.getColumnIndex("AssetIDNumberCorrectionFlag"));
				assetRecord.setAssetLocationCode(cursor.getString(cursor
						.getColumnIndex("AssetLocationCode")));
				assetRecord.setAssetLocationCorrectionFlag(cursor
						.getString(cursor
								.getColumnIndex("AssetLocationCorrectionFlag")));
				assetRecord.setNewAssetFlag(cursor.getString(cursor
						.getColumnIndex("NewAssetFlag")));
				assetRecord.setNonAssetLocationFlag(cursor.getString(cursor
						.getColumnIndex("NonAssetLocationFlag")));
				assetRecord.setCGEFlag(cursor.getString(cursor
						.getColumnIndex("CGEFlag")));
				assetRecord.setInspectFlag(cursor.getString(cursor
						.getColumnIndex("InspectFlag")));
				assetRecord.setACFlag(cursor.getString(cursor
						.getColumnIndex("ACFlag")));
				assetRecord.setLeakIndicationFlag(cursor.getString(cursor
						.getColumnIndex("LeakIndicationFlag")));
				assetRecord.setStatusType(cursor.getString(cursor
						.getColumnIndex("StatusType")));
				assetRecord.setComments(cursor.getString(cursor
						.getColumnIndex("Comments")));
				assetRecord.setSortOrder(cursor.getString(cursor
						.getColumnIndex("SortOrder")));
				assetRecord.setOtherIndicationFlag(cursor.getString(cursor
						.getColumnIndex("OtherIndicationFlag")));
				assetRecord.mAccountNo = cursor.getString(cursor
						.getColumnIndex("Account_No"));
				assetRecord.mAssetStatus = cursor.getString(cursor
						.getColumnIndex("Asset_Status"));
				assetRecord.mAssetType = cursor.getString(cursor
						.getColumnIndex("Asset_Type"));
				assetRecord.mArea = cursor.getString(cursor
						.getColumnIndex("Area"));
				assetRecord.mReadSeq = cursor.getString(cursor
						.getColumnIndex("Read_Seq"));
				assetRecord.mLastKnownRead = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read"));
				assetRecord.mLastKnownReadDate = cursor.getString(cursor
						.getColumnIndex("Last_Known_Read_Date"));
				assetRecord.mAvgDailyConsumption = cursor.getString(cursor
						.getColumnIndex("Avg_Daily_Consumption"));
				assetList.add(assetRecord);
			}
		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}

		return assetList;
	}

	/**
	 * Returns the open cursor itself, ordered by SortOrder, then Street1, then HouseNumber. The
	 * caller owns it and must close it. Android's CursorAdapter needs a column named _id, which
	 * onPostExecute adds to t_Asset.
	 */
	public Cursor getAllAssetsWithFilterCursor(String surveytype, String mapgrid,
			String statustype) {
		mDB = this.getWritableDatabase();

		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset" + " WHERE "
				+ "SurveyType" + " = ?" + " AND MapGrid = ?"
				+ " AND StatusType = ?"
				+ " order by SortOrder, Street1, HouseNumber", new String[] {
				surveytype, mapgrid, statustype });

		return cursor;
	}

	/**
	 * Uses the same three-field filter as getAllAssetsWithFilterCursor, but with no ORDER BY and
	 * with each row copied into a list. The query and the walk run inside a transaction on mDB.
	 * endTransaction in the outer finally runs even when rawQuery throws.
	 */
	public ArrayList<asset> getAllAssetsWithFilter(String surveytype,
			String mapgrid, String statustype) {
		mDB = this.getWritableDatabase();
		ArrayList<asset> assetList = new ArrayList<asset>();
		mDB.beginTransaction();

		try {
			Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset"
					+ " WHERE " + "SurveyType" + " = ?"
					+ " AND MapGrid = ?" + " AND StatusType = ?",
					new String[] { surveytype, mapgrid, statustype });

			try {
				while (cursor.moveToNext()) {
					asset assetRecord = new asset();
					assetRecord.setAssetUID(cursor.getString(cursor
							.getColumnIndex("AssetUID")));
					assetRecord.setClientID(cursor.getString(cursor
							.getColumnIndex("ClientID")));
					assetRecord.setSourceID(cursor.getString(cursor
							.getColumnIndex("SourceID")));
					assetRecord.setModifiedUserID(cursor.getString(cursor
							.getColumnIndex("ModifiedUserID")));
					assetRecord.setSrcDTLT(cursor.getString(cursor
							.getColumnIndex("SrcDTLT")));
					assetRecord.setSrcDTGMT(cursor.getString(cursor
							.getColumnIndex("SrcDTGMT")));
					assetRecord.setSrcOpenDTLT(cursor.getString(cursor
							.getColumnIndex("SrcOpenDTLT")));
					assetRecord.setSrcClosedDTLT(cursor.getString(cursor
							.getColumnIndex("SrcClosedDTLT")));
					assetRecord.setGPSSentence(cursor.getString(cursor
							.getColumnIndex("GPSSentence")));
					assetRecord.setLatitude(cursor.getString(cursor
							.getColumnIndex("Latitude")));
					assetRecord.setLongitude(cursor.getString(cursor
							.getColumnIndex("Longitude")));
					assetRecord.setPhotoMeter(cursor.getString(cursor
							.getColumnIndex("Photo1")));
					assetRecord.setSurveyType(cursor.getString(cursor
							.getColumnIndex("SurveyType")));
					assetRecord.setMapGrid(cursor.getString(cursor
							.getColumnIndex("MapGrid")));
					assetRecord.setHouseNumber(cursor.getString(cursor
							.getColumnIndex("HouseNumber")));
					assetRecord.setStreet1(cursor.getString(cursor
							.getColumnIndex("Street1")));
					assetRecord.setStreet2(cursor.getString(cursor
							.getColumnIndex("Street2")));
					assetRecord.setAptSuite(cursor.getString(cursor
							.getColumnIndex("AptSuite")));
					assetRecord.setCity(cursor.getString(cursor
							.getColumnIndex("City")));
					assetRecord.setZIP(cursor.getString(cursor
							.getColumnIndex("ZIP")));
					assetRecord.setState(cursor.getString(cursor
							.getColumnIndex("State")));
					assetRecord.mAssetName = cursor.getString(cursor
							.getColumnIndex("AssetName"));
					assetRecord.setAssetIDNumber(cursor.getString(cursor
							.getColumnIndex("AssetIDnumber")));
					assetRecord.mAssetIDNumberCorrectionFlag = cursor.getString(cursor
							.getColumnIndex("AssetIDNumberCorrectionFlag"));
					assetRecord.setAssetLocationCode(cursor.getString(cursor
							.getColumnIndex("AssetLocationCode")));
					assetRecord.setAssetLocationCorrectionFlag(cursor
							.getString(cursor
									.getColumnIndex("AssetLocationCorrectionFlag")));
					assetRecord.setNewAssetFlag(cursor.getString(cursor
							.getColumnIndex("NewAssetFlag")));
					assetRecord.setNonAssetLocationFlag(cursor
							.getString(cursor
									.getColumnIndex("NonAssetLocationFlag")));
					assetRecord.setCGEFlag(cursor.getString(cursor
							.getColumnIndex("CGEFlag")));
					assetRecord.setInspectFlag(cursor.getString(cursor
							.getColumnIndex("InspectFlag")));
					assetRecord.setACFlag(cursor.getString(cursor
							.getColumnIndex("ACFlag")));
					assetRecord.setLeakIndicationFlag(cursor.getString(cursor
							.getColumnIndex("LeakIndicationFlag")));
					assetRecord.setStatusType(cursor.getString(cursor
							.getColumnIndex("StatusType")));
					assetRecord.setComments(cursor.getString(cursor
							.getColumnIndex("Comments")));
					assetRecord.setSortOrder(cursor.getString(cursor
							.getColumnIndex("SortOrder")));
					assetRecord
							.setOtherIndicationFlag(cursor.getString(cursor
									.getColumnIndex("OtherIndicationFlag")));
					assetRecord.mAccountNo = cursor.getString(cursor
							.getColumnIndex("Account_No"));
					assetRecord.mAssetStatus = cursor.getString(cursor
							.getColumnIndex("Asset_Status"));
					assetRecord.mAssetType = cursor.getString(cursor
							.getColumnIndex("Asset_Type"));
					assetRecord.mArea = cursor.getString(cursor
							.getColumnIndex("Area"));
					assetRecord.mReadSeq = cursor.getString(cursor
							.getColumnIndex("Read_Seq"));
					assetRecord.mLastKnownRead = cursor.getString(cursor
							.getColumnIndex("Last_Known_Read"));
					assetRecord.mLastKnownReadDate = cursor.getString(cursor
							.getColumnIndex("Last_Known_Read_Date"));
					assetRecord.mAvgDailyConsumption = cursor.getString(cursor
							.getColumnIndex("Avg_Daily_Consumption"));
					assetList.add(assetRecord);
				}
			} catch (NullPointerException e) {

			} finally {
				cursor.close();
			}
			// Reached when the walk ends normally or by NullPointerException. Any other exception
			// skips this line, and endTransaction then rolls back, which changes nothing here
			// because only reads were made.
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}

		return assetList;
	}

	/**
	 * Returns one "SurveyType MapGrid" string per distinct pair. For example, survey type A with
	 * grids 7 and 9 gives "A 7" and "A 9". A NULL part appears as the word null, because of string
	 * concatenation.
	 */
	public ArrayList<String> getAllSurveyTypes() {
		mDB = this.getWritableDatabase();
		ArrayList<String> surveyTypes = new ArrayList<String>();
		Cursor cursor = mDB
				.rawQuery(
						"SELECT distinct " + "SurveyType" + ", " + "MapGrid"
								+ " FROM " + "t_Asset", null);

		try {
			while (cursor.moveToNext()) {

				surveyTypes.add(cursor.getString(cursor
						.getColumnIndex("SurveyType"))
						+ " "
						+ cursor.getString(cursor.getColumnIndex("MapGrid")));
			}

		} catch (NullPointerException e) {

		} finally {
			cursor.close();
		}

		return surveyTypes;
	}

	/**
	 * Overwrites the listed columns of every t_Asset row whose AssetUID equals the object's UID.
	 * SrcDTLT, SrcDTGMT, SrcOpenDTLT, SrcClosedDTLT, AssetName, NonAssetLocationFlag and Comments
	 * are not listed, so they keep their stored values. A null UID becomes the text "null" through
	 * String.valueOf and matches no ordinary row.
	 */
	public void updateAsset(asset a) {
		mDB = this.getWritableDatabase();
		String strFilter = "AssetUID" + " = ?";

		ContentValues values = new ContentValues();
		values.put("AssetUID", a.getAssetUID());
		values.put("ClientID", a.getClientID());
		values.put("SourceID", a.getSourceID());
		values.put("ModifiedUserID", a.getModifiedUserID());
		values.put("SurveyType", a.getSurveyType());
		values.put("MapGrid", a.getMapGrid());
		values.put("HouseNumber", a.getHouseNumber());
		values.put("Street1", a.getStreet1());
		values.put("Street2", a.getStreet2());
		values.put("AptSuite", a.getAptSuite());
		values.put("City", a.getCity());
		values.put("ZIP", a.getZIP());
		values.put("State", a.getState());
		values.put("Photo1", a.getPhotoMeter());
		values.put("AssetIDnumber", a.getAssetIDNumber());
		values.put("AssetLocationCode", a.getAssetLocationCode());
		values.put("AssetLocationCorrectionFlag",
				a.getAssetLocationCorrectionFlag());
		values.put("NewAssetFlag", a.getNewAssetFlag());
		values.put("CGEFlag", a.getCGEFlag());
		values.put("InspectFlag", a.getInspectFlag());
		// ACFLag differs in case from the ACFlag column read by the finders, but SQLite resolves
		// both to the same column.
		values.put("ACFLag", a.getACFlag());
		values.put("LeakIndicationFlag", a.getLeakIndicationFlag());
		values.put("OtherIndicationFlag", a.getOtherIndicationFlag());
		values.put("StatusType", a.getStatusType());
		values.put("SortOrder", a.getSortOrder());
		values.put("AssetIDNumberCorrectionFlag",
				a.getAssetIDNumberCorrectionFlag());
		values.put("GPSSentence", a.getGPSSentence());
		values.put("Latitude", a.getLatitude());
		values.put("Longitude", a.getLongitude());
		values.put("Account_No", a.mAccountNo);
		values.put("Asset_Type", a.mAssetType);
		values.put("Asset_Status", a.mAssetStatus);
		values.put("Area", a.mArea);
		values.put("Read_Seq", a.mReadSeq);
		values.put("Last_Known_Read", a.mLastKnownRead);
		values.put("Last_Known_Read_Date", a.mLastKnownReadDate);
		values.put("Avg_Daily_Consumption", a.mAvgDailyConsumption);
		mDB.update("t_Asset", values, strFilter,
				new String[] { String.valueOf(a.getAssetUID()) });
	}

	/**
	 * Removes every asset row. clearAllTables does the same, along with other tables.
	 */
	public void clearAssetsTable() {
		mDB = this.getWritableDatabase();
		mDB.delete("t_Asset", null, null);
	}

	/**
	 * Appends a row with the same column set as updateAsset. Columns left out, such as Comments
	 * and the four Src* timestamps, get NULL unless t_Asset defines a default for them.
	 */
	public void insertAsset(asset a) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("AssetUID", a.getAssetUID());
		values.put("ClientID", a.getClientID());
		values.put("SourceID", a.getSourceID());
		values.put("ModifiedUserID", a.getModifiedUserID());
		values.put("SurveyType", a.getSurveyType());
		values.put("MapGrid", a.getMapGrid());
		values.put("HouseNumber", a.getHouseNumber());
		values.put("Street1", a.getStreet1());
		values.put("Street2", a.getStreet2());
		values.put("AptSuite", a.getAptSuite());
		values.put("City", a.getCity());
		values.put("ZIP", a.getZIP());
		values.put("State", a.getState());
		values.put("Photo1", a.getPhotoMeter());
		values.put("AssetIDnumber", a.getAssetIDNumber());
		values.put("AssetLocationCode", a.getAssetLocationCode());
		values.put("AssetLocationCorrectionFlag",
				a.getAssetLocationCorrectionFlag());
		values.put("NewAssetFlag", a.getNewAssetFlag());
		values.put("CGEFlag", a.getCGEFlag());
		values.put("InspectFlag", a.getInspectFlag());
		values.put("ACFLag", a.getACFlag());
		values.put("LeakIndicationFlag", a.getLeakIndicationFlag());
		values.put("OtherIndicationFlag", a.getOtherIndicationFlag());
		values.put("StatusType", a.getStatusType());
		values.put("SortOrder", a.getSortOrder());
		values.put("AssetIDNumberCorrectionFlag",
				a.getAssetIDNumberCorrectionFlag());
		values.put("GPSSentence", a.getGPSSentence());
		values.put("Latitude", a.getLatitude());
		values.put("Longitude", a.getLongitude());
		values.put("Account_No", a.mAccountNo);
		values.put("Asset_Type", a.mAssetType);
		values.put("Asset_Status", a.mAssetStatus);
		values.put("Area", a.mArea);
		values.put("Read_Seq", a.mReadSeq);
		values.put("Last_Known_Read", a.mLastKnownRead);
		values.put("Last_Known_Read_Date", a.mLastKnownReadDate);
		values.put("Avg_Daily_Consumption", a.mAvgDailyConsumption);
		mDB.insert("t_Asset", null, values);
	}

	/**
	 * Reads every queued item in table order. getAllSendQueues reads the same table and gives the
	 * same result.
	 */
	public ArrayList<sendqueue> getAllSendQueueRecords() {
		mDB = this.getWritableDatabase();
		ArrayList<sendqueue> sendqueueList = new ArrayList<sendqueue>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM sendqueue", null);

		try {
			while (cursor.moveToNext()) {
				sendqueue sendqueueRecord = new sendqueue();
				sendqueueRecord.setSendQueueUID(cursor.getString(cursor
						.getColumnIndex(KEY_SENDQUEUEUID)));
				sendqueueRecord.setForm(cursor.getString(cursor
						.getColumnIndex(KEY_FORM)));
				sendqueueRecord.setData(cursor.getString(cursor
						.getColumnIndex(KEY_DATA)));
				sendqueueList.add(sendqueueRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return sendqueueList;
	}

	public void clearSendQueueTable() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_SENDQUEUE, null, null);
	}

	/**
	 * Appends one queued item. SendQueueUID is not declared unique, so the same uid can be queued
	 * twice, and deleteSendQueue then removes every copy.
	 */
	public void insertSendQueue(String uid, String form, String data) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_SENDQUEUEUID, uid);
		values.put(KEY_FORM, form);
		values.put(KEY_DATA, data);
		mDB.insert(TABLE_SENDQUEUE, null, values);
	}

	/**
	 * Deletes every queued row with this uid. When no row matches, nothing is deleted and nothing
	 * is reported.
	 */
	public void deleteSendQueue(String sendQueueUID) {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_SENDQUEUE, KEY_SENDQUEUEUID + " = ?",
				new String[] { sendQueueUID });
	}

	/**
	 * Reports whether t_CGE already has a row for the given record's AssetUID. Every column is
	 * copied into foundCGE, but the result depends only on whether mCGEUID is non-null once the
	 * loop ends. With no matching row, nothing is copied, so a fresh cge must hold null there for
	 * the answer to be false.
	 */
	public boolean checkForCGE(cge cge) {
		mDB = this.getWritableDatabase();
		cge foundCGE = new cge();

		// String.valueOf turns a null mAssetUID into the text "null", which matches no row unless
		// that literal is stored.
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_CGE" + " WHERE "
				+ "AssetUID" + " = ?",
				new String[] { String.valueOf(cge.mAssetUID) });

		try {
			while (cursor.moveToNext()) {
				foundCGE.setCGEUID(cursor.getString(cursor
						.getColumnIndex("CGEUID")));
				foundCGE.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				foundCGE.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				foundCGE.setCreatedUserID(cursor.getString(cursor
						.getColumnIndex("CreatedUserID")));
				foundCGE.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				foundCGE.mSrcDTGMT = cursor.getString(cursor
						.getColumnIndex("SrcDTGMT"));
				foundCGE.mSrcDTLT = cursor.getString(cursor
						.getColumnIndex("SrcDTLT"));
				foundCGE.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				foundCGE.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				foundCGE.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				foundCGE.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				foundCGE.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				foundCGE.setPhoto1(cursor
						.getString(cursor.getColumnIndex("Photo1")));
				foundCGE.setPhoto2(cursor
						.getString(cursor.getColumnIndex("Photo2")));
				foundCGE.setPhoto3(cursor
						.getString(cursor.getColumnIndex("Photo3")));
				foundCGE.mAssetUID = cursor.getString(cursor
						.getColumnIndex("AssetUID"));
				foundCGE.mCircumstanceType = cursor.getString(cursor
						.getColumnIndex("CircumstanceType"));
				foundCGE.mReasonType = cursor.getString(cursor
						.getColumnIndex("ReasonType"));
				foundCGE.mOther = cursor.getString(cursor
						.getColumnIndex("OtherComments"));
				foundCGE.mComments = cursor.getString(cursor
						.getColumnIndex("CNE_Comments"));
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return (foundCGE.mCGEUID != null);
	}

	/**
	 * Reads every t_CGE row, including CNE_Comments, the column onPostExecute adds to the
	 * downloaded table. Any exception ends the walk and keeps the records already read.
	 */
	public ArrayList<cge> getAllCGERecords() {
		mDB = this.getWritableDatabase();
		ArrayList<cge> cgeList = new ArrayList<cge>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_CGE", null);

		try {
			while (cursor.moveToNext()) {
				cge cgeRecord = new cge();
				cgeRecord.setCGEUID(cursor.getString(cursor
						.getColumnIndex("CGEUID")));
				cgeRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				cgeRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				cgeRecord.setCreatedUserID(cursor.getString(cursor
						.getColumnIndex("CreatedUserID")));
				cgeRecord.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				cgeRecord.mSrcDTGMT = cursor.getString(cursor
						.getColumnIndex("SrcDTGMT"));
				cgeRecord.mSrcDTLT = cursor.getString(cursor
						.getColumnIndex("SrcDTLT"));
				cgeRecord.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				cgeRecord.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				cgeRecord.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				cgeRecord.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				cgeRecord.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				cgeRecord.setPhoto1(cursor
						.getString(cursor.getColumnIndex("Photo1")));
				cgeRecord.setPhoto2(cursor
						.getString(cursor.getColumnIndex("Photo2")));
				cgeRecord.setPhoto3(cursor
						.getString(cursor.getColumnIndex("Photo3")));
				cgeRecord.mAssetUID = cursor.getString(cursor
						.getColumnIndex("AssetUID"));
				cgeRecord.mCircumstanceType = cursor.getString(cursor
						.getColumnIndex("CircumstanceType"));
				cgeRecord.mReasonType = cursor.getString(cursor
						.getColumnIndex("ReasonType"));
				cgeRecord.mOther = cursor.getString(cursor
						.getColumnIndex("OtherComments"));
				cgeRecord.mComments = cursor.getString(cursor
						.getColumnIndex("CNE_Comments"));
				cgeList.add(cgeRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return cgeList;
	}

	/**
	 * Removes every t_CGE row. clearAllTables does the same.
	 */
	public void clearCGETable() {
		mDB = this.getWritableDatabase();
		mDB.delete("t_CGE", null, null);
	}

	/**
	 * Appends a row carrying the object's own CGEUID, so updateCGE can later find the row by that
	 * value. Nothing checks for an existing row with the same CGEUID.
	 */
	public void insertCGE(cge cge) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CGEUID", cge.getCGEUID());
		values.put("ClientID", cge.getClientID());
		values.put("SourceID", cge.getSourceID());
		values.put("CreatedUserID", cge.getCreatedUserID());
		values.put("ModifiedUserID", cge.getModifiedUserID());
		values.put("SrcDTLT", cge.mSrcDTLT);
		values.put("SrcDTGMT", cge.mSrcDTGMT);
		values.put("SrcOpenDTLT", cge.getSrcOpenDTLT());
		values.put("SrcClosedDTLT", cge.getSrcClosedDTLT());
		values.put("GPSSentence", cge.getGPSSentence());
		values.put("Latitude", cge.getLatitude());
		values.put("Longitude", cge.getLongitude());
		values.put("Photo1", cge.getPhoto1());
		values.put("Photo2", cge.getPhoto2());
		values.put("Photo3", cge.getPhoto3());
		values.put("AssetUID", cge.mAssetUID);
		values.put("CircumstanceType", cge.mCircumstanceType);
		values.put("ReasonType", cge.mReasonType);
		values.put("OtherComments", cge.mOther);
		values.put("CNE_Comments", cge.mComments);
		mDB.insert("t_CGE", null, values);
	}

	/**
	 * Finds the record for an asset by its AssetUID. It returns a fresh cge when none exists and
	 * the last matching row's values when several do, so only its fields tell these cases apart.
	 */
	public cge findCGEFromAsset(asset a) {
		mDB = this.getWritableDatabase();
		cge cge = new cge();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_CGE" + " WHERE "
				+ "AssetUID" + " = ?",
				new String[] { String.valueOf(a.getAssetUID()) });

		try {
			while (cursor.moveToNext()) {
				cge.setCGEUID(cursor.getString(cursor.getColumnIndex("CGEUID")));
				cge.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				cge.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				cge.setCreatedUserID(cursor.getString(cursor
						.getColumnIndex("CreatedUserID")));
				cge.setModifiedUserID(cursor.getString(cursor
						.getColumnIndex("ModifiedUserID")));
				cge.mSrcDTGMT = cursor.getString(cursor
						.getColumnIndex("SrcDTGMT"));
				cge.mSrcDTLT = cursor.getString(cursor.getColumnIndex("SrcDTLT"));
				cge.setSrcOpenDTLT(cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT")));
				cge.setSrcClosedDTLT(cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT")));
				cge.setGPSSentence(cursor.getString(cursor
						.getColumnIndex("GPSSentence")));
				cge.setLatitude(cursor.getString(cursor
						.getColumnIndex("Latitude")));
				cge.setLongitude(cursor.getString(cursor
						.getColumnIndex("Longitude")));
				cge.setPhoto1(cursor
						.getString(cursor.getColumnIndex("Photo1")));
				cge.setPhoto2(cursor
						.getString(cursor.getColumnIndex("Photo2")));
				cge.setPhoto3(cursor
						.getString(cursor.getColumnIndex("Photo3")));
				cge.mAssetUID = cursor.getString(cursor
						.getColumnIndex("AssetUID"));
				cge.mCircumstanceType = cursor.getString(cursor
						.getColumnIndex("CircumstanceType"));
				cge.mReasonType = cursor.getString(cursor
						.getColumnIndex("ReasonType"));
				cge.mOther = cursor.getString(cursor
						.getColumnIndex("OtherComments"));
				cge.mComments = cursor.getString(cursor
						.getColumnIndex("CNE_Comments"));
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return cge;
	}

	/**
	 * Rewrites every column, including AssetUID, of the rows whose CGEUID equals the object's. A
	 * null CGEUID becomes the text "null" and leaves the table unchanged unless that literal is
	 * stored.
	 */
	public void updateCGE(cge cge) {
		mDB = this.getWritableDatabase();
		String strFilter = "CGEUID" + " = ?";

		ContentValues values = new ContentValues();
		values.put("CGEUID", cge.getCGEUID());
		values.put("ClientID", cge.getClientID());
		values.put("SourceID", cge.getSourceID());
		values.put("CreatedUserID", cge.getCreatedUserID());
		values.put("ModifiedUserID", cge.getModifiedUserID());
		values.put("SrcDTLT", cge.mSrcDTLT);
		values.put("SrcDTGMT", cge.mSrcDTGMT);
		values.put("SrcOpenDTLT", cge.getSrcOpenDTLT());
		values.put("SrcClosedDTLT", cge.getSrcClosedDTLT());
		values.put("GPSSentence", cge.getGPSSentence());
		values.put("Latitude", cge.getLatitude());
		values.put("Longitude", cge.getLongitude());
		values.put("Photo1", cge.getPhoto1());
		values.put("Photo2", cge.getPhoto2());
		values.put("Photo3", cge.getPhoto3());
		values.put("AssetUID", cge.mAssetUID);
		values.put("CircumstanceType", cge.mCircumstanceType);
		values.put("ReasonType", cge.mReasonType);
		values.put("OtherComments", cge.mOther);
		values.put("CNE_Comments", cge.mComments);

		mDB.update("t_CGE", values, strFilter,
				new String[] { String.valueOf(cge.getCGEUID()) });

	}

	/**
	 * Reads every t_AssetInspection row into its own inspection by assigning its fields directly.
	 * Any exception ends the walk and keeps the records already read.
	 */
	public ArrayList<inspection> getAllInspectionRecords() {
		mDB = this.getWritableDatabase();
		ArrayList<inspection> inspectionList = new ArrayList<inspection>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_AssetInspection",
				null);

		try {
			while (cursor.moveToNext()) {
				inspection inspectionRecord = new inspection();
				inspectionRecord.mAssetInspectionUID = cursor.getString(cursor
						.getColumnIndex("AssetInspectionUID"));
				inspectionRecord.mClientID = cursor.getString(cursor
						.getColumnIndex("ClientID"));
				inspectionRecord.mModifiedUserID = cursor.getString(cursor
						.getColumnIndex("ModifiedUserID"));
				inspectionRecord.mCreatedUserID = cursor.getString(cursor
						.getColumnIndex("CreatedUserID"));
				inspectionRecord.mSourceID = cursor.getString(cursor
						.getColumnIndex("SourceID"));
				inspectionRecord.mSrcDTGMT = cursor.getString(cursor
						.getColumnIndex("SrcDTGMT"));
				inspectionRecord.mSrcOpenDTLT = cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT"));
				inspectionRecord.mSrcClosedDTLT = cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT"));
				inspectionRecord.mAssetUID = cursor.getString(cursor
						.getColumnIndex("AssetUID"));
				inspectionRecord.mGPSSentence = cursor.getString(cursor
						.getColumnIndex("GPSSentence"));
				inspectionRecord.mLatitude = cursor.getString(cursor
						.getColumnIndex("Latitude"));
				inspectionRecord.mLongitude = cursor.getString(cursor
						.getColumnIndex("Longitude"));
				inspectionRecord.mReplacementType = cursor.getString(cursor
						.getColumnIndex("ReplacementType"));
				inspectionRecord.mMeterBadgeNo = cursor.getString(cursor
						.getColumnIndex("MeterBadgeNo"));
				inspectionRecord.mMeterRead = cursor.getString(cursor
						.getColumnIndex("MeterRead"));
				inspectionRecord.mMeterRead_BRV_Low = cursor.getString(cursor
						.getColumnIndex("MeterRead_BRV_Low"));
				inspectionRecord.mMeterRead_BRV_High = cursor.getString(cursor
						.getColumnIndex("MeterRead_BRV_High"));
				inspectionRecord.mMeterRead_Count_Check = cursor.getString(cursor
						.getColumnIndex("MeterRead_Count_Check"));
				inspectionRecord.mMeterRead_BRV_Flag = cursor.getString(cursor
						.getColumnIndex("MeterRead_BRV_Flag"));
				inspectionRecord.mChangeIndexFlag = cursor.getString(cursor
						.getColumnIndex("ChangeIndexFlag"));
				inspectionRecord.mSetRead = cursor.getString(cursor
						.getColumnIndex("SetRead"));
				inspectionRecord.mERT_No = cursor.getString(cursor
						.getColumnIndex("ERT_No"));
				inspectionRecord.mCannotCompleteFlag = cursor.getString(cursor
						.getColumnIndex("CannotCompleteFlag"));
				inspectionRecord.mMeterBadgeNo_Photo = cursor.getString(cursor
						.getColumnIndex("MeterBadgeNo_Photo"));
				inspectionRecord.mAsFound_Photo = cursor.getString(cursor
						.getColumnIndex("AsFound_Photo"));
				inspectionRecord.mMeterRead_Photo = cursor.getString(cursor
						.getColumnIndex("MeterRead_Photo"));
				inspectionRecord.mSetRead_Photo = cursor.getString(cursor
						.getColumnIndex("SetRead_Photo"));
				inspectionRecord.mERT_No_Photo = cursor.getString(cursor
						.getColumnIndex("ERT_No_Photo"));
				inspectionRecord.mCannotComplete_Photo = cursor.getString(cursor
						.getColumnIndex("CannotComplete_Photo"));
				inspectionRecord.mComments = cursor.getString(cursor
						.getColumnIndex("Comments"));
				inspectionList.add(inspectionRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return inspectionList;
	}

	/**
	 * Empties the inspection table. clearAllTables does the same.
	 */
	public void clearInspectionTable() {
		mDB = this.getWritableDatabase();
		mDB.delete("t_AssetInspection", null, null);
	}

	/**
	 * Appends a row with every inspection field, including the six photo columns. Nothing checks
	 * for an existing row with the same AssetInspectionUID, so a record that has already been
	 * stored has to go through updateInspection.
	 */
	public void insertInspection(inspection inspection) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("AssetInspectionUID", inspection.mAssetInspectionUID);
		values.put("ClientID", inspection.mClientID);
		values.put("ModifiedUserID", inspection.mModifiedUserID);
		values.put("CreatedUserID", inspection.mCreatedUserID);
		values.put("SourceID", inspection.mSourceID);
		values.put("SrcDTGMT", inspection.mSrcDTGMT);
		values.put("SrcOpenDTLT", inspection.mSrcOpenDTLT);
		values.put("SrcClosedDTLT", inspection.mSrcClosedDTLT);
		values.put("AssetUID", inspection.mAssetUID);
		values.put("GPSSentence", inspection.mGPSSentence);
		values.put("Latitude", inspection.mLatitude);
		values.put("Longitude", inspection.mLongitude);
		values.put("ReplacementType", inspection.mReplacementType);
		values.put("MeterBadgeNo", inspection.mMeterBadgeNo);
		values.put("MeterRead", inspection.mMeterRead);
		values.put("MeterRead_BRV_Low", inspection.mMeterRead_BRV_Low);
		values.put("MeterRead_BRV_High", inspection.mMeterRead_BRV_High);
		values.put("MeterRead_Count_Check", inspection.mMeterRead_Count_Check);
		values.put("MeterRead_BRV_Flag", inspection.mMeterRead_BRV_Flag);
		values.put("ChangeIndexFlag", inspection.mChangeIndexFlag);
		values.put("SetRead", inspection.mSetRead);
		values.put("ERT_No", inspection.mERT_No);
		values.put("CannotCompleteFlag", inspection.mCannotCompleteFlag);
		values.put("MeterBadgeNo_Photo", inspection.mMeterBadgeNo_Photo);
		values.put("AsFound_Photo", inspection.mAsFound_Photo);
		values.put("MeterRead_Photo", inspection.mMeterRead_Photo);
		values.put("SetRead_Photo", inspection.mSetRead_Photo);
		values.put("ERT_No_Photo", inspection.mERT_No_Photo);
		values.put("CannotComplete_Photo", inspection.mCannotComplete_Photo);
		values.put("Comments", inspection.mComments);
		mDB.insert("t_AssetInspection", null, values);
	}

	/**
	 * Rewrites every column of the rows whose AssetInspectionUID equals the object's. A null UID
	 * becomes the text "null" and normally matches no row.
	 */
	public void updateInspection(inspection inspection) {
		mDB = this.getWritableDatabase();
		String strFilter = "AssetInspectionUID" + " = ?";

		ContentValues values = new ContentValues();
		values.put("AssetInspectionUID", inspection.mAssetInspectionUID);
		values.put("ClientID", inspection.mClientID);
		values.put("ModifiedUserID", inspection.mModifiedUserID);
		values.put("CreatedUserID", inspection.mCreatedUserID);
		values.put("SourceID", inspection.mSourceID);
		values.put("SrcDTGMT", inspection.mSrcDTGMT);
		values.put("SrcOpenDTLT", inspection.mSrcOpenDTLT);
		values.put("SrcClosedDTLT", inspection.mSrcClosedDTLT);
		values.put("AssetUID", inspection.mAssetUID);
		values.put("GPSSentence", inspection.mGPSSentence);
		values.put("Latitude", inspection.mLatitude);
		values.put("Longitude", inspection.mLongitude);
		values.put("ReplacementType", inspection.mReplacementType);
		values.put("MeterBadgeNo", inspection.mMeterBadgeNo);
		values.put("MeterRead", inspection.mMeterRead);
		values.put("MeterRead_BRV_Low", inspection.mMeterRead_BRV_Low);
		values.put("MeterRead_BRV_High", inspection.mMeterRead_BRV_High);
		values.put("MeterRead_Count_Check", inspection.mMeterRead_Count_Check);
		values.put("MeterRead_BRV_Flag", inspection.mMeterRead_BRV_Flag);
		values.put("ChangeIndexFlag", inspection.mChangeIndexFlag);
		values.put("SetRead", inspection.mSetRead);
		values.put("ERT_No", inspection.mERT_No);
		values.put("CannotCompleteFlag", inspection.mCannotCompleteFlag);
		values.put("MeterBadgeNo_Photo", inspection.mMeterBadgeNo_Photo);
		values.put("AsFound_Photo", inspection.mAsFound_Photo);
		values.put("MeterRead_Photo", inspection.mMeterRead_Photo);
		values.put("SetRead_Photo", inspection.mSetRead_Photo);
		values.put("ERT_No_Photo", inspection.mERT_No_Photo);
		values.put("CannotComplete_Photo", inspection.mCannotComplete_Photo);
		values.put("Comments", inspection.mComments);

		mDB.update("t_AssetInspection", values, strFilter,
				new String[] { String.valueOf(inspection.mAssetInspectionUID) });

	}

	/**
	 * Finds the inspection for an asset by AssetUID. Like findCGEFromAsset, it returns a fresh
	 * inspection when none exists and the last matching row's values when several do.
	 */
	public inspection findInspectionFromAsset(asset a) {
		mDB = this.getWritableDatabase();
		inspection inspection = new inspection();
		Cursor cursor = mDB.rawQuery("SELECT * FROM "
				+ "t_AssetInspection" + " WHERE " + "AssetUID" + " = ?",
				new String[] { String.valueOf(a.getAssetUID()) });

		try {
			while (cursor.moveToNext()) {
				inspection.mAssetInspectionUID = cursor.getString(cursor
						.getColumnIndex("AssetInspectionUID"));
				inspection.mClientID = cursor.getString(cursor
						.getColumnIndex("ClientID"));
				inspection.mModifiedUserID = cursor.getString(cursor
						.getColumnIndex("ModifiedUserID"));
				inspection.mCreatedUserID = cursor.getString(cursor
						.getColumnIndex("CreatedUserID"));
				inspection.mSourceID = cursor.getString(cursor
						.getColumnIndex("SourceID"));
				inspection.mSrcDTGMT = cursor.getString(cursor
						.getColumnIndex("SrcDTGMT"));
				inspection.mSrcOpenDTLT = cursor.getString(cursor
						.getColumnIndex("SrcOpenDTLT"));
				inspection.mSrcClosedDTLT = cursor.getString(cursor
						.getColumnIndex("SrcClosedDTLT"));
				inspection.mAssetUID = cursor.getString(cursor
						.getColumnIndex("AssetUID"));
				inspection.mGPSSentence = cursor.getString(cursor
						.getColumnIndex("GPSSentence"));
				inspection.mLatitude = cursor.getString(cursor
						.getColumnIndex("Latitude"));
				inspection.mLongitude = cursor.getString(cursor
						.getColumnIndex("Longitude"));
				inspection.mReplacementType = cursor.getString(cursor
						.getColumnIndex("ReplacementType"));
				inspection.mMeterBadgeNo = cursor.getString(cursor
						.getColumnIndex("MeterBadgeNo"));
				inspection.mMeterRead = cursor.getString(cursor
						.getColumnIndex("MeterRead"));
				inspection.mMeterRead_BRV_Low = cursor.getString(cursor
						.getColumnIndex("MeterRead_BRV_Low"));
				inspection.mMeterRead_BRV_High = cursor.getString(cursor
						.getColumnIndex("MeterRead_BRV_High"));
				inspection.mMeterRead_Count_Check = cursor.getString(cursor
						.getColumnIndex("MeterRead_Count_Check"));
				inspection.mMeterRead_BRV_Flag = cursor.getString(cursor
						.getColumnIndex("MeterRead_BRV_Flag"));
				inspection.mChangeIndexFlag = cursor.getString(cursor
						.getColumnIndex("ChangeIndexFlag"));
				inspection.mSetRead = cursor.getString(cursor
						.getColumnIndex("SetRead"));
				inspection.mERT_No = cursor.getString(cursor
						.getColumnIndex("ERT_No"));
				inspection.mCannotCompleteFlag = cursor.getString(cursor
						.getColumnIndex("CannotCompleteFlag"));
				inspection.mMeterBadgeNo_Photo = cursor.getString(cursor
						.getColumnIndex("MeterBadgeNo_Photo"));
				inspection.mAsFound_Photo = cursor.getString(cursor
						.getColumnIndex("AsFound_Photo"));
				inspection.mMeterRead_Photo = cursor.getString(cursor
						.getColumnIndex("MeterRead_Photo"));
				inspection.mSetRead_Photo = cursor.getString(cursor
						.getColumnIndex("SetRead_Photo"));
				inspection.mERT_No_Photo = cursor.getString(cursor
						.getColumnIndex("ERT_No_Photo"));
				inspection.mCannotComplete_Photo = cursor.getString(cursor
						.getColumnIndex("CannotComplete_Photo"));
				inspection.mComments = cursor.getString(cursor
						.getColumnIndex("Comments"));
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return inspection;
	}

	/**
	 * Reads every activity row in table order into its own activity. Every column is read as text,
	 * matching the TEXT declarations in CREATE_ACTIVITIES_TABLE.
	 */
	public ArrayList<activity> getAllActivities() {
		mDB = this.getWritableDatabase();
		ArrayList<activity> activityList = new ArrayList<activity>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "activities", null);

		try {
			while (cursor.moveToNext()) {
				activity activityRecord = new activity();
				activityRecord.setActivityUID(cursor.getString(cursor
						.getColumnIndex("ActivityUID")));
				activityRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				activityRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				activityRecord.setCreatedUserID(cursor.getString(cursor
						.getColumnIndex("CreatedUserID")));
				activityRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex("SrcDTGMT")));
				activityRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex("SrcDTLT")));
				activityRecord.setActivityType(cursor.getString(cursor
						.getColumnIndex("ActivityType")));
				activityRecord.setBatteryLevel(cursor.getString(cursor
						.getColumnIndex("BatteryLevel")));
				activityList.add(activityRecord);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return activityList;
	}

	/**
	 * Like getAllAssetsWithFilterCursor, but also requires infofilter to appear in HouseNumber,
	 * Street1, AptSuite, Comments or AssetIDNumber. The caller must close the returned cursor.
	 */
	public Cursor getAllAssetsWithFilterCursorAndFilter(String surveytype,
			String mapgrid, String statustype, String infofilter) {
		mDB = this.getWritableDatabase();
		Log.d("surveyType", surveytype);
		Log.d("mapgrid", mapgrid);
		Log.d("statustype", statustype);
		Log.d("filter", infofilter);
		// Each of the five LIKE tests gets the same pattern, so the search is a substring match.
		// For example, 12 becomes %12% and matches a HouseNumber of 4125. SQLite's LIKE ignores
		// case for ASCII letters, and any % or _ inside infofilter acts as a wildcard. An empty
		// filter gives %%, which matches any row with at least one of the five columns non-NULL.
		String likeFilter = "%" + infofilter + "%";
		// Sorts rows with the higher NonAssetLocationFlag value first, then by Street1 in
		// ascending order.
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "t_Asset" + " WHERE "
				+ "SurveyType" + " = ?" + " AND " + "MapGrid"
				+ " = ?" + " AND " + "StatusType" + " = ?"
				+ "  AND (" + "HouseNumber" + " LIKE ? OR "
				+ "Street1" + " LIKE ? OR " + "AptSuite" + " LIKE ? OR "
				+ "Comments" + " LIKE ? OR " + "AssetIDNumber" + " LIKE ?)"
				+ " ORDER BY " + "NonAssetLocationFlag" + " DESC" + ", "
				+ "Street1" + " ASC", new String[] { surveytype, mapgrid,
				statustype, likeFilter, likeFilter, likeFilter, likeFilter,
				likeFilter });

		return cursor;
	}

	/**
	 * Walks all activity rows, overwriting one object each time, and returns the row read last.
	 * The query has no ORDER BY, so "last" follows SQLite's scan order. An empty table gives a
	 * fresh activity.
	 */
	public activity getLastActivity() {
		mDB = this.getWritableDatabase();
		activity activityRecord = new activity();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "activities", null);

		try {
			while (cursor.moveToNext()) {
				activityRecord.setActivityUID(cursor.getString(cursor
						.getColumnIndex("ActivityUID")));
				activityRecord.setClientID(cursor.getString(cursor
						.getColumnIndex("ClientID")));
				activityRecord.setSourceID(cursor.getString(cursor
						.getColumnIndex("SourceID")));
				activityRecord.setCreatedUserID(cursor.getString(cursor
						.getColumnIndex("CreatedUserID")));
				activityRecord.setSrcDTGMT(cursor.getString(cursor
						.getColumnIndex("SrcDTGMT")));
				activityRecord.setSrcDTLT(cursor.getString(cursor
						.getColumnIndex("SrcDTLT")));
				activityRecord.setActivityType(cursor.getString(cursor
						.getColumnIndex("ActivityType")));
				activityRecord.setBatteryLevel(cursor.getString(cursor
						.getColumnIndex("BatteryLevel")));
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return activityRecord;
	}

	/**
	 * Removes every activity row. clearAllTables does the same.
	 */
	public void clearActivityTable() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_ACTIVITIES, null, null);
	}

	/**
	 * Appends one activity, storing every value, including the ids, as the given String.
	 */
	public void insertActivity(String activityuid, String clientid,
			String sourceid, String createduserid, String srcdtgmt,
			String srcdtlt, String activitytype, String batterylevel) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ACTIVITYUID, activityuid);
		values.put(KEY_CLIENTID, clientid);
		values.put(KEY_SOURCEID, sourceid);
		values.put(KEY_CREATEDUSERID, createduserid);
		values.put(KEY_SRCDTGMT, srcdtgmt);
		values.put(KEY_SRCDTLT, srcdtlt);
		values.put(KEY_ACTIVITYTYPE, activitytype);
		values.put(KEY_BATTERYLEVEL, batterylevel);
		mDB.insert(TABLE_ACTIVITIES, null, values);
	}

	/**
	 * Appends one message to the debug table. No method in this class reads that table back or
	 * clears it.
	 */
	public void insertErrorMSG(String str) {
		mDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ERRORMSG, str);
		mDB.insert(TABLE_DEBUG, null, values);
	}

	/**
	 * Returns the same rows as getAllSendQueueRecords, looking columns up by literal names that
	 * equal the KEY_ constants.
	 */
	public ArrayList<sendqueue> getAllSendQueues() {
		mDB = this.getWritableDatabase();
		ArrayList<sendqueue> sendqueues = new ArrayList<sendqueue>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + "sendqueue", null);

		try {
			while (cursor.moveToNext()) {
				sendqueue s = new sendqueue();
				s.setData(cursor.getString(cursor.getColumnIndex("Data")));
				s.setSendQueueUID(cursor.getString(cursor
						.getColumnIndex("SendQueueUID")));
				s.setForm(cursor.getString(cursor.getColumnIndex("Form")));
				sendqueues.add(s);
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return sendqueues;
	}

	/**
	 * Clears the downloaded survey data and the local activity, equipment and workqueue lists. It
	 * keeps breadcrumbs, offlinedata, dropdowns, sendqueue and debug, so queued items and cached
	 * sign-in data survive. The deletes run without a transaction, so a failure partway leaves the
	 * earlier tables already empty.
	 */
	public void clearAllTables() {
		mDB = this.getWritableDatabase();
		mDB.delete(TABLE_ACTIVITIES, null, null);
		mDB.delete("t_Asset", null, null);
		mDB.delete("t_CGE", null, null);
		mDB.delete(TABLE_EQUIPMENT, null, null);
		mDB.delete("t_AssetInspection", null, null);
		mDB.delete(TABLE_WORKQUEUE, null, null);
	}

	/**
	 * Renders a value as an SQL literal: null becomes the bare word null, and any other string is
	 * wrapped in single quotes, so abc becomes 'abc'.
	 */
	public String convertToString(String str) {
		return str == null ? "null" : ("'" + str + "'");
	}

	/**
	 * Returns Username, UserID, Hash and Salt, in that order, from the offlinedata row with the
	 * highest id, which is the row from the latest writeUserData call. An empty table gives an
	 * empty list. ID in the ORDER BY matches the id column despite the different case.
	 */
	public ArrayList<String> getOfflineData() {

		mDB = this.getWritableDatabase();
		ArrayList<String> vals = new ArrayList<String>();
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + TABLE_OFFLINEDATA
				+ " ORDER BY ID DESC LIMIT 1", null);

		try {
			while (cursor.moveToNext()) {
				vals.add(cursor.getString(cursor.getColumnIndex("Username")));
				vals.add(cursor.getString(cursor.getColumnIndex("UserID")));
				vals.add(cursor.getString(cursor.getColumnIndex("Hash")));
				vals.add(cursor.getString(cursor.getColumnIndex("Salt")));
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		return vals;
	}

	/**
	 * Tries to open the file read-only. openDatabase without a create flag throws SQLiteException
	 * when the file is missing, so a successful open means the file exists. The handle is closed
	 * right away and only the outcome is returned.
	 */
	public boolean doesDatabaseExist() {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(DB_FILEPATH, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Downloads the prebuilt database file on a worker thread while a progress dialog is shown.
	 * Back on the UI thread, it extends the downloaded schema with the local tables. It writes the
	 * outer class's mDB field.
	 */
	private class GetDBTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Replaced in doInBackground before any connection is made.
		 */
		private String urlLink = "https://downloads.example/Voyager/data.db";
		private String fileName = DB_FILENAME;
		/**
		 * Created in onPreExecute. It is dismissed by onPostExecute on success, by the failure
		 * alert's OK button, or by onCancelled.
		 */
		private ProgressDialog pd;
		/**
		 * Shadows the outer static mContext. The constructor fills this copy from createDatabase's
		 * argument, and all of the task's dialogs use it.
		 */
		private Context mContext;

		public GetDBTask(Context context) {
			mContext = context;
		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is already showing when the
		 * download starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(new ContextThemeWrapper(mContext,
					R.style.AlertTheme));
			pd.setMessage("Creating database. Please wait...");
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File internalStorage = Environment
					.getExternalStorageDirectory();

			// Unlike the mkdir calls in createDatabase, mkdirs also creates any missing parent
			// folders.
			File directory = new File(FILEPATH);
			if (!directory.exists()) {
				directory.mkdirs();
			}

			try {
				// The server base comes from the "server" entry of the PREFS shared preferences,
				// falling back to the literal default. The fixed relative path of the data file is
				// appended directly, so a stored base must end with a slash.
				urlLink = mContext.getSharedPreferences("PREFS", 0).getString("server", "https://downloads.example/") + "Voyager/data.db";
				URL url = new URL(urlLink);
				Log.i("FILE_NAME", "File name is " + fileName);
				Log.i("FILE_URLLINK", "File URL is " + url);
				URLConnection connection = url.openConnection();
				connection.connect();

				int lenghtOfFile = connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(directory + "/"
						+ fileName);

				// Copies in 1024-byte chunks until read returns -1 at end of stream. Each write
				// uses count, so a short final read of, say, 300 bytes writes only those 300.
				byte data[] = new byte[1024];
				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A partial file is no database: with it gone onPostExecute reports the failure.
				new File(directory + "/" + fileName).delete();
				return false;
			}

			return true;

		}

		/**
		 * Runs on the UI thread with the download result. The open is attempted whatever result
		 * is, and any failure to open, or an exception from a statement below, ends in the catch,
		 * which shows the failure alert.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				mDB = SQLiteDatabase.openDatabase(DB_FILEPATH, null,
						SQLiteDatabase.OPEN_READWRITE);
				if (result) {
					// Adds _id to t_Asset and CNE_Comments to t_CGE, the column the cge readers
					// and writers use. ALTER TABLE ADD COLUMN throws if the column already exists;
					// that also reaches the failure alert, and the CREATE statements after it do
					// not run.
					mDB.execSQL("ALTER TABLE t_Asset ADD COLUMN _id INT");
					mDB.execSQL("ALTER TABLE t_CGE ADD COLUMN CNE_Comments TEXT");
					// The local tables are created only after both ALTERs have succeeded. IF NOT
					// EXISTS keeps any one of them from failing when the file already contains
					// that table.
					mDB.execSQL(CREATE_ACTIVITIES_TABLE);
					mDB.execSQL(CREATE_BREADCRUMBS_TABLE);
					mDB.execSQL(CREATE_OFFLINEDATA_TABLE);
					mDB.execSQL(CREATE_DROPDOWNS_TABLE);
					mDB.execSQL(CREATE_EQUIPMENT_TABLE);
					mDB.execSQL(CREATE_SENDQUEUE_TABLE);
					mDB.execSQL(CREATE_DEBUG_TABLE);
					mDB.execSQL(CREATE_WORKQUEUE_TABLE);
				}
				// On success the progress dialog closes here. On failure it stays on screen until
				// the user taps OK in the alert below.
				pd.dismiss();
			} catch (Exception e) {
				new AlertDialog.Builder(mContext)
						.setTitle("Failure")
						.setMessage(
								"The database has failed to download.\nPlease restart the application and try downloading again.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										pd.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		}

		/**
		 * AsyncTask calls this instead of onPostExecute when the task is cancelled, so no schema
		 * changes are made on this path.
		 */
		@Override
		protected void onCancelled() {
			pd.dismiss();
			new AlertDialog.Builder(mContext)
					.setTitle("Database creation cancelled")
					.setMessage(
							"You have cancelled the creation of an essential "
									+ "database needed by Voyager. You will not be able to sign in. Please "
									+ "re-launch to fix.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}
}
