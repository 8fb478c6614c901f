/*
 * Drives sign-up from the chooser screen to check refusals: a username already registered on the
 * server, blank fields, and no network. signUpFromChooser opens the chooser, taps sign up, starts
 * the activity it launched, then fills and submits the form. The tests then read the latest toast
 * and check that nothing further was started.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-ups the screen or the server refuses (the accepted one is in UserSignUpTest). */
@RunWith(RobolectricTestRunner.class)
public class UserSignUpRefusalTest {

	private static Activity signUpFromChooser(String name, String username, String password) throws Exception {
		Activity chooser = Robolectric.buildActivity(SigninSignupActivity.class).setup().get();
		chooser.findViewById(R.id.signup_button).performClick();
		Activity signUp = AppRunner.start(shadowOf(chooser).getNextStartedActivity());
		// A fresh e-mail each call, so only the username can clash with the earlier account.
		AppRunner.fillSignUpForm(signUp, name, AppRunner.newUsername() + "@mail.example", username, password);
		AppRunner.clickText(signUp, "Sign up");
		return signUp;
	}

	@Test
	public void takenUsernameIsRefusedWithTheServersMessage() throws Exception {
		String username = AppRunner.newUsername();
		LoginActivityTest.register(username, "secret1");

		Activity signUp = signUpFromChooser("Another", username, "secret2");
		// The server's refusal arrives asynchronously, so the toast is polled for up to 10 s.
		AppRunner.until(10000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This username is already taken", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signUp).getNextStartedActivity());
		assertFalse(signUp.getSharedPreferences("MyPrefsFile", 0).getBoolean("LogIn", false));
	}

	@Test
	public void emptyFieldsAndNoNetworkAreRefusedBeforeSending() throws Exception {
		// A password of a single space is refused like an empty field.
		signUpFromChooser("Name", AppRunner.newUsername(), " ");
		assertEquals("Please enter the required fields", ShadowToast.getTextOfLatestToast());

		AppRunner.setOnline(false);
		Activity signUp = signUpFromChooser("Name", AppRunner.newUsername(), "secret1");
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		// Offline, an empty name still gets the fields message, so the fields are checked before
		// the network.
		signUpFromChooser("", AppRunner.newUsername(), "secret1");
		assertEquals("Please enter the required fields", ShadowToast.getTextOfLatestToast());
		AppRunner.settle(1000);
		// Nothing started after a further second shows the offline attempt went no further.
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}
}
