/*
 * Shows a shop page in a WebView, using an address made from a fixed shop prefix and path plus the
 * fb_token in shared preferences. Each resume also starts uploads of any queued offline records.
 * onCreate sends an analytics screen view and calls setUpViews, which sets up the title, the
 * WebView client and the retry and rewards buttons. It then loads the page, or shows the
 * no-internet layer if there is no network. MyBrowser decides which links stay in the view and
 * brackets each page load with a progress dialog. Back buttons step through WebView history before
 * the activity closes.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HairyBikersActivity extends Activity {

	private WebView browser;
	/**
	 * A single dialog reused across page loads: onPageStarted shows it and onPageFinished
	 * dismisses it.
	 */
	private ProgressDialog pDialog;
	private ResideMenu resideMenu;
	LinearLayout no_internetlayer;
	TextView title_save, title_caption;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	String shop_Url;
	/**
	 * Opened in onCreate and queried on each resume for pending offline rows.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	/**
	 * Each field keeps the last task of its kind started by onResume and is overwritten whenever a
	 * later resume finds rows again.
	 */
	UpdateOfflineData updateOfflineData;
	OfflinePaymentToserver offlinePaymentToserver;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	UpdateOfflineRewardsData updateOfflineRewardsData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, otherwise the platform rejects
		// the call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.red_letter_days);
		bdbhelper = new ElratiaDataBaseHelperClass(HairyBikersActivity.this);
		// Reports a screen named after the app name plus "_Shop", once for each onCreate.
		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_Shop");
		t.send(new HitBuilders.AppViewBuilder().build());
		// Called after setContentView because every widget it uses is found by id in that layout.
		setUpViews();

	}

	private void setUpViews() {
		// Must be loaded before LoadURL, which reads fb_token from these prefs.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
		no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
		// Created once here with a translucent theme; the custom progress layout is applied only
		// after the dialog is shown.
		pDialog = new ProgressDialog(HairyBikersActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);

		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		// The save control is hidden but still takes its layout space, since INVISIBLE is used
		// rather than GONE.
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setText("Hairy Bikers");

		browser = (WebView) findViewById(R.id.webView1);
		// Setting the client before the first load makes that load go through MyBrowser's link
		// handling and progress dialog.
		browser.setWebViewClient(new MyBrowser());
		// Network is checked only at this point; when offline, the retry button is what later
		// triggers the load.
		if (Utils.isNetworkAvailable(HairyBikersActivity.this)) {
			LoadURL();
		} else {
			Toast.makeText(HairyBikersActivity.this, "No internet access!",
					Toast.LENGTH_SHORT).show();
			no_internetlayer.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);
		}
		// On retry LoadURL both loads the page and switches the views from the offline layer back
		// to the WebView.
		findViewById(R.id.btn_taptoretry).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isNetworkAvailable(HairyBikersActivity.this)) {
							LoadURL();
						} else {
							Toast.makeText(HairyBikersActivity.this,
									"No internet access!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		// Opens the rewards site outside the app with an ACTION_VIEW intent; this WebView keeps
		// its page.
		findViewById(R.id.txt_bountsurl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Utils.isNetworkAvailable(HairyBikersActivity.this)) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("http://www.rewards-app.example"));
							startActivity(browserIntent);
						} else {
							Toast.makeText(HairyBikersActivity.this,
									"No internet access!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Reads fb_token at call time rather than in onCreate, so a retry picks up a token saved after
	 * the activity started. It resets view visibility and the WebView settings before each load.
	 */
	private void LoadURL() {
		shop_Url = "https://core.rewards-app.example"
				+ "/pg/affiliate/shop/hairybikers/?token="
				+ pref.getString("fb_token", "");
		no_internetlayer.setVisibility(View.GONE);
		browser.setVisibility(View.VISIBLE);
		// Enables JavaScript and a wide viewport, and allows pinch zoom with the zoom buttons
		// hidden; these settings are reapplied on each load.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDisplayZoomControls(false);
		// Every request from this WebView carries this fixed user agent string instead of the
		// default.
		browser.getSettings().setUserAgentString("elratia_webview");
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.loadUrl(shop_Url);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop reports are paired across onStart and onStop for this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// WebView client
	private class MyBrowser extends WebViewClient {
		/**
		 * Returns true in every case, so the WebView itself never follows a link. A URL that
		 * begins with the shop prefix is reloaded into the same view, and anything else is passed
		 * to an external app. A missing handler only logs the exception.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages outside the shop host open in the external browser
			if (!url.startsWith("https://core.rewards-app.example")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				try {
					startActivity(browserIntent);
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * Exceptions from dismiss are caught and logged rather than allowed to crash the activity.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				pDialog.dismiss();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		/**
		 * Fires on each page start, redirects included. show must come before setContentView so
		 * the custom layout replaces the default progress view, and cancelable lets back close the
		 * dialog. Errors here are swallowed without logging.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				pDialog.setCancelable(true);
				pDialog.show();
				pDialog.setContentView(R.layout.custom_progressdialog);

			} catch (Exception e) {

			}
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * A layout click handler with a View parameter. It goes back in WebView history while there is
	 * any, and otherwise finishes the activity with a slide-out animation.
	 */
	public void GoBack(View item) {
		if (browser.canGoBack()) {
			browser.goBack();
		} else {
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			finish();
		}
	}

	public void Save_Data(View v) {

	}

	/**
	 * Hardware back follows the same rule as GoBack: history first, then the default handling that
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (browser.canGoBack()) {
			browser.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs after onCreate and on every later return to this screen, but only with network. Every
	 * non-empty table among the four starts a separate task, and this method does not wait for any
	 * of them to finish.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Utils.isNetworkAvailable(HairyBikersActivity.this)) {

			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(
						HairyBikersActivity.this);
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				// Each payment field comes from its own fetch of the row; the eight values are
				// passed positionally to OfflinePaymentToserver, and the activity comes last.
				String pkg = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_package();
				String subscr_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_subscr_amount();
				String amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_amount();
				String currency = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_currency();
				String orderid = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_orderId();
				String dateString = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseTime();
				String token = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseToken();
				String package_name = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_plan_id();
				offlinePaymentToserver = new OfflinePaymentToserver(pkg,
						subscr_amount, amount, currency, orderid, dateString,
						token, package_name, HairyBikersActivity.this);
				offlinePaymentToserver.execute();
			}
			if (bdbhelper.getTableCount("offlinereward") > 0) {
				// The reward id is fetched on its own and given to the task, separately from the
				// first row passed to execute.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
						HairyBikersActivity.this);
				updateOfflineRewardsData.execute(bdbhelper
						.getOfflineRewardsFirstRow("offlinereward"));
			}

			if (bdbhelper.getTableCount("refundsubscription") > 0) {
				// The refund row is read once per field, and the six values plus the activity are
				// given to the refund upload task.
				String id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_id();
				String token = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_purchase_token();
				String orderid = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_transaction_id();
				String refund_at = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_refund_at();
				String amount = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_refund_amount();
				String currency = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_currency();
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
						id, token, orderid, refund_at, amount, currency,
						HairyBikersActivity.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}
}
