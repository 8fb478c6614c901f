/*
 * Static helpers for an Android app, grouped as network checks, status-bar styling, a weighted
 * random spin outcome, string padding, JSON field extraction, local-midnight dates and English
 * ordinals, plus string constants used as action tags. None of the helpers depend on each other
 * except that setStatusBarColor reads its height from getStatusBarHeight and padDayMonth delegates
 * to pad. The only state that lasts between calls is the streak counter in Constants, which
 * RandomNumber reads and rewrites on every call. Errors in the JSON helpers are swallowed and
 * reported as an empty string.
 */
package com.elratia.it.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elratia.it.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public class Utils {
    //API hit methods
    public static final String API_METHOD_GET = "get";
    public static final String API_METHOD_POST = "post";

    /**
     * DecimalFormat with pattern ".##" prints at most two fraction digits and no mandatory integer
     * digit, so 0.5 comes out as ".5" and 3.456 as "3.46".
     */
    public static final DecimalFormat df2 = new DecimalFormat(".##");

    /**
     * Action-type tags are plain strings whose values are the lowercased constant names, so two
     * tags compare equal only when they are the same constant.
     */
    public static final String API_ACTION_TYPE_HOMEFRAGMENT_GET_PROFILE = "api_action_type_homefragment_get_profile";

    public static boolean isNetworkAvailable(Context c) {
        // Returns true only when the system reports an active network that is connected; a null
        // active network, as when no default network exists, counts as unavailable.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void setStatusBarColor(View statusBar, int color, Activity activity) {
        // Below KitKat nothing changes, and the placeholder view keeps its layout height and
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            // A translucent status bar lets the activity content extend beneath it, so the
            // supplied view is sized to the bar's height to act as a colored backing behind it.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // add flag

            int statusBarHeight = Utils.getStatusBarHeight(activity);

            // If the height lookup finds no resource, this sets the view's height to 0.
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);

        }

    }

    public static int getStatusBarHeight(Activity activity){
        int result = 0;
        // Looks up the platform's own dimension resource; getIdentifier returns 0 when the name is
        // not found, which leaves the result at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static void  printLogToTxt(String message){
        try {
        }catch (Exception ed){

        }
    }
    public static void  SettingStatusBarColor(Activity activity){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only has an effect while the window draws system bar backgrounds,
            // so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources()
                    .getColor(R.color.LightBlue));
        }

    }
    /**
     * Returns "outcome#roll", for example "tryagain#3", "freespin#5" or "reward#6".
     */
    public static String RandomNumber() {
        int[] probabilitylist = {1,2,3,4,6,5};
        Random rand = new Random(); //instance of random class
        int rnd_probabilty;
        String prob_type = "";
        // probabilitylist is used only for its length, so the roll is uniform over 1 to 6: four of
        // six chances give "tryagain", one gives "freespin" and one gives "reward".
        rnd_probabilty = rand.nextInt(probabilitylist.length) + 1;
        if (rnd_probabilty == 1 || rnd_probabilty == 2 || rnd_probabilty == 3 || rnd_probabilty == 4) {
            prob_type = "tryagain";
        } else if(rnd_probabilty == 5) {
            prob_type = "freespin";
        }else {
            prob_type = "reward";
        }

        // The shared counter counts consecutive rolls that were not a reward, and survives between
        // calls.
        if (rnd_probabilty != 6){
            Constants.probability_counter = Constants.probability_counter + 1;
        }else {
            Constants.probability_counter = 0;
        }

        // force a reward after 11 spins without one
        if (Constants.probability_counter == 11){
            Constants.probability_counter = 0;
            prob_type = "reward";
            rnd_probabilty = 6;
        }

        return prob_type+"#"+rnd_probabilty;
    }

    /**
     * A null value returns null, and a value already at least noOfChars long is returned
     * unchanged, never truncated.
     */
    public static String pad(String value, int noOfChars, char padChar, boolean padBefore){
        if (value == null) {
            return null;
        }

        int len = value.length();
        if (len < noOfChars) {

            StringBuffer buf = new StringBuffer();

            if (! padBefore) {
                buf.append(value);
            }

            // Appends exactly noOfChars minus len copies of padChar, either before or after the
            // value depending on padBefore.
            for (int i = len; i < noOfChars; i++) {
                buf.append(padChar);
            }

            if (padBefore) {
                buf.append(value);
            }

            return buf.toString();
        }

        return value;
    }

    public static String padDayMonth(String value){
        // Left-pads to two digits with zeros: "7" becomes "07", while "12" and "123" are returned
        // as they are.
        return pad(value, 2, '0', true);
    }

    /**
     * Further action tags; the step counter tag's value leaves out the "_type" part that every
     * other tag's value keeps.
     */
    public static final String API_ACTION_TYPE_COACH_SET_COACH = "api_action_type_coach_set_coach";

    public static final String API_ACTION_TYPE_HOMEACTIVITY_SYNC_ACTIVITIES = "api_action_type_homeactivity_sync_activities";
    public static final String API_ACTION_TYPE_HOMEACTIVITY_UPDATE_GUIDZOS = "api_action_type_homeactivity_update_guidzos";
    public static final String API_ACTION_TYPE_HOMEACTIVITY_GENERAL_DETAILS = "api_action_type_homeactivity_general_details";
    public static final String API_ACTION_TYPE_EVERYFIRSTTIME_SUBSCRIPTIONUPDATE_GET_PROFILE = "api_action_type_everyfirsttime_subscriptionupdate_get_profile";
    public static final String API_ACTION_TYPE_EVERYFIRSTTIME_SUBSCRIPTIONUPDATE_UPDATE_SUBSCRIPTION_CANCEL = "api_action_type_everyfirsttime_subscriptionupdate_update_subscription_cancel";
    public static final String API_ACTION_TYPE_EVERYFIRSTTIME_SUBSCRIPTIONUPDATE_UPDATE_SUBSCRIPTION_REFUND = "api_action_type_everyfirsttime_subscriptionupdate_update_subscription_refund";
    public static final String API_ACTION_TYPE_EVERYFIRSTTIME_SUBSCRIPTIONUPDATE_UPDATEPAYMENT = "api_action_type_everyfirsttime_subscriptionupdate_updatepayment";


    public static final String API_ACTION_TYPE_SUBSCRIPTIONCANCELUPDATE_GET_PROFILE = "api_action_type_subscriptioncancelupdate_get_profile";
    public static final String API_ACTION_TYPE_SUBSCRIPTIONCANCELUPDATE_UPDATE_SUBSCRIPTION_CANCEL = "api_action_type_subscriptioncancelupdate_update_subscription_cancel";
    public static final String API_ACTION_TYPE_SUBSCRIPTIONCANCELUPDATE_UPDATE_SUBSCRIPTION_REFUND = "api_action_type_subscriptioncancelupdate_update_subscription_refund";
    public static final String API_ACTION_TYPE_SUBSCRIPTIONCANCELUPDATE_UPDATEPAYMENT = "api_action_type_subscriptioncancelupdate_updatepayment";
    /*OFFLINE PAYMENT */
    public static final String API_ACTION_TYPE_OFFLINE_PAYMENT_CALL_OFFLINE_PAYMENT = "api_action_type_offline_payment_call_offline_payment";
    public static final String API_ACTION_TYPE_OFFLINE_PAYMENT_GET_PROFILE = "api_action_type_offline_payment_get_profile";
    /*Offline Refund*/
    public static final String API_ACTION_TYPE_OFFLINE_REFUND_SUBSCRIPTION_UPDATE_REFUND = "api_action_type_offline_refund_subscription_update_refund";
    public static final String API_ACTION_TYPE_OFFLINE_REFUND_SUBSCRIPTION_GET_PROFILE = "api_action_type_offline_refund_subscription_get_profile";

    public static final String API_ACTION_TYPE_LOGINACTIVITY_GET_PROFILE = "api_action_type_loginactivity_get_profile";
    public static final String API_ACTION_TYPE_USER_SIGNUP_GET_PROFILE = "api_action_type_user_signup_get_profile";
    public static final String API_ACTION_TYPE_KEY_TAG_GET_KEY_TAG = "api_action_type_key_tag_get_key_tag";
    public static final String API_ACTION_TYPE_KEY_TAG_SET_KEY_TAG = "api_action_type_key_tag_set_key_tag";
    public static final String API_ACTION_TYPE_SUBSCRIPTIONCODE_GET_PROFILE = "api_action_type_subscriptioncode_get_profile";
    public static final String API_ACTION_TYPE_SUBSCRIPTIONCODE_POST_SUBSCRIPTIONCODE = "api_action_type_subscriptioncode_post_subscriptioncode";
    public static final String API_ACTION_TYPE_VOUCHERCODE_POST_SUBSCRIPTIONCODE = "api_action_type_vouchercode_post_subscriptioncode";
    public static final String API_ACTION_TYPE_NEW_PAYMENT_SUBSCRIPTION_GET_PROFILE = "api_action_type_new_payment_subscription_get_profile";
    public static final String API_ACTION_TYPE_NEW_PAYMENT_SUBSCRIPTION_UPDATE_PAYMENT = "api_action_type_new_payment_subscription_update_payment";
    public static final String API_ACTION_TYPE_REWARDWHEEL_SET_REWARDWHEEL_DETAILS = "api_action_type_rewardwheel_set_rewardwheel_details";
    public static final String API_ACTION_TYPE_CHANGE_PASSWORD_CHANGE_PASSWORD = "api_action_type_change_password_change_password";
    public static final String API_ACTION_TYPE_UPGRADEOPTIONS_GET_PROFILE = "api_action_type_upgradeoptions_get_profile";
    public static final String API_ACTION_TYPE_UPGRADEOPTIONS_UPDATE_PAYMENT = "api_action_type_upgradeoptions_update_payment";
    public static final String API_ACTION_TYPE_UPGRADEOPTIONS_GENERAL_DETAILS = "api_action_type_upgradeoptions_general_details";
    public static final String API_ACTION_TYPE_CURRENT_MEMBERSHIP_UPDATE_SUBSCRIPTION_REFUND = "api_action_type_current_membership_update_subscription_refund";
    public static final String API_ACTION_TYPE_CURRENT_MEMBERSHIP_UPDATE_SUBSCRIPTION_CANCEL = "api_action_type_current_membership_update_subscription_cancel";
    public static final String API_ACTION_TYPE_CURRENT_MEMBERSHIP_GET_PROFILE = "api_action_type_current_membership_get_profile";
    public static final String API_ACTION_TYPE_ACTIVITY_TAB_DISPLAY_ACTIVITY_LIST = "api_action_type_activity_tab_display_activity_list";
    public static final String API_ACTION_TYPE_REWARD_TAB_DISPLAY_REWARD_LIST = "api_action_type_reward_tab_display_reward_list";
    public static final String API_ACTION_TYPE_MYCODE_GET_PROFILE = "api_action_type_mycode_get_profile";
    public static final String API_ACTION_TYPE_EDIT_PROFILE_GET_PROFILE = "api_action_type_edit_profile_get_profile";
    public static final String API_ACTION_TYPE_EDIT_PROFILE_UPDATE_PROFILE = "api_action_type_edit_profile_update_profile";
    /*Offline data*/
    public static final String API_ACTION_TYPE_UPDATE_OFFLINEDATA_ = "api_action_type_update_offlinedata_";

    public static final String API_ACTION_TYPE_UPDATE_OFFLINEREWARDSDATA_ = "api_action_type_update_offlinerewardsdata_";

    public static final String API_ACTION_TYPE_STEP_COUNTER_UPDATE = "api_action_step_counter_update";


    public static void setStatusBarColour(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Unlike SettingStatusBarColor, this also makes the navigation bar translucent before
            // coloring the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources()
                    .getColor(R.color.LightBlue));
        }
    }

    public static String getNickname(String responce){
        String strReturn = "";
        try {
            // Keeps only the text from the first '{' to the last '}', so any text before or after
            // the JSON object is dropped; a response with no braces or a null response throws here
            // and ends as an empty result.
            JSONObject jObject = new JSONObject(responce.substring(responce.toString().indexOf("{"), responce.toString().lastIndexOf("}") + 1));
            if(jObject.has("result")) {
                String userdetail = jObject.getString("result");
                // "result" is read as a string and parsed again, and "ar_result" is in turn read
                // as a string, so both levels may arrive as JSON text nested inside JSON.
                String userresult = new JSONObject(userdetail).getString("ar_result");
                if (!userresult.equals("")) {
                    JSONObject ar_result = new JSONObject(userresult);
                    if(ar_result.has("nickname")){
                        strReturn = ar_result.getString("nickname");
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return strReturn;
    }

    public static String getOrgId(String responce){
        String strReturn = "";
        try {
            // Same unwrapping as getNickname, down to the "ar_result" object.
            JSONObject jObject = new JSONObject(responce.substring(responce.toString().indexOf("{"), responce.toString().lastIndexOf("}") + 1));
            if(jObject.has("result")) {
                String userdetail = jObject.getString("result");
                String userresult = new JSONObject(userdetail).getString("ar_result");
                if (!userresult.equals("")) {
                    JSONObject ar_result = new JSONObject(userresult);
                    if(ar_result.has("invited_org")){
                        Object invited_org_value = ar_result.get("invited_org");
                        // A string "invited_org" means no organization object is present and
                        // yields an empty result; any other non-object value makes getJSONObject
                        // throw, which the catch turns into an empty result.
                        if(!(invited_org_value instanceof String)) {
                            JSONObject invited_orgs = ar_result.getJSONObject("invited_org");
                            if (invited_orgs != null && invited_orgs.has("id")) {
                                strReturn = invited_orgs.getString("id");
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return strReturn;
    }





    public static Date getTomorrowMidnight() {
        // Uses the device's default time zone and locale, so midnight here is local midnight.
        Calendar date = new GregorianCalendar();
        // reset hour, minutes, seconds and millis
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // Adding a day after zeroing the time lets Calendar handle month and year rollover, so a
        // call at 15:20 on 31 December returns 00:00 on 1 January.
        date.add(Calendar.DAY_OF_MONTH, 1);
        return date.getTime();
    }

    public static Date getTodayMidnight() {
        // Same local zeroing as getTomorrowMidnight without the added day, giving the start of the
        // current day.
        Calendar date = new GregorianCalendar();
        // reset hour, minutes, seconds and millis
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();
    }

    public static String ordinal(int num)
    {
        String[] suffix = { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        // Two-digit remainders 11 to 19 take "th"; any other number takes the suffix of its last
        // digit, indexed by m % 10.
        int m = num % 100;
        // Traces: 23 gives m 23 and index 3, so "23rd"; 112 gives m 12, so "112th"; 101 gives m 1
        // and index 1, so "101st".
        return String.valueOf(num) + suffix[(m > 10 && m < 20) ? 0 : (m % 10)];
    }




}
