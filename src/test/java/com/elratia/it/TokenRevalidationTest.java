/*
 * Tests how the app reacts when its stored auth token is refused. Each scenario signs in through
 * LeaderboardsFragmentTest.signedInHome, then changes the token, password or username in the
 * "MyPrefsFile" prefs and drives the app through AppRunner. It then checks those prefs, the toasts
 * and the next activity started. A token that can be renewed must be replaced and the request
 * retried. Credentials that no longer match must end in a log-out to BackPressScreenActivity, with
 * LogIn false and no current ParseUser. The last test hands replies straight to onPostExecute to
 * check how failures are reported.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Token re-validation, on an authentication failure (ApiDealAsync) and daily from Splash. */
@RunWith(RobolectricTestRunner.class)
public class TokenRevalidationTest {

	/**
	 * Stored as the auth token the server does not recognise; the tests compare the stored token
	 * with it to tell whether the app renewed it.
	 */
	private static final String UNKNOWN_TOKEN = "0123456789abcdef0123456789abcdef";

	/**
	 * Mode 0 is Context.MODE_PRIVATE; every login-state assertion below reads this file.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);

	/** Signs up, then leaves a token the server does not know in the prefs and no cached profile. */
	private void signUpWithUnknownToken() throws Exception {
		LeaderboardsFragmentTest.signedInHome();
		// commit() writes synchronously, so the unknown token is in place before the next step
		// reads it.
		prefs.edit().putString("fb_token", UNKNOWN_TOKEN).commit();
		// With the cached profile gone, the app has to ask the server and so meets the refused
		// token.
		new ElratiaDataBaseHelperClass(RuntimeEnvironment.getApplication()).deleteTable("userprofile");
	}

	@Test
	public void refusedTokenIsRenewedAndThePostOrGetRetriedWithIt() throws Exception {
		signUpWithUnknownToken();
		// The redeem goes out with the unknown token; the success toast below only appears if the
		// request was retried with a renewed token.
		AppRunner.redeemVoucher("WELC", "OME1", "00");
		AppRunner.settle(1000);
		assertEquals("Voucher redeemed: 100 points added", ShadowToast.getTextOfLatestToast());
		assertNotEquals(UNKNOWN_TOKEN, prefs.getString("fb_token", ""));

		// Second round: the token is broken again, and Home's profile load must renew it; the 100
		// points come from the voucher redeemed above.
		prefs.edit().putString("fb_token", UNKNOWN_TOKEN).commit();
		HomeActivity home = AppRunner.launchHome(3000);
		assertEquals("100", AppRunner.text(home, R.id.points_textView));
		String token = prefs.getString("fb_token", "");
		assertNotEquals(UNKNOWN_TOKEN, token);
		// After a further 2 s the token must be unchanged, so one renewal is enough and does not
		// repeat.
		AppRunner.settle(2000);
		assertEquals(token, prefs.getString("fb_token", ""));
	}

	@Test
	public void userNoLongerAuthenticatedIsLoggedOut() throws Exception {
		signUpWithUnknownToken();
		// With a wrong stored password the token cannot be renewed, so the app must log out; the
		// empty fb_token shows the token was cleared.
		prefs.edit().putString("user_password", "wrong").commit();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(BackPressScreenActivity.class.getName(), AppRunner.nextStarted(home, 5000).getComponent().getClassName());
		assertFalse(prefs.getBoolean("LogIn", false));
		assertEquals("", prefs.getString("fb_token", ""));
		assertNull(ParseUser.getCurrentUser());
	}

	@Test
	public void splashLogsOutWhenTheTokenBelongsToAnotherUser() throws Exception {
		LeaderboardsFragmentTest.signedInHome();
		// A new username no longer matches the owner of the stored token, which Splash's check
		// must treat as a reason to log out.
		prefs.edit().putString("username", AppRunner.newUsername()).commit();

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(BackPressScreenActivity.class.getName(), AppRunner.nextStarted(splash, 5000).getComponent().getClassName());
		assertFalse(prefs.getBoolean("LogIn", false));
		assertNull(ParseUser.getCurrentUser());
		// The once-a-day validation marker must be empty after this log-out.
		assertEquals("", prefs.getString("token_validation_once_in_a_day", ""));
	}

	@Test
	public void anotherUsersTokenLogsOutOnceWithoutRetrying() throws Exception {
		Activity home = LeaderboardsFragmentTest.signedInHome();
		prefs.edit().putString("username", AppRunner.newUsername()).commit();
		// Counted before the call, so exactly one more toast can be required.
		int toasts = ShadowToast.shownToastCount();

		// Built by hand with an empty listener, so only the log-out side effects are observed.
		new ApiDealAsync(home, LoginActivity.API_URL + "method=get.profile&auth_token=" + UNKNOWN_TOKEN, null, "get",
				new ApiTypeListener() {}, "api_action_type_mycode_get_profile", null).execute();
		assertEquals(BackPressScreenActivity.class.getName(), AppRunner.nextStarted(home, 5000).getComponent().getClassName());
		AppRunner.settle(3000);
		// No further activity 3 s after the log-out means no retry followed it; with one extra
		// toast, the log-out happened once.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void failedValidationAndRepliesWithoutStatusOrMessageAreReported() {
		final List<String> reported = new ArrayList<String>();
		ApiTypeListener listener = new ApiTypeListener() {
			@Override
			public void error_mycode_get_profile() {
				reported.add("error");
			}
		};
		// A result without a status, and a status "-1" without a message, must each count as an
		// error and call error_mycode_get_profile once.
		for (String reply : new String[] { "{\"result\":{}}", "{\"status\":\"-1\"}" }) {
			new ApiDealAsync(RuntimeEnvironment.getApplication(), LoginActivity.API_URL, null, "get", listener,
					"api_action_type_mycode_get_profile", null).onPostExecute(reply);
		}
		// "" is what the validation task's request gives when it fails
		new AuthTokenValidationAsync(RuntimeEnvironment.getApplication(), new AuthTokenValidationListener() {
			@Override
			public void performActionAfterAuthTokenValidation(String result) {
				reported.add("validation " + result);
			}
		}, true, "0").onPostExecute("");
		// Order matters: the two error callbacks, then the validation callback with an empty
		// result.
		assertEquals(Arrays.asList("error", "error", "validation "), reported);
	}
}
