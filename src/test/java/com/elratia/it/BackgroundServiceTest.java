/*
 * Runs BackgroundService under Robolectric in four ways: from the sync intent captured at sign-up,
 * from plain, token and logout starts, with every HTTP request refused by a shadow, and through
 * its week-interval method under a shifted default time zone. Each start goes through run, which
 * creates the service and delivers one start command before the checks read the local tables, the
 * Home views, the logs or whether the service stopped itself. The network tests rely on sign-up
 * having recorded the service intents the app started, so signUpToHome must come before
 * nextStartedService.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.customhttp.CustomHttpClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** Background sync. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	/** The backend out of reach: each request of the app's HTTP client is counted and refused. */
	@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
	public static class UnreachableServer {
		/**
		 * Static and shared by every test that lists this shadow, so a test that counts must reset
		 * it first, as the data sharing test does by setting it to 0.
		 */
		public static volatile int requests;

		@Implementation
		protected HttpResponse execute(HttpUriRequest request) throws IOException {
			// Counted before the throw, so a test can see how many calls were tried even though
			// each one fails.
			requests++;
			// ConnectException is an IOException, so callers meet the same failure a refused
			// socket would give.
			throw new ConnectException("Connection refused");
		}
	}

	private static BackgroundService run(Intent intent) {
		// Builds the service with the given intent, runs onCreate and one onStartCommand with
		// flags 0 and start id 1, then calls AppRunner.settle(3000) before the caller asserts on
		// what that start set off.
		BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
		AppRunner.settle(3000);
		return service;
	}

	@Test
	public void syncChainCachesAccountAndItsBroadcastRefreshesHome() throws Exception {
		HomeActivity home = (HomeActivity) AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// The sync intent that sign-up started is kept and delivered only by run below, so the
		// points label can still read 0 after the voucher is redeemed.
		Intent sync = AppRunner.nextStartedService("sync_api");
		AppRunner.redeemVoucher("WELC", "OME1", "00");
		TextView points = (TextView) home.findViewById(R.id.points_textView);
		assertEquals("0", points.getText().toString());

		// Only the service is run, yet both the Home label and the side menu value must then read
		// 100, so the update has to reach the open Home from the service.
		BackgroundService service = run(sync);
		assertEquals("100", points.getText().toString());
		assertEquals("100", home.getResideMenu().my_points_value_text.getText().toString());
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(home);
		// Each table holds a cached JSON reply; contains pins one field of each reply and leaves
		// the rest free.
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
		// The token intent from sign-up is kept for the third run; its token extra is also passed
		// to the logout start and the final profile call.
		Intent withToken = AppRunner.nextStartedService("token");
		String token = withToken.getStringExtra("token");
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(home);
		// Clearing these three tables means the rows checked below can only come from the runs
		// that follow.
		db.deleteTable("rewardtab");
		db.deleteTable("activitytab");
		db.deleteTable("rewardwheel");

		// A start without a token leaves rewardtab empty but still fills rewardwheel, so the wheel
		// is fetched without the token.
		run(new Intent(home, BackgroundService.class));
		assertEquals(0, db.getTableCount("rewardtab"));
		assertTrue(db.getRow("rewardwheel").contains("\"release\":\"1496275200\""));

		// With the token, both histories are fetched and the device log is posted; the log check
		// reads the first entry under the tracking api response tag.
		run(withToken);
		assertTrue(db.getRow("rewardtab").contains("\"attendances\":\"0\""));
		assertTrue(db.getRow("activitytab").contains("\"attendances\":\"0\""));
		assertTrue(ShadowLog.getLogsForTag("tracking api response").get(0).msg.contains("Device log saved"));

		BackgroundService service = run(new Intent(home, BackgroundService.class).putExtra("custom_action", "logout")
				.putExtra("custom_token", token).putExtra("username", username).putExtra("password", "secret1"));
		assertTrue(shadowOf(service).isStoppedBySelf());
		// After logout the same token must be refused by the backend, checked with a direct
		// get.profile call that bypasses the app.
		assertTrue(CustomHttpClient.executeHttpGet("https://api.example/services/api/rest/json/?method=get.profile&auth_token=" + token)
				.contains("Method call failed the User Authentication"));
	}

	@Test
	@Config(shadows = UnreachableServer.class)
	public void failedFetchesKeepTheCachedHistories() {
		Application app = RuntimeEnvironment.getApplication();
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(app);
		// The cached rows are written straight to the application's database, with no sign-up.
		db.addRow("cached points", "rewardtab", "rewardtab_id", "rewardtab_data");
		db.addRow("cached activities", "activitytab", "activitytab_id", "activitytab_data");

		// The token and sync_api extras make the service try its fetches; since each request is
		// refused, both cached rows must survive unchanged and the service must still stop itself.
		BackgroundService service = run(new Intent(app, BackgroundService.class).putExtra("token", "t").putExtra("sync_api", "sync"));
		assertEquals("cached points", db.getRow("rewardtab"));
		assertEquals("cached activities", db.getRow("activitytab"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void weekOnSundayRunsFromTheMondayBefore() throws Exception {
		// Saved so the finally block can restore the zone for the tests that run later in the same
		// process.
		TimeZone zone = TimeZone.getDefault();
		// The device's clock reads Sunday: the UTC date moved on by 0 to 6 days.
		int toSunday = (8 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK)) % 7;
		// Worked example: on a UTC Wednesday DAY_OF_WEEK is 4, so toSunday is (8 - 4) % 7 = 4 and
		// the raw offset is 4 * 86400000 ms; on a UTC Sunday it is (8 - 1) % 7 = 0.
		TimeZone.setDefault(new SimpleTimeZone(toSunday * 86400000, "Sunday"));
		try {
			// The service is created but given no start command, so only sethisWeek_time_interval
			// sets the two fields.
			BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
			service.sethisWeek_time_interval();
			// weekstart and weekend are not reachable from here, so they are read by reflection.
			Field start = BackgroundService.class.getDeclaredField("weekstart"), end = BackgroundService.class.getDeclaredField("weekend");
			start.setAccessible(true);
			end.setAccessible(true);
			long from = ((Calendar) start.get(service)).getTimeInMillis(), to = ((Calendar) end.get(service)).getTimeInMillis();
			// On a Sunday the week must end that Sunday and start on the Monday before, less than
			// seven days earlier.
			assertEquals(Calendar.SUNDAY, ((Calendar) end.get(service)).get(Calendar.DAY_OF_WEEK));
			assertEquals(Calendar.MONDAY, ((Calendar) start.get(service)).get(Calendar.DAY_OF_WEEK));
			assertTrue(from < to && to - from < 7 * 86400000L);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
