/*
 * Plays a short intro video when Constants.SHOW_IDENT_VIDEO is set, then moves on to
 * SigninSignupActivity; otherwise it moves on at once. onPrepared pauses any playing music, mutes
 * the clip in silent or vibrate mode, and lowers the music stream to half volume. onCompletion
 * restores the saved volume, resumes the music it paused, and moves on. ismusicalready and
 * currentVolume carry this state from one callback to the other.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.VideoView;

import com.elratia.it.util.Constants;

public class BackPressScreenActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    VideoView video;
    int currentVolume;
    ImageView dummy_image;
    boolean ismusicalready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_back_press_screen);
        dummy_image = (ImageView) findViewById(R.id.dummy_image);
        // Hides the placeholder image 3.5 seconds after creation, whether or not a video is
        // playing.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dummy_image.setVisibility(View.GONE);

            }
        }, 3500);

        if (Constants.SHOW_IDENT_VIDEO) {
            video = (VideoView) findViewById(R.id.videoView);
            video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131230721"));
            video.setZOrderOnTop(true);

            video.start();

            video.setOnCompletionListener(this);
            video.setOnPreparedListener(this);
        } else {
            finishUp();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Restores the stream volume saved in onPrepared.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ismusicalready) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            sendBroadcast(i);
        }
        finishUp();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Records that music was playing, so onCompletion sends "play" only when it is undoing
        // this pause.
        if (am.isMusicActive()) {
            ismusicalready = true;
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }
        int ringerMode = am.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_SILENT) {
            // This mutes only this player; the stream volume is still changed below.
            mediaPlayer.setVolume(0, 0);
        }
        try {
            currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float percent = 0.5f;
            // This is half the stream maximum, truncated: a maximum of 15 gives 7.
            int halfVolume = (int) (maxVolume * percent);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, halfVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishUp() {
        Intent intent = new Intent(this, SigninSignupActivity.class);
        startActivity(intent);
        // Finishing this activity means that pressing Back from sign-in does not return to the
        // video.
        finish();
    }
}
