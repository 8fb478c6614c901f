/*
 * Robolectric tests of the Settings screen inside Home, plus static helpers that tests of the
 * screens it opens reuse. settings signs up and opens Settings, and tap clicks a view and returns
 * the intent that click queued. serverProfile fetches the live profile over HTTP with the stored
 * auth token. One test toggles the Google Fit switch, waits for the server's tracking_apps to
 * follow, then checks which activity each entry starts. The other checks the offline unsynced-data
 * notice, that a switch flipped offline never reaches the server, and that the coach entry is
 * refused when scanning is not allowed.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.customhttp.CustomHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings. Its helpers serve the tests of the screens Settings opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/** Opens Settings through the slide menu's last row, as a user would. */
	static void openSettings(Activity home) {
		ViewGroup items = (ViewGroup) home.findViewById(R.id.reside_menu_items);
		// Settings is the menu's last row, so its index comes from the child count rather than a
		// fixed position.
		items.getChildAt(items.getChildCount() - 1).performClick();
		AppRunner.settle(1500);
		// Consumes one queued started activity, so the next tap() reads the one its own click
		// starts.
		shadowOf(home).getNextStartedActivity();
	}

	/** A new account's Home with Settings open. */
	static HomeActivity settings(String username, String password) throws Exception {
		HomeActivity home = (HomeActivity) AppRunner.signUpToHome(username, password);
		openSettings(home);
		return home;
	}

	/** Taps the view and returns the activity it started, or null. */
	static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started nothing, which the coach check relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The profile the server holds for the logged-in user. */
	static JSONObject serverProfile(Context c) throws Exception {
		// The profile fields read by callers, such as tracking_apps and membership, sit under
		// result.ar_result in the response.
		return new JSONObject(CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=get.profile&auth_token=" + AppRunner.authToken(c)
				+ "&base=android")).getJSONObject("result").getJSONObject("ar_result");
	}

	@Test
	public void googleFitSwitchIsReportedAndEntriesOpenTheirScreens() throws Exception {
		HomeActivity home = settings(AppRunner.newUsername(), "secret1");

		home.findViewById(R.id.switch_googlefit).performClick();
		// The switch's report reaches the server asynchronously, so this polls until exactly one
		// tracking app is listed and the fitness client is connected.
		AppRunner.until(() -> serverProfile(home).getJSONArray("tracking_apps").length() == 1 && home.mClient.isConnected());
		assertEquals("[\"googlefit\"]", serverProfile(home).getJSONArray("tracking_apps").toString());
		assertTrue(home.mClient.isConnected());
		home.findViewById(R.id.switch_googlefit).performClick();
		AppRunner.until(() -> serverProfile(home).getJSONArray("tracking_apps").length() == 0);
		assertEquals(0, serverProfile(home).getJSONArray("tracking_apps").length());

		assertEquals(EditProfile.class.getName(), name(tap(home, R.id.lin_editprof)));
		assertEquals(DataSharingOptionActivity.class.getName(), name(tap(home, R.id.txt_preferences)));
		assertEquals(VoucherCode.class.getName(), name(tap(home, R.id.txt_voucher)));
		assertEquals(CoachActivity.class.getName(), name(tap(home, R.id.txt_coach)));
		assertEquals(Support.class.getName(), name(tap(home, R.id.txt_support)));
	}

	@Test
	public void offlineQueueShowsNoticeSwitchIsNotSentAndCoachNeedsScanRight() throws Exception {
		HomeActivity home = settings(AppRunner.newUsername(), "secret1");
		AppRunner.setOnline(false);
		new ElratiaDataBaseHelperClass(home).addOfflineRewardRow("{}", "offlinereward", "offline_reward_data_id", "offline_reward_data");
		// Settings is reopened after the offline row is queued, so the screen shows the notice for
		// that reward data.
		openSettings(home);

		TextView notice = (TextView) home.findViewById(R.id.unsync_data_textview);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(home.getString(R.string.unsync_rewardwheel_data), notice.getText().toString());
		home.findViewById(R.id.switch_googlefit).performClick();
		AppRunner.settle(1000);
		AppRunner.setOnline(true);
		// Back online, the server still lists no tracking app, so the switch flipped while offline
		// was not sent.
		assertEquals(0, serverProfile(home).getJSONArray("tracking_apps").length());

		// An allowscan value of "0" in MyPrefsFile withholds the coach screen: the tap starts
		// nothing, a toast explains, and Home stays open.
		home.getSharedPreferences("MyPrefsFile", 0).edit().putString("allowscan", "0").commit();
		assertNull(tap(home, R.id.txt_coach));
		assertEquals("This function is designed for organisation coaches only", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}
