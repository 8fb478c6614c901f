/*
 * Tests logging out from Settings. askLogout clicks the logout button and returns the confirm
 * dialog. Confirming goes to BackPressScreenActivity and finishes Home. The test then runs
 * BackgroundService with the recorded logout intent and checks that the server rejects the old
 * token and that local data are cleared. When offline reward-wheel rows are queued, the dialog
 * uses a different message, and its negative button keeps the user logged in.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.VideoView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.customhttp.CustomHttpClient;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/**
	 * Returns the latest alert dialog, which the logout button is expected to have shown.
	 */
	private static AlertDialog askLogout(Activity home) {
		home.findViewById(R.id.btn_logout).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void logoutEndsSessionClearsDataAndReturnsToChooser() throws Exception {
		HomeActivity home = (HomeActivity) LeaderboardsFragmentTest.signedInHome();
		String username = ParseUser.getCurrentUser().getUsername();
		SettingsFragmentTest.openSettings(home);
		// Read before logging out, so the test can check afterwards that the server no longer
		// accepts this token.
		String token = AppRunner.authToken(home);

		AlertDialog dialog = askLogout(home);
		assertEquals(home.getString(R.string.logout_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = AppRunner.nextStarted(home, 2000);
		assertEquals(BackPressScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());

		// The logout is passed to a service by an intent with action "custom_action", carrying the
		// member's password.
		Intent logout = AppRunner.nextStartedService("custom_action");
		assertEquals("secret1", logout.getStringExtra("password"));
		// Robolectric records started services without running them, so the service is created and
		// given the intent here.
		Robolectric.buildService(BackgroundService.class, logout).create().startCommand(0, 1);
		String profile = LoginActivity.API_URL + "method=get.profile&auth_token=" + token;
		// Polls the profile call until the server reports the token as failing authentication.
		AppRunner.until(() -> CustomHttpClient.executeHttpGet(profile).contains("failed the User Authentication"));
		assertTrue(CustomHttpClient.executeHttpGet(profile).contains("failed the User Authentication"));
		SharedPreferences prefs = home.getSharedPreferences("MyPrefsFile", 0);
		// Only two preferences survive, one of them the login name.
		assertEquals(2, prefs.getAll().size());
		assertEquals(username, prefs.getString("loginname", ""));
		assertEquals(0, new ElratiaDataBaseHelperClass(home).getTableCount("userprofile"));
		assertNull(ParseUser.getCurrentUser());

		Activity back = AppRunner.start(next);
		AppRunner.settle(500);
		// The back screen waits for its video; firing the completion listener by hand ends it.
		shadowOf((VideoView) back.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		assertEquals(SigninSignupActivity.class.getName(), AppRunner.nextStarted(back, 2000).getComponent().getClassName());
	}

	@Test
	public void unsyncedRewardsAreWarnedAndNoKeepsTheUserIn() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		// One queued offline reward row counts as unsynced reward-wheel data.
		new ElratiaDataBaseHelperClass(home).addOfflineRewardRow("{}", "offlinereward", "offline_reward_data_id", "offline_reward_data");

		AlertDialog dialog = askLogout(home);
		assertEquals(home.getString(R.string.logout_message_with_unsync_rewardwheel_data), shadowOf(dialog).getMessage().toString());
		// The negative button keeps the session: nothing starts and LogIn stays true.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.settle(500);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(home.getSharedPreferences("MyPrefsFile", 0).getBoolean("LogIn", false));
	}
}
