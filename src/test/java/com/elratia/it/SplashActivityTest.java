/*
 * Robolectric tests of where the splash screen leads when logged out. launch builds the splash,
 * lets its handlers run, ends the intro video through its completion listener, and returns the
 * next activity the splash starts. A fresh install starts the background service and goes to
 * LearnMore. Once isLearnMore is NO in MyPrefsFile1, the sign-in chooser comes next.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.elratia.it.backgroundservice.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	static Intent launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppRunner.settle(700);
		VideoView video = (VideoView) splash.findViewById(R.id.videoView);
		// Calling the completion listener ends the video as playback would, and the splash only
		// moves on after it.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Waits up to two seconds for the splash to start its next activity.
		return AppRunner.nextStarted(splash, 2000);
	}

	@Test
	public void freshInstallStartsServiceAndShowsLearnMoreAfterVideo() {
		Intent next = launch();

		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(LearnMore.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterLaunchLoggedOutShowsSignInChooser() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile1", 0).edit().putString("isLearnMore", "NO").commit();

		assertEquals(SigninSignupActivity.class.getName(), launch().getComponent().getClassName());
	}
}
