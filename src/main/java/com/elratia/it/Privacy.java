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

import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Privacy policy and FAQ pages, in TermsOfUse's layout. The String extra "page" chooses the page:
 * "privacy" the privacy policy; "faq" (from Support) and "faq_signup" (from the sign-in chooser)
 * the FAQ. Offline, the no-internet layer with its retry is shown instead.
 */
public class Privacy extends Activity {

	LinearLayout no_internetlayer;
	TextView title_caption, title_save;
	private ProgressDialog pDialog;
	private WebView browser;
	String page_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_termsofuse);

		String page = getIntent().getStringExtra("page");
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_" + page);
		t.send(new HitBuilders.AppViewBuilder().build());
		Utils.SettingStatusBarColor(this);

		pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		title_save.setVisibility(View.INVISIBLE);
		no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
		browser = (WebView) findViewById(R.id.webView2);
		browser.setWebViewClient(new MyBrowser());

		if ("privacy".equals(page)) {
			title_caption.setText("Privacy Policy");
			page_url = "https://www.sample.example/static/v2/privacy-policy.html";
		} else {
			title_caption.setText("FAQ");
			page_url = "https://www.sample.example/static/v2/faq.html";
		}
		LoadURL();
	}

	public void LoadURL() {
		if (Utils.isNetworkAvailable(this)) {
			no_internetlayer.setVisibility(View.GONE);
			browser.setVisibility(View.VISIBLE);
			browser.getSettings().setLoadsImagesAutomatically(true);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			browser.loadUrl(page_url);
		} else {
			no_internetlayer.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);
		}
	}

	public void OpenNetworkTest(View v) {
		LoadURL();
	}

	public void gotoURL(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample.example")));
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
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			try {
				pDialog.setCancelable(true);
				pDialog.show();
				pDialog.setContentView(R.layout.custom_progressdialog);
			} catch (Exception e) {
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
