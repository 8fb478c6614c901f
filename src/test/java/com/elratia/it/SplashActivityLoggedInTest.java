/*
 * Robolectric tests of the splash launch for a user already logged in, set up by writing the login
 * keys straight into MyPrefsFile. The first launch of the day must go to Home and validate the
 * stored token with the server. It then records the time in token_validation_once_in_a_day and
 * hands the token to the background service. A token the server does not know is replaced by one
 * that fetches the user's profile. A launch with a same-day timestamp, or while offline, leaves
 * the login untouched.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.customhttp.CustomHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Launch when logged in (the logged-out launches are in SplashActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityLoggedInTest {

	private static SharedPreferences loggedIn(String username, String token) {
		// Writes the keys the launch reads to treat the user as logged in; commit rather than
		// apply, so they are stored before the launch.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
		prefs.edit().putBoolean("LogIn", true).putString("fb_token", token).putString("username", username)
				.putString("loginname", username).putString("user_password", "secret1").putString("fblogin", "NO").commit();
		return prefs;
	}

	@Test
	public void validatesTheTokenOpensHomeAndStartsTheServiceWithTheStoredToken() throws Exception {
		String username = AppRunner.newUsername();
		String token = LoginActivityTest.register(username, "secret1");
		SharedPreferences prefs = loggedIn(username, token);

		Intent next = SplashActivityTest.launch();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The validation timestamp is written asynchronously, so the test polls up to ten seconds
		// for it; the next assertion requires it to be under a minute old.
		AppRunner.until(10000, () -> !prefs.getString("token_validation_once_in_a_day", "").equals(""));
		assertTrue(System.currentTimeMillis() - Long.parseLong(prefs.getString("token_validation_once_in_a_day", "0")) < 60000);
		assertTrue(prefs.getBoolean("LogIn", false));

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Two service starts are queued: the first from onCreate, the second with the token added,
		// which is the one checked.
		app.getNextStartedService(); // the start in onCreate; the same Intent then gains the token
		Intent service = app.getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		assertEquals(prefs.getString("fb_token", ""), service.getStringExtra("token"));
	}

	@Test
	public void aTokenTheServerNoLongerKnowsIsRenewedForTheService() throws Exception {
		String username = AppRunner.newUsername();
		LoginActivityTest.register(username, "secret1");
		// A token the server never issued for this account, so validation has to renew it.
		SharedPreferences prefs = loggedIn(username, "0123456789abcdef0123456789abcdef");

		SplashActivityTest.launch();
		AppRunner.until(10000, () -> !prefs.getString("token_validation_once_in_a_day", "").equals(""));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.getNextStartedService();
		String token = app.getNextStartedService().getStringExtra("token");
		// The renewed token must fetch a profile containing the username, proving it belongs to
		// the registered account.
		assertTrue(CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=get.profile&auth_token=" + token).contains(username));
	}

	@Test
	public void laterLaunchTheSameDaySkipsValidationAndOfflineLaunchWarns() {
		SharedPreferences prefs = loggedIn("nobody", "not-a-token");
		// A timestamp of now marks today's validation as done, so this launch must skip it and
		// keep the bad token.
		prefs.edit().putString("token_validation_once_in_a_day", String.valueOf(System.currentTimeMillis())).commit();

		assertEquals(HomeActivity.class.getName(), SplashActivityTest.launch().getComponent().getClassName());
		AppRunner.settle(2000);
		// a validation would have been refused by the server and logged out
		assertTrue(prefs.getBoolean("LogIn", false));
		assertEquals("not-a-token", prefs.getString("fb_token", ""));

		AppRunner.setOnline(false);
		// Removing the timestamp makes validation due again; offline, the launch still reaches
		// Home, warns by toast, and leaves LogIn set.
		prefs.edit().remove("token_validation_once_in_a_day").commit();
		assertEquals(HomeActivity.class.getName(), SplashActivityTest.launch().getComponent().getClassName());
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		AppRunner.settle(2000);
		assertTrue(prefs.getBoolean("LogIn", false));
	}
}
