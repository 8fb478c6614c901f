/*
 * Checks the web sections. Each page loads with the signed-in user's auth token in its URL, and
 * links within a shop's own site stay in its WebView while outside links go to an ACTION_VIEW
 * intent. Offline sections show a retry layer. loaded reads the last URL a WebView was asked to
 * load, which is null when nothing has loaded.
 */
package com.elratia.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shops and web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebShopsTest {

	private static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void pagesLoadWithTheUsersTokenAndOutsideLinksOpenTheBrowser() throws Exception {
		Activity home = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// Read once; the URLs below carry it in different places: a path segment, a query
		// parameter, or a segment before "/mobile".
		String token = AppRunner.authToken(home);

		// Menu item 2 is the Shop section, whose default tab loads the single sign-on URL.
		AppRunner.openMenuItem(home, 2);
		assertEquals("Shop", AppRunner.text(home, R.id.home_title_textView));
		assertEquals("https://shop.rewardsapp.example/singlesignon/auth/check/token/" + token + "?source=mobile&isapp=1", loaded(home, R.id.webView1));
		home.findViewById(R.id.brand_shop_tab_button).performClick();
		AppRunner.settle(300);
		// brands, names and pages are parallel arrays matched by index; the page bases differ in
		// host, so order matters.
		int[] brands = {R.id.fuel_fit_imageView, R.id.red_letter_days_imageView, R.id.hairy_imageView, R.id.gousto_imageView, R.id.garmin_imageView};
		String[] names = {"Fit Fuel", "Red Letter Days", "Hairy Bikers", "Gousto", "Garmin"};
		String[] pages = {"https://core.rewardsapp.example/pg/affiliate/shop/fitfuel/", "https://core.app-service.example/pg/affiliate/shop/redletterdays/",
				"https://core.rewards-app.example/pg/affiliate/shop/hairybikers/", "https://core.rewards-app.example/pg/affiliate/shop/gousto/",
				"https://core.rewardsapp.example/pg/affiliate/shop/garmin/"};
		for (int i = 0; i < brands.length; i++) {
			Activity shop = AppRunner.tapAndStart(home, brands[i]);
			assertEquals(names[i], AppRunner.text(shop, R.id.title_caption));
			assertEquals(pages[i] + "?token=" + token, loaded(shop, R.id.webView1));
			WebView web = (WebView) shop.findViewById(R.id.webView1);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// A link under the shop's own base loads in the same WebView and starts nothing; the
			// outside link that follows starts ACTION_VIEW with its URI.
			client.shouldOverrideUrlLoading(web, pages[i] + "basket");
			assertEquals(pages[i] + "basket", loaded(shop, R.id.webView1));
			assertNull(shadowOf(shop).getNextStartedActivity());
			client.shouldOverrideUrlLoading(web, "https://partner.example/offer");
			Intent browser = shadowOf(shop).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse("https://partner.example/offer"), browser.getData());
		}

		AppRunner.openMenuItem(home, 3);
		assertEquals("https://challenges.rewards-portal.example/authChallenge/token/" + token + "/mobile", loaded(home, R.id.webView1));
		AppRunner.openMenuItem(home, 7);
		assertEquals("https://core.rewardapp.example/myapps/?token=" + token, loaded(home, R.id.webView1));
		WebView myApps = (WebView) home.findViewById(R.id.webView1);
		shadowOf(myApps).getWebViewClient().shouldOverrideUrlLoading(myApps, "mailto:help@partner.example");
		Intent mail = (Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"support@rewardapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Discounts, started directly, puts the token and its category in path segments rather
		// than a query.
		Activity discounts = AppRunner.start(new Intent(home, DiscountsActivity.class));
		assertEquals("https://shop.rewardsapp.example/singlesignon/auth/check/token/" + token + "/category/Discounts/source/mobile", loaded(discounts, R.id.webView1));

		AppRunner.openMenuItem(home, 9);
		Activity support = AppRunner.tapAndStart(home, R.id.txt_support);
		((Support) support).Open_Terms(null);
		Activity terms = AppRunner.start(AppRunner.nextStarted(support, 1000));
		assertEquals("Terms & Conditions", AppRunner.text(terms, R.id.title_caption));
		assertEquals("https://www.sample.example/static/v2/terms-and-conditions.html", loaded(terms, R.id.webView2));
	}

	/** A shop link with a scheme no installed app handles is passed over; the shop stays open. */
	@Test
	public void linkNoAppHandlesIsPassedOver() throws Exception {
		// checkActivities(true) makes starting an intent that no activity resolves fail, so the
		// unknown scheme has no handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Class<?> shop : new Class<?>[] {FuelFitActivity.class, RedLetterDaysActivity.class, GoustoActivity.class,
				HairyBikersActivity.class, GarminActivity.class}) {
			WebView web = (WebView) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), shop)).findViewById(R.id.webView1);
			// true means the WebView does not load the link, and the shop stays open.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unknownapp://offer"));
		}
	}

	@Test
	public void offlineShowsRetryUntilTheNetworkReturns() throws Exception {
		Activity home = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// Offline before Shop opens, so its page never loads.
		AppRunner.setOnline(false);

		AppRunner.openMenuItem(home, 2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_internetlayer).getVisibility());
		home.findViewById(R.id.btn_taptoretry).performClick();
		assertNull(loaded(home, R.id.webView1));
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.brand_shop_tab_button).performClick();
		AppRunner.settle(300);
		Activity garmin = AppRunner.tapAndStart(home, R.id.garmin_imageView);
		assertNull(loaded(garmin, R.id.webView1));
		garmin.findViewById(R.id.txt_bountsurl).performClick();
		// The txt_bountsurl link starts nothing while offline.
		assertNull(shadowOf(garmin).getNextStartedActivity());

		AppRunner.setOnline(true);
		// Back online, retry hides the layer and loads the Garmin page with the token.
		garmin.findViewById(R.id.btn_taptoretry).performClick();
		assertEquals(View.GONE, garmin.findViewById(R.id.no_internetlayer).getVisibility());
		assertEquals("https://core.rewardsapp.example/pg/affiliate/shop/garmin/?token=" + AppRunner.authToken(home),
				loaded(garmin, R.id.webView1));
	}
}
