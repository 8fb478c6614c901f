/*
 * Revalidates the stored login with the server in the background. It posts the saved username,
 * password and token, using the Facebook id as the password when "fblogin" is "YES". A successful
 * reply stores the returned token and tells the listener to continue with api_number. A user
 * mismatch, a failed authentication or any parse error calls Logout instead. Logout ends the Parse
 * session, resets the reward constants, wipes the preferences while keeping the remembered login
 * for non-Facebook users, and deletes the cached tables.
 */
package com.elratia.it;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.util.Constants;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ValidateAuthToken extends AsyncTask<String, Void, String> {
    Context ctx;
    String fb_pre = "", response = "";
    JSONObject jObject;
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    TokenValidationListener listener;
    /**
     * Only Logout reads this; when true, it shows a toast and opens BackPressScreenActivity.
     */
    boolean should_call_login_screen;
    /**
     * Handed back unchanged to the listener so the caller knows which pending request to resume.
     */
    String api_number = "0";
    ElratiaDataBaseHelperClass bdbhelper;

    public ValidateAuthToken(Context ctx, TokenValidationListener listener,
                             boolean should_call_login_screen, String api_number) {
        this.ctx = ctx;
        this.listener = listener;
        this.should_call_login_screen = should_call_login_screen;
        this.api_number = api_number;
        pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();

        // database
        bdbhelper = new ElratiaDataBaseHelperClass(ctx);

    }

    @Override
    protected void onPreExecute() {

        // Read on the UI thread before doInBackground runs, where it picks the password source.
        fb_pre = pref.getString("fblogin", "").toString();
    }

    @Override
    protected String doInBackground(String... params) {
        try {

            ArrayList<NameValuePair> loginParameters = new ArrayList<NameValuePair>();
            if (fb_pre.equalsIgnoreCase("YES")) {
                loginParameters.add(new BasicNameValuePair("password", pref.getString("facebook_id", "")));
            } else {
                loginParameters.add(new BasicNameValuePair("password", pref.getString("user_password", "")));
            }
            loginParameters.add(new BasicNameValuePair("username", pref.getString("username", "")));
            loginParameters.add(new BasicNameValuePair("method", "elratia.auth.validatetoken"));
            loginParameters.add(new BasicNameValuePair("token", pref.getString("fb_token", "")));


            response = CustomHttpClient.executeHttpPost("https://core.service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",
                    loginParameters)
                    .toString();

            return response;
        } catch (Exception x) {
            // Any network or other exception becomes "", which onPostExecute passes straight to
            // the listener.
            return "";

        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!result.equals("")) {

                // Uses the response field, which holds the same text as result whenever result is
                // non-empty.
                jObject = new JSONObject(response.substring(response.toString().indexOf("{"),
                        response.toString().lastIndexOf("}") + 1));
                if (jObject.has("result")) {
                    String userdetail = jObject.getString("result");


                    JSONObject result_json = new JSONObject(userdetail);

                    // getString throws if ar_token is missing, which lands in the catch and logs
                    // out.
                    prefsEditor.putString("fb_token", result_json.getString("ar_token"));
                    prefsEditor.commit();

                    // log out if the server reports a different user
                    JSONObject user = result_json.getJSONObject("ar_result").getJSONObject("user");
                    // A user object without "username" skips the check. The comparison ignores
                    // case, so a difference only in letter case does not log out.
                    if (user.has("username")) {
                        String userName = user.getString("username");
                        String oldUserName = pref.getString("username", "");
                        if (!oldUserName.equalsIgnoreCase(userName)) {
                            Logout();
                            return;
                        }
                    }

                    if (result_json.has("ar_message")) {

                        // Only this exact message logs out; any other message, or none, lets the
                        // listener proceed.
                        if (result_json.getString("ar_message").equals("User could not be authenticated")) {
                            Logout();
                        } else {

                            listener.performActionAfterTokenValidation(api_number);

                        }

                    } else {
                        listener.performActionAfterTokenValidation(api_number);
                    }


                }
            } else {
                // the request failed: the listener gets the empty result in place of api_number
                listener.performActionAfterTokenValidation(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed reply, for example one with no ar_result or no user object, ends here
            // and logs the user out.
            Logout();
        }
    }

    private void Logout() {
        ParseUser.logOut();
        // Both constants are cleared only when credits is non-empty.
        if(Constants.RewardWheel_credits.length()>0){
            Constants.RewardWheel_credits="";
            Constants.RewardWheel_points="";
        }
        SharedPreferences pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        SharedPreferences.Editor editor1 = pref.edit();
        // These values are read before the wipe because clear() removes every key in the file.
        String uname = pref.getString("loginname", "");
        String upwd = pref.getString("user_password", "");
        String fblogin = pref.getString("fblogin", "").toString();
        editor.clear();
        // The clear is committed before editor1, so the login name and password written below
        // survive it. Facebook logins get both blanked instead.
        editor.commit();
        if (fblogin.equalsIgnoreCase("YES")) {
            editor1.putString("loginname", "");
            editor1.putString("user_password", "");
        } else {
            editor1.putString("loginname", uname);
            editor1.putString("user_password", upwd);
        }
        editor1.commit();

        // clean all database
        bdbhelper.deleteTable("mcarddata");
        bdbhelper.deleteTable("userprofile");
        bdbhelper.deleteTable("offlinedata");
        bdbhelper.deleteTable("offlinereward");

        // activities
        bdbhelper.deleteTable("latestactivities");
        bdbhelper.deleteTable("activitytab");

        // rewards
        bdbhelper.deleteTable("rewardtab");
        bdbhelper.deleteTable("rewardwheel");

        // apps
        bdbhelper.deleteTable("myapps");

        bdbhelper.deleteTable("offlinepayment");
        bdbhelper.deleteTable("refundsubscription");


        if (should_call_login_screen) {
            Toast.makeText(
                    ctx,
                    "Sorry, something went wrong. Please try login again !",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(ctx.getApplicationContext(),
                    BackPressScreenActivity.class);
            ctx.startActivity(intent);
        }
    }
}
