/*
 * Shows an explanation screen whose text, when tapped, returns RESULT_OK to the caller and closes.
 * The back arrow and the back key close it without setting a result. On creation it also records a
 * screen view for analytics.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ConnectAnAppActivity extends Activity {
    TextView title_save,title_caption,connect_an_app_textView;
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    ElratiaDataBaseHelperClass bdbhelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connect_an_app);

        // Send analytics
        Tracker t = ((GoogleAnalyticsApp) getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.app_name)
                + "_connect_an_app_explanation");
        t.send(new HitBuilders.AppViewBuilder().build());
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefsEditor = pref.edit();
        //For elratia data base
        bdbhelper = new ElratiaDataBaseHelperClass(this);

        title_save = (TextView) findViewById(R.id.title_save);
        title_caption = (TextView) findViewById(R.id.title_caption);
        connect_an_app_textView= (TextView) findViewById(R.id.connect_an_app_textView);

        // The header's save button and caption are hidden because this screen uses neither.
        title_save.setVisibility(View.INVISIBLE);
        title_caption.setVisibility(View.INVISIBLE);

        connect_an_app_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty Intent carries no data; the OK code alone is the answer the caller
                // receives.
                Intent result = new Intent();
                setResult(Activity.RESULT_OK, result);
                finish();

            }
        });

    }



    /**
     * Applies the slide animations for the close that follows.
     */
    public void GoBack(View v)
    {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }


    public void Save_Data(View v)
    {


    }
    /**
     * Keeps the default behaviour, which finishes with no result set, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
