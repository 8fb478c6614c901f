/*
 * Shows an in-app shop page in a WebView, loaded with a token kept in shared preferences, and
 * swaps in a no-internet panel with a retry button when offline. MyBrowser keeps links on the core
 * host inside the WebView and shows a progress dialog while each page loads. Every time the screen
 * resumes while online, rows waiting in four local tables are each handed to their own background
 * sender. Back navigation steps through WebView history before leaving the screen.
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

public class RedLetterDaysActivity extends Activity
{
	
	/**
	 * Created in setUpViews and reused by LoadURL, GoBack and onBackPressed, so setUpViews must
	 * run before any of them.
	 */
	private WebView browser;
	String shop_Url;
	LinearLayout no_internetlayer;
	private ResideMenu resideMenu;
	private ProgressDialog pDialog;
	TextView title_save,title_caption;
	/**
	 * Set in onCreate; onResume depends on it, and the Activity lifecycle always runs onCreate
	 * first.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	UpdateOfflineData updateOfflineData;
	OfflinePaymentToserver offlinePaymentToserver;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.red_letter_days);
		
		bdbhelper = new ElratiaDataBaseHelperClass(RedLetterDaysActivity.this);

    	// Google Analytics
      		Tracker t = ((GoogleAnalyticsApp)this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
      		// One screen-view hit per creation, named after the app with a "_Shop" suffix.
      		t.setScreenName(getResources().getString(R.string.app_name)+"_Shop");
      		t.send(new HitBuilders.AppViewBuilder().build());


		// Runs after setContentView because it looks up views from that layout.
		setUpViews();
	}

	private void setUpViews()
	{
		// Must be set before LoadURL runs, since LoadURL reads the stored token from it.
		pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();

		no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
		// Created once and reused: MyBrowser shows it on every page start and dismisses it on
		// every page finish.
		pDialog = new ProgressDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setText("Red Letter Days");
		
		browser=(WebView) findViewById(R.id.webView1);
		browser.setWebViewClient(new MyBrowser());
		// Offline start hides the WebView and shows the panel; a later successful LoadURL reverses
		// both visibility changes.
		if(Utils.isNetworkAvailable(RedLetterDaysActivity.this))
		{
			LoadURL();	
		}
		else
		{
			Toast.makeText(this, "No internet access!", Toast.LENGTH_SHORT).show();
			no_internetlayer.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);
		}
		
		// Retry only reloads when the network is back; otherwise the panel stays and only the
		// toast appears.
		findViewById(R.id.btn_taptoretry).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(Utils.isNetworkAvailable(RedLetterDaysActivity.this))
				{
					LoadURL();	
				}
				else
				{
					Toast.makeText(RedLetterDaysActivity.this, "No internet access!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		findViewById(R.id.txt_bountsurl).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(Utils.isNetworkAvailable(RedLetterDaysActivity.this))
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-service.example"));
					startActivity(browserIntent);	
				}
				else
				{
					Toast.makeText(RedLetterDaysActivity.this, "No internet access!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
	}
	
	private void LoadURL()
	{
		
		// If no token is stored the URL simply ends in "token=", and the server receives an empty
		// value.
		shop_Url = "https://core.app-service.example/pg/affiliate/shop/redletterdays/?token="+pref.getString("fb_token", "");
		
		// Undoes the offline state set in setUpViews, so a retry brings the page back into view.
		no_internetlayer.setVisibility(View.GONE);
		browser.setVisibility(View.VISIBLE);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setBuiltInZoomControls (true);
		browser.getSettings().setDisplayZoomControls(false); 
		// Every request from this WebView carries this user-agent string in place of the default.
		browser.getSettings().setUserAgentString("elratia_webview");
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.loadUrl(shop_Url);
	}
	
	// Google Analytic
    		@Override
    		public void onStart() 
    		{
    			super.onStart();
    			// Paired with reportActivityStop in onStop so the analytics session covers only
    			// the visible period.
    			GoogleAnalytics.getInstance(this).reportActivityStart(this);
    		}

    		@Override
    		public void onStop() 
    		{
    			super.onStop();
    			GoogleAnalytics.getInstance(this).reportActivityStop(this);
    		}
    		// Google Analytic
	
	@Override
	public void onResume() 
	{   

		super.onResume();
		// Runs on every return to the foreground, so pending uploads are retried each time; each
		// table is checked separately, so any mix of them can start at once.
		if(Utils.isNetworkAvailable(RedLetterDaysActivity.this))
		{
			if(bdbhelper.getTableCount("offlinedata")>0)
			{
				updateOfflineData = new UpdateOfflineData(RedLetterDaysActivity.this);
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if(bdbhelper.getTableCount("offlinepayment")>0)
			{
				// Fields are passed to the constructor by position, so this order must match its
				// parameter list.
				String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();		
				String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();		
				offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,offlinepayment_subscr_amount,offlinepayment_amount,offlinepayment_currency,offlinepayment_transaction_id,offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id,RedLetterDaysActivity.this);
				offlinePaymentToserver.execute();
			}
			if(bdbhelper.getTableCount("offlinereward")>0)
			{
				// The id and the row data are read in separate calls and handed to the sender
				// together.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,RedLetterDaysActivity.this);
				updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
			}
			if(bdbhelper.getTableCount("refundsubscription")>0)
			{
				// Same positional rule as the payment upload: argument order must match the
				// constructor.
				String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,RedLetterDaysActivity.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}

	/**
	 * Keeps navigation on the core host inside this WebView and hands every other URL to an
	 * external app; a URL no app can handle is ignored.
	 */
	private class MyBrowser extends WebViewClient 
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			if (!url.startsWith("https://core.app-service.example"))
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try
				{
					startActivity(browserIntent);
				}
				catch (android.content.ActivityNotFoundException exception)
				{
					exception.printStackTrace();
				}
			} 
			else 
			{
				view.loadUrl(url);
			}
			// Returning true in both branches stops the WebView's own load, which is why the
			// in-host branch calls loadUrl itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			try 
			{
				// A failing dismiss is caught and printed so the page-finished handling still
				// reaches super.
				pDialog.dismiss();
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) 
		{
			try 
			{
				// Cancelable lets the back key close the dialog while a slow page is still
				// loading.
				pDialog.setCancelable(true);
				pDialog.show();
				// The custom layout is set after show, replacing the dialog's content; any failure
				// here is swallowed and the page loads without the dialog.
				pDialog.setContentView(R.layout.custom_progressdialog);
			} 
			catch (Exception e) 
			{

			}
			super.onPageStarted(view, url, favicon);
		}
	}
	

	public void GoBack(View v) 
	{
		// Steps back through pages visited inside the WebView first; only when there is no history
		// does the screen close.
		if(browser.canGoBack())
		{
			browser.goBack();
		}
		else
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			this.finish();	
		}
	}

	public void Save_Data(View v)
	{

	}

	@Override
	public void onBackPressed()
	{
		// Same history rule as GoBack, but leaving uses the default back behaviour with no custom
		// animation.
		if(browser.canGoBack())
		{
			browser.goBack();
		}
		else
		{
			super.onBackPressed();	
		}
		
	}
	
}
