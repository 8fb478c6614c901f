/*
 * Shows a web-based rewards shop inside a fragment, and pushes any locally queued offline records
 * to the server whenever the fragment resumes with a network. Creating the view inflates the
 * layout, sends an analytics screen view, then runs setUpViews, which reads preferences, wires the
 * WebView and either loads the shop or shows a retry panel. LoadURL depends on pref, browser and
 * no_internetlayer, so setUpViews must run first. The MyBrowser client shares pDialog to show
 * progress while pages load. onResume relies on bdbhelper, which is created during view creation.
 */
package com.elratia.it;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RewardsShopFragment extends Fragment {
	private View parentView;
	private ResideMenu resideMenu;
	private WebView browser;
	LinearLayout no_internetlayer;
	/** progress dialog shown while a page is loading. */
	private ProgressDialog pDialog;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	String shop_Url;
	TextView log_idtxt;
	OfflinePaymentToserver offlinePaymentToserver;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	ElratiaDataBaseHelperClass bdbhelper;
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	TextView title_caption;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so on reuse it is detached from its old parent
		// first; re-adding a view that still has a parent throws IllegalStateException.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null)
				parent.removeView(parentView);
		} else {
			parentView = inflater.inflate(R.layout.rewards_shop, container,
					false);
			bdbhelper = new ElratiaDataBaseHelperClass(getActivity());
			// Get tracker.
			Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
					.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

			// The screen name is the app name plus "_Shop", e.g. "Elratia_Shop" if app_name is
			// "Elratia".
			t.setScreenName(getResources().getString(R.string.app_name)
					+ "_Shop");

			// One screen-view hit is sent per inflation only, not when the cached view is reused.
			t.send(new HitBuilders.AppViewBuilder().build());
			setUpViews();
		}
		return parentView;
	}

	private void setUpViews() {
		// The same preferences file supplies the token that LoadURL puts into the shop address.
		pref = getActivity().getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		prefsEditor = pref.edit();
		no_internetlayer = (LinearLayout) parentView
				.findViewById(R.id.no_internetlayer);
		// The translucent theme is used because onPageStarted replaces the dialog's content with a
		// custom layout.
		pDialog = new ProgressDialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		// The cast requires the hosting activity to be a HomeActivity, otherwise it throws
		// ClassCastException.
		HomeActivity parentActivity = (HomeActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();

		browser = (WebView) parentView.findViewById(R.id.webView1);
		// Without this client, followed links would leave the app for an external browser.
		browser.setWebViewClient(new MyBrowser());

		// When offline, the browser is hidden and the retry panel is shown instead of loading.
		if (Utils.isNetworkAvailable(getActivity())) {
			LoadURL();
		} else {
			Toast.makeText(getActivity(), "No internet access!",
					Toast.LENGTH_SHORT).show();
			no_internetlayer.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);
		}

		parentView.findViewById(R.id.btn_taptoretry).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A successful retry goes through LoadURL, which hides the retry panel and
						// shows the browser again.
						if (Utils.isNetworkAvailable(getActivity())) {
							LoadURL();
						} else {
							Toast.makeText(getActivity(),
									"No internet access!", Toast.LENGTH_SHORT)
									.show();

						}
					}
				});
		parentView.findViewById(R.id.txt_bountsurl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This link opens in an external browser app rather than in the embedded
						// WebView.
						if (Utils.isNetworkAvailable(getActivity())) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("http://www.rewardsapp.example"));
							startActivity(browserIntent);
						} else {
							Toast.makeText(getActivity(),
									"No internet access!", Toast.LENGTH_SHORT)
									.show();

						}
					}
				});

	}

	/**
	 * Keeps navigation inside the WebView and ties the progress dialog to page loading.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL, including redirects, is loaded in the same view; returning true tells the
			// WebView the app has handled the navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				// Any exception from dismissing is caught and printed, so a failed dismiss cannot
				// crash page loading.
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// The dialog can be cancelled with back so a slow page does not block the screen.
				pDialog.setCancelable(true);
				pDialog.show();
				// The custom layout is set only after show, because the dialog's window content is
				// set up when it is first shown; any failure here is silently ignored.
				pDialog.setContentView(R.layout.custom_progressdialog);

			} catch (Exception e) {

			}

			super.onPageStarted(view, url, favicon);
		}

	}

	/**
	 * A missing token falls back to an empty string, so the URL is still built and loaded. The
	 * settings are reapplied on each call, including retries.
	 */
	private void LoadURL() {
		shop_Url = "https://shop.rewardsapp.example/singlesignon/auth/check/token/"
				+ pref.getString("fb_token", "") + "?source=mobile&isapp=1";
		no_internetlayer.setVisibility(View.GONE);
		browser.setVisibility(View.VISIBLE);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDisplayZoomControls(false);
		// The custom user-agent string replaces the WebView's default for every request this view
		// makes.
		browser.getSettings().setUserAgentString("android-elratia");
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.loadUrl(shop_Url);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported in pairs so analytics can measure how long the screen is
		// visible.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		// Offline work is sent only when online. Each of the four tables is checked on its own,
		// and an async task is started for every table that has rows.
		if (Utils.isNetworkAvailable(getActivity())) {
			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(getActivity());
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				// Each field comes from a separate getOfflinePaymentRow call on the same table,
				// and the calls together must describe one stored payment.
				String offlinepayment_package = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_package();

				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper.getOfflinePaymentRow(
						"offlinepayment").getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_plan_id();
				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package,
						offlinepayment_subscr_amount,
						offlinepayment_amount,
						offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,
						offlinepayment_purchase_token, offlinepayment_plan_id,
						getActivity());
				offlinePaymentToserver.execute();
			}
			if (bdbhelper.getTableCount("offlinereward") > 0) {
				// The id and the first row are read in two separate calls, and both are passed to
				// the task.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
						getActivity());
				updateOfflineRewardsData
						.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
			}
			if (bdbhelper.getTableCount("refundsubscription") > 0) {

				// As with payments, each refund field is fetched through its own
				// getrefundSubscriptionRow call, and all of them are assumed to come from the same
				// row.
				String refundsubscription_id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();

				String refundsubscription_purchase_token = bdbhelper
						.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper
						.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper
						.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper
						.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
				
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
						refundsubscription_id,
						refundsubscription_purchase_token,
						refundsubscription_transaction_id,
						refundsubscription_refund_at,
						refundsubscription_refund_amount,
						refundsubscription_currency, getActivity());
				offlineRefundSubscriptiontoServer.execute();

			}
		}
	}
}
