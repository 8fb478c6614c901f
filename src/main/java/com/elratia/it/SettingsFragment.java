/*
 * Runs the Settings screen shown inside HomeActivity: it builds its view once, caches it in
 * parentView, and reuses it whenever the fragment's view is created again. A Google Fit toggle
 * saves its state in the "MyPrefsFile" preferences and reports "on" or "off" to the server through
 * Updategooglefitconnectionstatus. That report is also sent on opening the screen, at most once
 * per calendar day, judged by a timestamp the task writes when it finishes. Logout clears those
 * preferences and the local database tables, then hands a "logout" action to BackgroundService.
 * onResume shows a notice when reward or payment rows are still unsynced and, when the network is
 * up, starts one async task for each kind of pending offline data.
 */
package com.elratia.it;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Constants;
import com.elratia.it.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fragment whose fields are shared by its click listeners, its async tasks and its lifecycle
 * methods; pref, prefsEditor and bdbhelper are set in setUpViews, which runs from onCreateView
 * before onResume reads them.
 */
public class SettingsFragment extends Fragment {

    private ResideMenu resideMenu;
    /**
     * Intent for BackgroundService, rebuilt on every onCreateView; extras are added to it only
     * when the user confirms logout.
     */
    Intent bgService;
    /**
     * Opened on "MyPrefsFile"; the toggle listener, the logout handler and the status task's
     * onPostExecute all write through prefsEditor.
     */
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    /**
     * Filled by display_plan_type from the cached user profile; it keeps "" when the JSON has no
     * membership object or parsing fails first.
     */
    String membership_type = "";

    SharedPreferences hint_prefs;
    SharedPreferences.Editor hint_editor;

    ToggleButton switch_googlefit;
    /**
     * Local database helper; its table counts decide the logout warning, the unsynced notice and
     * which offline uploads onResume starts.
     */
    ElratiaDataBaseHelperClass bdbhelper;
    /**
     * The upload task fields are created anew in onResume, and only when their source table has
     * rows.
     */
    UpdateOfflineData updateOfflineData;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    OfflinePaymentToserver offlinePaymentToserver;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
    TextView unsync_data_textview;
    private ProgressDialog pDialog;

    TextView txt_coach, txt_voucher, txt_preferences;

    private View parentView;

    /**
     * Google ADS
     */
    PublisherAdView adView;

    /**
     * The title and the hidden check-in icon are set on every call, while inflating, view binding
     * and listener wiring happen only the first time, when parentView is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("Settings");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        // Recreated on each call, so extras put on an earlier instance do not carry over.
        bgService = new Intent(getActivity(), BackgroundService.class);

        // A cached view may still be attached to the container from the previous creation; it is
        // detached because a view that already has a parent cannot be added to another one.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null)
                parent.removeView(parentView);
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            parentView = inflater.inflate(R.layout.activity_settings, container, false);
            /**
             * Analytics
             */
            Tracker t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            // The screen is reported as the app_name string followed by "_Settings".
            t.setScreenName(getResources().getString(R.string.app_name) + "_Settings");
            t.send(new HitBuilders.AppViewBuilder().build());
            txt_coach =(TextView) parentView.findViewById(R.id.txt_coach);
            unsync_data_textview = (TextView) parentView.findViewById(R.id.unsync_data_textview);
            switch_googlefit=(ToggleButton) parentView.findViewById(R.id.switch_googlefit);
            adView = (PublisherAdView) parentView.findViewById(R.id.adView);
            txt_voucher =(TextView) parentView.findViewById(R.id.txt_voucher);
            txt_preferences=(TextView) parentView.findViewById(R.id.txt_preferences);
            pDialog = new ProgressDialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
            // Called only after every view field above is bound, because setUpViews dereferences
            // them right away.
            setUpViews();
        }

        return parentView;
    }


    /**
     * Loads preferences and the profile, syncs the Google Fit status with the server when needed,
     * and attaches every click and toggle listener of the screen.
     */
    private void setUpViews() {
        HomeActivity parentActivity = (HomeActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();

        bdbhelper=new ElratiaDataBaseHelperClass(getActivity());
        // pref and the read below use the same "MyPrefsFile" file.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        hint_prefs = getActivity().getSharedPreferences("hint_prefs_automatic_checkin", Context.MODE_PRIVATE);
        hint_editor = hint_prefs.edit();

        // The switch is set from the stored flag, which defaults to false, before its listener is
        // attached, so this setChecked does not trigger a server call or a toast.
        boolean isOngooglefit = getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).getBoolean("pref_enable_googlefit",false);
        switch_googlefit.setChecked(isOngooglefit);

        /**
         * Hide Ads
         */
        adView.setVisibility(View.GONE);

        // The raw "userprofile" row is parsed for membership details; a row that is not JSON is
        // absorbed by the catch in display_plan_type.
        String response=bdbhelper.getRow("userprofile");
        display_plan_type(response);

        // The key holds the time in milliseconds at which the last status task finished. When it
        // is empty, the status is sent whenever the network is up. Otherwise it is sent only if
        // that time falls on another calendar day: saved at 23:50 and opened at 00:10 the next day
        // gives different days, so the call goes out.
        if(!pref.getString("update_googlefit_connection_status_once_in_a_day","").equals(""))
        {
            if(!checksamedatetokenvalidation(pref.getString("update_googlefit_connection_status_once_in_a_day","")) && Utils.isNetworkAvailable(getActivity())) {
                //call api

                if (pref.getBoolean("pref_enable_googlefit", false)) {
                    // Both branches send the stored flag, so the server hears the current toggle
                    // state and not a change.
                    new Updategooglefitconnectionstatus("on").execute();
                } else {
                    new Updategooglefitconnectionstatus("off").execute();
                }

            }


        }else
        {
            //call api
            if(Utils.isNetworkAvailable(getActivity())) {

                if (pref.getBoolean("pref_enable_googlefit", false)) {
                    new Updategooglefitconnectionstatus("on").execute();
                } else {
                    new Updategooglefitconnectionstatus("off").execute();
                }
            }

        }

        // Each change commits its preferences at once and then reports to the server when online;
        // the task's finish also refreshes the daily timestamp, which suppresses the opening-time
        // call later that same day.
        switch_googlefit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the toggle off clears both Google Fit flags; each commit writes
                // synchronously before the toast is shown.
                if(isChecked==false){

                    prefsEditor.putBoolean("pref_enable_googlefit", false);
                    prefsEditor.commit();
                    prefsEditor.putBoolean("settings_page_googlefit", false);
                    prefsEditor.commit();
                    Toast.makeText(getActivity(),"Google Fit Disabled", Toast.LENGTH_LONG).show();

                    if(Utils.isNetworkAvailable(getActivity())) {
                        new Updategooglefitconnectionstatus("off").execute();
                    }



                }else if(isChecked==true) {

                    // Turning the toggle on also sets show_googlefit_auth_pop_up, which
                    // HomeActivity's preferences can read during the connection flow.
                    prefsEditor.putBoolean("pref_enable_googlefit", true);
                    prefsEditor.commit();
                    prefsEditor.putBoolean("show_googlefit_auth_pop_up", true);
                    prefsEditor.commit();
                    prefsEditor.putBoolean("settings_page_googlefit", true);
                    prefsEditor.commit();


                    // A client that is neither connecting nor connected is asked to connect; if it
                    // is already connected or still connecting, HomeActivity's subscribe is called
                    // directly.
                    if(!((HomeActivity)getActivity()).mClient.isConnecting() && !((HomeActivity)getActivity()).mClient.isConnected())
                    {
                        ((HomeActivity)getActivity()).mClient.connect();

                    }else
                    {
                        ((HomeActivity)getActivity()).subscribe();
                    }

                    if(Utils.isNetworkAvailable(getActivity())) {
                        new Updategooglefitconnectionstatus("on").execute();
                    }


                }

            }});
        /**
         * Click on coach enable/disable button
         */
        txt_coach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the exact string "1" opens CoachActivity; a missing key reads as "" and
                // shows the toast instead.
                if(pref.getString("allowscan", "").equals("1")){
                    Intent intent = new Intent(getActivity(), CoachActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "This function is designed for organisation coaches only", Toast.LENGTH_SHORT).show();
                }

            }
        });

        txt_voucher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(), VoucherCode.class);
                startActivity(intent);

            }
        });

        parentView.findViewById(R.id.lin_editprof).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), EditProfile.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        txt_preferences.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), DataSharingOptionActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        parentView.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onClick(View view) {

                String logout_message = getActivity().getResources().getString(R.string.logout_message);

                // The warning is picked from two counts: both tables non-empty gives the combined
                // text, rewards only or payments only gives the matching text, and with neither
                // the plain logout_message stays. For example, 2 reward rows and 0 payment rows
                // pick the reward wheel variant.
                if(bdbhelper.getTableCount("offlinereward") > 0 && bdbhelper.getTableCount("offlinepayment") > 0){
                    logout_message = getActivity().getResources().getString(R.string.logout_message_with_unsync_data);
                }else if(bdbhelper.getTableCount("offlinereward") > 0 && bdbhelper.getTableCount("offlinepayment") <1){
                    logout_message = getActivity().getResources().getString(R.string.logout_message_with_unsync_rewardwheel_data);
                }else if(bdbhelper.getTableCount("offlinereward") < 1 && bdbhelper.getTableCount("offlinepayment") > 0){
                    logout_message = getActivity().getResources().getString(R.string.logout_message_with_unsync_payment_data);
                }
                // Logout runs only from the Yes button; No closes the dialog and changes nothing.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage(logout_message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Reward wheel credits and points live in static Constants fields,
                                // so they are reset here to stop them outliving the session.
                                ParseUser.logOut();
                                if(Constants.RewardWheel_credits.length() > 0){
                                    Constants.RewardWheel_credits = "";
                                    Constants.RewardWheel_points = "";
                                }

                                // This local pref shadows the field of the same name but opens the
                                // same "MyPrefsFile".
                                SharedPreferences pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                SharedPreferences.Editor editor1 = pref.edit();
                                String str_lname = "";
                                String str_password = "";
                                String fb_login = "";
                                String username = "";
                                String facebook_id = "";
                                String custom_token="";


                                // These values are read before the clear because the clear wipes
                                // them, and the logout service still needs the token, username and
                                // password.
                                str_lname = pref.getString("loginname", "");
                                str_password = pref.getString("user_password", "");
                                fb_login = pref.getString("fblogin", "").toString();
                                custom_token = pref.getString("fb_token", "");
                                username = pref.getString("username", "");
                                facebook_id = pref.getString("facebook_id", "");

                                // The clear removes every key in the file, including
                                // pref_enable_googlefit and the daily status timestamp, so the
                                // next session starts with Google Fit off and sends its status
                                // again.
                                editor.clear();
                                editor.commit();

                                // Any case of "yes" marks a Facebook login, whose saved login name
                                // and password are blanked. For other logins the two values are
                                // written back, so they survive the clear, and facebook_id takes
                                // the saved password so the service's "password" extra carries it.
                                if (fb_login.equalsIgnoreCase("YES")) {
                                    editor1.putString("loginname", "");
                                    editor1.putString("user_password", "");

                                } else {
                                    editor1.putString("loginname", str_lname);
                                    editor1.putString("user_password", str_password);
                                    facebook_id = str_password;

                                }
                                // editor1 commits after the clear has been committed; in the
                                // reverse order the clear would wipe the values just restored.
                                editor1.commit();

                                // These deletions also drop any offline rows not yet uploaded,
                                // which is why the confirmation text warns about unsynced data.
                                bdbhelper.deleteTable("mcarddata");
                                bdbhelper.deleteTable("userprofile");
                                bdbhelper.deleteTable("offlinedata");
                                bdbhelper.deleteTable("offlinereward");
                                bdbhelper.deleteTable("latestactivities");
                                bdbhelper.deleteTable("activitytab");
                                bdbhelper.deleteTable("rewardtab");
                                bdbhelper.deleteTable("rewardwheel");
                                bdbhelper.deleteTable("myapps");
                                bdbhelper.deleteTable("offlinepayment");
                                bdbhelper.deleteTable("refundsubscription");
                                Intent intent = new Intent(getActivity().getApplicationContext(), BackPressScreenActivity.class);
                                startActivity(intent);
                                // The service gets the token, username and credential read before
                                // the clear, since those keys no longer exist in preferences.
                                bgService.putExtra("custom_action", "logout");
                                bgService.putExtra("custom_token", custom_token);
                                bgService.putExtra("username", username);
                                bgService.putExtra("password",facebook_id);
                                getActivity().startService(bgService);

                                Log.v("Service LogoutAPI----", "  LogoutAPI_Service stopped");

                                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                // Finishing the host activity after starting
                                // BackPressScreenActivity keeps the logged-out user from
                                // navigating back into HomeActivity.
                                getActivity().finish();
                            }

                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                        .setIcon(R.drawable.ic_launcher).show();

            }
        });

        parentView.findViewById(R.id.txt_support).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), Support.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Parses the profile string in layers: the text from the first "{" to the last "}" inclusive,
     * then the "result" string, then its "ar_result" string, then the "membership" object. Any
     * missing key, bad JSON or a response with no brace (indexOf gives -1 and substring throws)
     * ends parsing in the empty catch.
     */
    public void display_plan_type(String response){
        try {
            // Trimming to the outer braces lets the parse succeed when the stored response has
            // extra text before or after the JSON.
            JSONObject jObject = new JSONObject(response.substring(response.toString().indexOf("{"),response.toString().lastIndexOf("}") + 1));
            if(jObject.has("result")){
                String userdetail = jObject.getString("result");
                JSONObject job = new JSONObject(userdetail);
                String userresult = job.getString("ar_result");

                if (!userresult.equals("")) {
                    JSONObject k = new JSONObject(userresult);
                    if (k.has("membership")) {
                        JSONObject membershipObject = k.getJSONObject("membership");


                        // membership_type is set before the date checks, so it is kept even when a
                        // later field is missing.
                        membership_type = membershipObject.getString("type");


                        // Days are computed only for a non-empty, non-"Free" title with a real end
                        // date ("0" means none) and a lifelong flag other than "1".
                        if(!membershipObject.getString("title").equals("")){
                            if(!membershipObject.getString("title").equals("Free")){
                                if(!membershipObject.getString("end_date").equals("0")){
                                    if (!membershipObject.getString("lifelong").equals("1")){
                                        long currentdate = System.currentTimeMillis();
                                        // end_date is in seconds and is scaled to milliseconds to
                                        // match currentTimeMillis; for example 1700000000 becomes
                                        // 1700000000000.
                                        long validity_date = (Long.parseLong(membershipObject.getString("end_date")) * 1000L);
                                        numberofDays(currentdate,validity_date);
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Whole days between two millisecond times, divided by 86400000 and truncated toward zero. For
     * example 216000000 ms, which is 2.5 days, gives "2", and a date 1.5 days in the past gives
     * "-1".
     */
    public String numberofDays(long currentdate, long validity_date1){
        long diffInMillisec = 0;
        int calcDays = 0;
        diffInMillisec = (validity_date1 - currentdate);
        calcDays = (int)(diffInMillisec/(24 *60*60*1000 ));
        return String.valueOf(calcDays);
    }

    /**
     * GoogleAnalytics
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the host activity's visible
        // span.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * GoogleAnalytics END
     */

    @Override
    public void onResume() {
        super.onResume();
        /**
         * Google ADS
         */
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // The ad request and this check run on each resume, while setUpViews hides the ad view.
        if(pref.getBoolean("pref_manage_ads", true) && Constants.display_ads && Constants.is_produtionbuild_for_ads){
        }
        adView.setAdListener(new AdListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing an ad turns ads off through the static flag, which affects every screen
                // that reads Constants.display_ads.
                Constants.display_ads = false;
                adView.setVisibility(View.GONE);
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load only hides the view; the global ad flag is left unchanged.
                adView.setVisibility(View.GONE);
            }
        });
        /**
         * ENDS
         */

        /**
         * Text based on count
         */
        if(bdbhelper.getTableCount("offlinereward") > 0 && bdbhelper.getTableCount("offlinepayment") > 0){
            // The notice uses the same four-way split of offlinereward and offlinepayment counts
            // as the logout warning; it is hidden only when both tables are empty.
            unsync_data_textview.setText(getActivity().getResources().getString(R.string.unsync_data));
            unsync_data_textview.setVisibility(View.VISIBLE);
        }else if(bdbhelper.getTableCount("offlinereward") > 0 && bdbhelper.getTableCount("offlinepayment") <1){
            unsync_data_textview.setText(getActivity().getResources().getString(R.string.unsync_rewardwheel_data));
            unsync_data_textview.setVisibility(View.VISIBLE);
        }else if(bdbhelper.getTableCount("offlinereward") <1 && bdbhelper.getTableCount("offlinepayment") > 0){
            unsync_data_textview.setText(getActivity().getResources().getString(R.string.unsync_payment_data));
            unsync_data_textview.setVisibility(View.VISIBLE);
        }else{
            unsync_data_textview.setVisibility(View.GONE);
        }
        /**
         * ENDS
         */
        /**
         * Call OfflineAPI if connectivity is avilable
         */
        if(Utils.isNetworkAvailable(getActivity())){
            // All pending uploads run only when the network is available; each task is started at
            // most once per resume and only for a non-empty table.
            if(bdbhelper.getTableCount("offlinedata") > 0) {
                updateOfflineData = new UpdateOfflineData(getActivity());
                // The whole offlinedata row is passed to UpdateOfflineData as its execute
                // argument.
                updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
            }
            if(bdbhelper.getTableCount("offlinepayment") > 0) {

                // Each field comes from its own getOfflinePaymentRow call, so the table is read
                // once for each of the eight values.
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
            if(bdbhelper.getTableCount("offlinereward") > 0) {
                // The rewards task gets the id of the pending reward row together with its first
                // row's data.
                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, getActivity());
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }

            if(bdbhelper.getTableCount("refundsubscription") > 0){
                // Refund fields are read the same way as the payment fields, one
                // getrefundSubscriptionRow call for each value.
                String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id, refundsubscription_purchase_token, refundsubscription_transaction_id, refundsubscription_refund_at, refundsubscription_refund_amount, refundsubscription_currency,getActivity());
                offlineRefundSubscriptiontoServer.execute();
            }

        }
        /**
         * ENDS
         */
    }

    /**
     * True when the saved time and now fall on the same year and day of year in the default time
     * zone. Checking the year too keeps day 45 of two different years from matching. A non-numeric
     * string makes parseLong throw, and the caller only guards against an empty one.
     */
    public boolean checksamedatetokenvalidation(String saved_time_in_millis){
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(System.currentTimeMillis());
        cal2.setTimeInMillis(Long.parseLong(saved_time_in_millis));
        return cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2
                .get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reports the Google Fit status to the server in the background and, when done, stamps the
     * time used by the once-a-day check.
     */
    private class Updategooglefitconnectionstatus extends AsyncTask<String, Void, String> {

        String response="";
        String connect_status="";


        public Updategooglefitconnectionstatus(String connect_status) {
            this.connect_status = connect_status;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try{
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                // The request carries method manage.googlefit, the token saved under "fb_token",
                // the username and the "on" or "off" status given to the constructor.
                postParameters.add(new BasicNameValuePair("method", "manage.googlefit"));
                postParameters.add(new BasicNameValuePair("auth_token",pref.getString("fb_token", "")));
                postParameters.add(new BasicNameValuePair("username",pref.getString("username", "")));
                postParameters.add(new BasicNameValuePair("status",connect_status));
                response=CustomHttpClient.executeHttpPost("https://core.example/services/api/rest/json/?idf_app=example&idf_platform=android&", postParameters).toString();
                Log.e("fitr", response);
            }
            catch(Exception e){

            }
            // The server response is only logged; the result is always "", so onPostExecute does
            // not know whether the call worked.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The timestamp is written even when the request threw, so a failed report still
            // counts as today's call.
            prefsEditor.putString("update_googlefit_connection_status_once_in_a_day", String.valueOf(System.currentTimeMillis()));
            prefsEditor.commit();
        }

    }
}
