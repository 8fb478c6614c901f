/*
 * Tests CoachActivity, opened from Settings, which starts a barcode scan for result and sends the
 * scanned code, together with the chosen team when the profile offers teams. scan plays the
 * scanner's part: it takes the for-result intent the screen started, checks its request code and
 * action, and feeds back a reply carrying the code. The tests then call send and check the toast,
 * the point history, the offline queue table or the profile on the server. The scanner app must be
 * installed before each test opens the screen, which the @Before method does.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Settings -> CoachActivity, with the barcode scanner app answering the scan intent. */
@RunWith(RobolectricTestRunner.class)
public class CoachActivityTest {

	@Before
	public void installScannerApp() {
		// Every test opens the scan, so the app that answers the scan intent is installed first.
		AppRunner.installScannerApp();
	}

	/** Opens the coach screen and answers its scan as the scanner app would. */
	private static CoachActivity scan(Intent coachIntent, int resultCode, String code) throws Exception {
		CoachActivity coach = (CoachActivity) AppRunner.start(coachIntent);
		// The screen starts the scan for result as soon as it opens, so its first for-result
		// intent is the scan, and the request code must be IntentIntegrator.REQUEST_CODE.
		ShadowActivity.IntentForResult started = shadowOf(coach).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
		Intent scan = started.intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The reply has SCAN_RESULT and SCAN_RESULT_FORMAT extras; with RESULT_CANCELED and a null
		// code it stands for a cancelled scan.
		shadowOf(coach).receiveResult(scan, resultCode,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		return coach;
	}

	@Test
	public void scannedCodeIsSentWithTheChosenTeam() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		CoachActivity coach = scan(SettingsFragmentTest.tap(home, R.id.txt_coach), Activity.RESULT_OK, "COACH-RUN-01");
		Spinner teams = (Spinner) coach.findViewById(R.id.spinner1);
		// The stored profile offers two teams; index 1 picks the second, which the history below
		// records as Evening Cyclists.
		assertEquals(2, teams.getCount());
		teams.setSelection(1);

		assertEquals("Group run: 30 points added", AppRunner.toastAfter(() -> coach.send(null)));
		assertTrue(coach.isFinishing());
		// The activity details are JSON stored as a string inside JSON, hence the escaped quotes
		// around the code and the team.
		assertTrue(AppRunner.pointHistory(coach, "activity").contains("{\\\"Code\\\":\\\"COACH-RUN-01\\\",\\\"Team\\\":\\\"Evening Cyclists\\\"}"));
	}

	@Test
	public void replyAfterTheScreenIsLeftIsStillShown() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		CoachActivity coach = scan(SettingsFragmentTest.tap(home, R.id.txt_coach), Activity.RESULT_OK, "COACH-RUN-01");
		// Back and onDestroy run straight after send, yet the reply's toast must still appear, so
		// the send must not depend on the screen staying open.
		assertEquals("Group run: 30 points added", AppRunner.toastAfter(() -> {
			coach.send(null);
			coach.onBackPressed();
			coach.onDestroy();
		}));
	}

	@Test
	public void offlineScanIsQueuedAndSentOnNextResume() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		// Taken while online and reused later to reopen the screen.
		Intent coachIntent = SettingsFragmentTest.tap(home, R.id.txt_coach);
		// Going offline before the scan makes send store the request in offlinedata instead of
		// sending it.
		AppRunner.setOnline(false);
		CoachActivity coach = scan(coachIntent, Activity.RESULT_OK, "COACH-GYM-01");
		assertEquals("No internet access! Data saved offline.", AppRunner.toastAfter(() -> coach.send(null)));
		assertTrue(coach.isFinishing());
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(coach);
		// The queued row holds the form body with the code and a team_guid.
		assertTrue(db.getRow("offlinedata").contains("qrcode=COACH-GYM-01&team_guid=9001"));

		AppRunner.setOnline(true);
		// Reopening the screen online sends the queue; until waits for the table to empty, after
		// which the server shows 20 points.
		AppRunner.start(coachIntent);
		AppRunner.until(() -> db.getTableCount("offlinedata") == 0);
		assertEquals(0, db.getTableCount("offlinedata"));
		assertEquals("20", SettingsFragmentTest.serverProfile(coach).getString("points"));
	}

	@Test
	public void unknownCodeIsRefusedAndCancelledScanClosesTheScreen() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		Intent coachIntent = SettingsFragmentTest.tap(home, R.id.txt_coach);
		CoachActivity coach = scan(coachIntent, Activity.RESULT_OK, "NOT-A-COACH");
		assertEquals("This QR code is not valid", AppRunner.toastAfter(() -> coach.send(null)));
		// A refused code adds no points on the server.
		assertEquals("0", SettingsFragmentTest.serverProfile(coach).getString("points"));

		// A cancelled scan with no code finishes the screen without any send.
		assertTrue(scan(coachIntent, Activity.RESULT_CANCELED, null).isFinishing());
	}

	@Test
	public void withoutTeamsOrAStoredProfileTheScanIsSentAtOnce() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(home);
		// The regex turns the teams array into [], matching up to the first closing bracket, so it
		// only works while the array holds no nested array.
		String profile = db.getRow("userprofile").replaceAll("\"teams\":\\[[^\\]]*\\]", "\"teams\":[]");
		db.deleteTable("userprofile");
		db.addRow(profile, "userprofile", "userprofile_id", "userprofile_json");
		Intent coachIntent = SettingsFragmentTest.tap(home, R.id.txt_coach);

		// With no teams the scan reply alone triggers the send, so the toast comes from scan
		// without any send call.
		assertEquals("Swim class: 25 points added", AppRunner.toastAfter(() -> scan(coachIntent, Activity.RESULT_OK, "COACH-SWIM-01")));
		// Only the code is recorded, with no Team key.
		assertTrue(AppRunner.pointHistory(home, "activity").contains("{\\\"Code\\\":\\\"COACH-SWIM-01\\\"}"));

		// With no stored profile at all, the scan is also sent at once.
		db.deleteTable("userprofile");
		assertEquals("Group run: 30 points added", AppRunner.toastAfter(() -> scan(coachIntent, Activity.RESULT_OK, "COACH-RUN-01")));
	}
}
