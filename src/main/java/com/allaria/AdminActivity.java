/*
 * Admin screen for pushing every stored record of one kind to the server at once. Each of five
 * buttons loads rows from the shared DatabaseHelper. The four record buttons first add one
 * send-queue row per record, keyed by its UID, then start one SendQueueTask per record with this
 * activity as listener. The fifth button resends the rows already in the send queue without adding
 * new ones. Each result comes back through callback, which deletes the matching queue row unless
 * the result is "Failure".
 */
package com.allaria;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allaria.objects.SendableForm;
import com.allaria.objects.asset;
import com.allaria.objects.cge;
import com.allaria.objects.equipment;
import com.allaria.objects.inspection;
import com.allaria.objects.sendqueue;
import com.allaria.util.DatabaseHelper;
import com.allaria.util.SendQueueTask;
import com.allaria.util.SyncCallBackListener;

import java.util.ArrayList;

public class AdminActivity extends Activity implements SyncCallBackListener {

	DatabaseHelper myDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);
		// The helper is set before any click listener is attached, because every handler and the
		// callback use it.
		myDbHelper = DatabaseHelper.getInstance(this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		View c = findViewById(R.id.sync_assets);
		c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<asset> assets = myDbHelper.getAllAssets();
				for (asset a : assets) {
					// The queue row is written before the task starts, so a record whose send
					// fails after the screen has finished is still left queued for a later resend.
					myDbHelper.insertSendQueue(a.mAssetUID, "asset", a.toJSON().toString());
					// A separate task is started for each record, so one click with many stored
					// records starts that many tasks.
					SendQueueTask sen = new SendQueueTask();
					// This activity is passed for both arguments, and its callback method receives
					// each task's result.
					sen.setListener(AdminActivity.this, AdminActivity.this);
					sen.execute(a);
				}
			}
		});
		
		c = findViewById(R.id.sync_equipment);
		c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<equipment> equipmentList = myDbHelper.getAllEquipmentRecords();
				for (equipment a : equipmentList) {
					myDbHelper.insertSendQueue(a.getEquipmentUID(), "equipment", a.toJSON().toString());
					SendQueueTask sen = new SendQueueTask();
					sen.setListener(AdminActivity.this, AdminActivity.this);
					sen.execute(a);
				}
			}
		});
		
		c = findViewById(R.id.sync_CGEs);
		c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<cge> cges = myDbHelper.getAllCGERecords();
				for (cge a : cges) {
					myDbHelper.insertSendQueue(a.getCGEUID(), "cge", a.toJSON().toString());
					SendQueueTask sen = new SendQueueTask();
					sen.setListener(AdminActivity.this, AdminActivity.this);
					sen.execute(a);
				}
			}
		});
		
		c = findViewById(R.id.sync_inspections);
		c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<inspection> inspections = myDbHelper.getAllInspectionRecords();
				for (inspection a : inspections) {
					myDbHelper.insertSendQueue(a.mAssetInspectionUID, "inspection", a.toJSON().toString());
					SendQueueTask sen = new SendQueueTask();
					sen.setListener(AdminActivity.this, AdminActivity.this);
					sen.execute(a);
				}
			}
		});
		
		c = findViewById(R.id.sync_sendqueues);
		c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is inserted here because these rows already are the queue; a successful
				// send deletes each one by its form's UID in callback.
				ArrayList<sendqueue> sendqueues = myDbHelper.getAllSendQueues();
				for (sendqueue a : sendqueues) {
					SendQueueTask sen = new SendQueueTask();
					sen.setListener(AdminActivity.this, AdminActivity.this);
					sen.execute(a);
				}	
			}
		});	
	}
	
	@Override
	public void callback(String result, SendableForm sf) {
		// Only the exact string "Failure" counts as a failed send, and result must not be null. A
		// failure while this screen is open starts a new task for the same form, so sending
		// repeats until some other result arrives; once the screen has finished, the row waits in
		// the send queue.
		if (result.equals("Failure")) {
			if (isFinishing()) return;
			SendQueueTask sen = new SendQueueTask();
			sen.setListener(AdminActivity.this, this);
			sen.execute(sf);
		}
		else {
			// The row removed is the one whose key equals sf.getUID(), so it matches only if that
			// UID was the key given to insertSendQueue.
			myDbHelper.deleteSendQueue(sf.getUID());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.equipment_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	* Responds to one of the menu items being selected.
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true when the back item closes the screen; any other item is passed to the
		// superclass, which decides the result.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_back:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
