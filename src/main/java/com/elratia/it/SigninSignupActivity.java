/*
 * Entry screen offering sign-up, log-in and a help page, which stops the background service when
 * the user backs out. onCreate records a screen view, opens the shared preferences named by
 * R.string.sharedpref and wires the three buttons. Sign-up and log-in finish this screen after
 * starting the next one, while the help button leaves it on the back stack.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SigninSignupActivity extends Activity {

    Button signup_button,login_button,learn_more_button;

    //shared prefrence
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    Intent bgService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signin_signup);

        Tracker t = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.app_name)+"_SigninSignup");
        t.send(new HitBuilders.AppViewBuilder().build());

        pref = getSharedPreferences(getResources().getString(R.string.sharedpref), MODE_PRIVATE);
        prefsEditor = pref.edit();
        Utils.SettingStatusBarColor(this);
        // Built here only so onBackPressed can name the service to stop; no code in this activity
        // starts it.
        bgService = new Intent(this,BackgroundService.class);

        signup_button=(Button)findViewById(R.id.signup_button);
        login_button=(Button)findViewById(R.id.login_button);
        learn_more_button=(Button)findViewById(R.id.learn_more_button);

        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so the flag is stored before UserSignUp starts and
                // this activity finishes.
                prefsEditor.putString("newuser","NO");
                prefsEditor.commit();
                Intent intent = new Intent(SigninSignupActivity.this,UserSignUp.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
                // Called right after startActivity and finish so the slide animation replaces the
                // default transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SigninSignupActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        learn_more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SigninSignupActivity.this,Privacy.class);
                // Passes "faq_signup" as the "page" extra; this screen is not finished, so back
                // returns here.
                intent.putExtra("page","faq_signup");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the service is then stopped with the intent built in
        // onCreate; stopService on a service that is not running just returns false.
        super.onBackPressed();
        stopService(bgService);
    }
}
