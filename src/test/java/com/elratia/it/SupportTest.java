/*
 * Robolectric tests of the Support screen, reached from Settings after a sign-up. open runs each
 * background service start queued so far and waits until the rewardwheel table has rows before
 * tapping Support. The tests then call the screen's click handlers directly and check the intents
 * they start. These cover the page extra for privacy and FAQ, the terms caption, the support mail,
 * the store links, the rate dialog's dismissal flag and Home showing its help hint.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings -> Support. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	/** Signs up, lets the background service started at sign-up fetch the general details, opens Support. */
	private static Support open() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric only records started services, so each queued intent is run through a built
		// BackgroundService by hand until the queue is empty.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
		}
		// Rows in rewardwheel show that the service's fetch has finished before Support is opened.
		AppRunner.until(() -> new ElratiaDataBaseHelperClass(app).getTableCount("rewardwheel") > 0);
		return (Support) AppRunner.start(SettingsFragmentTest.tap(home, R.id.txt_support));
	}

	private static Intent next(Support support) {
		return shadowOf(support).getNextStartedActivity();
	}

	@Test
	public void versionUpdateNoticePagesAndSupportMail() throws Exception {
		Support support = open();
		assertEquals("1.0", AppRunner.text(support, R.id.version_textView));
		assertEquals(View.VISIBLE, support.findViewById(R.id.version_check).getVisibility());

		support.Open_Privacy(null);
		assertEquals("privacy", next(support).getStringExtra("page"));
		support.Open_Faq(null);
		assertEquals("faq", next(support).getStringExtra("page"));
		support.Open_Terms(null);
		Intent terms = next(support);
		assertEquals(TermsOfUse.class.getName(), terms.getComponent().getClassName());
		assertEquals("Terms & Conditions", terms.getStringExtra("CAPTION_NAME"));

		support.Open_emailClient(null);
		// The mail intent is wrapped in the started intent's EXTRA_INTENT; its text must end with
		// the app name and version 1.0.
		Intent mail = next(support).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@sample.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(support.getString(R.string.app_name) + " 1.0"));
	}

	@Test
	public void updateAndRateDialogsAndHelpHintsOnHome() throws Exception {
		Support support = open();
		support.findViewById(R.id.version_check).performClick();
		// Accepting the update dialog opens the store page, which the test waits up to three
		// seconds for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.elratia.it", AppRunner.nextStarted(support, 3000).getDataString());

		support.show_versionAlert(null);
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.textView1).performClick();
		assertEquals("market://details?id=com.elratia.it", next(support).getDataString());
		rate.findViewById(R.id.textView3).performClick();
		// The third option both closes the rate dialog and sets is_show_rate_it in the rateit
		// preferences.
		assertTrue(!rate.isShowing() && support.getSharedPreferences("rateit", 0).getBoolean("is_show_rate_it", false));

		support.Open_Help(null);
		// Help starts Home, which must then show its hint layout.
		HomeActivity home = (HomeActivity) AppRunner.start(next(support));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_hint_layout).getVisibility());
	}
}
