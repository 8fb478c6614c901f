/*
 * Shows an info menu list and, each time it resumes with a network connection, starts uploads of
 * data queued in local database tables. As with other screens, the layout is inflated once and
 * cached in parentView, and setUpViews wires the list and the database helper only at that first
 * inflation. Taps on the first four rows either open activities for a result or call navigation
 * methods on HomeActivity. onResume checks four tables independently and starts one upload task
 * for each non-empty table. onActivityResult acts only on a successful result for request code 0.
 */
package com.elratia.it;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.adapter.InfoAdapter;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class InfoFragment extends Fragment {

    /**
     * Cached root view, reused across view recreation so setUpViews runs only once.
     */
    private View parentView;
    private ResideMenu resideMenu;
    List<String> info_list;
    InfoAdapter infoAdapter;
    ListView listView;
    UpdateOfflineData updateOfflineData;
    /**
     * Created in setUpViews on first inflation; onResume depends on it being set by then.
     */
    ElratiaDataBaseHelperClass bdbhelper;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).updateTitle("Info");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        // A reused view must be detached from its old parent before it can be attached again,
        // since a View can have only one parent.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null)
                parent.removeView(parentView);
        } else {
            parentView = inflater.inflate(R.layout.activity_info, container, false);
            // Obtain the shared Tracker instance.
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName(getResources().getString(R.string.app_name) + "_Info");
            t.send(new HitBuilders.AppViewBuilder().build());

            // Runs only on first inflation; the listener and helper it sets up stay on the
            // fragment afterwards.
            setUpViews();
        }
        return parentView;
    }

    private void setUpViews() {

        // Opens a preferences file private to this app.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();

        HomeActivity parentActivity = (HomeActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        bdbhelper = new ElratiaDataBaseHelperClass(getActivity());


        listView = (ListView) parentView.findViewById(R.id.list);
        infoAdapter = new InfoAdapter(getActivity(), getActivity().getLayoutInflater());
        listView.setAdapter(infoAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows 0, 1 and 2 start activities with request codes 0, 2 and 5. Row 3 switches
                // screens inside HomeActivity, and any other row does nothing.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(getActivity(), ConnectAnAppActivity.class);
                        // Started from the fragment, so the result returns to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent0, 0);
                        break;
                    case 1:
                        Intent intent2 = new Intent(getActivity(), MyCodeActivity.class);
                        startActivityForResult(intent2, 2);
                        break;
                    case 2:
                        Intent intent5 = new Intent(getActivity(), KeyTagActivity.class);
                        startActivityForResult(intent5, 5);
                        break;
                    case 3:
                        ((HomeActivity) getActivity()).navigationtoVenueMap();
                        break;
                }
            }
        });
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
        // Offline, nothing is sent; queued rows stay in their tables until a later resume that has
        // a network connection.
        if (Utils.isNetworkAvailable(getActivity())) {
            // Each table is checked on its own, so one resume can start up to four tasks at once.
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(getActivity());
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }

            if (bdbhelper.getTableCount("offlinepayment") > 0) {
                // Each field comes from its own getOfflinePaymentRow call, and all eight values
                // are then sent together as one payment.
                String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
                String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
                String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
                String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
                // The order id is passed as the transaction id, and the purchase time is passed as
                // the process time.
                String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
                String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
                String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
                String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
                offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,
                        offlinepayment_subscr_amount,
                        offlinepayment_amount,
                        offlinepayment_currency,
                        offlinepayment_transaction_id,
                        offlinepayment_process_time,
                        offlinepayment_purchase_token,
                        offlinepayment_plan_id,
                        getActivity()
                );
                offlinePaymentToserver.execute();
            }


            if (bdbhelper.getTableCount("offlinereward") > 0) {

                // The id is read in a separate call from the row handed to execute, and both go to
                // the same task.
                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, getActivity());
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }

            if (bdbhelper.getTableCount("refundsubscription") > 0) {
                // As with payments, each field is read by its own getrefundSubscriptionRow call
                // before one task sends them together.
                String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();

                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,
                        refundsubscription_purchase_token,
                        refundsubscription_transaction_id,
                        refundsubscription_refund_at,
                        refundsubscription_refund_amount,
                        refundsubscription_currency,
                        getActivity()
                );
                offlineRefundSubscriptiontoServer.execute();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the static Activity constant, reached here through the instance; cancelled
        // or failed results are ignored.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                // Only request code 0 (from row 0) is handled; results for codes 2 and 5 are
                // dropped.
                case 0:
                    // Any exception from the navigation is printed and not rethrown.
                    try {
                        ((HomeActivity) getActivity()).navigationtoMyApps();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
