package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void firstLaunchWelcomesThenLaterLaunchesOpenTheLibrary() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity welcome = TestSupport.next(splash);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertTrue(splash.isFinishing());

        welcome.findViewById(R.id.continueBtn).performClick();
        assertEquals(MovieSelectionActivity.class, TestSupport.next(welcome).getClass());
        assertTrue(welcome.isFinishing());

        Activity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MovieSelectionActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
