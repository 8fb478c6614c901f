/*
 * Shows a preferences screen with one toggle that opts the user in or out of sharing activity and
 * limited personal data with Sport England. The toggle's starting state comes from a cached
 * user-profile JSON row in the local database. Turning the toggle on first asks for agreement in a
 * dialog, while turning it off posts straight away; both post through PostSportEngland. A response
 * carrying ar_status starts GetProfile, which refetches the profile and replaces the cached row,
 * and a failed post puts the toggle back without firing its listener. On each resume with network,
 * pending offline rows for activity data, payments, rewards and refunds are handed to their own
 * background upload tasks.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DataSharingOptionActivity extends Activity {
    ToggleButton switch_sport_england;
    SharedPreferences prefs, hint_prefs, rate_prefs;
    SharedPreferences.Editor prefs_editor, hint_editor, rate_editor;
    TextView title_save, title_caption;
    ElratiaDataBaseHelperClass bdbhelper;
    /**
     * One progress dialog shared by PostSportEngland and GetProfile; GetProfile is started from
     * PostSportEngland's onPostExecute after that task has cancelled the dialog, so the dialog is
     * shown again for the refetch.
     */
    private ProgressDialog pDialog;
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    /**
     * Set while the Disagree button unchecks the toggle, so the unchecked branch of the listener
     * knows the change came from the dialog and posts no opt-out.
     */
    boolean isDisAgree = false;
    /**
     * Kept in a field so revertSwitch can detach it and then reattach the same instance.
     */
    CompoundButton.OnCheckedChangeListener sportEnglandListener;
    Button sport_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_data_sharing_option);
        // Holds the auth token read under "fb_token" by both network tasks; an absent token is
        // sent as an empty string.
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefs_editor = prefs.edit();

        //Set Google Analytics----------

        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(getResources().getString(R.string.app_name) + "_Support");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        //Setting Status bar Color------
        Utils.SettingStatusBarColor(this);

        // Local database helper used for the cached "userprofile" row and for the offline tables
        // drained in onResume.
        bdbhelper = new ElratiaDataBaseHelperClass(this);

        hint_prefs = getSharedPreferences("hint_prefs", Context.MODE_PRIVATE);
        hint_editor = hint_prefs.edit();

        rate_prefs = getSharedPreferences("rateit", Context.MODE_PRIVATE);
        rate_editor = rate_prefs.edit();

        title_save = (TextView) findViewById(R.id.title_save);
        title_caption = (TextView) findViewById(R.id.title_caption);
        title_save.setVisibility(View.INVISIBLE);
        title_caption.setText("Preferences");

        switch_sport_england = (ToggleButton) findViewById(R.id.switch_sport_england);
        sport_icon = (Button) findViewById(R.id.sport_icon);
        // The translucent no-title theme lets the custom layout, set after show() in each task's
        // onPreExecute, replace the default dialog look.
        pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        // Runs before the listener is attached below, so setting the toggle from the cached
        // profile opens no dialog and sends no request.
        String response = bdbhelper.getRow("userprofile");
        display_plan_type(response);


        // Checked leads to a consent dialog, with Agree posting "1"; unchecked by the user posts
        // "0". Each branch first needs network, and without it shows a toast and flips the toggle
        // back.
        switch_sport_england.setOnCheckedChangeListener(sportEnglandListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {

                    if (Utils.isNetworkAvailable(DataSharingOptionActivity.this)) {

                        // Not cancelable, so the dialog can only close through Agree or Disagree,
                        // and the toggle never stays on without a choice.
                        new AlertDialog.Builder(DataSharingOptionActivity.this)
                                .setTitle(R.string.app_name)
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setMessage(
                                        "You have agreed to share your activity and limited personal data "
                                                + "(including name, email, gender, postcode and date of birth) "
                                                + "with Sport England for the purposes of studying activity behaviour only.")
                                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The toggle is already on here; if the post fails,
                                        // revertSwitch turns it off again.
                                        new PostSportEngland("1").execute();
                                    }
                                })
                                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set before unchecking, because setChecked(false) calls
                                        // the listener synchronously and its unchecked branch
                                        // tests this flag. The Handler posts to the main thread,
                                        // so the reset after 500 ms cannot race the listener.
                                        isDisAgree = true;
                                        if (isChecked) {
                                            switch_sport_england.setChecked(false);
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isDisAgree = false;
                                            }
                                        }, 500);
                                    }
                                })
                                .show();

                    } else {
                        Toast.makeText(DataSharingOptionActivity.this, "No internet access!", Toast.LENGTH_SHORT).show();
                        switch_sport_england.setChecked(false);
                    }

                } else {
                    // False means the user unchecked the toggle directly, not through Disagree, so
                    // the opt-out is sent to the server.
                    if (!isDisAgree) {
                        if (Utils.isNetworkAvailable(DataSharingOptionActivity.this)) {
                            new PostSportEngland("0").execute();
                        } else {
                            Toast.makeText(DataSharingOptionActivity.this, "No internet access!", Toast.LENGTH_SHORT).show();
                            switch_sport_england.setChecked(true);
                        }
                    }
                }
            }
        });

        sport_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info dialog about the Sport England scheme; its message is HTML so that the
                // embedded anchor can be rendered as a link.
                AlertDialog.Builder builder = new AlertDialog.Builder(DataSharingOptionActivity.this);
                builder.setTitle(R.string.app_name).setIcon(R.drawable.ic_launcher)
                        .setMessage(Html.fromHtml("Do you want to help make the nation healthier and more active? "
                                + " Sport England, the formal organisation investing in grass roots sport, "
                                + "would love to understand how people are being active. Opt-in to"
                                + " share limited personal data and your activity to help them shape "
                                + "investment for the future.  Your data won’t be used for any marketing"
                                + " purposes." + " <a href=\"https://www.sportengland.org/activitydatahub\">Click here</a> to find out how you will be helping"))
                        .setCancelable(true).setNegativeButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog welcomeAlert = builder.create();
                welcomeAlert.show();
                // Looked up after show(), because the dialog builds its views when first shown and
                // the message TextView may not exist before then.
                TextView textView = (TextView) welcomeAlert.findViewById(android.R.id.message);
                // Without LinkMovementMethod the anchor from Html.fromHtml would render as link
                // text but not respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setLinkTextColor(getResources().getColor(R.color.LightBlue));
            }
        });
    }

    /**
     * The View parameter matches the signature Android requires for an android:onClick handler.
     * Opens Privacy with extra page="privacy" and slides in from the left.
     */
    public void Open_Privacy(View v) {
        Intent privacy = new Intent(DataSharingOptionActivity.this, Privacy.class);
        privacy.putExtra("page", "privacy");
        startActivity(privacy);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-right animations reverse the slide-left used when Open_Privacy opens a page.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    /**
     * Same exit animation and finish as the back key, for a View-bound handler.
     */
    public void GoBack(View v) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    public void Save_Data(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the start and end of the
        // visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Uploads are skipped entirely offline. Each non-empty offline table gets its own task, and
     * the tasks are started without waiting for one another.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNetworkAvailable(this)) {
            // The activity data task gets the row returned by getRow("offlinedata") as its
            // argument.
            if (bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(DataSharingOptionActivity.this);
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }

            // Each field is read through a separate getOfflinePaymentRow call on the same table,
            // and the eight values go to the payment upload task together with this activity as
            // context.
            if (bdbhelper.getTableCount("offlinepayment") > 0) {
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

                offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,
                        offlinepayment_subscr_amount, offlinepayment_amount, offlinepayment_currency,
                        offlinepayment_transaction_id, offlinepayment_process_time,
                        offlinepayment_purchase_token, offlinepayment_plan_id, DataSharingOptionActivity.this);
                offlinePaymentToserver.execute();
            }

            // The reward task gets the id from getOfflineRewardsId through its constructor and the
            // reward data from getOfflineRewardsFirstRow as its execute argument.
            if (bdbhelper.getTableCount("offlinereward") > 0) {
                String offlinesportId = bdbhelper
                        .getOfflineRewardsId("offlinereward");
                String offlineShareReward = bdbhelper
                        .getOfflineRewardsFirstRow("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(
                        offlinesportId, DataSharingOptionActivity.this);
                updateOfflineRewardsData.execute(offlineShareReward);
            }

            // Each of the six refund fields is read through its own getrefundSubscriptionRow call,
            // like the payment fields above.
            if (bdbhelper.getTableCount("refundsubscription") > 0) {

                String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();

                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
                        refundsubscription_id,
                        refundsubscription_purchase_token,
                        refundsubscription_transaction_id,
                        refundsubscription_refund_at,
                        refundsubscription_refund_amount,
                        refundsubscription_currency,
                        DataSharingOptionActivity.this);
                offlineRefundSubscriptiontoServer
                        .execute();
            }
        }
    }

    /**
     * Expects {"result": "..."} where result is a JSON string holding ar_result, which is itself a
     * JSON string. For example, ar_result {"data_share":{"sport_england":"1"}} checks the toggle
     * and any other value unchecks it. A missing result or data_share leaves the toggle unchanged.
     */
    public void display_plan_type(String response) {

        try {
            // Keeps only the text from the first "{" to the last "}" inclusive; for "ok{"a":1}\n"
            // that is {"a":1}. A null response or one with no brace throws, and the catch below
            // then leaves the toggle as it was.
            JSONObject jObject = new JSONObject(response.substring(
                    response.toString().indexOf("{"),
                    response.toString().lastIndexOf("}") + 1));
            if (jObject.has("result")) {
                String userdetail = jObject.getString("result");
                String userresult = new JSONObject(userdetail)
                        .getString("ar_result");
                // An empty ar_result is skipped rather than parsed, so the toggle keeps its state.
                if (!userresult.equals("")) {
                    JSONObject userresultObject = new JSONObject(userresult);
                    if (userresultObject.has("data_share")) {
                        if (userresultObject.getJSONObject("data_share").getString("sport_england").equals("1")) {
                            switch_sport_england.setChecked(true);
                        } else {
                            switch_sport_england.setChecked(false);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    // -----fetch and cache the user profile----------
    private class GetProfile extends AsyncTask<String, Void, String> {
        /**
         * Stays "" when the request throws.
         */
        String response = "";
        String response2 = "";
        String url2, url1;

        /**
         * setContentView comes after show(), since the custom layout replaces the content of a
         * dialog that is already shown.
         */
        @Override
        protected void onPreExecute() {
            pDialog.setCancelable(true);
            pDialog.show();
            pDialog.setContentView(R.layout.custom_progressdialog);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                url1 = "https://core.api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android"
                        + "&method=get.profile"
                        + "&auth_token="
                        + prefs.getString("fb_token", "")
                        + "&base=android";

                Log.e("", "-------> url porfile get.profile");
                // GET with the token in the query string; any exception ends the try block early,
                // so nothing below it in the block runs.
                response = CustomHttpClient
                        .executeHttpGet(url1);
                Log.e("", "-------> url porfile " + response);
                // Deleting before adding keeps a single cached profile row, which
                // display_plan_type reads the next time the screen is created. It does not update
                // the toggle on this screen.
                bdbhelper.deleteTable("userprofile");
                bdbhelper.addRow(response, "userprofile", "userprofile_id",
                        "userprofile_json");
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Guarded and wrapped in try because the dialog may already be gone by the time
                // the task finishes.
                if (pDialog.isShowing())
                    pDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the opt-in ("1") or opt-out ("0") to the server, then reports the result with a toast.
     * On success it refetches the profile; on failure it reverts the toggle.
     */
    private class PostSportEngland extends AsyncTask<String, Void, String> {
        String response = "";
        String response2 = "";
        String share_status = "";
        JSONObject jObject;

        /**
         * The value is sent as allow_share and decides which way revertSwitch moves the toggle.
         */
        public PostSportEngland(String data_share) {
            share_status = data_share;
        }

        String url1, url2;

        @Override
        protected void onPreExecute() {
            pDialog.setCancelable(true);
            pDialog.show();
            pDialog.setContentView(R.layout.custom_progressdialog);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Form fields for the update.datashare.status method; the token comes from
                // "MyPrefsFile", with an empty string if none is stored.
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("method", "update.datashare.status"));
                postParameters.add(new BasicNameValuePair("auth_token", prefs.getString("fb_token", "")));
                postParameters.add(new BasicNameValuePair("allow_share", share_status));
                postParameters.add(new BasicNameValuePair("req_from", "android"));

                String app_version = "";
                // If the package lookup fails, app_version is left empty and the post still goes
                // ahead.
                try {
                    app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                // Device details are sent as one JSON string in the "details" field: device model,
                // OS name and release, app version and name, and the Settings.Secure ANDROID_ID.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device", Build.MODEL);
                jsonObject.put("os", "android");
                jsonObject.put("os_version", Build.VERSION.RELEASE);
                jsonObject.put("app_version", app_version);
                jsonObject.put("app_name", getResources().getString(R.string.app_name));
                jsonObject.put("udid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                System.out.println("jsonObject is..." + jsonObject.toString());
                postParameters.add(new BasicNameValuePair("details", jsonObject.toString()));

                response = CustomHttpClient
                        .executeHttpPost(
                                "https://core.api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",
                                postParameters).toString();

            } catch (Exception e) {
                // "net" marks any failure to build or send the request; onPostExecute checks for
                // it to choose the failure path.
                return "net";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (pDialog.isShowing())
                    pDialog.cancel();

                if (!result.equals("net")) {
                    try {
                        // Parses the response field, which matches result whenever result is not
                        // "net", trimmed to the span from the first "{" to the last "}". A reply
                        // with no JSON object throws and is handled by the catch as a connection
                        // failure.
                        jObject = new JSONObject(response.substring(response.toString().indexOf("{"), response.toString().lastIndexOf("}") + 1));
                        Log.e("jobject is...", jObject.toString());

                        if (jObject.has("result")) {
                            String userdetail = jObject.getString("result");
                            JSONObject resultObject = new JSONObject(userdetail);

                            // Only the presence of ar_status is tested, not its value. The refetch
                            // also needs network, and when it is missing the cached profile stays
                            // as it was.
                            if (resultObject.has("ar_status")) {
                                if (Utils.isNetworkAvailable(DataSharingOptionActivity.this)) {
                                    new GetProfile().execute();
                                }
                            }

                            // A non-empty ar_message from the server is shown as-is, on success
                            // and error replies alike, since neither case is told apart here.
                            if (resultObject.has("ar_message")) {
                                String ar_message = resultObject.getString("ar_message");
                                if (!ar_message.equals("")) {
                                    Toast.makeText(DataSharingOptionActivity.this, ar_message, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }

                        }

                    } catch (Exception e) {
                        // Any parse error is treated like a failed connection: the user is told,
                        // and the toggle goes back to its previous state.
                        Toast.makeText(DataSharingOptionActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                        revertSwitch();
                    }
                } else {
                    Toast.makeText(DataSharingOptionActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                    revertSwitch();
                }

            } catch (Exception e) {
                // Catches failures in dismissing the dialog or in the inner handlers, and ends the
                // same way as a connection failure.
                e.printStackTrace();
                Toast.makeText(DataSharingOptionActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                revertSwitch();
            }

        }

        /**
         * On failure the switch goes back to the state it had before this request: an opt-in ("1")
         * is unchecked, an opt-out ("0") is rechecked. The listener is detached meanwhile, so the
         * revert posts nothing and asks nothing.
         */
        private void revertSwitch() {
            switch_sport_england.setOnCheckedChangeListener(null);
            if (share_status.equals("1")) {
                switch_sport_england.setChecked(false);
            } else {
                switch_sport_england.setChecked(true);
            }
            switch_sport_england.setOnCheckedChangeListener(sportEnglandListener);
        }
    }
}
