/*
 * Checks the tab bar on each main screen, and sign-in and sign-out on the profile screen. SCREENS
 * and TABS are parallel, so TABS[i] is the tab that opens SCREENS[i], and reordering one list
 * without the other breaks the first test. That test builds every screen and checks that its own
 * tab is selected. It then clicks every tab and checks the intent it started, or that none was
 * started. The second test presses the same sign-in button twice and checks that the library's
 * new-movie button follows the session.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class NavigationTest extends TestSupport {
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MovieSelectionActivity.class,
            LocalActivity.class, FindBridgeActivity.class, FAQActivity.class, ProfileActivity.class);
    private static final int[] TABS = { R.id.action_global_library, R.id.action_user_library, R.id.action_settings,
            R.id.action_faq, R.id.action_profile };

    @Test
    public void eachTabOpensItsScreenAndTheCurrentTabNothing() {
        for (int from = 0; from < SCREENS.size(); from++) {
            Activity screen = Robolectric.buildActivity(SCREENS.get(from)).setup().get();
            idle();
            // Each screen marks its own tab selected once it is built and the looper has idled.
            assertTrue(screen.findViewById(TABS[from]).isSelected());
            for (int to = 0; to < TABS.length; to++) {
                screen.findViewById(TABS[to]).performClick();
                // getNextStartedActivity consumes the recorded intent, so each click is checked on
                // its own; null means the click started nothing.
                Intent opened = shadowOf(screen).getNextStartedActivity();
                if (to == from) {
                    assertNull(opened);
                } else {
                    assertEquals(SCREENS.get(to).getName(), opened.getComponent().getClassName());
                    // Tabs replace the whole task instead of stacking screens; the mask requires
                    // both flags and allows any others.
                    int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                    assertEquals(task, opened.getFlags() & task);
                }
                // Index 2 is the settings tab, which opens FindBridgeActivity and asks for the
                // lights view; a missing extra would read as -1 and fail the check.
                if (to == 2 && opened != null) {
                    assertEquals(FindBridgeActivity.LIGHT_VIEW, opened.getIntExtra("view", -1));
                }
            }
        }
    }

    @Test
    public void signingInNamesTheUserAndSigningOutLocksCreating() {
        // The property sets the account that sign-in yields here; TestSupport clears it before
        // each test.
        System.setProperty("twitter.user", "critic");
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.username);
        assertEquals(profile.getString(R.string.not_signed_in), name.getText().toString());

        // The first press signs in: the label shows "@critic", and the Application reports the
        // bare name.
        profile.findViewById(R.id.signInBtn).performClick();
        assertEquals("@critic", name.getText().toString());
        assertEquals("critic", ((Application) RuntimeEnvironment.getApplication()).getUsername());
        Activity library = Robolectric.buildActivity(LocalActivity.class).setup().get();
        library.findViewById(R.id.newMovie).performClick();
        // While signed in, the new-movie button opens the movie form screen.
        assertEquals(MovieDetailActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        // A second press of the same button signs out, and the label returns to the not-signed-in
        // text.
        profile.findViewById(R.id.signInBtn).performClick();
        assertEquals(profile.getString(R.string.not_signed_in), name.getText().toString());
        library.findViewById(R.id.newMovie).performClick();
        // While signed out, the new-movie button starts nothing and shows a toast explaining why.
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals("You must login via the profile tab to create recipes.", ShadowToast.getTextOfLatestToast());
    }
}
