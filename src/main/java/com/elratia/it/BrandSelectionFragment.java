/*
 * Shop screen with five brand tiles, each opening its own activity, which also uploads data queued
 * offline whenever it resumes with a network. onCreateView inflates the layout once and keeps it
 * in parentView, so analytics screen tracking and setUpViews run only on the first call. Later
 * calls detach the cached view from its old parent and return it. onResume checks four local
 * tables and starts one upload task for each table that has rows, built from data read out of that
 * table. The fragment must be hosted by HomeActivity, because setUpViews casts to it.
 */
package com.elratia.it;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BrandSelectionFragment extends Fragment {
    /**
     * The view is kept while the fragment instance lives, so onCreateView can return the same view
     * tree instead of inflating a new one.
     */
    private View parentView;
    private ResideMenu resideMenu;
    private ProgressDialog pDialog;
    TextView title_caption, log_idtxt;

    ImageView red_letter_days_imageView, garmin_imageView, hairy_imageView,
            gousto_imageView, fuel_fit_imageView;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    ElratiaDataBaseHelperClass bdbhelper;
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;

    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view may still be attached to its previous container. Removing it first avoids
        // the exception Android throws when adding a child that already has a parent.
        if (parentView != null) {
            ViewGroup viewGroup = (ViewGroup) parentView.getParent();
            if (viewGroup != null)
                viewGroup.removeView(parentView);
        } else {
            parentView = inflater.inflate(R.layout.brand_selection, container,
                    false);
            // This is set only here, on first creation. onResume depends on it and always runs
            // after onCreateView.
            bdbhelper = new ElratiaDataBaseHelperClass(getActivity());
            // Get tracker.
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName(getResources().getString(R.string.app_name) + "_Shop");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());

            // Runs once per fragment instance, together with the screen-view hit above.
            setUpViews();
        }
        return parentView;
    }

    private void setUpViews() {
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        pDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        red_letter_days_imageView = (ImageView) parentView.findViewById(R.id.red_letter_days_imageView);
        garmin_imageView = (ImageView) parentView.findViewById(R.id.garmin_imageView);
        hairy_imageView = (ImageView) parentView.findViewById(R.id.hairy_imageView);
        gousto_imageView = (ImageView) parentView.findViewById(R.id.gousto_imageView);
        fuel_fit_imageView = (ImageView) parentView.findViewById(R.id.fuel_fit_imageView);

        // This throws a ClassCastException if any other activity hosts the fragment.
        HomeActivity parentActivity = (HomeActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();

        // Each tile starts a separate activity on top, and this fragment stays beneath it.
        red_letter_days_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RedLetterDaysActivity.class);
                startActivity(intent);

            }
        });

        garmin_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), GarminActivity.class);
                startActivity(intent);

            }
        });

        hairy_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), HairyBikersActivity.class);
                startActivity(intent);

            }
        });

        gousto_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), GoustoActivity.class);
                startActivity(intent);

            }
        });

        fuel_fit_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FuelFitActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics covers the time the screen is
        // visible.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onResume() {
        // Without a network nothing is sent, and queued rows wait for a later resume. Logout in
        // AuthTokenValidationAsync deletes all four tables, which drops anything still queued.
        super.onResume();
        /*---------------- NETWORK CALLS ------------------------------------------*/
        if (Utils.isNetworkAvailable(getActivity())) {
            // The four tables are checked separately, so any combination of the four tasks can
            // start on one resume. They start again on every resume with a network for as long as
            // rows remain.
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(getActivity());
                // The text from getRow is the task's only argument.
                updateOfflineData.execute(new String[]{bdbhelper.getRow("offlinedata")});

            }

            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                // Each field is read through its own getOfflinePaymentRow call. All eight are then
                // passed by position into OfflinePaymentToserver, so their order here must match
                // its constructor.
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
                // The rewards task receives the id through its constructor and the row text
                // through execute.
                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, getActivity());
                updateOfflineRewardsData.execute(new String[]{bdbhelper.getOfflineRewardsFirstRow("offlinereward")});

            }
            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                // This follows the same pattern as the payments: six separately read fields are
                // passed by position to OfflineRefundSubscriptiontoServer.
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
}
