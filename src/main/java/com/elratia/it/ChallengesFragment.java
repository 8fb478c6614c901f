/*
 * Shows the challenges web page inside the home activity by loading an address built from a token
 * saved in shared preferences into an embedded WebView. The view is inflated once and kept in
 * parentView, so later onCreateView calls only detach and return it, and setUpViews and the
 * analytics screen hit run only on first creation. Each onResume either reloads the page or shows
 * a retry layer, depending on the network. When the network is available, it also hands queued
 * offline records from the local database to upload tasks. MyBrowser keeps navigation inside the
 * WebView and shows a progress dialog from page start to page finish.
 */
package com.elratia.it;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

public class ChallengesFragment extends Fragment {
    /**
     * Retained across view re-creation so the inflated layout, the WebView and its listeners are
     * built only once per fragment instance.
     */
    private View parentView;
    private ResideMenu resideMenu;
    /**
     * Other classes reach the page through reload_page(). It stays null until the first view is
     * created.
     */
    public WebView browser;
    /**
     * Created in setUpViews and shared with MyBrowser, which shows it when a page starts loading
     * and dismisses it when the page finishes.
     */
    private ProgressDialog pDialog;
    /**
     * Retry layer shown in place of the WebView when onResume finds no network; LoadURL hides it
     * again.
     */
    LinearLayout no_internetlayer;
    TextView title_caption, log_idtxt;
    String shop_Url;
    /**
     * Private preferences file that supplies the token read in LoadURL.
     */
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    UpdateOfflineData updateOfflineData;
    boolean second_time = false;
    String app_ver = "";
    ElratiaDataBaseHelperClass bdbhelper;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).updateTitle("Challenges");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        // On a second call the retained view may still be attached to its old container, and
        // Android refuses to add a view that already has a parent, so it is detached before being
        // returned.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null)
                parent.removeView(parentView);
        } else {
            parentView = inflater.inflate(R.layout.activity_shop, container, false);
            bdbhelper = new ElratiaDataBaseHelperClass(getActivity());
            try {
                // The try block ignores a lookup failure, which leaves app_ver as its empty
                // initial value.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                app_ver = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            Tracker mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            // The screen name is the app name plus a fixed suffix, and it is sent once per
            // inflated view.
            mTracker.setScreenName(getResources().getString(R.string.app_name) + "_" + "MyApps");
            mTracker.send(new HitBuilders.AppViewBuilder().build());
            // Runs only on the first-creation branch, which is what makes browser non-null before
            // onResume uses it.
            setUpViews();
        }
        return parentView;
    }

    @SuppressWarnings("deprecation")
    private void setUpViews() {
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        no_internetlayer=(LinearLayout)parentView.findViewById(R.id.no_internetlayer);
        // Uses a translucent, title-less theme so the custom progress layout set in MyBrowser
        // floats over the page.
        pDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        HomeActivity parentActivity = (HomeActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        browser = (WebView) parentView.findViewById(R.id.webView1);
        // Must be set before any load so that the navigation and progress callbacks in MyBrowser
        // apply to the first page too.
        browser.setWebViewClient(new MyBrowser());

        parentView.findViewById(R.id.btn_taptoretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button and the external-link button both re-check connectivity at tap
                // time and only show a toast when it is missing.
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
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewards-portal.example"));
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void LoadURL() {
        // If the token key is absent, the empty default is placed in the path, so the request is
        // still sent with an empty segment.
        shop_Url ="https://challenges.rewards-portal.example/authChallenge/token/" + pref.getString("fb_token", "")+"/mobile";
        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        // The settings are reapplied on every load, which is harmless because each call just sets
        // the same value.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        try {
            // All cookies are removed before each load, so the session depends on the token in the
            // address. If cookie handling throws, the error is printed and the page still loads.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
        browser.loadUrl(shop_Url);
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // browser is non-null here because onCreateView, which ends in setUpViews on first
        // creation, runs before onResume.
        browser.clearView();
        if (Utils.isNetworkAvailable(getActivity())) {
            LoadURL();
        }else {
            Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
            no_internetlayer.setVisibility(View.VISIBLE);
            browser.setVisibility(View.GONE);
        }
        // Send records stored while offline to the server
        if (Utils.isNetworkAvailable(getActivity())) {
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(getActivity());
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }
            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                // Each field is read through its own call to getOfflinePaymentRow, and the eight
                // values are passed to the task in the order its constructor takes them.
                String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
                String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
                String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
                String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
                String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
                String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
                String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
                String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
                offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package, offlinepayment_subscr_amount, offlinepayment_amount, offlinepayment_currency, offlinepayment_transaction_id, offlinepayment_process_time, offlinepayment_purchase_token, offlinepayment_plan_id, getActivity());
                offlinePaymentToserver.execute();
            }
            if (bdbhelper.getTableCount("offlinereward") > 0) {
                // The id and the row are fetched separately and passed together, so the task gets
                // both the record id and its data.
                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, getActivity());
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }
            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                // As with payments, each refund field comes from a separate helper call, and the
                // six values match the constructor order of OfflineRefundSubscriptiontoServer.
                String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id, refundsubscription_purchase_token, refundsubscription_transaction_id, refundsubscription_refund_at, refundsubscription_refund_amount, refundsubscription_currency, getActivity());
                offlineRefundSubscriptiontoServer.execute();
            }
        }
    }
    /**
     * Other classes call this to refresh the current page without rebuilding the address. Any
     * exception is printed rather than passed to the caller.
     */
    public void reload_page() {
        try {
            // Null until onCreateView has run at least once for this fragment.
            if (browser != null) {
                browser.clearView();
                browser.reload();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps all page navigation inside the fragment's WebView and ties the shared progress dialog
     * to each page load.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the address in the same view keeps link clicks from
            // going to an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Exceptions are caught and printed, so a failed dismissal cannot interrupt the
                // page-finished callback.
                pDialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                pDialog.setCancelable(true);
                pDialog.show();
                // The custom layout is set after show() so it replaces the dialog's default
                // content. Any failure in this block is silently ignored and the page load goes
                // on.
                pDialog.setContentView(R.layout.custom_progressdialog);
            } catch(Exception e) {
            }
            super.onPageStarted(view, url, favicon);
        }
    }
}
