/*
 * Loads a token-bearing affiliate shop page in a WebView and keeps browsing inside it only for the
 * shop's own host. setUpViews chooses between loading the page and showing the no-internet layer,
 * LoadURL configures the WebView and loads, and MyBrowser routes each link and drives the progress
 * dialog from page start to page finish. onResume, when online, passes a row from each of four
 * non-empty offline tables to its upload task, so records queued offline are sent whenever this
 * screen comes to the front.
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
import com.elratia.it.models.OfflinePaymentModel;
import com.elratia.it.models.RefundSubscriptionModel;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the Garmin brand shop in a WebView, like the other brand shops (FuelFitActivity and its
 * siblings): links outside the shop host open in a browser, offline a retry layer shows, and each
 * resume sends the queued offline records.
 */
public class GarminActivity extends Activity {
    /**
     * Rebuilt by LoadURL on every load from the current fb_token.
     */
    String shop_Url;
    TextView title_caption, title_save;
    SharedPreferences pref;
    private WebView browser;
    /**
     * Shown in place of the browser when offline; LoadURL hides it again and shows the browser.
     */
    LinearLayout no_internetlayer;
    /**
     * Shown on every page start and dismissed on every page finish, so a chain of redirects shows
     * and hides it several times.
     */
    private ProgressDialog pDialog;
    /**
     * Used only in onResume to read the offline queues.
     */
    ElratiaDataBaseHelperClass bdbhelper;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.red_letter_days);
        bdbhelper = new ElratiaDataBaseHelperClass(this);
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.app_name) + "_Shop");
        t.send(new HitBuilders.AppViewBuilder().build());
        setUpViews();
    }

    private void setUpViews() {
        // Must be set before LoadURL runs, since the shop URL takes fb_token from it.
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
        pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        title_save = (TextView) findViewById(R.id.title_save);
        title_caption = (TextView) findViewById(R.id.title_caption);
        // The layout's save button is not used on this screen; INVISIBLE rather than GONE keeps
        // its space so the title stays in place.
        title_save.setVisibility(View.INVISIBLE);
        title_caption.setText("Garmin");
        browser = (WebView) findViewById(R.id.webView1);
        // Set before any load so the spinner callbacks and the host check apply from the first
        // page onward.
        browser.setWebViewClient(new MyBrowser());
        if (Utils.isNetworkAvailable(this)) {
            LoadURL();
        } else {
            Toast.makeText(this, "No internet access!", Toast.LENGTH_SHORT).show();
            no_internetlayer.setVisibility(View.VISIBLE);
            browser.setVisibility(View.GONE);
        }
        // A retry that finds the network calls LoadURL, which swaps the retry layer back out for
        // the browser.
        findViewById(R.id.btn_taptoretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(GarminActivity.this)) {
                    LoadURL();
                } else {
                    Toast.makeText(GarminActivity.this, "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the app's website in an outside browser, and only when online.
        findViewById(R.id.txt_bountsurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(GarminActivity.this)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewardsapp.example")));
                } else {
                    Toast.makeText(GarminActivity.this, "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void LoadURL() {
        // The token is appended as it is stored; with no stored token the parameter is empty.
        shop_Url = "https://core.rewardsapp.example/pg/affiliate/shop/garmin/?token=" + pref.getString("fb_token", "");
        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        // Replaces the default user agent, so the server sees this fixed value instead of the
        // device's browser agent.
        browser.getSettings().setUserAgentString("elratia_webview");
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(shop_Url);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A plain prefix test on the URL text: a link to any other host opens in an outside
            // app, while a page on the shop host loads in this WebView.
            if (!url.startsWith("https://core.rewardsapp.example")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches stops the WebView from loading on its own; same-host
            // pages load only through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // The try/catch keeps a failed dismiss, such as after the window is gone, from
                // throwing out of the page callback.
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // Cancelable, so back can hide the spinner while the page keeps loading; the
                // layout is set after show for the same reason as in EditProfile.
                pDialog.setCancelable(true);
                pDialog.show();
                pDialog.setContentView(R.layout.custom_progressdialog);
            } catch (Exception e) {
            }
            super.onPageStarted(view, url, favicon);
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

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isNetworkAvailable(this)) {
            // Each queue is checked on its own; when offline nothing is sent and the rows stay for
            // a later resume.
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                new UpdateOfflineData(this).execute(bdbhelper.getRow("offlinedata"));
            }
            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                OfflinePaymentModel p = bdbhelper.getOfflinePaymentRow("offlinepayment");
                new OfflinePaymentToserver(p.getOfflinepayment_package(), p.getOfflinepayment_subscr_amount(), p.getOfflinepayment_amount(),
                        p.getOfflinepayment_currency(), p.getOfflinepayment_orderId(), p.getOfflinepayment_purchaseTime(),
                        p.getOfflinepayment_purchaseToken(), p.getOfflinepayment_plan_id(), this).execute();
            }
            if (bdbhelper.getTableCount("offlinereward") > 0) {
                // The row's id goes to the task together with the row itself.
                new UpdateOfflineRewardsData(bdbhelper.getOfflineRewardsId("offlinereward"), this)
                        .execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }
            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                RefundSubscriptionModel r = bdbhelper.getrefundSubscriptionRow("refundsubscription");
                new OfflineRefundSubscriptiontoServer(r.getRefundsubscription_id(), r.getRefundsubscription_purchase_token(),
                        r.getRefundsubscription_transaction_id(), r.getRefundsubscription_refund_at(),
                        r.getRefundsubscription_refund_amount(), r.getRefundsubscription_currency(), this).execute();
            }
        }
    }

    public void GoBack(View v) {
        // The header back button steps back through page history first and closes the screen only
        // from the first page.
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
        }
    }

    public void Save_Data(View v) {
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same history-first rule as GoBack.
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
