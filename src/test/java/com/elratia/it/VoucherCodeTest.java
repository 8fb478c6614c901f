package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.elratia.it.customhttp.CustomHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: Settings -> VoucherCode. */
@RunWith(RobolectricTestRunner.class)
public class VoucherCodeTest {

	private static String redeem(Activity voucher, String a, String b, String c) throws Exception {
		((EditText) voucher.findViewById(R.id.txt_vouchercode1)).setText(a);
		((EditText) voucher.findViewById(R.id.txt_vouchercode2)).setText(b);
		((EditText) voucher.findViewById(R.id.txt_vouchercode3)).setText(c);
		return SettingsFragmentTest.toast(() -> voucher.findViewById(R.id.subcode_txt).performClick());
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
		String token = voucher.getSharedPreferences("MyPrefsFile", 0).getString("fb_token", "");
		assertTrue(CustomHttpClient.executeHttpGet(LoginActivity.API_URL + "method=get.point.history.details&auth_token=" + token
				+ "&history_type=points&latest=1&limit=100&offset=0").contains("Voucher WELCOME100"));
	}

	@Test
	public void usedUnknownIncompleteAndOfflineCodesAreRefused() throws Exception {
		Activity voucher = open();
		assertEquals("Please Enter Voucher Code", redeem(voucher, "BONU", "S50", ""));
		redeem(voucher, "BONU", "S5", "0");
		assertEquals("This code has already been used on your account", redeem(voucher, "BONU", "S5", "0"));
		assertEquals("This voucher code is not valid", redeem(voucher, "ABCD", "EFGH", "IJKL"));
		SettingsFragmentTest.online(false);
		assertEquals("No internet access!", redeem(voucher, "SPRI", "NG25", "0"));
		SettingsFragmentTest.online(true);
		assertEquals("50", SettingsFragmentTest.serverProfile(voucher).getString("points"));
	}
}
