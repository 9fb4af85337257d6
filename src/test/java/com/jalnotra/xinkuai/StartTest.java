/*
 * Walks the launch path of the app. Welcome finishes after a delay and opens Channel, a four-page
 * guide, on a first run, but opens MainActivity directly on later runs. launch() holds the shared
 * first steps and checks that Welcome has finished.
 */
package com.jalnotra.xinkuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnotra.JobTestBase;
import com.jalnotra.user.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: the launcher, the first-run guide and the way on to the main screen. */
public class StartTest extends JobTestBase {

	private static Channel launch() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Advances the main looper by 1.5 seconds so Welcome's delayed step can run.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(welcome.isFinishing());
		return opened(welcome, Channel.class);
	}

	@Test
	public void firstLaunchShowsTheGuideAndLaterLaunchesGoStraightToTheMainScreen() {
		Channel guide = launch();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		View buttons = guide.findViewById(R.id.channel_ll);
		assertEquals(4, pages.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pages.setCurrentItem(page);
			// Only the last of the four pages shows the buttons.
			assertEquals(page == 3 ? View.VISIBLE : View.GONE, buttons.getVisibility());
		}
		guide.findViewById(R.id.toHome).performClick();
		MainActivity main = opened(guide, MainActivity.class);
		// Home from the guide opens MainActivity, and MainActivity itself starts nothing over it.
		assertNull(shadowOf(main).getNextStartedActivity());

		// A second Welcome in the same test skips the guide, so having passed it once is
		// remembered.
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		opened(again, MainActivity.class);
	}

	@Test
	public void theGuidesLoginButtonOpensLoginOverTheMainScreen() {
		Channel guide = launch();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		guide.findViewById(R.id.toLogin).performClick();
		// Login from the guide first opens MainActivity, and MainActivity then opens Login over
		// itself.
		MainActivity main = opened(guide, MainActivity.class);
		opened(main, Login.class);
	}
}
