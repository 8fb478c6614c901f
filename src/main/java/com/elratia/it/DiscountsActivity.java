/*
 * Shows a discounts shop page in a WebView, building its address from a token kept in shared
 * preferences, and swaps in a "no internet" panel with a retry button when the network check
 * fails. A private WebViewClient keeps every tapped link inside the WebView and shows a progress
 * dialog while each page loads. On every resume while online, it reads pending rows from four
 * offline tables (data, payment, reward, refund) and hands each to its matching background task.
 * Analytics gets a screen view in onCreate and start/stop reports tied to onStart and onStop.
 */
package com.elratia.it;

import android.annotation.SuppressLint;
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

/**
 * All views and preferences are set up in onCreate through setUpViews, so pref and browser exist
 * before LoadURL or any click handler uses them.
 */
public class DiscountsActivity extends Activity {
    /**
     * Rebuilt on every LoadURL call, so a token stored since the last attempt is picked up when
     * the user taps retry.
     */
    String shop_Url;
    private ResideMenu resideMenu;
    TextView title_caption, title_save;
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    private WebView browser;
    LinearLayout no_internetlayer;
    /**
     * Shared by MyBrowser's page-start and page-finish callbacks; created in setUpViews before the
     * first page can start loading.
     */
    private ProgressDialog pDialog;
    /**
     * These task fields hold only the most recently started instance; onResume overwrites them
     * each time it starts a new task.
     */
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    /**
     * Created in onCreate before setUpViews, and onResume runs after onCreate, so the
     * offline-table reads there always have a helper.
     */
    ElratiaDataBaseHelperClass bdbhelper;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.discounts);
        bdbhelper = new ElratiaDataBaseHelperClass(DiscountsActivity.this);
        // The cast needs the application class to be GoogleAnalyticsApp; any other application
        // class throws ClassCastException here.
        Tracker t = ((GoogleAnalyticsApp) getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Uses the same "_Shop" suffix as FuelFitActivity, so both screens report under one screen
        // name.
        t.setScreenName(getResources().getString(R.string.app_name) + "_Shop");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Called after setContentView because it looks every view up by id in that layout.
        setUpViews();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setUpViews() {
        // Read here so LoadURL can append the stored token; if the key is absent, getString
        // returns the empty default.
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefsEditor = pref.edit();
        no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
        // The translucent theme keeps the dialog window see-through; its visible content is the
        // custom layout set in onPageStarted.
        pDialog = new ProgressDialog(DiscountsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        title_save = (TextView) findViewById(R.id.title_save);
        title_caption = (TextView) findViewById(R.id.title_caption);
        // This screen has nothing to save, so the title bar's save control is hidden rather than
        // removed, keeping its space in the layout.
        title_save.setVisibility(View.INVISIBLE);
        title_caption.setText("Discounts");
        // =========Show WebView========
        browser = (WebView) findViewById(R.id.webView1);
        browser.setWebViewClient(new MyBrowser());
        // Checked once at startup; when offline the WebView is hidden and the retry panel shown
        // until the retry button succeeds.
        if (Utils.isNetworkAvailable(DiscountsActivity.this)) {
            LoadURL();
        } else {
            Toast.makeText(DiscountsActivity.this, "No internet access!",
                    Toast.LENGTH_SHORT).show();
            no_internetlayer.setVisibility(View.VISIBLE);
            browser.setVisibility(View.GONE);
        }
        // ===========Tap To Retry===========
        findViewById(R.id.btn_taptoretry).setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void onClick(View view) {
                        // LoadURL itself hides the retry panel and shows the WebView, so a
                        // successful retry needs no extra view changes here.
                        if (Utils.isNetworkAvailable(DiscountsActivity.this)) {
                            LoadURL();
                        } else {
                            Toast.makeText(DiscountsActivity.this, "No internet access!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // =========Website link=======
        findViewById(R.id.txt_bountsurl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isNetworkAvailable(DiscountsActivity.this)) {
                            // Opens the site in whatever external app handles ACTION_VIEW for this
                            // address, not in the in-app WebView.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewardsapp.example"));
                            startActivity(browserIntent);
                        } else {
                            Toast.makeText(DiscountsActivity.this, "No internet access!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void LoadURL() {
        // The stored token is inserted as a path segment exactly as read, between fixed text that
        // selects the Discounts category and the mobile source.
        shop_Url = "https://shop.rewardsapp.example/singlesignon/auth/check/token/" + pref.getString("fb_token", "") + "/category/Discounts/source/mobile";
        //Show WebView & Hide no_internetlayer
        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        // Settings are reapplied on each call and before loadUrl, so the first request already
        // uses JavaScript and the custom user agent.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        // Replaces the WebView's default user agent entirely, so the server sees only this string.
        browser.getSettings().setUserAgentString("android-elratia");
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(shop_Url);
    }

    /**
     * Drives the loading dialog and link handling for the WebView; it reads pDialog from the
     * enclosing activity.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every tapped link, on any host, loads in this same WebView; returning true tells the
            // WebView the app has handled the navigation itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Guarded so that a failing dismiss cannot skip the super call that follows.
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // Cancelable lets the user close the dialog with back; no cancel listener is set,
                // so the page keeps loading behind it.
                pDialog.setCancelable(true);
                pDialog.show();
                // Set after show() because the dialog builds its own layout when first shown,
                // which would replace a view set earlier.
                pDialog.setContentView(R.layout.custom_progressdialog);
            } catch (Exception e) {
            }
            super.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public void onStart() {
        // Paired with reportActivityStop in onStop so analytics sees matching start and stop
        // events for this activity.
        super.onStart();
        // Report activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /*
     *  update data to server when internet is available
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each of the four tables is checked on its own, so one resume can start up to four
        // background tasks at once.
        if (Utils.isNetworkAvailable(DiscountsActivity.this)) {
            //Posting offline data to the server
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(this);
                // The row returned by getRow is passed as the task's execute argument, while the
                // activity goes to the constructor.
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }
            //offlinePaymentToserver
            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                // The eight values are passed to the constructor in this order; the transaction id
                // comes from the order-id field and the process time from the purchase-time field.
                String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
                String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
                String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
                String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
                String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
                String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
                String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
                String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
                offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package, offlinepayment_subscr_amount, offlinepayment_amount,
                        offlinepayment_currency, offlinepayment_transaction_id, offlinepayment_process_time, offlinepayment_purchase_token, offlinepayment_plan_id, this);
                offlinePaymentToserver.execute();
            }
            //Offline rewards to server
            if (bdbhelper.getTableCount("offlinereward") > 0) {
                // The id goes to the constructor while the row itself is given to execute.
                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, this);
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }
            // Offline Refund subscription
            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                // Six refund fields are read and passed to the constructor in this order, together
                // with the activity.
                String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,
                        refundsubscription_purchase_token, refundsubscription_transaction_id, refundsubscription_refund_at,
                        refundsubscription_refund_amount, refundsubscription_currency, this);
                offlineRefundSubscriptiontoServer.execute();
            }
        }
    }

    /**
     * Layout click handler that closes the screen at once with a slide animation, without stepping
     * back through WebView history.
     */
    public void GoBack(View v) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    // Click handler referenced from the layout; nothing to save on this screen
    public void Save_Data(View v) {
    }


    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity; pages visited inside the WebView are not
        // stepped back through.
        super.onBackPressed();

    }

}
