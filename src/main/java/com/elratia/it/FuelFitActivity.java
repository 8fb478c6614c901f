/*
 * Shows an affiliate shop page in a WebView, adding the stored token as a query parameter, and
 * shows a "no internet" panel with a retry button when the network check fails. Its WebViewClient
 * keeps links that start with the shop's https prefix inside the WebView and sends all others to
 * an external app, showing a progress dialog while pages load. Back navigation, from the title-bar
 * handler or the hardware key, first walks the WebView's history and only then closes the screen.
 * On each resume while online, it reads pending rows from four offline tables and passes each to
 * its background upload task.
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
 * setUpViews runs from onCreate, so pref and browser exist before LoadURL, GoBack or onBackPressed
 * touch them.
 */
public class FuelFitActivity extends Activity {
    /**
     * Rebuilt on every LoadURL call, so a token stored since the last attempt takes effect on
     * retry.
     */
    String shop_Url;
    private ResideMenu resideMenu;
    TextView title_caption, title_save;
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    private WebView browser;
    LinearLayout no_internetlayer;
    /**
     * Shared by MyBrowser's page-start and page-finish callbacks; created in setUpViews before any
     * page loads.
     */
    private ProgressDialog pDialog;
    /**
     * These fields keep only the latest task instance; each resume replaces them.
     */
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    /**
     * Created in onCreate before setUpViews; onResume reads the offline tables through it.
     */
    ElratiaDataBaseHelperClass bdbhelper;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features cannot be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The red_letter_days layout must contain every id looked up in setUpViews: webView1,
        // no_internetlayer, the title views, btn_taptoretry and txt_bountsurl.
        setContentView(R.layout.red_letter_days);
        bdbhelper = new ElratiaDataBaseHelperClass(FuelFitActivity.this);
        // Throws ClassCastException if the application class is not GoogleAnalyticsApp.
        Tracker t = ((GoogleAnalyticsApp) getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Uses the same "_Shop" suffix as DiscountsActivity, so analytics cannot tell the two
        // screens apart by screen name.
        t.setScreenName(getResources().getString(R.string.app_name) + "_Shop");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Called after setContentView because it finds views by id in that layout.
        setUpViews();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setUpViews() {
        // LoadURL reads the token from here; an absent key gives the empty default.
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefsEditor = pref.edit();
        no_internetlayer = (LinearLayout) findViewById(R.id.no_internetlayer);
        // Translucent theme; the visible content is the custom layout set in onPageStarted.
        pDialog = new ProgressDialog(FuelFitActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        title_save = (TextView) findViewById(R.id.title_save);
        title_caption = (TextView) findViewById(R.id.title_caption);
        // Hidden because Save_Data does nothing on this screen; INVISIBLE keeps the title bar's
        // spacing.
        title_save.setVisibility(View.INVISIBLE);
        title_caption.setText("Fit Fuel");
        // =========Show WebView========
        browser = (WebView) findViewById(R.id.webView1);
        // The qualified name refers to this activity's own inner client, not to
        // DiscountsActivity's class of the same name.
        browser.setWebViewClient(new FuelFitActivity.MyBrowser());
        // Checked only here and on retry; when offline the WebView is hidden and the retry panel
        // stays visible.
        if (Utils.isNetworkAvailable(FuelFitActivity.this)) {
            LoadURL();
        } else {
            Toast.makeText(FuelFitActivity.this, "No internet access!",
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
                        // LoadURL hides the retry panel and shows the WebView, so a successful
                        // retry needs nothing more here.
                        if (Utils.isNetworkAvailable(FuelFitActivity.this)) {
                            LoadURL();
                        } else {
                            Toast.makeText(FuelFitActivity.this, "No internet access!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // =========Website link=======
        findViewById(R.id.txt_bountsurl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isNetworkAvailable(FuelFitActivity.this)) {
                            // Hands the site address to an external app through ACTION_VIEW rather
                            // than loading it in this WebView.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewardsapp.example"));
                            startActivity(browserIntent);
                        } else {
                            Toast.makeText(FuelFitActivity.this, "No internet access!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void LoadURL() {
        // The token is appended as the value of the token query parameter exactly as stored, with
        // nothing added after it.
        shop_Url = "https://core.rewardsapp.example/pg/affiliate/shop/fitfuel/?token=" + pref.getString("fb_token", "");
        //Show WebView & Hide no_internetlayer
        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        // All settings are applied before loadUrl so the first request already uses them; they are
        // reapplied on each retry.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        // This user agent string differs from the one DiscountsActivity sends, so the server can
        // tell the two screens' requests apart.
        browser.getSettings().setUserAgentString("elratia_webview");
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(shop_Url);
    }

    /**
     * Decides where tapped links open and drives the loading dialog through the activity's pDialog
     * field.
     */
    private class MyBrowser extends WebViewClient {
        /**
         * For example, an https link on the shop host loads here, while a mailto: link fails the
         * prefix test and is handed to the system.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links outside the shop host open in an external browser
            if (!url.startsWith("https://core.rewardsapp.example")) {
                // Only URLs that begin with this exact https prefix stay in the WebView. Other
                // hosts, http links and other schemes go to an external app; a link no app can
                // handle is ignored.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // In-host links load in this same WebView, so they join its history and GoBack or
                // the back key can step back through them.
                view.loadUrl(url);
            }
            // Returned in both branches, so the WebView never runs its own default navigation for
            // a tapped link.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Guarded so a failing dismiss cannot skip the super call below.
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // Cancelable lets the user close the dialog with back; no listener is set, so the
                // page keeps loading.
                pDialog.setCancelable(true);
                pDialog.show();
                // Set after show() because the dialog builds its default layout when first shown,
                // which would replace content set earlier.
                pDialog.setContentView(R.layout.custom_progressdialog);
            } catch (Exception e) {
            }
            super.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public void onStart() {
        // Paired with reportActivityStop in onStop to give analytics matching start and stop
        // events.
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
        // The four tables are checked independently, so up to four tasks can start during one
        // resume.
        if (Utils.isNetworkAvailable(FuelFitActivity.this)) {
            //Posting offline data to the server
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(this);
                // The row from getRow goes to execute; the activity goes to the constructor.
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }
            //offlinePaymentToserver
            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                // The eight values reach the constructor in this order; the transaction id is
                // taken from the order-id field and the process time from the purchase-time field.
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
                // The id is given to the constructor and the row to execute.
                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, this);
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }
            // Offline Refund subscription
            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                // Six refund fields are passed to the constructor in this order, followed by the
                // activity.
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
     * Title-bar back handler: after the start page plus two in-host links, two taps step back to
     * the start page and a third finishes the activity.
     */
    public void GoBack(View v) {
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
        }
    }

    // Click handler referenced from the layout; nothing to save on this screen
    public void Save_Data(View v) {
    }


    @Override
    public void onBackPressed() {
        // The hardware back key uses the same rule as GoBack, but the final finish uses the
        // default transition instead of the slide animation.
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            super.onBackPressed();
        }

    }
}
