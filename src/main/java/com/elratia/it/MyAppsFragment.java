/*
 * A fragment that shows a token-bearing web page inside an embedded WebView and falls back to a
 * retry panel when there is no network. onCreateView inflates and sets up the view only once and
 * keeps it in parentView, so later calls just detach and return the same view with its loaded
 * page. setUpViews wires the buttons and calls LoadURL, which rebuilds the address from the stored
 * token on every call. The MyBrowser client keeps navigation inside the WebView, hands mailto
 * links to Open_emailClient and shows or dismisses the progress dialog around page loads. On each
 * resume while online, rows waiting in four local tables are passed to background senders.
 */
package com.elratia.it;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.util.List;

public class MyAppsFragment extends Fragment {
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    private ResideMenu resideMenu;
    private WebView browser;
    private ProgressDialog pDialog;
    String shop_Url;
    /**
     * Stays false until the first page load starts; after that onPageStarted shows the progress
     * dialog only for addresses outside the app's own host prefix.
     */
    boolean second_time = false;

    /**
     * Kept across onCreateView calls so the WebView and its page survive when the fragment's view
     * is recreated.
     */
    private View parentView;

    ElratiaDataBaseHelperClass bdbhelper;
    LinearLayout no_internetlayer;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    TextView title_caption, log_idtxt;
    /**
     * Version name used in the support mail body; it keeps its empty default if the package lookup
     * fails.
     */
    String app_ver = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("My Apps");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);

        if (parentView != null) {
            // Reuse the existing view; detach it from its old parent first
            ViewGroup parent = (ViewGroup) parentView.getParent();
            // The parent is null when the view is already detached; otherwise it must be removed,
            // because a view that still has a parent cannot be added to the new container.
            if (parent != null)
                parent.removeView(parentView);
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            parentView = inflater.inflate(R.layout.activity_shop, container, false);

            bdbhelper = new ElratiaDataBaseHelperClass(getActivity());

            try {
                app_ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {

            }

            // The screen-view hit is sent only on first inflation, not when a cached view is
            // reused.
            Tracker t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName(getResources().getString(R.string.app_name)+"_MyApps");
            t.send(new HitBuilders.AppViewBuilder().build());

            // Must run after parentView is assigned, because it looks up child views inside it.
            setUpViews();
        }

        return parentView;
    }

    private void setUpViews() {


        // LoadURL reads fb_token from this preferences file, so pref has to be set before any
        // load.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();

        no_internetlayer = (LinearLayout) parentView.findViewById(R.id.no_internetlayer);
        // The custom content layout is applied later, in onPageStarted, each time the dialog is
        // shown.
        pDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        HomeActivity parentActivity = (HomeActivity)getActivity();
        resideMenu = parentActivity.getResideMenu();

        browser = (WebView) parentView.findViewById(R.id.webView1);
        // The client is set before the first load so that the very first onPageStarted reaches
        // MyBrowser.
        browser.setWebViewClient(new MyBrowser());

        // Offline, the WebView is hidden and the retry panel shown; LoadURL reverses both when a
        // load goes ahead.
        if (Utils.isNetworkAvailable(getActivity())) {
            LoadURL();
        } else {
            Toast.makeText(getActivity(), "No internet access!",
                    Toast.LENGTH_SHORT).show();
            no_internetlayer.setVisibility(View.VISIBLE);
            browser.setVisibility(View.GONE);
        }

        // Retry repeats the network check and, if online, runs LoadURL.
        parentView.findViewById(R.id.btn_taptoretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    LoadURL();
                } else {
                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        parentView.findViewById(R.id.txt_bountsurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // Opens the address in an external app through ACTION_VIEW, outside this
                    // WebView.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewardapp.example"));
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Reads the token on each call, so a token saved after setup is used on retry; a missing token
     * gives an empty parameter. The settings are reapplied on every call before the load.
     */
    private void LoadURL() {
        String fb_token = pref.getString("fb_token", "");
        shop_Url = "https://core.rewardapp.example/myapps/?token=" + fb_token;
        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);

        browser.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus built-in zoom with the on-screen controls hidden lets the page be
        // pinch-zoomed.
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(shop_Url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics activity start and stop are reported against the host activity from the
        // fragment's own onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each of the four tables is checked on its own, so one resume can start up to four
        // background tasks. bdbhelper is set in the first onCreateView, which runs before
        // onResume.
        if (Utils.isNetworkAvailable(getActivity())) {
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(getActivity());
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }
            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                // The helper is called once per field, so the eight values are read by eight
                // separate queries of the same table.
                String offlinepayment_package = bdbhelper
                        .getOfflinePaymentRow("offlinepayment")
                        .getOfflinepayment_package();
                String offlinepayment_subscr_amount = bdbhelper
                        .getOfflinePaymentRow("offlinepayment")
                        .getOfflinepayment_subscr_amount();
                String offlinepayment_amount = bdbhelper
                        .getOfflinePaymentRow("offlinepayment")
                        .getOfflinepayment_amount();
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
                        offlinepayment_package, offlinepayment_subscr_amount,
                        offlinepayment_amount, offlinepayment_currency,
                        offlinepayment_transaction_id,
                        offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id, getActivity());
                offlinePaymentToserver.execute();
            }
            if (bdbhelper.getTableCount("offlinereward") > 0) {
                String id = bdbhelper
                        .getOfflineRewardsId("offlinereward");

                updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
                        getActivity());
                updateOfflineRewardsData.execute(bdbhelper
                        .getOfflineRewardsFirstRow("offlinereward"));

            }
            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                // Same pattern for refunds: six separate reads of the refund table feed the
                // sender's constructor.
                String refundsubscription_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
                offlineRefundSubscriptiontoServer=new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,
                        refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,
                        getActivity());
                offlineRefundSubscriptiontoServer.execute();
            }
        }

    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A mailto link opens the support composer, and the address in the link is not used.
            // Any other URL is loaded into the same WebView, and returning true tells the WebView
            // the client has handled the navigation itself.
            if ((url.startsWith("mailto:"))) {
                Open_emailClient();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Dismiss can run for pages where the dialog was never shown, so any exception is
                // caught and printed.
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // The first page start always shows the dialog; later ones show it only off the
                // app's host. For example, the initial load sets second_time to true, a later link
                // within the host shows no dialog, and a link to another site shows it. The flag
                // lives on the fragment, so it stays true while the view is reused.
                if (second_time == false) {
                    pDialog.setCancelable(true);
                    pDialog.show();
                    // ProgressDialog builds its own layout when first shown, so the custom layout
                    // is set after show() to replace it.
                    pDialog.setContentView(R.layout.custom_progressdialog);
                    Log.e("called onPageStarted", "pgdialog");
                    second_time = true;
                } else if (!url.startsWith("https://core.rewardapp.example/")) {
                    pDialog.setCancelable(true);
                    pDialog.show();
                    pDialog.setContentView(R.layout.custom_progressdialog);
                    Log.e("called onPageStarted", "pgdialog");
                }
            } catch (Exception e) {

            }

            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Builds a support mail whose body has three bullet lines: device model, Android release, and
     * app name with app_ver.
     */
    public void Open_emailClient() {
        try {
            String app_name = getActivity().getResources().getString(R.string.app_name);
            StringBuilder message = new StringBuilder();
            message.append(String.format("• %s", Build.MODEL)).append("\n");
            message.append(String.format("• Android %s", Build.VERSION.RELEASE)).append("\n");
            message.append(String.format("• %s", app_name + " " + app_ver));
            String body = message.toString();

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            final PackageManager pm = getActivity().getPackageManager();
            // Queries the activities that accept ACTION_SEND with this type; the loop then picks
            // the first one whose package or activity name matches.
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent,
                    0);
            ResolveInfo best = null;
            // Prefer the Gmail app when it is installed
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase()
                            .contains("gmail")) {
                    best = info;
                    break;
                }
            // With no match the intent stays implicit, so any handler can take it.
            if (best != null)
                intent.setClassName(best.activityInfo.packageName,
                        best.activityInfo.name);

            intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"support@rewardapp.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "RewardApp Support");
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // Uses an empty chooser title; any exception, such as the fragment having no activity,
            // is swallowed, and no mail opens.
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ex) {

        }
    }

}
