/*
 * Redeems voucher codes on the voucher screen, opened from Settings for a freshly signed-up user.
 * redeem types the three code parts, taps submit and returns the toast raised. Results are checked
 * in that toast and in the points and point history of the server profile.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings -> VoucherCode. */
@RunWith(RobolectricTestRunner.class)
public class VoucherCodeTest {

	private static String redeem(Activity voucher, String a, String b, String c) throws Exception {
		AppRunner.enterVoucherCode(voucher, a, b, c);
		// toastAfter runs the click and returns the toast it raised.
		return AppRunner.toastAfter(() -> voucher.findViewById(R.id.subcode_txt).performClick());
	}

	private static Activity open() throws Exception {
		HomeActivity home = SettingsFragmentTest.settings(AppRunner.newUsername(), "secret1");
		return AppRunner.start(SettingsFragmentTest.tap(home, R.id.txt_voucher));
	}

	@Test
	public void seededCodeAddsItsPoints() throws Exception {
		Activity voucher = open();

		assertEquals("Voucher redeemed: 100 points added", redeem(voucher, "WELC", "OME1", "00"));
		assertEquals("100", SettingsFragmentTest.serverProfile(voucher).getString("points"));
		// The history entry names the whole code, the three parts joined: WELC + OME1 + 00 gives
		// WELCOME100.
		assertTrue(AppRunner.pointHistory(voucher, "points").contains("Voucher WELCOME100"));
	}

	@Test
	public void usedUnknownIncompleteAndOfflineCodesAreRefused() throws Exception {
		Activity voucher = open();
		// An empty third part counts as no code entered.
		assertEquals("Please Enter Voucher Code", redeem(voucher, "BONU", "S50", ""));
		// The first redeem of BONU + S5 + 0 succeeds; the identical second one must be refused as
		// already used.
		redeem(voucher, "BONU", "S5", "0");
		assertEquals("This code has already been used on your account", redeem(voucher, "BONU", "S5", "0"));
		assertEquals("This voucher code is not valid", redeem(voucher, "ABCD", "EFGH", "IJKL"));
		AppRunner.setOnline(false);
		assertEquals("No internet access!", redeem(voucher, "SPRI", "NG25", "0"));
		AppRunner.setOnline(true);
		// Only that one code counted: 50 points, since the refused and offline attempts added
		// nothing.
		assertEquals("50", SettingsFragmentTest.serverProfile(voucher).getString("points"));
	}
}
