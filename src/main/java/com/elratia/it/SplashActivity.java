/*
 * Runs at launch: it initialises crash reporting, Facebook and analytics, starts the background
 * service if it is not already running, and then picks the next screen. A runnable posted for 500
 * ms sets intent_select to home for logged-in users, to learn-more on a first launch otherwise, or
 * to sign-in/sign-up. For logged-in users who are online, that runnable also validates the auth
 * token at most once per calendar day and restarts the service with the token on success. When the
 * ident video is shown, intentSelect runs from onCompletion; otherwise it runs at once from
 * onCreate. onPrepared lowers the music volume for the video and onCompletion restores it.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;
import android.widget.VideoView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Constants;
import com.elratia.it.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

import org.json.JSONObject;

public class SplashActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	VideoView video;
	/**
	 * These are the possible values of intent_select; intentSelect maps each one to the activity
	 * it starts.
	 */
	public static final String LEARNMORE_INTENT = "learnMore_intent";
	public static final String HOME_INTENT = "home_intent";
	public static final String SIGNINSIGNUP_INTENT = "signinsignup_intent";
	
	/**
	 * Music-stream volume saved in onPrepared before it is lowered, and restored in onCompletion.
	 */
	int currentVolume;
	
	String return_status = null, message = null, guid = null, uname = null, displayname = null, usertype = null;
	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * A separate preferences file that holds the first-launch learn-more flag.
	 */
	SharedPreferences learnmore_pref;
	SharedPreferences.Editor learnmore_editor;
	
	Intent startIntent;
	
	JSONObject jObject;
	
	String token;
	
	boolean online;
	ElratiaDataBaseHelperClass bdbhelper;
	
	/**
	 * Set to true when the learn-more key has never been written.
	 */
	Boolean isLearnMore = false;
	/**
	 * Set when other music was playing as the video was prepared, so onCompletion knows to resume
	 * it.
	 */
	boolean ismusicalready;
	
	/**
	 * Empty until a branch below picks a target; intentSelect starts nothing while it holds none
	 * of the three constants.
	 */
	String intent_select = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Facebook initialisation errors are only logged, so the splash flow carries on.
		try{
			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_splash);
		
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name)+"_Splash");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		startIntent = new Intent(getBaseContext(), BackgroundService.class);
		// The service is started only when it is not found among running services; startMyService
		// later sends the token with a further start command.
		if(!isMyServiceRunning()){
			startService(startIntent);
		}
		
		Utils.SettingStatusBarColor(SplashActivity.this);

		preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = preferences.edit();
		token = preferences.getString("fb_token", "");
		
		learnmore_pref = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
		learnmore_editor = learnmore_pref.edit();
		
		// A missing key reads as empty, which marks the first launch.
		if(learnmore_pref.getString("isLearnMore", "").equals("")){
			isLearnMore = true;
		}
		
		online = Utils.isNetworkAvailable(this);
		
		bdbhelper = new ElratiaDataBaseHelperClass(this);
		
		// Runs 500 ms later on the main thread; on the video path, intentSelect reads whatever
		// this runnable has set by the time the video completes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if(preferences.getBoolean("LogIn", false)){
					intent_select = HOME_INTENT;
					if(online){
						boolean is_validate_token_same_day = false;
						try{
							// An empty stored time means no validation has succeeded yet, so
							// validation is forced.
							if(!preferences.getString("token_validation_once_in_a_day", "").equals("")){
								is_validate_token_same_day = checksamedatetokenvalidation(preferences.getString("token_validation_once_in_a_day", ""));
							}
							// Example: a success stored yesterday at 23:50 and a launch today at
							// 00:10 differ in DAY_OF_YEAR, so validation runs again, while a
							// second launch later today skips it.
							if(!is_validate_token_same_day){
								new ValidateAuthToken(SplashActivity.this, new TokenValidationListener() {
								@Override
								public void performActionAfterTokenValidation(
										String validate_result) {
									super.performActionAfterTokenValidation(
											validate_result);
									// Only a result of "0" records the time and restarts the
									// service; any other result leaves the stored day unchanged,
									// so the next launch tries again.
									if(validate_result.equals("0")){
										prefsEditor.putString("token_validation_once_in_a_day",String.valueOf(System.currentTimeMillis()));
										prefsEditor.commit();
										token = preferences.getString("fb_token", "");
										startMyService(token);
									}
								}
								},true,"0").execute();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getApplicationContext(), "No internet access!", Toast.LENGTH_SHORT).show();
					}
				}else{
					if(isLearnMore){//first launch: remember that the learn-more flag has been set
						// The flag is written before navigating, so later launches by a user who
						// is not logged in go to sign-in/sign-up instead.
						learnmore_editor.putString("isLearnMore","NO");
						learnmore_editor.commit();
						intent_select = LEARNMORE_INTENT;
					}else{
						intent_select = SIGNINSIGNUP_INTENT;
					}
				}
			}
		}, 500);
		
		
		// This switch chooses between the video path, where navigation waits for onCompletion, and
		// the direct path below.
		if(Constants.SHOW_IDENT_VIDEO){
			
			video = (VideoView) findViewById(R.id.videoView);
			video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.cty_final_ad_video));
			video.setZOrderOnTop(true);
			video.start();
			video.setOnCompletionListener(this);	
			video.setOnPreparedListener(this);
		}else{

			
			// This branch picks the target immediately and has no learn-more case; the delayed
			// runnable still runs afterwards and may change intent_select and validate the token,
			// but intentSelect is not called again.
			if(preferences.getBoolean("LogIn", false)){
				intent_select = HOME_INTENT;
			}else{
				intent_select = SIGNINSIGNUP_INTENT;
			}
			intentSelect();
		}		
	}//onCreate() end

	private void startMyService(String token){
		// Adds the token as an extra and sends another start command to the same service.
		startIntent.putExtra("token", token);
		startService(startIntent);
	}
	
	@Override
	public void onStart()
	{
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches the service by its fully qualified class name; Integer.MAX_VALUE asks for the
	    // whole running list.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.elratia.it.backgroundservice.BackgroundService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		try{
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Restores the volume saved in onPrepared; errors are only logged, so navigation still
			// happens.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0); 
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Resumes the music only if onPrepared paused it, using the same music-service command
		// broadcast.
		if(ismusicalready){
			Intent i = new Intent("com.android.music.musicservicecommand");
	        i.putExtra("command", "play");
	        sendBroadcast(i);
		}
		
		
		intentSelect();
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(am.isMusicActive()) {
			ismusicalready = true;
			Intent i = new Intent("com.android.music.musicservicecommand");
	        i.putExtra("command", "pause");
	        sendBroadcast(i);
	    }
		
		int ringerMode = am.getRingerMode();
			 // The video plays muted in silent and vibrate mode.
			 if (ringerMode==AudioManager.RINGER_MODE_SILENT || ringerMode==AudioManager.RINGER_MODE_VIBRATE) {
				mp.setVolume(0, 0);
			}
		try{
			// The current level is saved before it is changed. Example: a maximum of 15 gives
			// (int)(15*0.20) = 3, so the stream is set to 3 unless pref_mute_audio forces 0.
			currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float percent = 0.20f;
			int reducedVolume = (int) (maxVolume*percent);
			
			SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			if (pref.getBoolean("pref_mute_audio", false)) {
			   am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}else{
			   am.setStreamVolume(AudioManager.STREAM_MUSIC, reducedVolume, 0);
			}			  
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Compares year and day of year in the default time zone, so two times on the same local
	 * calendar day return true; a non-numeric argument throws NumberFormatException.
	 */
	public boolean checksamedatetokenvalidation(String saved_time_in_millis) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(System.currentTimeMillis());
		cal2.setTimeInMillis(Long.parseLong(saved_time_in_millis));
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
					&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Each target is started with FLAG_ACTIVITY_CLEAR_TOP, and this activity is not finished here.
	 */
	private void intentSelect(){
		if(intent_select.equals(HOME_INTENT)){
			Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SplashActivity.this.startActivity(intent);
		}else if(intent_select.equals(LEARNMORE_INTENT)){
			Intent intent = new Intent(SplashActivity.this, LearnMore.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SplashActivity.this.startActivity(intent);
		}else if(intent_select.equals(SIGNINSIGNUP_INTENT)){
			Intent intent = new Intent(SplashActivity.this, SigninSignupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SplashActivity.this.startActivity(intent);
		}
	}
	
}//class
