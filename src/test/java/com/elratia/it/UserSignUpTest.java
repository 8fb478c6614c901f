/*
 * Checks the accepted sign-up: AppRunner.signUpToHome signs up a fresh username and returns the
 * activity it lands on. That activity must be HomeActivity, with the login flag, the username and
 * a non-empty token stored in "MyPrefsFile".
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up. */
@RunWith(RobolectricTestRunner.class)
public class UserSignUpTest {

	@Test
	public void newAccountIsLoggedInAndLandsOnHome() throws Exception {
		String username = AppRunner.newUsername();
		Activity home = AppRunner.signUpToHome(username, "secret1");

		assertTrue(home instanceof HomeActivity);
		SharedPreferences prefs = home.getSharedPreferences("MyPrefsFile", 0);
		assertTrue(prefs.getBoolean("LogIn", false));
		assertEquals(username, prefs.getString("username", ""));
		// Only length is checked, since the token is issued by the server.
		assertTrue(prefs.getString("fb_token", "").length() > 0);
	}
}
