/*
 * Robolectric tests of the referral code screen. Each test reaches Home, either by signing up or
 * offline with no cached profile, and opens the menu's refer entry and then the invite screen. It
 * then compares the code shown in both places with the profile cached in the local database.
 * Sharing is checked through the intent the invite screen starts, whose wrapped intent must be a
 * send action carrying the code. With no code, nothing is started and a toast explains why.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Refer friends. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendsFragmentTest {

	/** Opens Refer friends from the menu, then the invite screen from it. */
	private static Activity invite(Activity home) throws ClassNotFoundException {
		// Menu row 8 opens the refer fragment inside Home, which is why the code labels are read
		// from home and not from the invite activity.
		AppRunner.openMenuItem(home, 8);
		return AppRunner.tapAndStart(home, R.id.invite_friends_textView);
	}

	@Test
	public void referralCodeFromProfileIsShownAndShared() throws Exception {
		Activity home = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		Activity invite = invite(home);
		String code = AppRunner.text(home, R.id.coupon_text_large);

		assertTrue(code.length() > 0);
		// The shown code must equal the reference_code in the cached userprofile row, so a
		// non-empty label alone would not pass.
		assertTrue(new ElratiaDataBaseHelperClass(home).getRow("userprofile").contains("\"reference_code\":\"" + code + "\""));
		assertEquals(code, AppRunner.text(home, R.id.coupon_text_small));
		assertEquals(code, AppRunner.text(invite, R.id.invite_code_textView));
		((InviteFriendsActivity) invite).ShareCode(null);
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so action
		// and text are read from the inner one.
		Intent share = (Intent) shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
	}

	@Test
	public void withoutCachedProfileNoCodeIsShared() throws Exception {
		// Offline before the first sync: Home has no profile cached.
		AppRunner.setOnline(false);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Activity invite = invite(home);

		// With no profile cached, the large code label stays empty, and sharing must then start
		// nothing.
		assertEquals("", AppRunner.text(home, R.id.coupon_text_large));
		((InviteFriendsActivity) invite).ShareCode(null);
		assertNull(shadowOf(invite).getNextStartedActivity());
		assertEquals("Your referral code is not available yet", ShadowToast.getTextOfLatestToast());
	}
}
