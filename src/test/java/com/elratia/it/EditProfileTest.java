/*
 * Tests editing the profile and changing the password, both reached from Settings. open clears the
 * cached profile so EditProfile has to fetch it, and waits until the name field is filled; change
 * fills the three password fields and returns the toast of Open_ChangePwd. Results are checked on
 * the backend: serverProfile shows the saved fields, and logsIn posts a token request straight to
 * the API to see which password is accepted.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.customhttp.CustomHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings -> EditProfile -> ChangePassword. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	/**
	 * Builds the form for elratia.auth.gettoken and returns true only when the reply text contains
	 * "ar_status":"1"; any other reply text counts as a failed login.
	 */
	private static boolean logsIn(String username, String password) throws Exception {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("method", "elratia.auth.gettoken"));
		p.add(new BasicNameValuePair("username", username));
		p.add(new BasicNameValuePair("password", password));
		return CustomHttpClient.executeHttpPost(LoginActivity.API_URL, p).contains("\"ar_status\":\"1\"");
	}

	/**
	 * Each call overwrites all three fields, so one screen can be reused for several attempts.
	 */
	private static String change(ChangePassword screen, String old, String fresh, String repeat) throws Exception {
		((EditText) screen.findViewById(R.id.edt_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.edt_new_password)).setText(fresh);
		((EditText) screen.findViewById(R.id.edt_repeat_password)).setText(repeat);
		return AppRunner.toastAfter(() -> screen.Open_ChangePwd(null));
	}

	/** Opens EditProfile without a cached profile, so the fields fill once its get.profile has come back. */
	private static EditProfile open(HomeActivity home) throws Exception {
		new ElratiaDataBaseHelperClass(home).deleteTable("userprofile");
		EditProfile edit = (EditProfile) AppRunner.start(SettingsFragmentTest.tap(home, R.id.lin_editprof));
		EditText name = (EditText) edit.findViewById(R.id.edt_profile_name);
		// The name field being non-empty is taken as the sign that the fetch has filled the form.
		AppRunner.until(() -> name.length() > 0);
		return edit;
	}

	private static ChangePassword openChangePassword(EditProfile edit) throws Exception {
		// Under Robolectric the started intent is only recorded, so the next started activity is
		// launched by hand.
		edit.Open_ChangePassword(null);
		return (ChangePassword) AppRunner.start(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void profileChangeIsSavedAndPasswordChanged() throws Exception {
		String username = AppRunner.newUsername();
		EditProfile edit = open(SettingsFragmentTest.settings(username, "secret1"));
		// The server fills the display name as Name followed by the username.
		assertEquals("Name " + username, AppRunner.text(edit, R.id.edt_profile_name));

		((EditText) edit.findViewById(R.id.edt_profile_postcode)).setText("AB1 2CD");
		assertEquals("Profile updated", AppRunner.toastAfter(() -> edit.Save_Data(null)));
		// Only the postcode changed; the server is checked first, then until waits for the cached
		// row.
		assertEquals("AB1 2CD", SettingsFragmentTest.serverProfile(edit).getString("postcode"));
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(edit);
		AppRunner.until(() -> db.getRow("userprofile").contains("AB1 2CD"));
		assertTrue(db.getRow("userprofile").contains("AB1 2CD"));

		// The new password must log in, the old one must not, and MyPrefsFile must hold the new
		// one under user_password.
		assertEquals("Password changed", change(openChangePassword(edit), "secret1", "newpass2", "newpass2"));
		assertTrue(logsIn(username, "newpass2"));
		assertTrue(!logsIn(username, "secret1"));
		assertEquals("newpass2", edit.getSharedPreferences("MyPrefsFile", 0).getString("user_password", ""));
	}

	@Test
	public void emptyFieldsMismatchAndWrongCurrentPasswordAreRefused() throws Exception {
		String username = AppRunner.newUsername();
		EditProfile edit = open(SettingsFragmentTest.settings(username, "secret1"));
		((EditText) edit.findViewById(R.id.edt_profile_name)).setText(" ");
		// A name of one space is refused as empty.
		assertEquals("Please enter the required fields", AppRunner.toastAfter(() -> edit.Save_Data(null)));

		ChangePassword screen = openChangePassword(edit);
		// Refusals in turn: an empty new field, new and repeat that differ, and a wrong current
		// password.
		assertEquals("Please enter the required fields", change(screen, "secret1", "", "newpass2"));
		assertEquals("New password and old password mismatch!", change(screen, "secret1", "newpass2", "newpass3"));
		assertEquals("Your current password is incorrect", change(screen, "wrong", "newpass2", "newpass2"));
		// After all three refusals the old password still logs in and the name on the server is
		// unchanged.
		assertTrue(logsIn(username, "secret1"));
		assertEquals("Name " + username, SettingsFragmentTest.serverProfile(edit).getString("display_name"));
	}
}
