package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratia.it.customhttp.CustomHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 19: My code and key tag, reached from Info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyTagActivityTest {

	/** Waits until the image view shows the server's image, of one colour (not its placeholder). */
	static boolean showsServerImage(ImageView view, int colour) {
		for (int i = 0; i < 100 && !shows(view, colour); i++) AppRunner.settle(100);
		return shows(view, colour);
	}

	private static boolean shows(ImageView view, int colour) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10) == colour;
	}

	@Test
	public void myCodeShowsTheProfileQrImage() throws Exception {
		HomeActivity home = InfoFragmentTest.openInfo();
		InfoFragmentTest.clickRow(home, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		Activity myCode = AppRunner.start(intent);
		assertTrue(showsServerImage((ImageView) myCode.findViewById(R.id.myqr_code), Color.rgb(40, 40, 40)));

		// Offline the kept profile and image still show.
		shadowOf((ConnectivityManager) myCode.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		myCode = AppRunner.start(intent);
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertTrue(showsServerImage((ImageView) myCode.findViewById(R.id.myqr_code), Color.rgb(40, 40, 40)));
	}

	/** Installs the scanner app and opens Key tag from Info. */
	static ActivityController<KeyTagActivity> openKeyTag() throws Exception {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
		HomeActivity home = InfoFragmentTest.openInfo();
		InfoFragmentTest.clickRow(home, 2);
		ActivityController<KeyTagActivity> controller = Robolectric.buildActivity(KeyTagActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		AppRunner.settle(1000);
		return controller;
	}

	/** Taps scan; the scanner app returns the tag; returns the toast shown after. */
	static String scan(ActivityController<KeyTagActivity> controller, String tag) {
		KeyTagActivity keyTag = controller.get();
		keyTag.findViewById(R.id.keytag_textView).performClick();
		Intent scan = shadowOf(keyTag).getNextStartedActivityForResult().intent;
		while (!"com.google.zxing.client.android.SCAN".equals(scan.getAction())) scan = shadowOf(keyTag).getNextStartedActivityForResult().intent;
		int toasts = ShadowToast.shownToastCount();
		controller.pause().stop();
		shadowOf(keyTag).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", tag).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		controller.restart().resume();
		for (int i = 0; i < 30 && ShadowToast.shownToastCount() == toasts; i++) AppRunner.settle(500);
		AppRunner.settle(1000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void scannedKeyTagIsAssignedAndShown() throws Exception {
		ActivityController<KeyTagActivity> controller = openKeyTag();
		KeyTagActivity keyTag = controller.get();
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode1).getVisibility());
		String tag = "KT" + System.nanoTime();

		assertEquals("Key tag assigned", scan(controller, tag));
		for (int i = 0; i < 50 && keyTag.findViewById(R.id.rel_qrcode2).getVisibility() != View.VISIBLE; i++) AppRunner.settle(200);
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode2).getVisibility());
		assertEquals(tag, ((TextView) keyTag.findViewById(R.id.mcard_txt)).getText().toString());
		assertTrue(showsServerImage((ImageView) keyTag.findViewById(R.id.keytag_code2), Color.rgb(230, 120, 20)));
	}

	@Test
	public void tagOfAnotherAccountIsRefusedAndOfflineNoScanStarts() throws Exception {
		String tag = "KT" + System.nanoTime(), rest = "https://core.service.example/services/api/rest/json/?";
		ArrayList<NameValuePair> other = new ArrayList<NameValuePair>();
		for (String[] p : new String[][] {{"method", "elratia.user.register"}, {"name", "Other"}, {"email", tag + "@mail.example"},
				{"username", AppRunner.newUsername()}, {"password", "secret1"}}) other.add(new BasicNameValuePair(p[0], p[1]));
		String token = new JSONObject(CustomHttpClient.executeHttpPost(rest, other)).getJSONObject("result").getString("ar_token");
		CustomHttpClient.executeHttpGet(rest + "method=assign.mcard&auth_token=" + token + "&mcard=" + tag);
		ActivityController<KeyTagActivity> controller = openKeyTag();
		KeyTagActivity keyTag = controller.get();

		assertEquals("This key tag is already assigned to another account", scan(controller, tag));
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode1).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) keyTag.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		while (shadowOf(keyTag).getNextStartedActivityForResult() != null) ;
		keyTag.findViewById(R.id.keytag_textView).performClick();
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(keyTag).getNextStartedActivityForResult());
	}
}
