package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		Activity myCode = AppRunner.start(shadowOf(home).getNextStartedActivity());
		assertTrue(showsServerImage((ImageView) myCode.findViewById(R.id.myqr_code), Color.rgb(40, 40, 40)));
	}

	@Test
	public void scannedKeyTagIsAssignedAndShown() throws Exception {
		// The scanner app, installed on the device.
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);

		HomeActivity home = InfoFragmentTest.openInfo();
		InfoFragmentTest.clickRow(home, 2);
		ActivityController<KeyTagActivity> controller = Robolectric.buildActivity(KeyTagActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		KeyTagActivity keyTag = controller.get();
		AppRunner.settle(1000);
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode1).getVisibility());

		keyTag.findViewById(R.id.keytag_textView).performClick();
		Intent scan = shadowOf(keyTag).getNextStartedActivityForResult().intent;
		while (!"com.google.zxing.client.android.SCAN".equals(scan.getAction())) scan = shadowOf(keyTag).getNextStartedActivityForResult().intent;
		String tag = "KT" + System.nanoTime();
		controller.pause().stop();
		shadowOf(keyTag).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", tag).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		controller.restart().resume();
		for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast() == null; i++) AppRunner.settle(500);

		assertEquals("Key tag assigned", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, keyTag.findViewById(R.id.rel_qrcode2).getVisibility());
		assertEquals(tag, ((TextView) keyTag.findViewById(R.id.mcard_txt)).getText().toString());
		assertTrue(showsServerImage((ImageView) keyTag.findViewById(R.id.keytag_code2), Color.rgb(230, 120, 20)));
	}
}
