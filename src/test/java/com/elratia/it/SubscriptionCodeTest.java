/*
 * Robolectric tests of the subscription code screen, opened by its intent after a sign-up. submit
 * types a code, clicks the submit view and returns the toast that follows. A valid code changes
 * the membership title in the server profile and leads to the upgrade-completed screen, whose
 * caption names the plan and the account and whose link returns to Home. An empty, unknown or
 * already used code is each refused with its own message.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SubscriptionCode (started by its intent) -> UpgradeCompletedActivity. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCodeTest {

	private static Activity open(String username) throws Exception {
		AppRunner.signUpToHome(username, "secret1");
		return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SubscriptionCode.class));
	}

	private static String submit(Activity screen, String code) throws Exception {
		((EditText) screen.findViewById(R.id.txt_subcode)).setText(code);
		// The toast follows the submit request, so toastAfter runs the click and returns the toast
		// it produced instead of reading the latest one at once.
		return AppRunner.toastAfter(() -> screen.findViewById(R.id.subcode_txt).performClick());
	}

	@Test
	public void seededCodeUpgradesThePlanAndShowsIt() throws Exception {
		String username = AppRunner.newUsername();
		Activity screen = open(username);

		assertEquals("Your plan is now Premium", submit(screen, "PREMIUM30"));
		assertEquals("Premium", SettingsFragmentTest.serverProfile(screen).getJSONObject("membership").getString("title"));
		// Waits up to 20 seconds for the screen to start the upgrade-completed activity, then
		// starts it to check its caption.
		Activity completed = AppRunner.start(AppRunner.nextStarted(screen, 20000));
		assertEquals(completed.getString(R.string.your_membership_upgraded) + "\nPremium " + completed.getString(R.string.successfully_text)
				+ " " + username + "@mail.example", AppRunner.text(completed, R.id.upgrade1_caption2));
		completed.findViewById(R.id.upgrade1_caption4).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyWrongAndUsedCodesAreRefused() throws Exception {
		Activity screen = open(AppRunner.newUsername());
		assertEquals("Please enter Subscription Code", submit(screen, ""));
		assertEquals("This membership code is not valid", submit(screen, "NOPE"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		submit(screen, "PLUS365");
		// Consumes the completed screen's intent after the first PLUS365; the second use must be
		// refused and leave the plan at Premium Plus.
		AppRunner.nextStarted(screen, 20000);
		assertEquals("This code has already been used on your account", submit(screen, "PLUS365"));
		assertEquals("Premium Plus", SettingsFragmentTest.serverProfile(screen).getJSONObject("membership").getString("title"));
	}
}
