package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches SplashActivity as Android does, starts each activity it starts in turn and
 * prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launchesTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = TestSupport.start(started);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : TestSupport.texts(activity)) System.out.println("  " + text);
        assertEquals(WelcomeActivity.class, activity.getClass());
    }
}
