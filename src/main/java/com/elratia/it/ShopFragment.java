/*
 * Shows the shop web page inside a WebView, signing the user in by putting a stored token into the
 * page address. On each resume it also pushes queued offline records to the server. onCreateView
 * inflates the layout once and calls setUpViews, which wires the views and either loads the page
 * or shows a no-internet panel; the retry button later runs the same LoadURL. MyBrowser keeps all
 * navigation inside the WebView and shows a progress dialog while each page loads. onResume reads
 * four local tables through bdbhelper and starts one upload task for each table that has rows,
 * relying on onCreateView having created bdbhelper first.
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

public class ShopFragment extends Fragment {

    /**
     * Panel holding the retry button; shown in place of the WebView when there is no connection,
     * and hidden again by LoadURL.
     */
    LinearLayout no_internetlayer;
    private WebView browser;
    /**
     * Created once in setUpViews and reused for every page load: MyBrowser shows it when a page
     * starts and dismisses it when the page finishes.
     */
    private ProgressDialog pDialog;
    /**
     * Kept across view recreation so the WebView and the page it has loaded survive when the
     * fragment is shown again.
     */
    private View parentView;
    ElratiaDataBaseHelperClass bdbhelper;
    /**
     * Each holds the most recent upload task started by onResume; a new instance is made on every
     * resume that finds rows in the matching table.
     */
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    TextView title_caption,log_idtxt;
    /**
     * Full address of the last page requested by LoadURL, token included.
     */
    String shop_Url;
    private ResideMenu resideMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("Shop");
        ((HomeActivity)getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        // A View can have only one parent, so when the cached view is reused it is detached from
        // its old container before being returned. Setup is skipped on this path, so the page is
        // not reloaded.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null) parent.removeView(parentView);
        } else {
            // First call only: inflate the layout, open the database helper, send one screen-view
            // hit and wire the views.
            parentView = inflater.inflate(R.layout.activity_shop, container, false);
            bdbhelper = new ElratiaDataBaseHelperClass(getActivity());

            /****Tracker Analytics****/
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            // The screen name is the app name with "_Shop" appended, so hits from this screen can
            // be told apart from other screens.
            t.setScreenName(getResources().getString(R.string.app_name)+"_Shop");
            t.send(new HitBuilders.AppViewBuilder().build());
            setUpViews();
        }
        return parentView;
    }

    /**
     * Called once per fragment instance from onCreateView, and it needs parentView already
     * inflated because every view lookup goes through it.
     */
    private void setUpViews() {
        // LoadURL reads the token from this file, so it must be set before the first load.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        no_internetlayer = (LinearLayout) parentView.findViewById(R.id.no_internetlayer);
        // Built before any page load because MyBrowser's callbacks use it as soon as LoadURL
        // starts a page.
        pDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        //getSlideMenu
        final HomeActivity parentActivity = (HomeActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();

        browser = (WebView) parentView.findViewById(R.id.webView1);
        // Attached before LoadURL runs, so the first page already gets the in-app link handling
        // and the progress dialog.
        browser.setWebViewClient(new MyBrowser());

        // When offline at setup, the WebView stays hidden behind the retry panel, and nothing
        // loads until a retry finds a connection.
        if (!Utils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
            no_internetlayer.setVisibility(View.VISIBLE);
            browser.setVisibility(View.GONE);

        } else {
            LoadURL();
        }

        /*****Tap to refresh******/
        parentView.findViewById(R.id.btn_taptoretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again at tap time; on success LoadURL swaps the panel
                // back for the WebView.
                if (Utils.isNetworkAvailable(getActivity())) {
                    LoadURL();

                } else {
                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /***When click on website link text*****/
        parentView.findViewById(R.id.txt_bountsurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // Opens the site in an external app that handles ACTION_VIEW for this address,
                    // not in the embedded WebView.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewardsapp.example"));
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /****Loading URl in WebView*****/
    private void LoadURL() {
        // The value saved under "fb_token" is inserted as a path segment, with "?source=mobile"
        // after it; when nothing is stored the default empty string leaves that segment empty.
        shop_Url = "https://shop.rewardsapp.example/singlesignon/auth/check/token/" + pref.getString("fb_token", "") + "?source=mobile";
        // Undoes the offline state set in setUpViews, so the same method serves both the first
        // load and the retry button.
        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        // Settings are applied again on every call and take effect for the load that follows.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setUseWideViewPort(true);
        // Built-in zoom with the on-screen buttons hidden leaves pinch-to-zoom as the only way to
        // zoom.
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        // This replaces the whole default user agent, so the server sees only this fixed string on
        // every request from this WebView.
        browser.getSettings().setUserAgentString("android-rewardsapp");

        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(shop_Url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics tracks the host activity's visible
        // period while this fragment is attached.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }


    /****WebView Action*****/
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView rather
            // than handing it to another app; each such load fires onPageStarted again, so the
            // dialog reappears.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {


            // Any exception from dismiss is printed rather than thrown, so super.onPageFinished is
            // still reached.
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            try {
                // Cancelable, so the user can close the dialog with back while a slow page loads;
                // the page keeps loading underneath.
                pDialog.setCancelable(true);

                pDialog.show();
                // The custom layout is set after show because a ProgressDialog builds its own
                // content the first time it is shown, which would replace a layout set earlier.
                pDialog.setContentView(R.layout.custom_progressdialog);

            } catch (Exception e) {
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onResume() {
        // Runs after onCreateView every time the fragment becomes active, so bdbhelper is already
        // set. While offline nothing is sent, and the rows stay in their tables for a later
        // resume.
        super.onResume();
        /***** If internet is Available *****/
        if (Utils.isNetworkAvailable(getActivity())) {

            /************Offline DataBase*************/

            /******Checkin Table*************/
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(getActivity());
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }

            /******Offline payment table**/
            if(bdbhelper.getTableCount("offlinepayment")>0){

                // Each field is read with a separate getOfflinePaymentRow call on the same table,
                // and all eight values go to the task constructor together with the activity.
                String package_name=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
                String productId=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
                String currency=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
                String amount=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
                String transaction_id=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
                String process_time=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
                String purchase_token=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
                String plan_id=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
                offlinePaymentToserver = new OfflinePaymentToserver(package_name,productId,currency,amount,transaction_id,process_time,purchase_token,plan_id,getActivity());
                offlinePaymentToserver.execute();
            }

            /************Offline Rewards*************/
            if (bdbhelper.getTableCount("offlinereward") > 0) {
                // The caption id and the row are fetched with separate calls and both handed to
                // the task.
                String caption_id=bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(caption_id,getActivity());
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }

            /***** When Subscription -refund data availabe in sqlite then call apis*******/
            if(bdbhelper.getTableCount("refundsubscription")>0){
                // As with payments, each refund field comes from its own getrefundSubscriptionRow
                // call, and the six values plus the activity go to the task.
                String refundsubscription_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_token=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transactionid=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refundat=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refundamount=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_token,refundsubscription_transactionid,refundsubscription_refundat,refundsubscription_refundamount,refundsubscription_currency,getActivity());
                offlineRefundSubscriptiontoServer.execute();
            }
        }
    }
}
