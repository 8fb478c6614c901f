package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: Home and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppRunner.settle(3000);
		return home;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Class<?> section(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.home_content).getClass();
	}

	@Test
	public void homeShowsProfileAndChallengesAndOpensHistoryAndStepChallenge() throws Exception {
		String username = AppRunner.newUsername();
		AppRunner.signUpToHome(username, "secret1");
		Activity voucher = Robolectric.buildActivity(VoucherCode.class).setup().get();
		((EditText) voucher.findViewById(R.id.txt_vouchercode1)).setText("WELC");
		((EditText) voucher.findViewById(R.id.txt_vouchercode2)).setText("OME1");
		((EditText) voucher.findViewById(R.id.txt_vouchercode3)).setText("00");
		voucher.findViewById(R.id.subcode_txt).performClick();
		AppRunner.settle(2000);

		HomeActivity home = home();
		assertEquals("100", text(home, R.id.points_textView));
		assertEquals("0", text(home, R.id.rewards_textView));
		assertEquals("Name " + username, home.getResideMenu().profile_name.getText().toString());
		assertEquals("100", home.getResideMenu().my_points_value_text.getText().toString());
		String token = home.getSharedPreferences("MyPrefsFile", 0).getString("fb_token", "");
		assertEquals("https://challenges.fitrewards.example/authChallenge/token/" + token + "/mobile",
				shadowOf((WebView) home.findViewById(R.id.webView1)).getLastLoadedUrl());

		home.manualcheckin_imageView.performClick();
		AppRunner.settle(500);
		assertEquals(StepsChallengeFragment.class, section(home));

		home = home();
		home.findViewById(R.id.points_layout).performClick();
		AppRunner.settle(1000);
		assertEquals(HistoryFragment.class, section(home));
		assertEquals("History", text(home, R.id.home_title_textView));
	}

	@Test
	public void offlineHomeShowsCachedProfileAndRefusesCheckIn() throws Exception {
		String username = AppRunner.newUsername();
		AppRunner.signUpToHome(username, "secret1");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		HomeActivity home = home();
		assertEquals("Name " + username, home.getResideMenu().profile_name.getText().toString());
		assertEquals("0", text(home, R.id.points_textView));
		home.manualcheckin_imageView.performClick();
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeFragment.class, section(home));
	}

	@Test
	public void menuItemsOpenTheirSectionsAndTitle() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		HomeActivity home = home();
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
			assertEquals(titles[i], text(home, R.id.home_title_textView));
		}
		assertEquals(View.VISIBLE, home.manualcheckin_imageView.getVisibility());
	}
}
