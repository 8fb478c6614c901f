/*
 * Exercises the My code and Key tag screens reached through Info's rows 1 and 2. An image is
 * checked by downloading it from the URL in the server profile, sampling its pixel at (10, 10),
 * and polling until the ImageView holds a bitmap with that pixel; native graphics mode gives
 * bitmaps real pixels. Scanning is simulated by finding the scan request among started-for-result
 * intents and delivering a result with the tag while the activity is stopped, then restarting it.
 * A second account registered over the REST API owns a tag first for the refusal case.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elratia.it.customhttp.CustomHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** My code and key tag, reached from Info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyTagActivityTest {

	/** Waits until the image view shows the image the server serves at url (of one colour), not its placeholder. */
	static boolean showsServerImage(ImageView view, String url) throws Exception {
		int colour;
		try (InputStream in = new URL(url).openStream()) {
			// One pixel stands for the whole single-coloured image; the image must be at least 11
			// pixels wide and high.
			colour = BitmapFactory.decodeStream(in).getPixel(10, 10);
		}
		AppRunner.until(10000, () -> shows(view, colour));
		// Checked again after the wait so the caller asserts on the final state.
		return shows(view, colour);
	}

	private static boolean shows(ImageView view, int colour) {
		// Any drawable that is not a BitmapDrawable, such as a placeholder, or a bitmap of another
		// colour gives false.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10) == colour;
	}

	@Test
	public void myCodeShowsTheProfileQrImage() throws Exception {
		HomeActivity home = InfoFragmentTest.openInfo();
		InfoFragmentTest.clickRow(home, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		Activity myCode = AppRunner.start(intent);
		// The profile's mycode value is the URL of the image the screen should show.
		String image = SettingsFragmentTest.serverProfile(home).getString("mycode");
		assertTrue(showsServerImage((ImageView) myCode.findViewById(R.id.myqr_code), image));

		// Offline the kept profile and image still show.
		AppRunner.setOnline(false);
		// Restarting with the same intent offline must toast and still show the same image.
		myCode = AppRunner.start(intent);
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertTrue(showsServerImage((ImageView) myCode.findViewById(R.id.myqr_code), image));
	}

	/** Installs the scanner app and opens Key tag from Info. */
	static ActivityController<KeyTagActivity> openKeyTag() throws Exception {
		AppRunner.installScannerApp();
		HomeActivity home = InfoFragmentTest.openInfo();
		InfoFragmentTest.clickRow(home, 2);
		// setup drives create, start and resume; the controller is returned so scan can take the
		// activity through its lifecycle.
		ActivityController<KeyTagActivity> controller = Robolectric.buildActivity(KeyTagActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		AppRunner.settle(1000);
		return controller;
	}

	/** Taps scan; the scanner app returns the tag; returns the toast shown after. */
	static String scan(ActivityController<KeyTagActivity> controller, String tag) throws Exception {
		KeyTagActivity keyTag = controller.get();
		keyTag.findViewById(R.id.keytag_textView).performClick();
		Intent started = shadowOf(keyTag).getNextStartedActivityForResult().intent;
		while (!"com.google.zxing.client.android.SCAN".equals(started.getAction())) started = shadowOf(keyTag).getNextStartedActivityForResult().intent;
		Intent scan = started;
		// The result is delivered inside this block; the toast read afterwards is the one the
		// screen shows after handling it.
		AppRunner.toastAfter(15000, () -> {
			// Pausing and stopping before the result and restarting and resuming after mirror
			// leaving for the scanner app and coming back.
			controller.pause().stop();
			// The tag text travels in SCAN_RESULT, with QR_CODE as its format.
			shadowOf(keyTag).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", tag).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
			controller.restart().resume();
		});
		AppRunner.settle(1000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void scannedKeyTagIsAssignedAndShown() throws Exception {
		ActivityController<KeyTagActivity> controller = openKeyTag();
		KeyTagActivity keyTag = controller.get();
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode1).getVisibility());
		// nanoTime makes the tag new on each run, so no earlier run has assigned it.
		String tag = "KT" + System.nanoTime();

		assertEquals("Key tag assigned", scan(controller, tag));
		// After assignment the screen is expected to switch to the second panel, which shows the
		// tag and its code image.
		AppRunner.until(10000, () -> keyTag.findViewById(R.id.rel_qrcode2).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode2).getVisibility());
		assertEquals(tag, AppRunner.text(keyTag, R.id.mcard_txt));
		assertEquals("Scan a new key tag", AppRunner.text(keyTag, R.id.keytag_textView));
		// mcard_data.medium holds the URL of the tag's code image.
		String image = SettingsFragmentTest.serverProfile(keyTag).getJSONObject("mcard_data").getString("medium");
		assertTrue(showsServerImage((ImageView) keyTag.findViewById(R.id.keytag_code2), image));
	}

	@Test
	public void tagOfAnotherAccountIsRefusedAndOfflineNoScanStarts() throws Exception {
		String tag = "KT" + System.nanoTime(), rest = "https://core.service.example/services/api/rest/json/?";
		ArrayList<NameValuePair> other = new ArrayList<NameValuePair>();
		for (String[] p : new String[][] {{"method", "elratia.user.register"}, {"name", "Other"}, {"email", tag + "@mail.example"},
				{"username", AppRunner.newUsername()}, {"password", "secret1"}}) other.add(new BasicNameValuePair(p[0], p[1]));
		// The registration reply's result.ar_token is the other account's auth token, used to
		// assign the same tag to that account before this user scans it.
		String token = new JSONObject(CustomHttpClient.executeHttpPost(rest, other)).getJSONObject("result").getString("ar_token");
		CustomHttpClient.executeHttpGet(rest + "method=assign.mcard&auth_token=" + token + "&mcard=" + tag);
		ActivityController<KeyTagActivity> controller = openKeyTag();
		KeyTagActivity keyTag = controller.get();

		assertEquals("This key tag is already assigned to another account", scan(controller, tag));
		// After the refusal the first panel, inviting a scan, stays shown.
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode1).getVisibility());

		AppRunner.setOnline(false);
		while (shadowOf(keyTag).getNextStartedActivityForResult() != null) ;
		keyTag.findViewById(R.id.keytag_textView).performClick();
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(keyTag).getNextStartedActivityForResult());
	}
}
