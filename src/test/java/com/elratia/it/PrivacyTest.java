package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 5: Privacy / FAQ pages, from the chooser, Support and DataSharingOption. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	static final String PRIVACY = "https://www.sample.example/static/v2/privacy-policy.html";
	static final String FAQ = "https://www.sample.example/static/v2/faq.html";

	/** Clicks the clickable view showing the text, as a user taps it (its onClick attribute included). */
	static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Makes Utils.isNetworkAvailable answer as the device would with or without a network. */
	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static Activity opened(Activity from, String caption, String url) throws Exception {
		Activity privacy = AppRunner.start(shadowOf(from).getNextStartedActivity());
		assertEquals(caption, ((TextView) privacy.findViewById(R.id.title_caption)).getText().toString());
		assertEquals(url, shadowOf((WebView) privacy.findViewById(R.id.webView2)).getLastLoadedUrl());
		return privacy;
	}

	@Test
	public void eachStarterOpensThePageItNames() throws Exception {
		Activity chooser = Robolectric.buildActivity(SigninSignupActivity.class).setup().get();
		chooser.findViewById(R.id.learn_more_button).performClick();
		opened(chooser, "FAQ", FAQ);

		Activity support = Robolectric.buildActivity(Support.class).setup().get();
		clickText(support, "Privacy policy");
		opened(support, "Privacy Policy", PRIVACY);
		clickText(support, "FAQ");
		opened(support, "FAQ", FAQ);

		Activity sharing = Robolectric.buildActivity(DataSharingOptionActivity.class).setup().get();
		clickText(sharing, "Privacy policy");
		opened(sharing, "Privacy Policy", PRIVACY);
	}

	@Test
	public void offlineShowsTheRetryLayerAndRetryLoadsOnceOnline() throws Exception {
		setOnline(false);
		Activity support = Robolectric.buildActivity(Support.class).setup().get();
		clickText(support, "Privacy policy");
		Activity privacy = opened(support, "Privacy Policy", null);
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.no_internetlayer).getVisibility());

		clickText(privacy, "No internet access. Tap to retry");
		assertNull(shadowOf((WebView) privacy.findViewById(R.id.webView2)).getLastLoadedUrl());

		setOnline(true);
		clickText(privacy, "No internet access. Tap to retry");
		assertEquals(View.GONE, privacy.findViewById(R.id.no_internetlayer).getVisibility());
		assertEquals(PRIVACY, shadowOf((WebView) privacy.findViewById(R.id.webView2)).getLastLoadedUrl());
	}
}
