/*
 * Runs the step challenge screen. A button starts the shared MCSStepCounter, or stops it after a
 * Yes in a confirm dialog, and local broadcasts from the counter update the time, steps and
 * distance labels. Starting also takes a partial wake lock that is static, so it outlives any one
 * screen. That lock is released either by the confirmed stop or by the lockRelease receiver once a
 * tick finds the counter stopped. When a completion broadcast arrives while the fragment is
 * attached, the result read back from the counter is posted through ApiDealAsync, and only a
 * failure is reported, as a toast.
 */
package com.elratia.it;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.MCS.MCSStepCounter;
import com.elratia.it.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StepsChallengeFragment extends Fragment {

    private TextView time;
    private TextView stepsCount;
    private TextView distance;
    private TextView btn_Start;
    private TextView floors;
    private long steps = -1;
    private float fDistance = 0;
    boolean timerRunning = false;

    private LocalBroadcastManager lbc;
    /**
     * There is one receiver instance per action. The same instances must be passed to
     * unregisterReceiver in onDestroyView, which is why they are fields rather than created at
     * registration.
     */
    private final BroadcastReceiver timerTick = new updateTimerTick(), stepCounter = new updateStepCounter(),
            distanceCounter = new updateDistanceCounter(), complete = new challengeComplete();
    // Shared by every screen and released by lockRelease, so the lock one screen took is released
    // at the end whichever screen, if any, is shown then.
    private static PowerManager.WakeLock mWakeLock = null;
    // Registered at each start. The last tick arrives after the counter has stopped, with or
    // without steps, and releases the lock.
    private static final BroadcastReceiver lockRelease = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!MCSStepCounter.sharedInstance().isTimerRunning()) {
                // The receiver unregisters itself, so it releases the lock once per run, and a
                // later start must register it again, as the Start click does.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                releaseWakeLock();
            }
        }
    };
    private SharedPreferences pref;

    private View parentView;
    private String orgId;
    ElratiaDataBaseHelperClass bdbhelper;
    int mins;
    Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("Steps Challenge");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).leaderboard_imageView.setVisibility(View.GONE);

        bdbhelper = new ElratiaDataBaseHelperClass(getActivity());
        // orgId is read from the stored user profile row each time a view is made, and it is
        // passed to startStepChallenge on Start.
        orgId = Utils.getOrgId(bdbhelper.getRow("userprofile"));
        // The counter is a singleton, so it is handed the current activity as its context on every
        // view creation.
        MCSStepCounter.sharedInstance().setContext(getActivity());

        lbc = LocalBroadcastManager.getInstance(this.getActivity());
        // Progress reaches this screen only as local broadcasts with these action strings, so the
        // sender must use exactly the same names. onDestroyView unregisters them.
        lbc.registerReceiver(timerTick, new IntentFilter("TIMER_TICK_INTENT"));
        lbc.registerReceiver(stepCounter, new IntentFilter("STEPS_TAKEN_INTENT"));
        lbc.registerReceiver(distanceCounter, new IntentFilter("DISTANCE_TRAVELLED_INTENT"));
        lbc.registerReceiver(complete, new IntentFilter("CHALLENGE_COMPLETE"));

        // parentView is kept across view recreations. A reused view is detached from its old
        // parent first, because Android will not add a view that already has one. The else branch
        // therefore builds and wires the view only once per fragment instance.
        if (parentView != null) {
            ViewGroup viewGroup = (ViewGroup) parentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.fragment_steps_challenge, container, false);

            time = (TextView) parentView.findViewById(R.id.time);
            stepsCount = (TextView) parentView.findViewById(R.id.steps);
            distance = (TextView) parentView.findViewById(R.id.distance);
            floors = (TextView) parentView.findViewById(R.id.floors);
            btn_Start = (TextView) parentView.findViewById(R.id.btn_start);

            // Coming back while a challenge runs shows Stop and the counter's last values at once,
            // instead of waiting for the next broadcasts.
            if (MCSStepCounter.sharedInstance().isTimerRunning()) {
                btn_Start.setText("Stop");
                stepsCount.setText(MCSStepCounter.sharedInstance().getSteps());
                distance.setText(MCSStepCounter.sharedInstance().getDistance());
                time.setText(MCSStepCounter.sharedInstance().getTime());
            }

            btn_Start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter's own running flag decides between start and stop, not this
                    // fragment's timerRunning field, so the button stays correct after the screen
                    // is recreated.
                    if (!MCSStepCounter.sharedInstance().isTimerRunning()) {
                        MCSStepCounter.sharedInstance().startStepChallenge(orgId);
                        // lockRelease listens on the same tick action as the time label, so it
                        // checks the counter on every tick.
                        lbc.registerReceiver(lockRelease, new IntentFilter("TIMER_TICK_INTENT"));

                        // Both branches acquire the lock only when it is not already held, so
                        // pressing Start again in a later run reuses the same lock object.
                        if (mWakeLock == null) {
                            // lazy loading: first call, create mWakeLock via PowerManager.
                            PowerManager pm = (PowerManager) getActivity().getApplicationContext().getSystemService(Context.POWER_SERVICE);
                            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "STEP_CHALLENGE_WAKELOCK_TAG");
                            // With reference counting off, one release frees the lock however many
                            // acquires came before it.
                            mWakeLock.setReferenceCounted(false);
                            if (!mWakeLock.isHeld()) {
                                mWakeLock.acquire();
                            }
                        } else {
                            if (!mWakeLock.isHeld()) {
                                mWakeLock.acquire();
                            }
                        }

                        btn_Start.setText("Stop");
                        // The labels are zeroed here on this screen, and later values arrive only
                        // through the broadcasts.
                        stepsCount.setText("0");
                        distance.setText("0");
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Only Yes stops the counter and frees the lock. No leaves the
                                    // challenge running.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        btn_Start.setText("Start");
                                        MCSStepCounter.sharedInstance().stopStepChallenge();
                                        releaseWakeLock();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                .setTitle("Stop Challenge?")
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
            });

        }

        ImageView imageViewBackground = (ImageView) parentView.findViewById(R.id.iv_background);
        imageViewBackground.setBackgroundColor(getContext().getResources().getColor(R.color.colored_bg));
        imageViewBackground.setImageResource(R.drawable.step_counter_background);
        imageViewBackground.setAlpha(0.4f);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Each receiver registered in onCreateView is removed here, so repeated create and destroy
        // cycles do not stack registrations. lockRelease is not among them because it has to keep
        // working after this screen is gone.
        lbc.unregisterReceiver(timerTick);
        lbc.unregisterReceiver(stepCounter);
        lbc.unregisterReceiver(distanceCounter);
        lbc.unregisterReceiver(complete);
        super.onDestroyView();
    }

    private class updateStepCounter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String strSteps = intent.getStringExtra("STEPS_VALUE");
                // A missing extra gives null, which setText shows as empty text.
                stepsCount.setText(strSteps);
            }
        }
    }

    private class updateTimerTick extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String strTime = intent.getStringExtra("TIMER_VALUE");
                // The same null handling applies here, and the time text is shown exactly as sent.
                time.setText(strTime);
            }
        }
    }

    private class updateDistanceCounter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String strDistance = intent.getStringExtra("DISTANCE_VALUE");
                distance.setText(strDistance);
            }
        }
    }

    /**
     * Fires when the counter reports the challenge finished. It resets the button and posts the
     * result in the screen that is shown.
     */
    private class challengeComplete extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded guards the getContext and getActivity calls that the upload makes. A
            // broadcast that lands while the fragment is detached is dropped, and nothing is sent.
            if (intent != null && isAdded()) {
                btn_Start.setText("Start");
                uploadStepResultToDashboard();
            }
        }

        private void uploadStepResultToDashboard() {
            // pref is assigned here on every upload, and it is read nowhere else in this class.
            pref = getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

            try {
                // The payload combines counter values, read as strings, with fixed values:
                // fascended, fdescended and pace are always "0", and method is a constant name.
                ArrayList<NameValuePair> stepResultParameters = new ArrayList<NameValuePair>();
                stepResultParameters.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
                // getStartTime and getEndTime must both return non-null here. A null would throw
                // inside the try block and be caught below, so nothing would be sent.
                stepResultParameters.add(new BasicNameValuePair("start_time", MCSStepCounter.sharedInstance().getStartTime().toString()));
                stepResultParameters.add(new BasicNameValuePair("end_time", MCSStepCounter.sharedInstance().getEndTime().toString()));
                stepResultParameters.add(new BasicNameValuePair("steps", MCSStepCounter.sharedInstance().getSteps()));  // steps
                stepResultParameters.add(new BasicNameValuePair("fascended", "0"));
                stepResultParameters.add(new BasicNameValuePair("fdescended", "0"));
                stepResultParameters.add(new BasicNameValuePair("distance", MCSStepCounter.sharedInstance().getDistance()));
                stepResultParameters.add(new BasicNameValuePair("pace", "0"));
                stepResultParameters.add(new BasicNameValuePair("method", "challenge.ten.min"));

                // The request is launched as an async task with the method "post", and
                // apiTypeListener is handed in for its result.
                new ApiDealAsync(
                        getActivity(),
                        "https://api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",
                        stepResultParameters,
                        "post",
                        apiTypeListener,
                        "api_action_step_counter_update",
                        null
                ).execute();

            } catch (Exception e) {

                // Any exception thrown while building or launching the request is only printed. By
                // then the button has already been reset to Start.
                e.printStackTrace();
            }
        }
    }

    /**
     * The method is static because the static lockRelease receiver calls it. The isHeld check
     * makes a second call a no-op, for example when both the Stop dialog and lockRelease run.
     */
    private static void releaseWakeLock() {
        // If we are in a wake lock, release it
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    ApiTypeListener apiTypeListener = new ApiTypeListener() {

        @Override
        public void success_api_action_step_counter_update(String return_response) {

        }

        @Override
        public void error_api_action_step_counter_update() {
            Toast.makeText(getContext(), "Failed to upload step challenge data", Toast.LENGTH_LONG).show();
        }
    };
}
