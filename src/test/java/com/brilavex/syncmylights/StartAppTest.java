package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches SplashActivity as Android does, starts each activity it starts in turn and
 * prints the screen it lands on.
 */
public class StartAppTest extends TestSupport {
    @Test
    public void launchesTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(started);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) System.out.println("  " + text);
        assertEquals(WelcomeActivity.class, activity.getClass());
    }
}
