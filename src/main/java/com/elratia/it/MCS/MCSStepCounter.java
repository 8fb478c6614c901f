/*
 * Runs a timed step challenge through one shared instance: startStepChallenge builds and connects
 * a Google Play services Fitness client, starts the MCSParseTimer service and registers a receiver
 * for timer ticks. Once the client connects, a sensor listener adds each step-count delta to a
 * running total and derives a distance from it. Each tick becomes an mm:ss string. Steps, distance
 * and time are republished as local broadcasts under the public action and extra names below. The
 * first tick at ten minutes or more stops everything and stores the result if steps were counted,
 * and the getters return the latest strings and the start and end times.
 */
package com.elratia.it.MCS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MCSStepCounter
{
    /**
     * Action and extra names of the local broadcasts this class sends; receivers must register for
     * the same strings.
     */
    public static final String DISTANCE_TRAVELLED_INTENT = "DISTANCE_TRAVELLED_INTENT";
    public static final String DISTANCE_VALUE = "DISTANCE_VALUE";
    /**
     * Action of the completion broadcast, which is sent with no extras.
     */
    public static final String CHALLENGE_COMPLETE = "CHALLENGE_COMPLETE";

    public static final String STEPS_TAKEN_INTENT = "STEPS_TAKEN_INTENT";
    public static final String STEPS_VALUE = "STEPS_VALUE";

    public static final String TIMER_TICK_INTENT = "TIMER_TICK_INTENT";
    public static final String TIMER_VALUE = "TIMER_VALUE";

    private long oldDistanceTimeStampNanos;
    /**
     * Timestamp of the last step data point counted; a point with the same timestamp is skipped.
     */
    private long oldStepTimeStampNanos;

    private OnDataPointListener stepListener;
    private OnDataPointListener distanceListener;
    private Context context;
    private GoogleApiClient mClient = null;
    /**
     * Running step total for the current run: -1 until the first data point arrives, then 0 or
     * more.
     */
    private long steps;
    /**
     * Recomputed from steps by getDistanceCovered each time steps changes.
     */
    private float distance;
    /**
     * Last mm:ss string built from a timer tick; null until the first tick.
     */
    private String strTime;
    private String strSteps;
    private String strDistance;
    private Intent timerClassIntent;
    private Intent lbcStepsIntent;
    private Intent lbcDistanceIntent;
    private Intent lbcCompleteIntent;
    private Intent lbcTimerIntent;
    /**
     * True between startStepChallenge and stopStepChallenge; the step listener drops data points
     * while it is false.
     */
    private boolean timerRunning;
    private String orgId;
    private Date startTime;
    private Date endTime;
    private boolean authInProgress;
    private boolean listenerRegistered;

    //SINGLETON
    public static MCSStepCounter sharedInstance()
    {
        if (self == null)
        {
            self = new MCSStepCounter();
        }
        //return
        return self;
    }

    /**
     * Every instance method reads and writes through self, so sharedInstance must have run before
     * any of them, setContext included.
     */
    private static MCSStepCounter self;//The Single Instance

    public void setContext(Context context)
    {
        // The application context outlives the screen that starts the challenge, so the timer
        // receiver registered with it can still be unregistered from a later screen.
        self.context = context.getApplicationContext();
    }

    public boolean isTimerRunning()
    {
        return self.timerRunning;
    }

    /**
     * Needs setContext first, since the client builder, the timer intent and the receiver
     * registration all use self.context. The client connects asynchronously, so steps are counted
     * only after onConnected, while the timer starts at once.
     */
    public void startStepChallenge(String orgId)
    {
        self.orgId = orgId;

        //build the google client
        buildStepsChallengeGoogleClient();
        //start the timer here
        self.timerClassIntent = new Intent(self.context, MCSParseTimer.class);
        // The broadcast intents are built before the service and receiver start, because the tick
        // receiver and the step listener fill and resend these same objects on every update.
        lbcTimerIntent = new Intent(TIMER_TICK_INTENT);
        lbcStepsIntent = new Intent( STEPS_TAKEN_INTENT );
        lbcDistanceIntent = new Intent( DISTANCE_TRAVELLED_INTENT );
        lbcCompleteIntent = new Intent( CHALLENGE_COMPLETE );
        //-1 marks that no step data point has arrived yet; the strings of a previous run go too
        self.steps = -1;
        self.strSteps = null;
        self.strDistance = null;
        //get now so that we know when things started
        self.startTime = new Date();
        // The service is started with the same intent that stopStepChallenge later passes to
        // stopService; the receiver registered next listens for the MCSPARSETIMER_TIMER_TICK
        // action.
        self.context.startService(timerClassIntent);
        //register the broadcast receiver
        self.context.registerReceiver( self.timerBroadcastReceiver, new IntentFilter("MCSPARSETIMER_TIMER_TICK") );
        self.timerRunning = true;
    }

    /**
     * Must follow startStepChallenge: it unregisters the receiver registered there, stops the
     * service started with the same intent and disconnects the client built there. Clearing
     * timerRunning makes the step listener ignore any later data points.
     */
    public void stopStepChallenge()
    {
        //unregister the broadcast receiver
        self.context.unregisterReceiver( self.timerBroadcastReceiver );
        //stop the timer here
        self.context.stopService(timerClassIntent);
        self.timerRunning = false;
        // endTime is set only here and is what getEndTime formats.
        self.endTime = new Date();
        //disconnect
        mClient.disconnect();
    }

    /**
     * Uses 0.68 per step, rounded to two places: 1001 steps gives 68068 / 100 = 680.68. The
     * product is computed in long and only the division is in float.
     */
    private float getDistanceCovered(long steps)
    {
        float distanceCovered = ((float)(68*steps))/100;
        distanceCovered = round(distanceCovered,2);
        return distanceCovered;
    }

    /**
     * Rounds half up to decimalPlace digits through BigDecimal, then converts back, so the result
     * is the float nearest that rounded decimal.
     */
    private static float round(float value, int decimalPlace)
    {
        return BigDecimal.valueOf(value).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Handles each timer tick. The int extra "time" is read as seconds, with 0 when missing: 605
     * gives 10 minutes and 5 seconds, strTime "10:05", and ends the challenge.
     */
    private BroadcastReceiver timerBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //cache this value
            int iTime = intent.getIntExtra("time", 0);
            //get the minutes and seconds from the time
            int iMinutes = iTime / 60;
            int iSeconds = iTime % 60;
            //store the time
            strTime = String.format("%02d:%02d", iMinutes, iSeconds);
            //store the value in the intent
            lbcTimerIntent.putExtra("TIMER_VALUE", strTime );
            //send the timer intent
            LocalBroadcastManager.getInstance(MCSStepCounter.self.context).sendBroadcast(lbcTimerIntent);
            // The first tick at 600 seconds or more ends the run; the time is broadcast before
            // this check, so the final time is still shown.
            if (iMinutes >= 10)
            {
                //stop the step challenge
                stopStepChallenge();
                // steps is -1 if no data point arrived and 0 if only the first one did, and both
                // fall to the retry message. Otherwise the completion broadcast goes out and the
                // total, the derived distance and orgId are stored, with 0 passed as given.
                if(MCSStepCounter.self.steps > 0)
                {
                    Toast.makeText(MCSStepCounter.self.context, "Congratulations on completing the 10 Minute Step Challenge - check out the Leaderboard to see where you are", Toast.LENGTH_LONG).show();
                    LocalBroadcastManager.getInstance(MCSStepCounter.self.context).sendBroadcast(lbcCompleteIntent);
                    MCSParseInterface.storeStepChallengeResultSteps(MCSStepCounter.self.steps, MCSStepCounter.self.distance, 0, new Date(), MCSStepCounter.self.orgId);

                }
                else
                {
                    Toast.makeText(MCSStepCounter.self.context, "You didn't register any steps, please try again", Toast.LENGTH_LONG).show();

                }
            }
        }
    };

    public MCSStepCounter()
    {
    }

    /**
     * Needs self.context set. connect() returns before the connection exists; onConnected later
     * calls subscribeChallenge, while a failure only logs and shows a toast, so that run counts no
     * steps even though the timer keeps running.
     */
    public void buildStepsChallengeGoogleClient()
    {
        mClient = new GoogleApiClient.Builder(MCSStepCounter.self.context)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.HISTORY_API)
                .addScope(Fitness.SCOPE_ACTIVITY_READ)
                .addScope(Fitness.SCOPE_BODY_READ_WRITE)
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.d("stepChallenge", "Connected");
                                // Subscribing waits for this callback because subscribeChallenge
                                // does nothing until hasConnectedApi reports the sensors API.
                                subscribeChallenge();
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                                // If your connection to the sensor gets lost at some point,
                                // you'll be able to determine the reason and react to it here.
                                Log.d("stepChallenge", "Connection suspended");
                                if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.d("stepChallenge", "Connection lost. Cause: Network Lost.");
                                }
                                else
                                {
                                    if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        Log.d("stepChallenge", "Connection lost. Reason: Service Disconnected");
                                    }
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult)
                            {
                                Log.d("stepChallenge", "Connection failed. Cause: " + connectionResult.toString());
                                Toast.makeText(MCSStepCounter.self.context, "Couldn't connect to Google Fit, no steps can be counted", Toast.LENGTH_LONG).show();
                            }
                        }
                )
                .build();

        mClient.connect();
    }

    /**
     * Does nothing unless mClient exists, its sensors API is connected and listenerRegistered is
     * false; otherwise it creates the step listener and adds it to the client.
     */
    private void subscribeChallenge()
    {
        if (mClient != null) {
            if (mClient.hasConnectedApi(Fitness.SENSORS_API)) {
                if(!listenerRegistered)
                {
                    stepListener = new OnDataPointListener()
                    {
                        @Override
                        public void onDataPoint(DataPoint dataPoint)
                        {
                            // Points that arrive while no run is active, including any after
                            // stopStepChallenge, are dropped without being counted.
                            if (timerRunning)
                            {
                                Log.i( "MCSStepCounter", "new step datapoint: " + dataPoint.toString());
                                // The timestamp check runs once per field, and because the first
                                // field stores the timestamp, any later field of the same point is
                                // skipped.
                                for (Field field : dataPoint.getDataType().getFields()) {
                                    //check to make sure we have a new timestamp
                                    if (dataPoint.getTimestampNanos() != oldStepTimeStampNanos)
                                    {
                                        //store the new system time
                                        oldStepTimeStampNanos = dataPoint.getTimestampNanos();
                                        //only count once the first data point has been seen
                                        if (steps >= 0)
                                        {
                                            // Deltas accumulate: with points of 5, 3 and 4 steps,
                                            // the first only sets steps to 0, then the totals are
                                            // 3 and 7 and the distances 2.04 and 4.76.
                                            steps += dataPoint.getValue(field).asInt();
                                            strSteps = String.format("%d",steps);
                                            //calculate the distance from this
                                            distance = getDistanceCovered(steps);
                                            // String.format uses the default locale here, so the
                                            // decimal separator can be a comma.
                                            strDistance = String.format("%.2f", distance);
                                            Log.i( "MCSStepCounter", "steps now: " + steps );
                                            //write an intent
                                            lbcStepsIntent.putExtra( STEPS_VALUE, strSteps );
                                            lbcDistanceIntent.putExtra( DISTANCE_VALUE, strDistance );
                                            // Steps and distance go out as two separate
                                            // broadcasts, each carrying only its own extra.
                                            LocalBroadcastManager.getInstance(MCSStepCounter.self.context).sendBroadcast(lbcStepsIntent);
                                            LocalBroadcastManager.getInstance(MCSStepCounter.self.context).sendBroadcast(lbcDistanceIntent);
                                        }
                                        else
                                        {
                                            //this is the first time, just set the values
                                            steps = 0;
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // The request samples step-count deltas about once per second at high accuracy
                    // and routes them to stepListener.
                    Fitness.SensorsApi.add(
                            mClient,
                            new SensorRequest.Builder()
                                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                    .setSamplingRate(1, TimeUnit.SECONDS)
                                    .setAccuracyMode(SensorRequest.ACCURACY_MODE_HIGH)
                                    .build(),
                            stepListener );
                }
            }
        }
    }

    /**
     * These string getters return null until the first counted point or tick of a run, since
     * startStepChallenge clears the step and distance strings.
     */
    public String getDistance()
    {
        return self.strDistance;
    }

    public String getSteps()
    {
        return self.strSteps;
    }

    public String getTime()
    {
        return self.strTime;
    }

    /**
     * startTime is set only by startStepChallenge, so this needs a started run; the pattern uses
     * the 24-hour clock and the default time zone.
     */
    public String getStartTime()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(self.startTime);
    }

    /**
     * endTime is set only by stopStepChallenge, so this needs a stopped run.
     */
    public String getEndTime()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(self.endTime);
    }
}
