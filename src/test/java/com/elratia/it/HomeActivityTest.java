package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: Home and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static Class<?> section(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.home_content).getClass();
	}

	@Test
	public void homeShowsProfileAndChallengesAndOpensHistoryAndStepChallenge() throws Exception {
		String username = AppRunner.newUsername();
		AppRunner.signUpToHome(username, "secret1");
		AppRunner.redeemVoucher("WELC", "OME1", "00");

		HomeActivity home = AppRunner.launchHome(3000);
		assertEquals("100", AppRunner.text(home, R.id.points_textView));
		assertEquals("0", AppRunner.text(home, R.id.rewards_textView));
		assertEquals("Name " + username, home.getResideMenu().profile_name.getText().toString());
		assertEquals("100", home.getResideMenu().my_points_value_text.getText().toString());
		String token = AppRunner.authToken(home);
		assertEquals("https://challenges.fitrewards.example/authChallenge/token/" + token + "/mobile",
				shadowOf((WebView) home.findViewById(R.id.webView1)).getLastLoadedUrl());

		home.manualcheckin_imageView.performClick();
		AppRunner.settle(500);
		assertEquals(StepsChallengeFragment.class, section(home));

		home = AppRunner.launchHome(3000);
		home.findViewById(R.id.points_layout).performClick();
		AppRunner.settle(1000);
		assertEquals(HistoryFragment.class, section(home));
		assertEquals("History", AppRunner.text(home, R.id.home_title_textView));
	}

	@Test
	public void offlineHomeShowsCachedProfileAndRefusesCheckIn() throws Exception {
		String username = AppRunner.newUsername();
		AppRunner.signUpToHome(username, "secret1");
		AppRunner.setOnline(false);

		HomeActivity home = AppRunner.launchHome(3000);
		assertEquals("Name " + username, home.getResideMenu().profile_name.getText().toString());
		assertEquals("0", AppRunner.text(home, R.id.points_textView));
		home.manualcheckin_imageView.performClick();
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeFragment.class, section(home));
	}

	@Test
	public void menuItemsOpenTheirSectionsAndTitle() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		HomeActivity home = AppRunner.launchHome(3000);
		Class<?>[] sections = {HomeFragment.class, HistoryFragment.class, ShopSelectionFragment.class, ChallengesFragment.class,
				InfoFragment.class, LeaderboardsFragment.class, StepsChallengeStatsFragment.class, MyAppsFragment.class,
				ReferFriendsFragment.class, SettingsFragment.class};
		String[] titles = {"", "History", "Shop", "Challenges", "Info", "10 min Step Leaders", "Challenge Stats", "My Apps", "", "Settings"};
		ViewGroup items = (ViewGroup) home.findViewById(R.id.reside_menu_items);
		assertEquals(sections.length, items.getChildCount());
		for (int i = sections.length - 1; i >= 0; i--) {
			home.findViewById(R.id.home_menu_button).performClick();
			assertTrue(home.getResideMenu().isOpened());
			items.getChildAt(i).performClick();
			AppRunner.settle(800);
			assertFalse(home.getResideMenu().isOpened());
			assertEquals(sections[i], section(home));
			assertEquals(titles[i], AppRunner.text(home, R.id.home_title_textView));
		}
		assertEquals(View.VISIBLE, home.manualcheckin_imageView.getVisibility());
	}
}
