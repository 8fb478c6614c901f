package com.elratia.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elratia.it.customhttp.CustomHttpClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a device would: runs the main looper while background tasks finish, follows started activities.
 * Also the one copy of the helpers the tests share (waits, toasts, network, screens, the stand-in servers).
 */
public final class AppRunner {

	/** Paths ("users/objectId", "classes/Name/objectId") of the Parse objects to delete after the test. */
	private static final List<String> parseObjectsToDelete = new ArrayList<String>();

	private AppRunner() {
	}

	/**
	 * LocalBroadcastManager's one instance outlives a test's application here, with the receivers of earlier tests'
	 * screens; this starts a fresh one, as a new process would.
	 */
	public static void freshBroadcastManager() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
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

	/** Runs the app until the condition holds, at most 20 s (see {@link #until(long, Callable)}). */
	public static void until(Callable<Boolean> condition) throws Exception {
		until(20000, condition);
	}

	/**
	 * Runs the app (settle) until the condition holds, at most the given time. The app runs before each check, so work
	 * the last action posted is done before the condition is read. A condition that throws (say, its screen is not shown yet) has not held yet;
	 * if it still throws when the time is up, that is thrown.
	 */
	public static void until(long timeoutMillis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			settle(100);
			Exception failure = null;
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				failure = e;
			}
			if (System.currentTimeMillis() >= end) {
				if (failure != null) {
					throw failure;
				}
				return;
			}
		}
	}

	/** Something a test does, which may throw; see {@link #toastAfter(Action)}. */
	public interface Action {
		void run() throws Exception;
	}

	/** Does the action and returns the text of the next toast shown (waiting at most 20 s). */
	public static String toastAfter(Action action) throws Exception {
		return toastAfter(20000, action);
	}

	/** Does the action, runs the app until a new toast has shown (at most the given time) and returns the latest toast's text. */
	public static String toastAfter(long timeoutMillis, Action action) throws Exception {
		int before = ShadowToast.shownToastCount();
		action.run();
		until(timeoutMillis, () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Makes Utils.isNetworkAvailable answer as the device would with (Wi-Fi) or without a network. */
	public static void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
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

	/** Taps the view and builds the activity it starts (waiting up to 1 s for the start). */
	public static Activity tapAndStart(Activity from, int viewId) throws ClassNotFoundException {
		from.findViewById(viewId).performClick();
		return start(nextStarted(from, 1000));
	}

	/** The next service start the app asked for that carries the extra (earlier starts are passed over), or null. */
	public static Intent nextStartedService(String extra) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null && !intent.hasExtra(extra)) {
		}
		return intent;
	}

	/** Clicks the clickable view showing the text, as a user taps it (its onClick attribute included). */
	public static void clickText(Activity activity, String text) {
		View view = findClickableText(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View findClickableText(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findClickableText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text the screen's TextView with the id shows. */
	public static String text(Activity activity, int viewId) {
		return text(activity.getWindow().getDecorView(), viewId);
	}

	/** The text the TextView with the id inside the view (a list row, a dialog) shows. */
	public static String text(View container, int viewId) {
		return ((TextView) container.findViewById(viewId)).getText().toString();
	}

	/** Types the sign-up screen's four fields. */
	public static void fillSignUpForm(Activity signUp, String name, String email, String username, String password) {
		((EditText) signUp.findViewById(R.id.edt_signup_name)).setText(name);
		((EditText) signUp.findViewById(R.id.edt_signup_email)).setText(email);
		((EditText) signUp.findViewById(R.id.edt_signup_username)).setText(username);
		((EditText) signUp.findViewById(R.id.edt_signup_password)).setText(password);
	}

	/** Signs a new account up through UserSignUp as a user would and returns the HomeActivity it lands on. */
	public static Activity signUpToHome(String username, String password) throws ClassNotFoundException {
		Activity signUp = Robolectric.buildActivity(UserSignUp.class).setup().get();
		fillSignUpForm(signUp, "Name " + username, username + "@mail.example", username, password);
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

	/** Builds HomeActivity afresh, as when the app is opened again, and runs the app for the given time. */
	public static HomeActivity launchHome(long settleMillis) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(settleMillis);
		return home;
	}

	/** Opens Home's slide menu and taps its row (0 Home ... 9 Settings), then runs the app for half a second. */
	public static void openMenuItem(Activity home, int row) {
		home.findViewById(R.id.home_menu_button).performClick();
		((ViewGroup) home.findViewById(R.id.reside_menu_items)).getChildAt(row).performClick();
		settle(500);
	}

	/** Types a voucher code's three parts on the VoucherCode screen. */
	public static void enterVoucherCode(Activity voucher, String first, String second, String third) {
		((EditText) voucher.findViewById(R.id.txt_vouchercode1)).setText(first);
		((EditText) voucher.findViewById(R.id.txt_vouchercode2)).setText(second);
		((EditText) voucher.findViewById(R.id.txt_vouchercode3)).setText(third);
	}

	/** Redeems a voucher as a user would: opens VoucherCode, types the code, taps Submit and runs the app for 2 s. */
	public static void redeemVoucher(String first, String second, String third) {
		Activity voucher = Robolectric.buildActivity(VoucherCode.class).setup().get();
		enterVoucherCode(voucher, first, second, third);
		voucher.findViewById(R.id.subcode_txt).performClick();
		settle(2000);
	}

	/** Installs the barcode scanner app, so that the app's scan intent (IntentIntegrator) has an app to start. */
	public static void installScannerApp() {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
	}

	/** The auth token the app keeps for the logged-in user. */
	public static String authToken(Context context) {
		return context.getSharedPreferences("MyPrefsFile", 0).getString("fb_token", "");
	}

	/** The logged-in user's history of one type ("points" or "activity") as the REST server lists it. */
	public static String pointHistory(Context context, String historyType) throws Exception {
		return CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=get.point.history.details&auth_token=" + authToken(context)
				+ "&history_type=" + historyType + "&latest=1&limit=100&offset=0");
	}

	/** Calls the stand-in Parse server's REST API with the master key and returns the reply; an error status fails with its reply. */
	public static JSONObject callParseServer(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "elratia");
		connection.setRequestProperty("X-Parse-Master-Key", "elratia-master");
		connection.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		boolean failed = connection.getResponseCode() >= 400;
		try (InputStream in = failed ? connection.getErrorStream() : connection.getInputStream();
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			String reply = scanner.hasNext() ? scanner.next() : "{}";
			if (failed) {
				throw new AssertionError(path + ": " + reply);
			}
			return new JSONObject(reply);
		}
	}

	/** The objects of a Parse class that match the where clause (a JSON query). */
	public static JSONArray queryParseServer(String className, String where) throws Exception {
		return callParseServer("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
	}

	/** Creates an object on the Parse server ("users" or "classes/Name"), to be deleted after the test; returns its id. */
	public static String createOnParseServer(String path, String body) throws Exception {
		String id = callParseServer("POST", path, body).getString("objectId");
		parseObjectsToDelete.add(path + "/" + id);
		return id;
	}

	/** The store records the purchase as paid: the stand-in server confirms its token from now on. */
	public static void markPurchasePaid(String purchaseToken) throws Exception {
		Files.write(Paths.get("target/server/paid-purchases"), (purchaseToken + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** Has an object the app saved on the Parse server ("classes/Name/objectId") deleted after the test as well. */
	public static void deleteAfterTest(String objectPath) {
		parseObjectsToDelete.add(objectPath);
	}

	/** Deletes the Parse objects created or marked since the last call (the tests that make some call it @After). */
	public static void deleteParseObjectsMadeByTests() throws Exception {
		for (String path : parseObjectsToDelete) {
			callParseServer("DELETE", path, null);
		}
		parseObjectsToDelete.clear();
	}
}
