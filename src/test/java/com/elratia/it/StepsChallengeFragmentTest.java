package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratia.it.MCS.MCSParseTimer;
import com.elratia.it.MCS.MCSStepCounter;
import com.google.android.gms.fitness.Fitness;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The 10-minute step challenge from Home's manual check-in, with steps fed to the Google Fit stand-in as the
 * device would and the clock run by the test; the result goes to the Parse server and the REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsChallengeFragmentTest {

	private Activity home;
	private ServiceController<MCSParseTimer> timer;

	@Before
	public void signIn() throws Exception {
		// The screens' shared wake lock outlives a test's application here; each test starts without one, as a new process would.
		Field lock = StepsChallengeFragment.class.getDeclaredField("mWakeLock");
		lock.setAccessible(true);
		lock.set(null, null);
		Fitness.reset();
		home = LeaderboardsFragmentTest.signedInHome();
	}

	@After
	public void deleteSaved() throws Exception {
		if (MCSStepCounter.sharedInstance().isTimerRunning()) {
			MCSStepCounter.sharedInstance().stopStepChallenge();
		}
		JSONArray saved = saved();
		for (int i = 0; i < saved.length(); i++) {
			AppRunner.callParseServer("DELETE", "classes/StepsChallenge/" + saved.getJSONObject(i).getString("objectId"), null);
		}
	}

	/** The user's StepsChallenge rows on the Parse server. */
	private static JSONArray saved() throws Exception {
		String where = new JSONObject().put("userId", LeaderboardsFragmentTest.pointer(LeaderboardsFragmentTest.me())).toString();
		return AppRunner.queryParseServer("StepsChallenge", where);
	}

	private void openFromHome() {
		((HomeActivity) home).manualcheckin_imageView.performClick();
		AppRunner.settle(300);
	}

	/** Taps Start and runs the timer service the app starts, as the system would. */
	private void start() {
		home.findViewById(R.id.btn_start).performClick();
		AppRunner.settle(300);
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(MCSParseTimer.class.getName()));
		timer = Robolectric.buildService(MCSParseTimer.class, started).create().startCommand(0, 1);
	}

	/** Runs the clock; a timer service the app has stopped is destroyed, as the system would. */
	private void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		if (stopped != null && stopped.getComponent().getClassName().equals(MCSParseTimer.class.getName())) {
			timer.destroy();
		}
		AppRunner.settle(2000);
	}

	private long stepTime = System.currentTimeMillis();

	/** The device's step counter reports deltas a second apart. */
	private void steps(int... deltas) {
		for (int delta : deltas) {
			Fitness.recordSteps(stepTime += 1000, delta);
		}
	}

	@Test
	public void tenMinutesOfStepsAreCountedSavedAndSent() throws Exception {
		openFromHome();
		assertEquals("Steps Challenge", AppRunner.text(home, R.id.home_title_textView));
		start();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		steps(3, 40, 60);
		runFor(5000);
		assertEquals("100 68.00 Stop",
				AppRunner.text(home, R.id.steps) + " " + AppRunner.text(home, R.id.distance) + " " + AppRunner.text(home, R.id.btn_start));

		runFor(TimeUnit.MINUTES.toMillis(10));
		assertEquals("10:00 Start", AppRunner.text(home, R.id.time) + " " + AppRunner.text(home, R.id.btn_start));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congratulations on completing"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		AppRunner.until(() -> saved().length() > 0 && AppRunner.pointHistory(home, "points").contains("10 minute step challenge"));
		JSONObject saved = saved().getJSONObject(0);
		assertEquals("100 68 1 10", saved.getInt("steps") + " " + saved.getInt("distance") + " " + saved.getString("customerId") + " " + saved.getInt("duration"));
		assertTrue(AppRunner.pointHistory(home, "points"), AppRunner.pointHistory(home, "points").contains("10 minute step challenge")
				&& AppRunner.pointHistory(home, "points").contains("\\\"Steps\\\":\\\"100\\\""));
	}

	/**
	 * Leaving the screen and coming back while the challenge runs: the left screen hears no more, the result is sent
	 * once, by the shown screen, and the wake lock the left screen took is released.
	 */
	@Test
	public void resultIsSentOnceAfterLeavingAndReopeningTheScreen() throws Exception {
		openFromHome();
		start();
		steps(3, 40, 60);
		runFor(5000);
		TextView leftSteps = (TextView) home.findViewById(R.id.steps);
		((ViewGroup) home.findViewById(R.id.reside_menu_items)).getChildAt(0).performClick();
		AppRunner.settle(500);
		openFromHome();
		assertEquals("100 Stop", AppRunner.text(home, R.id.steps) + " " + AppRunner.text(home, R.id.btn_start));
		steps(10);
		runFor(3000);
		assertEquals("110 100", AppRunner.text(home, R.id.steps) + " " + leftSteps.getText());

		runFor(TimeUnit.MINUTES.toMillis(10));
		AppRunner.until(() -> saved().length() > 0 && AppRunner.pointHistory(home, "points").contains("10 minute step challenge"));
		AppRunner.settle(1000);
		assertEquals(1, saved().length());
		String history = AppRunner.pointHistory(home, "points");
		assertEquals(history, history.indexOf("10 minute step challenge"), history.lastIndexOf("10 minute step challenge"));
		assertTrue(history.contains("10 minute step challenge"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** A challenge that ends while no challenge screen is shown releases the wake lock all the same. */
	@Test
	public void challengeEndingWhileTheScreenIsLeftReleasesTheWakeLock() throws Exception {
		openFromHome();
		start();
		steps(3, 40, 60);
		runFor(5000);
		AppRunner.openMenuItem(home, 0);
		runFor(TimeUnit.MINUTES.toMillis(10));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Stop asks first ("No" keeps counting); a stopped challenge is neither saved nor sent. */
	@Test
	public void stopAsksAndEndsTheChallengeWithoutResult() throws Exception {
		openFromHome();
		start();
		steps(3, 40);
		runFor(3000);
		home.findViewById(R.id.btn_start).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		steps(10, 10);
		runFor(3000);
		assertEquals("60 Stop", AppRunner.text(home, R.id.steps) + " " + AppRunner.text(home, R.id.btn_start));

		home.findViewById(R.id.btn_start).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(3000);
		assertEquals("Start", AppRunner.text(home, R.id.btn_start));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		steps(30, 30);
		runFor(TimeUnit.MINUTES.toMillis(10));
		assertEquals("60", AppRunner.text(home, R.id.steps));
		assertEquals(0, saved().length());
		assertFalse(AppRunner.pointHistory(home, "points").contains("10 minute step challenge"));
	}

	/** Only the first step report arrives (it only starts the count): no steps, a notice, nothing saved or sent, the wake lock released. */
	@Test
	public void challengeWithoutStepsIsNotSaved() throws Exception {
		openFromHome();
		start();
		steps(50);
		runFor(TimeUnit.MINUTES.toMillis(10));
		assertEquals("You didn't register any steps, please try again", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, saved().length());
		assertFalse(AppRunner.pointHistory(home, "points").contains("10 minute step challenge"));
	}

	@Test
	public void offlineManualCheckInStaysOnHome() throws Exception {
		AppRunner.setOnline(false);
		openFromHome();
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, home.findViewById(R.id.btn_start));
	}
}
