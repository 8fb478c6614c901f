package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 27: refer friends. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendsFragmentTest {

	/** Opens Refer friends from the menu, then the invite screen from it. */
	private static Activity invite(Activity home) throws ClassNotFoundException {
		home.findViewById(R.id.home_menu_button).performClick();
		((ViewGroup) home.findViewById(R.id.reside_menu_items)).getChildAt(8).performClick();
		AppRunner.settle(500);
		home.findViewById(R.id.invite_friends_textView).performClick();
		return AppRunner.start(AppRunner.nextStarted(home, 1000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void referralCodeFromProfileIsShownAndShared() throws Exception {
		Activity home = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		Activity invite = invite(home);
		String code = text(home, R.id.coupon_text_large);

		assertTrue(code.length() > 0);
		assertTrue(new ElratiaDataBaseHelperClass(home).getRow("userprofile").contains("\"reference_code\":\"" + code + "\""));
		assertEquals(code, text(home, R.id.coupon_text_small));
		assertEquals(code, text(invite, R.id.invite_code_textView));
		((InviteFriendsActivity) invite).ShareCode(null);
		Intent share = (Intent) shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
	}

	@Test
	public void withoutCachedProfileNoCodeIsShared() throws Exception {
		// Offline before the first sync: Home has no profile cached.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Activity invite = invite(home);

		assertEquals("", text(home, R.id.coupon_text_large));
		((InviteFriendsActivity) invite).ShareCode(null);
		assertNull(shadowOf(invite).getNextStartedActivity());
		assertEquals("Your referral code is not available yet", ShadowToast.getTextOfLatestToast());
	}
}
