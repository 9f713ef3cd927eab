/*
 * Checks launch routing: the first SplashActivity start shows WelcomeActivity, whose continue
 * button opens MovieSelectionActivity, and each screen finishes as it hands over. A later splash
 * start in the same test goes straight to MovieSelectionActivity.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends TestSupport {
    @Test
    public void firstLaunchWelcomesThenLaterLaunchesOpenTheLibrary() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity welcome = next(splash);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertTrue(splash.isFinishing());

        welcome.findViewById(R.id.continueBtn).performClick();
        assertEquals(MovieSelectionActivity.class, next(welcome).getClass());
        assertTrue(welcome.isFinishing());

        // The welcome has already been shown, so this splash skips it.
        Activity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MovieSelectionActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
