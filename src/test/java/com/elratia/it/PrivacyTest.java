/*
 * Tests the Privacy screen, a WebView page with a title, reached from the chooser, Support and
 * DataSharingOption. opened starts the last recorded intent and checks the caption and the
 * WebView's last loaded URL, with null when nothing loaded. Offline, a retry layer shows, and
 * tapping it loads the page only once online. Destroying the screen mid-load dismisses the spinner
 * shown by the WebViewClient's onPageStarted.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Privacy / FAQ pages, from the chooser, Support and DataSharingOption. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	/**
	 * The URLs each starter is expected to load.
	 */
	static final String PRIVACY = "https://www.sample.example/static/v2/privacy-policy.html";
	static final String FAQ = "https://www.sample.example/static/v2/faq.html";

	/**
	 * Starts the activity that the starter recorded last and checks its caption and loaded URL.
	 */
	private static Activity opened(Activity from, String caption, String url) throws Exception {
		Activity privacy = AppRunner.start(shadowOf(from).getNextStartedActivity());
		assertEquals(caption, AppRunner.text(privacy, R.id.title_caption));
		assertEquals(url, shadowOf((WebView) privacy.findViewById(R.id.webView2)).getLastLoadedUrl());
		return privacy;
	}

	@Test
	public void eachStarterOpensThePageItNames() throws Exception {
		Activity chooser = Robolectric.buildActivity(SigninSignupActivity.class).setup().get();
		chooser.findViewById(R.id.learn_more_button).performClick();
		opened(chooser, "FAQ", FAQ);

		Activity support = Robolectric.buildActivity(Support.class).setup().get();
		AppRunner.clickText(support, "Privacy policy");
		opened(support, "Privacy Policy", PRIVACY);
		AppRunner.clickText(support, "FAQ");
		opened(support, "FAQ", FAQ);

		Activity sharing = Robolectric.buildActivity(DataSharingOptionActivity.class).setup().get();
		AppRunner.clickText(sharing, "Privacy policy");
		opened(sharing, "Privacy Policy", PRIVACY);
	}

	@Test
	public void offlineShowsTheRetryLayerAndRetryLoadsOnceOnline() throws Exception {
		AppRunner.setOnline(false);
		Activity support = Robolectric.buildActivity(Support.class).setup().get();
		AppRunner.clickText(support, "Privacy policy");
		// Offline, the screen opens without loading any URL.
		Activity privacy = opened(support, "Privacy Policy", null);
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.no_internetlayer).getVisibility());

		AppRunner.clickText(privacy, "No internet access. Tap to retry");
		// Retrying while still offline loads nothing.
		assertNull(shadowOf((WebView) privacy.findViewById(R.id.webView2)).getLastLoadedUrl());

		AppRunner.setOnline(true);
		// Once online, the retry hides the layer and loads the privacy page.
		AppRunner.clickText(privacy, "No internet access. Tap to retry");
		assertEquals(View.GONE, privacy.findViewById(R.id.no_internetlayer).getVisibility());
		assertEquals(PRIVACY, shadowOf((WebView) privacy.findViewById(R.id.webView2)).getLastLoadedUrl());
	}

	/** A page still loading when the screen is left takes its spinner along. */
	@Test
	public void screenLeftMidLoadDismissesItsSpinner() throws Exception {
		Activity chooser = Robolectric.buildActivity(SigninSignupActivity.class).setup().get();
		chooser.findViewById(R.id.learn_more_button).performClick();
		ActivityController<Privacy> faq = Robolectric.buildActivity(Privacy.class, shadowOf(chooser).getNextStartedActivity()).setup();
		WebView page = (WebView) faq.get().findViewById(R.id.webView2);
		// Calls the WebViewClient as a page start would, which shows the spinner.
		shadowOf(page).getWebViewClient().onPageStarted(page, FAQ, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Tearing the screen down must also dismiss the spinner.
		faq.pause().stop().destroy();
		assertFalse(spinner.isShowing());
	}
}
