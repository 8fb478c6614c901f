/*
 * Tests the screen that turns sharing of activity data with Sport England on and off. Turning it
 * on opens a consent dialog whose answer decides whether the opt-in is sent; turning it off is
 * sent at once without a dialog. After each action the toggle, the toast and the data_share value
 * on the backend are compared, and where needed the cached profile row too. The last test swaps in
 * UnreachableServer and counts requests to show that a failed send only puts the switch back.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elratia.it.BackgroundServiceTest.UnreachableServer;
import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings -> DataSharingOptionActivity. */
@RunWith(RobolectricTestRunner.class)
public class DataSharingOptionActivityTest {

	private static ToggleButton toggle(DataSharingOptionActivity screen) {
		return (ToggleButton) screen.findViewById(R.id.switch_sport_england);
	}

	private static String sharing(DataSharingOptionActivity screen) throws Exception {
		// Reads data_share.sport_england from the profile serverProfile fetches from the backend,
		// not from the cached row.
		return SettingsFragmentTest.serverProfile(screen).getJSONObject("data_share").getString("sport_england");
	}

	private static String answerConsent(int button) throws Exception {
		// Clicks the given button of the latest alert dialog, the consent dialog the toggle just
		// opened, and returns the toast that follows.
		return AppRunner.toastAfter(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick());
	}

	@Test
	public void optInAndOutAreSentAndShown() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		Intent intent = SettingsFragmentTest.tap(home, R.id.txt_preferences);
		DataSharingOptionActivity screen = (DataSharingOptionActivity) AppRunner.start(intent);
		// A new account starts opted out.
		assertFalse(toggle(screen).isChecked());

		toggle(screen).performClick();
		assertEquals("You are now sharing your activity data", answerConsent(DialogInterface.BUTTON_POSITIVE));
		// The server value is checked first; until then waits for the cached profile row to catch
		// up.
		assertEquals("1", sharing(screen));
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(screen);
		AppRunner.until(() -> db.getRow("userprofile").contains("\"sport_england\":\"1\""));

		// A fresh screen opens checked from the cached profile, and turning it off shows its toast
		// with no dialog.
		DataSharingOptionActivity again = (DataSharingOptionActivity) AppRunner.start(intent);
		assertTrue(toggle(again).isChecked());
		assertEquals("You are no longer sharing your activity data", AppRunner.toastAfter(() -> toggle(again).performClick()));
		assertEquals("0", sharing(again));
	}

	@Test
	public void disagreeAndOfflineSendNothingAndInfoLinksOpen() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		DataSharingOptionActivity screen = (DataSharingOptionActivity) AppRunner.start(SettingsFragmentTest.tap(home, R.id.txt_preferences));

		toggle(screen).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.settle(1000);
		// Disagreeing leaves the switch off.
		assertFalse(toggle(screen).isChecked());
		AppRunner.setOnline(false);
		// Offline, the click is refused with a toast and the switch stays off; back online, the
		// server still holds 0, so neither step sent anything.
		assertEquals("No internet access!", AppRunner.toastAfter(() -> toggle(screen).performClick()));
		assertFalse(toggle(screen).isChecked());
		AppRunner.setOnline(true);
		assertEquals("0", sharing(screen));

		screen.findViewById(R.id.sport_icon).performClick();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("https://www.sportengland.org/activitydatahub",
				((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].getURL());
		// The info dialog's message carries a URLSpan, and the LinkMovementMethod is what lets a
		// tap on that span open it.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		// Open_Privacy starts the Privacy screen with a page extra of privacy.
		screen.Open_Privacy(null);
		Intent privacy = shadowOf(screen).getNextStartedActivity();
		assertEquals(Privacy.class.getName(), privacy.getComponent().getClassName());
		assertEquals("privacy", privacy.getStringExtra("page"));
	}

	@Test
	@Config(shadows = UnreachableServer.class)
	public void failedOptInOrOutOnlyRevertsTheSwitch() throws Exception {
		// The counter is static and shared between tests, so it is reset before counting here.
		UnreachableServer.requests = 0;
		DataSharingOptionActivity screen = Robolectric.buildActivity(DataSharingOptionActivity.class).setup().get();
		toggle(screen).performClick();
		assertEquals("Server connection failed", answerConsent(DialogInterface.BUTTON_POSITIVE));
		AppRunner.settle(1000);
		assertFalse(toggle(screen).isChecked());
		// After the failure toast the switch is back off and exactly one request was made.
		assertEquals(1, UnreachableServer.requests);

		// A cached profile with sport_england 1, nested under result.ar_result.data_share, makes
		// the next screen open checked.
		new ElratiaDataBaseHelperClass(RuntimeEnvironment.getApplication()).addRow(
				"{\"result\":{\"ar_result\":{\"data_share\":{\"sport_england\":\"1\"}}}}", "userprofile", "userprofile_id", "userprofile_json");
		DataSharingOptionActivity sharing = Robolectric.buildActivity(DataSharingOptionActivity.class).setup().get();
		assertTrue(toggle(sharing).isChecked());
		// Turning off fails the same way: the switch goes back on, no dialog is showing and the
		// count reaches 2, so the opt-out made one request of its own.
		assertEquals("Server connection failed", AppRunner.toastAfter(() -> toggle(sharing).performClick()));
		AppRunner.settle(1000);
		assertTrue(toggle(sharing).isChecked());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, UnreachableServer.requests);
	}
}
