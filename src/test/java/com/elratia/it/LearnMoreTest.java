/*
 * Drives the six-page intro carousel in LearnMore. Swipes are faked on the ViewPager and the main
 * looper is advanced frame by frame so the page settles, then the current item, the heading of the
 * page scrolled into view and each dot's drawable are checked. Swiping past the last page, tapping
 * Skip or pressing back must each start the sign-in and sign-up chooser.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The intro carousel. */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreTest {

	private static final int[] DOTS = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6};

	private static void swipeLeft(ViewPager pager) {
		pager.beginFakeDrag();
		// A drag of 60% of the width is expected to settle on the next page rather than snap back
		// when released.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		// the frames a device draws while the page settles
		for (int frame = 0; frame < 15; frame++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// computeScroll advances the settle animation on each step; 15 steps of 50 ms give it
			// 750 ms.
			pager.computeScroll();
		}
	}

	private static String shownHeading(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the child whose left edge matches the scroll offset; while
			// scrolling has not settled none matches and the result is null.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return AppRunner.text(pager.getChildAt(i), R.id.txt_headinglearnmore);
			}
		}
		return null;
	}

	@Test
	public void pagesSwipeWithDotsThenSwipingPastTheLastOpensTheChooser() {
		Activity learnMore = Robolectric.buildActivity(LearnMore.class).setup().get();
		ViewPager pager = (ViewPager) learnMore.findViewById(R.id.pager);
		String[] headings = {"Track", "Earn", "Spin", "Venues", "Premium+", "Motivate"};
		for (int page = 0; page < 6; page++) {
			if (page > 0) {
				swipeLeft(pager);
			}
			assertEquals(page, pager.getCurrentItem());
			assertEquals(headings[page], shownHeading(pager));
			for (int dot = 0; dot < 6; dot++) {
				ImageView view = (ImageView) learnMore.findViewById(DOTS[dot]);
				// The current page's dot must be created from dot and every other dot from
				// dotfade.
				assertEquals(dot == page ? R.drawable.dot : R.drawable.dotfade, shadowOf(view.getDrawable()).getCreatedFromResId());
			}
			// No page before the last swipe may leave the carousel.
			assertNull(shadowOf(learnMore).getNextStartedActivity());
		}
		// A seventh swipe, from the last page, must open the chooser.
		swipeLeft(pager);
		assertEquals(SigninSignupActivity.class.getName(), shadowOf(learnMore).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipAndBackLeadToTheChooser() {
		Activity learnMore = Robolectric.buildActivity(LearnMore.class).setup().get();
		AppRunner.clickText(learnMore, "Skip");
		assertEquals(SigninSignupActivity.class.getName(), shadowOf(learnMore).getNextStartedActivity().getComponent().getClassName());

		learnMore = Robolectric.buildActivity(LearnMore.class).setup().get();
		learnMore.onBackPressed();
		assertEquals(SigninSignupActivity.class.getName(), shadowOf(learnMore).getNextStartedActivity().getComponent().getClassName());
	}
}
