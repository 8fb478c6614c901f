package com.elratia.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a device would: runs the main looper while background tasks finish, follows started activities. */
public final class AppRunner {

	private AppRunner() {
	}

	/** Runs the main looper (clock included) for about the given time, letting AsyncTasks and handlers finish. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the activity starts another one (or the time is up); returns that intent or null. */
	public static Intent nextStarted(Activity activity, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			settle(100);
		}
		return next;
	}

	/** Builds the activity an intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs a new account up through UserSignUp as a user would and returns the HomeActivity it lands on. */
	public static Activity signUpToHome(String username, String password) throws ClassNotFoundException {
		Activity signUp = Robolectric.buildActivity(UserSignUp.class).setup().get();
		((EditText) signUp.findViewById(R.id.edt_signup_name)).setText("Name " + username);
		((EditText) signUp.findViewById(R.id.edt_signup_email)).setText(username + "@mail.example");
		((EditText) signUp.findViewById(R.id.edt_signup_username)).setText(username);
		((EditText) signUp.findViewById(R.id.edt_signup_password)).setText(password);
		((UserSignUp) signUp).SignUp(null);
		Intent home = nextStarted(signUp, 20000);
		if (home == null) {
			throw new AssertionError("sign up did not reach Home");
		}
		Activity activity = start(home);
		settle(2000);
		return activity;
	}

	/** A user name not used before on the stand-in server. */
	public static String newUsername() {
		return "user" + System.nanoTime();
	}
}
