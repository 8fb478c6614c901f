/*
 * Tests the login screen reached from the sign-in chooser, run against the app's API and the Parse
 * server. register creates an account by the same HTTP call as sign-up and returns its auth token.
 * loginFromChooser then opens LoginActivity from the chooser, fills both fields and taps "Log in".
 * The tests check the stored preferences, Home's name and points, the Parse user's creation and
 * password, and the toasts for a wrong password, empty fields and no network.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.slidemenu.ResideMenu;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, from the sign-in chooser. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Makes an account on the stand-in server as the sign-up screen does; returns its token. */
	static String register(String username, String password) throws Exception {
		// Form fields for the register call. The display name "Name " plus the username is what
		// the Home and Parse assertions later expect.
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("method", "elratia.user.register"));
		p.add(new BasicNameValuePair("name", "Name " + username));
		p.add(new BasicNameValuePair("email", username + "@mail.example"));
		p.add(new BasicNameValuePair("username", username));
		p.add(new BasicNameValuePair("password", password));
		// The response's result.ar_token is the auth token that the later API calls in these tests
		// pass as auth_token.
		return new JSONObject(CustomHttpClient.executeHttpPost(LoginActivity.API_URL, p)).getJSONObject("result").getString("ar_token");
	}

	/** The _User rows the Parse server holds for the login name. */
	private static JSONArray parseUsers(String username) throws Exception {
		// Queries _User with a where clause given as a JSON string, such as {"username":"u1"}.
		return AppRunner.queryParseServer("_User", new JSONObject().put("username", username).toString());
	}

	private static LoginActivity loginFromChooser(String username, String password) throws Exception {
		Activity chooser = Robolectric.buildActivity(SigninSignupActivity.class).setup().get();
		chooser.findViewById(R.id.login_button).performClick();
		// The chooser's login button only records an intent; AppRunner.start launches it.
		LoginActivity login = (LoginActivity) AppRunner.start(shadowOf(chooser).getNextStartedActivity());
		((EditText) login.findViewById(R.id.edt_login_username)).setText(username);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
		AppRunner.clickText(login, "Log in");
		return login;
	}

	@Test
	public void rightPasswordStoresTheLoginAndLandsOnHomeWithNameAndPoints() throws Exception {
		String username = AppRunner.newUsername();
		String token = register(username, "secret1");
		// Redeems the voucher with the new account's token, giving it the 100 points that Home
		// must show.
		CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=redeem.point.voucher&code=WELCOME100&auth_token=" + token);

		LoginActivity login = loginFromChooser(username, "secret1");
		// Waits up to 20000 ms for the activity the login starts.
		Intent next = AppRunner.nextStarted(login, 20000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = login.getSharedPreferences("MyPrefsFile", 0);
		assertTrue(prefs.getBoolean("LogIn", false));
		assertEquals(username, prefs.getString("username", ""));
		assertEquals("secret1", prefs.getString("user_password", ""));
		assertTrue(prefs.getString("fb_token", "").length() > 0);

		Activity home = AppRunner.start(next);
		ResideMenu menu = ((HomeActivity) home).getResideMenu();
		// Points arrive asynchronously, so the test waits up to 10000 ms for the menu to read
		// "100" before asserting.
		AppRunner.until(10000, () -> "100".contentEquals(menu.my_points_value_text.getText()));
		assertEquals("Name " + username, menu.profile_name.getText().toString());
		assertEquals("100", menu.my_points_value_text.getText().toString());
		assertEquals("100", AppRunner.text(home, R.id.points_textView));

		// The Parse user is created asynchronously. Its nickname carries the member's display
		// name.
		AppRunner.until(10000, () -> parseUsers(username).length() > 0);
		assertEquals("Name " + username, parseUsers(username).getJSONObject(0).getString("nickname"));
	}

	/** Logs in from the chooser on a device with no Parse user and waits for the member's Parse sign-in. */
	private static void loginToParse(String username, String password) throws Exception {
		// Logging out first ensures that the current Parse user checked below comes from this
		// login.
		ParseUser.logOut();
		AppRunner.nextStarted(loginFromChooser(username, password), 20000);
		// until the login's callback has put the new Parse user on the installation
		AppRunner.until(() -> ParseUser.getCurrentUser() != null
				&& ParseInstallation.getCurrentInstallation().get("userObject") == ParseUser.getCurrentUser());
		// The installation now points at the user, whose Parse username is the member's login
		// name.
		assertEquals(username, ParseUser.getCurrentUser().getUsername());
		// Logs in to the Parse server with the member's own credentials; the test relies on this
		// call to show that the Parse account accepts that password.
		AppRunner.callParseServer("GET", "login?username=" + username + "&password=" + password, null);
	}

	@Test
	public void theParseAccountTakesTheMembersOwnPasswordAlsoAfterAChange() throws Exception {
		String username = AppRunner.newUsername();
		String token = register(username, "secret1");
		loginToParse(username, "secret1");

		// Changes the member's password through the API with the token from registration.
		CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=update.profile.settings&update=password&current_password=secret1"
				+ "&password=newpass2&password2=newpass2&auth_token=" + token);
		// A fresh login with the new password must again yield a Parse user that takes it.
		loginToParse(username, "newpass2");
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		String username = AppRunner.newUsername();
		register(username, "secret1");

		LoginActivity login = loginFromChooser(username, "wrong1");
		// The refusal comes back from the server, so the test waits up to 10 s for a toast.
		AppRunner.until(10000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login leaves no LogIn flag behind.
		assertFalse(login.getSharedPreferences("MyPrefsFile", 0).getBoolean("LogIn", false));
	}

	@Test
	public void emptyFieldsAndNoNetworkAreRefusedBeforeSending() throws Exception {
		// A password of one space counts as empty and is refused before any request.
		loginFromChooser("someone", " ");
		assertEquals("Please enter the required fields", ShadowToast.getTextOfLatestToast());

		// Offline, filled fields get the no-internet toast instead.
		AppRunner.setOnline(false);
		LoginActivity login = loginFromChooser("someone", "secret1");
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		// Offline too, an empty username still gets the required-fields toast, so the field check
		// does not depend on the network.
		loginFromChooser("", "secret1");
		assertEquals("Please enter the required fields", ShadowToast.getTextOfLatestToast());
		// Waits 1 s so a late start would show; none may occur.
		AppRunner.settle(1000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
