package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.customhttp.CustomHttpClient;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 15: Settings -> CoachActivity, with the barcode scanner app answering the scan intent. */
@RunWith(RobolectricTestRunner.class)
public class CoachActivityTest {

	@Before
	public void installScannerApp() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.zxing.client.android";
		info.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), info);
	}

	/** Opens the coach screen and answers its scan as the scanner app would. */
	private static CoachActivity scan(Intent coachIntent, int resultCode, String code) throws Exception {
		CoachActivity coach = (CoachActivity) AppRunner.start(coachIntent);
		ShadowActivity.IntentForResult started = shadowOf(coach).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
		Intent scan = started.intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(coach).receiveResult(scan, resultCode,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		return coach;
	}

	private static String history(Activity a) throws Exception {
		String token = a.getSharedPreferences("MyPrefsFile", 0).getString("fb_token", "");
		return CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=get.point.history.details&auth_token=" + token
				+ "&history_type=activity&latest=1&limit=100&offset=0");
	}

	@Test
	public void scannedCodeIsSentWithTheChosenTeam() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		CoachActivity coach = scan(SettingsFragmentTest.tap(home, R.id.txt_coach), Activity.RESULT_OK, "COACH-RUN-01");
		Spinner teams = (Spinner) coach.findViewById(R.id.spinner1);
		assertEquals(2, teams.getCount());
		teams.setSelection(1);

		assertEquals("Group run: 30 points added", SettingsFragmentTest.toast(() -> coach.send(null)));
		assertTrue(coach.isFinishing());
		assertTrue(history(coach).contains("{\\\"Code\\\":\\\"COACH-RUN-01\\\",\\\"Team\\\":\\\"Evening Cyclists\\\"}"));
	}

	@Test
	public void offlineScanIsQueuedAndSentOnNextResume() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		Intent coachIntent = SettingsFragmentTest.tap(home, R.id.txt_coach);
		SettingsFragmentTest.online(false);
		CoachActivity coach = scan(coachIntent, Activity.RESULT_OK, "COACH-GYM-01");
		assertEquals("No internet access! Data saved offline.", SettingsFragmentTest.toast(() -> coach.send(null)));
		assertTrue(coach.isFinishing());
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(coach);
		assertTrue(db.getRow("offlinedata").contains("qrcode=COACH-GYM-01&team_guid=9001"));

		SettingsFragmentTest.online(true);
		AppRunner.start(coachIntent);
		SettingsFragmentTest.until(() -> db.getTableCount("offlinedata") == 0);
		assertEquals(0, db.getTableCount("offlinedata"));
		assertEquals("20", SettingsFragmentTest.serverProfile(coach).getString("points"));
	}

	@Test
	public void unknownCodeIsRefusedAndCancelledScanClosesTheScreen() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		Intent coachIntent = SettingsFragmentTest.tap(home, R.id.txt_coach);
		CoachActivity coach = scan(coachIntent, Activity.RESULT_OK, "NOT-A-COACH");
		assertEquals("This QR code is not valid", SettingsFragmentTest.toast(() -> coach.send(null)));
		assertEquals("0", SettingsFragmentTest.serverProfile(coach).getString("points"));

		assertTrue(scan(coachIntent, Activity.RESULT_CANCELED, null).isFinishing());
	}

	@Test
	public void withoutTeamsTheScanIsSentAtOnce() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(home);
		String profile = db.getRow("userprofile").replaceAll("\"teams\":\\[[^\\]]*\\]", "\"teams\":[]");
		db.deleteTable("userprofile");
		db.addRow(profile, "userprofile", "userprofile_id", "userprofile_json");
		Intent coachIntent = SettingsFragmentTest.tap(home, R.id.txt_coach);

		assertEquals("Swim class: 25 points added", SettingsFragmentTest.toast(() -> scan(coachIntent, Activity.RESULT_OK, "COACH-SWIM-01")));
		assertTrue(history(home).contains("{\\\"Code\\\":\\\"COACH-SWIM-01\\\"}"));
	}
}
