/*
 * Drives the app through Home under Robolectric. AppRunner signs a fresh user up, optionally
 * redeems a voucher or goes offline, then launches Home and waits. The tests then read the points,
 * the menu profile and the web view's URL, click the check-in image, the points area and each menu
 * item, and compare the fragment that fills the home_content container. The last two tests need no
 * Home: they build the custom text views and the latest-activities adapter directly from the
 * application context.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elratia.it.adapter.LatestActivitiesAdapter;
import com.elratia.it.models.ActivityContentsModel;
import com.elratia.it.textviews.AutoScaleMerriweatherRegularTextView;
import com.elratia.it.textviews.AutoScaleMonteseratBoldTextView;
import com.elratia.it.textviews.AutoScaleMonteseratRegularTextView;
import com.elratia.it.textviews.HelveticaBold;
import com.elratia.it.textviews.MerriweatherBold;
import com.elratia.it.textviews.MerriweatherLight;
import com.elratia.it.textviews.MerriweatherRegular;
import com.elratia.it.textviews.MonteserratRegular;
import com.elratia.it.textviews.MontesseratBold;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Reads the class of whatever fragment currently fills home_content; if none is attached the
	 * call fails with NullPointerException, which is why callers settle the looper before using
	 * it.
	 */
	private static Class<?> section(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.home_content).getClass();
	}

	@Test
	public void homeShowsProfileAndChallengesAndOpensHistoryAndStepChallenge() throws Exception {
		String username = AppRunner.newUsername();
		AppRunner.signUpToHome(username, "secret1");
		// The voucher is redeemed before Home launches, so the launch loads the credited balance;
		// the checks below expect 100 points and 0 rewards.
		AppRunner.redeemVoucher("WELC", "OME1", "00");

		HomeActivity home = AppRunner.launchHome(3000);
		assertEquals("100", AppRunner.text(home, R.id.points_textView));
		assertEquals("0", AppRunner.text(home, R.id.rewards_textView));
		assertEquals("Name " + username, home.getResideMenu().profile_name.getText().toString());
		assertEquals("100", home.getResideMenu().my_points_value_text.getText().toString());
		// The challenges web view must load a URL built around this same user's auth token, so the
		// token is read from the Home under test.
		String token = AppRunner.authToken(home);
		assertEquals("https://challenges.fitrewards.example/authChallenge/token/" + token + "/mobile",
				shadowOf((WebView) home.findViewById(R.id.webView1)).getLastLoadedUrl());

		home.manualcheckin_imageView.performClick();
		AppRunner.settle(500);
		assertEquals(StepsChallengeFragment.class, section(home));

		// A fresh Home is launched because the previous one now shows the steps challenge; the
		// points area is clicked from Home's own screen.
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
		// Offline after sign-up, the profile cached during sign-up is still expected, and with no
		// voucher the points read 0.
		AppRunner.setOnline(false);

		HomeActivity home = AppRunner.launchHome(3000);
		assertEquals("Name " + username, home.getResideMenu().profile_name.getText().toString());
		assertEquals("0", AppRunner.text(home, R.id.points_textView));
		home.manualcheckin_imageView.performClick();
		// The refusal happens before any fragment swap, so the section below is still
		// HomeFragment.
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
		// Pairs index by index with sections; an empty string means that section leaves the title
		// text view empty (Home and refer friends).
		String[] titles = {"", "History", "Shop", "Challenges", "Info", "10 min Step Leaders", "Challenge Stats", "My Apps", "", "Settings"};
		ViewGroup items = (ViewGroup) home.findViewById(R.id.reside_menu_items);
		// One menu item per expected section, otherwise the index pairing below would compare the
		// wrong sections.
		assertEquals(sections.length, items.getChildCount());
		// Going from last to first ends on item 0, Home, so the check-in image visibility is
		// asserted with Home shown.
		for (int i = sections.length - 1; i >= 0; i--) {
			// The menu has to be opened before each item click; the check after the click confirms
			// the click also closes it.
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

	/** The points' auto-fitting text shrinks for longer text and grows back; a tapped link fires once. */
	@Test
	public void textViewsRefitEachNewTextAndFireALinkOncePerTap() {
		Context context = RuntimeEnvironment.getApplication();
		for (TextView view : new TextView[] {new AutoScaleMonteseratBoldTextView(context), new AutoScaleMonteseratRegularTextView(context),
				new AutoScaleMerriweatherRegularTextView(context)}) {
			view.setText("1");
			// A 50 by 50 layout with one character gives the fitted baseline size.
			view.layout(0, 0, 50, 50);
			float fitted = view.getTextSize();
			// This text is far too long for 50 px at the baseline size, so the view must shrink it
			// by more than 1 px; resetting to "1" must restore the baseline within 0.01.
			view.setText("1111111111111111111111111111111111111111111111111111111111111111111111111111");
			assertTrue(view.getTextSize() < fitted - 1);
			view.setText("1");
			assertEquals(fitted, view.getTextSize(), 0.01f);
		}
		// A one-element array so the anonymous span can increment a count captured from the
		// enclosing method.
		int[] clicks = {0};
		for (TextView view : new TextView[] {new MerriweatherBold(context), new MerriweatherLight(context), new MerriweatherRegular(context),
				new MonteserratRegular(context), new MontesseratBold(context), new HelveticaBold(context)}) {
			SpannableString link = new SpannableString("link");
			link.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					clicks[0]++;
				}
			}, 0, 4, 0);
			view.setText(link);
			view.setMovementMethod(LinkMovementMethod.getInstance());
			// Measuring and laying out at 200 by 50 gives the text a layout, which
			// LinkMovementMethod needs to map the touch at (1, 1) onto the first character of the
			// link.
			view.setLayoutParams(new ViewGroup.LayoutParams(200, 50));
			view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 200, 50);
			// A DOWN at time 0 and an UP at 10 ms form one tap; the span fires on the UP, so six
			// views should add exactly six clicks.
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		assertEquals(6, clicks[0]);
	}

	/** Binding latest-activity rows leaves no source icon's asset open. */
	@Test
	public void latestActivityRowsCloseTheirIcons() {
		Context context = RuntimeEnvironment.getApplication();
		LatestActivitiesAdapter adapter = new LatestActivitiesAdapter(context, LayoutInflater.from(context), new java.util.ArrayList<ActivityContentsModel>(
				Arrays.asList(new ActivityContentsModel("1", "bonus", "50", "credit", "", "", "01/12/2026", "Bonus", ""))));
		// The first call with no convert view inflates the row; doing it before the baseline keeps
		// that inflation's asset references out of the count.
		View row = adapter.getView(0, null, null);
		AssetManager assets = context.getAssets();
		// mNumRefs is AssetManager's private reference count, read by reflection; five rebinds
		// into the same recycled row must leave it unchanged, so each icon stream the adapter
		// opens must also be closed.
		int open = ReflectionHelpers.getField(assets, "mNumRefs");
		for (int i = 0; i < 5; i++) {
			adapter.getView(0, row, null);
		}
		assertEquals(open, (int) ReflectionHelpers.getField(assets, "mNumRefs"));
	}
}
