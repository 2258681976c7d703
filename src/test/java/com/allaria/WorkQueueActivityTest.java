/*
 * Exercises the work-queue screen opened from the main menu against the shared database singleton
 * and the server behind `TestSupport`, after sign-in has stored two queues. Helpers find a queue's
 * table row by the `workqueue` kept in its tag, read its cells, and look up the stored copy of
 * that queue by filter. From these the tests check the following: accepting a queue is written
 * straight away, downloads fetch only accepted and not yet downloaded queues, and failures name
 * the queues. They also cover refreshes that are cancelled, fail or succeed, and menu updates that
 * add only new queues. Several tests replace `screen` after changing the table so the activity
 * reloads it.
 */
package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allaria.objects.workqueue;
import com.allaria.util.DatabaseHelper;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkQueueActivityTest {

	private MainActivity main;
	private WorkQueueActivity screen;
	private DatabaseHelper db;

	@Before
	public void openFromTheMainMenu() throws Exception {
		main = TestSupport.mainScreen().get();
		db = DatabaseHelper.getInstance(main);
		TestSupport.waitUntil(() -> db.getAllWorkQueues().size() == 2);
		screen = open();
	}

	private WorkQueueActivity open() {
		return TestSupport.follow(main, R.id.workqueue_button, WorkQueueActivity.class);
	}

	private TableRow row(String filter) {
		TableLayout table = (TableLayout) screen.findViewById(R.id.tableDynamicBuildWorkQueue);
		// Queue rows sit at even child indices from 2 up. Indices 0 and 1 and every odd index are
		// skipped, so only tagged rows are cast. Fails the test, not null, when no row matches.
		for (int i = 2; i < table.getChildCount(); i += 2) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (((workqueue) row.getTag()).getWorkQueueFilter().equals(filter)) return row;
		}
		throw new AssertionError("no row " + filter);
	}

	private static String text(TableRow row, int column) {
		return ((TextView) row.getChildAt(column)).getText().toString();
	}

	private workqueue stored(String filter) {
		// Returns null when no stored queue has that filter.
		for (workqueue wq : db.getAllWorkQueues()) if (wq.getWorkQueueFilter().equals(filter)) return wq;
		return null;
	}

	private void confirmMenu(int item) {
		// Menu actions that change data ask for confirmation, which `clickYes` accepts.
		shadowOf(screen).clickMenuItem(item);
		TestSupport.clickYes();
	}

	@Test
	public void tableListsTheStoredQueuesAndAcceptIsSavedAtOnce() {
		// Columns 0 to 3 hold the two parts of the filter split at the dash, then two counts.
		// Column 4 is the accept checkbox and column 5 the downloaded checkbox.
		TableRow north = row("North-12");
		assertEquals("North", text(north, 0));
		assertEquals("12", text(north, 1));
		assertEquals("3", text(north, 2));
		assertEquals("3", text(north, 3));
		((CheckBox) north.getChildAt(4)).setChecked(true);
		assertEquals("1", stored("North-12").getAccepted());
		((CheckBox) north.getChildAt(4)).setChecked(false);
		assertEquals("0", stored("North-12").getAccepted());
	}

	@Test
	public void downloadFetchesAcceptedQueuesOnceWithTheirCgesAndMarksThemLocal() throws Exception {
		((CheckBox) row("North-12").getChildAt(4)).setChecked(true);
		screen.findViewById(R.id.download_button).performClick();
		// Waits for both the downloaded flag and the single CGE record, so the assertions below
		// see the finished download.
		TestSupport.waitUntil(() -> "1".equals(stored("North-12").getDownloaded()) && db.getAllCGERecords().size() == 1);
		assertTrue(((CheckBox) row("North-12").getChildAt(5)).isChecked());
		assertEquals(3, db.getAllAssets().size());
		assertEquals("A-1003", db.getAllCGERecords().get(0).mAssetUID);
		// South-7 was never accepted, so the download skips it.
		assertEquals("0", stored("South-7").getDownloaded());

		screen.findViewById(R.id.download_button).performClick();
		// A second click finds nothing accepted and not yet downloaded, so no request adds assets
		// and the count stays at 3.
		assertEquals("No new assets to download.", TestSupport.lastMessage());
		assertEquals(3, db.getAllAssets().size());
	}

	@Test
	public void aFailedDownloadNamesTheQueues() throws Exception {
		// A queue that is accepted and not downloaded, so the download tries to fetch it.
		workqueue ghost = new workqueue();
		ghost.setWorkQueueFilter("Ghost-1");
		ghost.setDisplayWorkQueue("ERTG1");
		ghost.setOriginalCount("1");
		ghost.setCurrentCount("1");
		ghost.setAccepted("1");
		ghost.setDownloaded("0");
		db.insertWorkQueue(ghost);
		screen = open();
		screen.findViewById(R.id.download_button).performClick();
		// The button is enabled again once the download has ended, whether it succeeded or failed.
		TestSupport.waitUntil(() -> screen.findViewById(R.id.download_button).isEnabled());
		// The message lists each failing filter followed by a comma.
		assertEquals("Work queue: Ghost-1,\nFailed to download assets.", TestSupport.lastMessage());
	}

	@Test
	public void refreshReplacesQueuesAndClearsAssetsAndBackOffersToCancel() throws Exception {
		((CheckBox) row("North-12").getChildAt(4)).setChecked(true);
		screen.findViewById(R.id.download_button).performClick();
		TestSupport.waitUntil(() -> "1".equals(stored("North-12").getDownloaded()));

		// Tasks run one at a time: holding the executor keeps the refresh running while Back is pressed.
		CountDownLatch hold = new CountDownLatch(1);
		// This blocking task occupies the single serial executor thread, so the refresh queued
		// after it cannot start until `hold` is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try { hold.await(); } catch (InterruptedException e) { }
		});
		confirmMenu(R.id.action_refresh);
		// Back during a refresh asks whether to cancel instead of leaving.
		screen.onBackPressed();
		assertEquals("Cancel refreshing workqueues?", TestSupport.lastMessage());
		TestSupport.clickYes();
		hold.countDown();
		// Takes the most recently shown progress dialog, the refresh's, because `reduce` keeps the
		// last element.
		android.app.Dialog progress = ShadowAlertDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).reduce((first, last) -> last).get();
		TestSupport.waitUntil(() -> !progress.isShowing());
		// Cancelling leaves the accepted flag and the three downloaded assets untouched.
		assertEquals("1", stored("North-12").getAccepted());
		assertEquals(3, db.getAllAssets().size());

		// An uninterrupted refresh replaces the queues: assets are cleared, and North-12 comes
		// back neither accepted nor downloaded.
		confirmMenu(R.id.action_refresh);
		TestSupport.waitUntil(() -> db.getAllAssets().isEmpty());
		assertEquals("0", stored("North-12").getAccepted());
		assertEquals("0", stored("North-12").getDownloaded());
		assertFalse(((CheckBox) row("North-12").getChildAt(5)).isChecked());
	}

	@Test
	public void aRefreshTheServerDoesNotAnswerKeepsTheQueuesAndAssets() throws Exception {
		((CheckBox) row("North-12").getChildAt(4)).setChecked(true);
		screen.findViewById(R.id.download_button).performClick();
		TestSupport.waitUntil(() -> "1".equals(stored("North-12").getDownloaded()));
		TestSupport.serverDown();
		// The refresh gets no answer from the server, so the stored queues must survive.
		confirmMenu(R.id.action_refresh);
		android.app.Dialog progress = ShadowAlertDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).reduce((first, last) -> last).get();
		TestSupport.waitUntil(() -> !progress.isShowing());
		assertEquals(2, db.getAllWorkQueues().size());
		assertEquals("1", stored("North-12").getAccepted());
		assertEquals(3, db.getAllAssets().size());
	}

	@Test
	public void updateAddsOnlyNewQueuesAndBackReturnsToTheMenuCount() throws Exception {
		// Leaves only North-12, with counts of 9 that differ from the server's 3, to show that
		// existing queues are not overwritten.
		db.clearWorkQueueTable();
		workqueue kept = new workqueue();
		kept.setWorkQueueFilter("North-12");
		kept.setDisplayWorkQueue("ERTN12");
		kept.setOriginalCount("9");
		kept.setCurrentCount("9");
		kept.setAccepted("1");
		kept.setDownloaded("1");
		db.insertWorkQueue(kept);
		screen = open();
		// The menu download adds South-7, the one queue missing locally, as not accepted.
		confirmMenu(R.id.action_download);
		TestSupport.waitUntil(() -> db.getAllWorkQueues().size() == 2);
		assertEquals("1", stored("North-12").getAccepted());
		assertEquals("9", stored("North-12").getOriginalCount());
		assertEquals("0", stored("South-7").getAccepted());
		assertEquals("South", text(row("South-7"), 0));

		// The back menu item finishes the screen.
		shadowOf(screen).clickMenuItem(R.id.action_back);
		assertTrue(screen.isFinishing());
	}
}
