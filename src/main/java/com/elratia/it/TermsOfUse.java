/*
 * Shows the terms page in a WebView, titled from the caller's CAPTION_NAME extra. Without a
 * network it shows a no-internet panel instead, and OpenNetworkTest retries the load. MyBrowser
 * keeps every followed link inside the WebView and shows a translucent progress dialog from each
 * page start until that page finishes. The activity also reports Google Analytics screen and
 * session events. On each resume with a network connection, it starts the same offline upload
 * tasks that Support does.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TermsOfUse extends Activity {

	/**
	 * Shown in place of the WebView when offline. LoadURL always toggles the two together, so only
	 * one of them is visible.
	 */
	LinearLayout no_internetlayer;
	TextView title_caption;
	TextView title_save;
	/**
	 * The current page-load spinner. It is replaced on each page start and dismissed when the page
	 * finishes and in onDestroy.
	 */
	private ProgressDialog pDialog;
	private WebView browser;
    String urlhint;
	ElratiaDataBaseHelperClass bdbhelper;

	OfflinePaymentToserver offlinePaymentToserver;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_termsofuse);

		bdbhelper = new ElratiaDataBaseHelperClass(TermsOfUse.this);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_"
				+ "TermsOfUse");
		t.send(new HitBuilders.AppViewBuilder().build());

		Utils.SettingStatusBarColor(TermsOfUse.this);

		// Created before the first load, so onPageStarted and onDestroy always find a dialog to
		// dismiss.
		pDialog = new ProgressDialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		// Callers must pass extras containing CAPTION_NAME. With no extras the bundle is null, and
		// setting the title below throws.
		Bundle bundle = getIntent().getExtras();
		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		title_save.setVisibility(View.INVISIBLE);

		no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
		browser = (WebView) findViewById(R.id.webView2);

		// Installed before LoadURL, so the very first page already goes through MyBrowser.
		browser.setWebViewClient(new MyBrowser());
		title_caption.setText(bundle.getString("CAPTION_NAME"));
		LoadURL();

	}

	/**
	 * Checks connectivity on every call. The WebView settings are reapplied each time the page is
	 * loaded, with JavaScript and automatic images enabled.
	 */
	public void LoadURL() {
		if (Utils.isNetworkAvailable(TermsOfUse.this)) {

			no_internetlayer.setVisibility(View.GONE);
			browser.setVisibility(View.VISIBLE);
			browser.getSettings().setLoadsImagesAutomatically(true);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			browser.loadUrl(pageUrl());

		} else {

			no_internetlayer.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);

		}
	}

	/** The page shown: the terms (Privacy shows another). */
	String pageUrl() {
		return "https://www.sample.example/static/v2/terms-and-conditions.html";
	}

	// Check network connectivity
	public void OpenNetworkTest(View v) {
		// Retry: reruns the network check, so once the connection is back the panel hides and the
		// page loads.
		LoadURL();
	}

	/**
	 * Opens the site in an external browser app rather than in this screen's WebView.
	 */
	public void gotoURL(View v) {
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.sample.example"));
		startActivity(browserIntent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	public void GoBack(View v) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	public void Save_Data(View v) {
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView. Each
			// followed link fires onPageStarted again.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				// Any failure from dismiss is logged, so page completion still reaches the
				// superclass.
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {
			try {
				// Each page start dismisses the previous dialog and replaces pDialog, so
				// onPageFinished dismisses the latest one.
				pDialog.dismiss();
				pDialog = new ProgressDialog(TermsOfUse.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				// A cancelable spinner can be closed with the back key while the page keeps
				// loading.
				pDialog.setCancelable(true);
				pDialog.show();

				// Set after show(), because ProgressDialog installs its own layout when it is
				// first shown and would replace a layout set before that.
				pDialog.setContentView(R.layout.custom_progressdialog);
			} catch (Exception e) {
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics records when this screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// A page still loading leaves its spinner showing; it goes with the screen.
		pDialog.dismiss();
		super.onDestroy();
	}
	@Override
	protected void onResume() {

		// Runs on every resume. Each offline table that still has rows gets a new upload task,
		// with the same argument order as in Support.
		super.onResume();
		// Upload data that was stored while offline
		if (Utils.isNetworkAvailable(TermsOfUse.this)) {
			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(
						TermsOfUse.this);
				updateOfflineData.execute(bdbhelper
						.getRow("offlinedata"));

			}
			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				String offlinepayment_package = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_plan_id();
				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package,
						offlinepayment_subscr_amount,
						offlinepayment_amount,
						offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,
						offlinepayment_purchase_token,
						offlinepayment_plan_id, TermsOfUse.this);
				offlinePaymentToserver.execute();
			}
			if (bdbhelper.getTableCount("offlinereward") > 0) {
				String id = bdbhelper
						.getOfflineRewardsId("offlinereward");
				// The reward task receives the id of the first stored row, and the row itself is
				// passed to execute.
				updateOfflineRewardsData = new UpdateOfflineRewardsData(
						id, TermsOfUse.this);
				updateOfflineRewardsData
						.execute(bdbhelper
								.getOfflineRewardsFirstRow("offlinereward"));
			}

			if (bdbhelper.getTableCount("refundsubscription") > 0) {
				String refundsubscription_id = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_currency();

				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
						refundsubscription_id,
						refundsubscription_purchase_token,
						refundsubscription_transaction_id,
						refundsubscription_refund_at,
						refundsubscription_refund_amount,
						refundsubscription_currency, TermsOfUse.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}
	
}
