package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.customhttp.CustomHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 28: background sync. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	private static BackgroundService run(Intent intent) {
		BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
		AppRunner.settle(3000);
		return service;
	}

	@Test
	public void syncChainCachesAccountAndItsBroadcastRefreshesHome() throws Exception {
		HomeActivity home = (HomeActivity) AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		Intent sync = AppRunner.nextStartedService("sync_api");
		AppRunner.redeemVoucher("WELC", "OME1", "00");
		TextView points = (TextView) home.findViewById(R.id.points_textView);
		assertEquals("0", points.getText().toString());

		BackgroundService service = run(sync);
		assertEquals("100", points.getText().toString());
		assertEquals("100", home.getResideMenu().my_points_value_text.getText().toString());
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(home);
		assertTrue(db.getRow("rewardtab").contains("Voucher WELCOME100"));
		assertTrue(db.getRow("activitytab").contains("\"workouts\":\"0\""));
		assertTrue(db.getRow("userprofile").contains("\"points\":\"100\""));
		assertTrue(db.getRow("mcarddata").contains("\"mcard_data\":\"0\""));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void tokenStartFetchesAndPostsDeviceLogAndLogoutForgetsToken() throws Exception {
		String username = AppRunner.newUsername();
		HomeActivity home = (HomeActivity) AppRunner.signUpToHome(username, "secret1");
		Intent withToken = AppRunner.nextStartedService("token");
		String token = withToken.getStringExtra("token");
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(home);
		db.deleteTable("rewardtab");
		db.deleteTable("activitytab");
		db.deleteTable("rewardwheel");

		run(new Intent(home, BackgroundService.class));
		assertEquals(0, db.getTableCount("rewardtab"));
		assertTrue(db.getRow("rewardwheel").contains("\"release\":\"1496275200\""));

		run(withToken);
		assertTrue(db.getRow("rewardtab").contains("\"attendances\":\"0\""));
		assertTrue(db.getRow("activitytab").contains("\"attendances\":\"0\""));
		assertTrue(ShadowLog.getLogsForTag("tracking api response").get(0).msg.contains("Device log saved"));

		BackgroundService service = run(new Intent(home, BackgroundService.class).putExtra("custom_action", "logout")
				.putExtra("custom_token", token).putExtra("username", username).putExtra("password", "secret1"));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(CustomHttpClient.executeHttpGet("https://api.example/services/api/rest/json/?method=get.profile&auth_token=" + token)
				.contains("Method call failed the User Authentication"));
	}
}
