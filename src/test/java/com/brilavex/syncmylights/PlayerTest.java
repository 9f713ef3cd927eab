/*
 * Plays a movie from the global library against a bridge connected through TestSupport. The tests
 * check the lights, the player's time labels, the step buttons, the play count and the ratings.
 * loadStorm builds the library and loads its first movie into the player fragment, and player
 * finds views inside that fragment. Play only records a service intent, so startService builds
 * SyncLightsService from it after a parcel round trip, which gives the service its own
 * deserialized copy of the movie. advance then runs the main looper, whose posted ticks drive the
 * service and the labels. Calls must follow this order: connectBridge, then loadStorm, then play,
 * then startService, then advance.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.brilavex.data.SMLEvent;
import com.brilavex.data.SMLMovie;
import com.brilavex.data.SMLSharedPreferences;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLightState;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The service's clock (System.currentTimeMillis) is the host's, advanced with the looper. */
@Config(instrumentedPackages = "com.brilavex.syncmylights")
public class PlayerTest extends TestSupport {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
    }

    /** Opens the global library and loads its first movie ("Storm Over Harbor Town"). */
    private void loadStorm() {
        activity = Robolectric.buildActivity(MovieSelectionActivity.class).setup().get();
        // click idles after the item click, so the player shows the movie once this returns.
        click((ListView) activity.findViewById(R.id.list), 0);
    }

    private <T extends View> T player(int id) {
        // The generic return lets callers assign the view straight to a SeekBar or RatingBar; a
        // wrong type fails at that assignment.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.player).getView().findViewById(id);
    }

    private String text(int id) {
        return LibraryTest.playerText(activity, id).getText().toString();
    }

    /** The service that Play started, built as Android would from a parcelled copy of its intent. */
    private Intent startService() {
        Parcel parcel = Parcel.obtain();
        // This consumes the intent that Play recorded, and writing it to a parcel reproduces what
        // Android hands a started service.
        shadowOf(app).getNextStartedService().writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before it is read back.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The arguments are flags 0 and start id 1; the service starts its timer on this command.
        Robolectric.buildService(SyncLightsService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    private static void advance(long millis) {
        // idleFor runs every task posted within the duration, and this also moves the clock that
        // the service reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertShows(PHBridge bridge, SMLEvent event) {
        PHLightState state = bridge.getResourceCache().getAllLights().get(0).getLastKnownLightState();
        // Colour 0 means the light is off; any other colour must match exactly in XY for model
        // LST001, brightness and transition time.
        assertEquals(event.getColor() != 0, state.isOn());
        if (event.getColor() != 0) {
            assertEquals(event.getXY("LST001")[0], state.getX(), 0f);
            assertEquals(event.getXY("LST001")[1], state.getY(), 0f);
            assertEquals(event.getBrightness(), state.getBrightness().intValue());
            assertEquals(event.getDuration(), state.getTransitionTime().intValue());
        }
    }

    @Test
    public void playSendsEachEventToTheSmlGroupAndTheTimesFollow() throws Exception {
        PHBridge bridge = connectBridge();
        // Selects lights 1 and 2 as the ones that play receives.
        SMLSharedPreferences.getInstance(app).setLights(Arrays.asList("1", "2"));
        loadStorm();

        player(R.id.play).performClick();
        Intent started = startService();
        assertEquals("m-storm", ((SMLMovie) started.getSerializableExtra("movie")).get_id());
        // The scrubber is untouched, so play starts at tick 0.
        assertEquals(0L, started.getLongExtra("startTick", -1));
        // Nothing reaches the light before the first tick.
        assertFalse(bridge.getResourceCache().getAllLights().get(0).getLastKnownLightState().isOn());

        advance(1000);
        assertShows(bridge, new SMLEvent(60, 0x1E3A8A, 10, 1));
        assertEquals("00:00:01", text(R.id.currentTime));
        // The movie runs 95 minutes, or 5700 s, so 1 s in, 5699 s remain, shown as 01:34:59; the
        // next label counts 2 s down to the event at 3 s.
        assertEquals("01:34:59", text(R.id.remaining));
        assertEquals("00:00:02", text(R.id.next));
        advance(2000);
        // At 3 s the second event is shown.
        assertShows(bridge, new SMLEvent(100, 0xF8FAFC, 5, 3));
        advance(3000);
        // At 6 s the event's colour is 0, so the light is expected off.
        assertShows(bridge, new SMLEvent(0, 0, 20, 6));
        assertEquals("00:00:06", text(R.id.currentTime));
        // This reaches 599 s, which is 1 s before the event at 600 s.
        advance(593000);
        assertEquals("00:00:01", text(R.id.next));
        advance(1000);
        assertEquals("--:--:--", text(R.id.next)); // the last event (600 s) has none after it

        player(R.id.stop).performClick();
        // Stop asks Android to stop the service, and it rewinds the scrubber to 0.
        assertEquals(SyncLightsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, ((SeekBar) player(R.id.scrubber)).getProgress());
    }

    @Test
    public void playWithoutABridgeAsksForOne() {
        loadStorm();
        player(R.id.play).performClick();
        // No bridge was connected, so Play shows a toast and records no service.
        assertEquals(app.getString(R.string.connect_bridge), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stepButtonsMoveByTheStoredStepAndPlayResumesThere() throws Exception {
        // With a step of 5 s, two pluses and one minus give 5 + 5 - 5 = 5 s, and 5700 - 5 = 5695 s
        // remain, shown as 01:34:55.
        SMLSharedPreferences.getInstance(app).setStepSize(5);
        connectBridge();
        loadStorm();
        player(R.id.plus).performClick();
        player(R.id.plus).performClick();
        player(R.id.minus).performClick();
        assertEquals("00:00:05", text(R.id.currentTime));
        assertEquals("01:34:55", text(R.id.remaining));

        player(R.id.play).performClick();
        Intent resume = shadowOf(app).getNextStartedService();
        // Play resumes from the stepped position, so startTick is 5.
        assertEquals(5L, resume.getLongExtra("startTick", -1));

        // A second start command replaces the running timer, so stopping the service stops the play.
        Robolectric.buildService(SyncLightsService.class, resume).create().startCommand(0, 1).startCommand(0, 2).destroy();
        // After destroy, two more seconds pass and the clock stays at 5 s, so neither timer is
        // still ticking.
        advance(2000);
        assertEquals("00:00:05", text(R.id.currentTime));
    }

    @Test
    public void aPlayIsCountedOnceAndTheEndResetsThePlayer() throws Exception {
        connectBridge();
        loadStorm();
        SeekBar scrubber = player(R.id.scrubber);
        // Progress 95 * 60 - 2 = 5698 is 2 s before the end, so advancing 3 s passes the end.
        scrubber.setProgress(95 * 60 - 2);
        player(R.id.play).performClick();
        startService();
        advance(3000);
        // Reaching the end rewinds the scrubber to 0, stops playing and counts one play.
        assertEquals(0, scrubber.getProgress());
        assertFalse(((com.brilavex.syncmylights.playerFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.player)).isPlaying());
        assertEquals(1, app.getMoviesByChannel("public", false).get(0).getPlays());

        scrubber.setProgress(95 * 60 - 2);
        player(R.id.play).performClick();
        startService();
        advance(3000);
        // A second play to the end leaves the count at 1.
        assertEquals(1, app.getMoviesByChannel("public", false).get(0).getPlays());
    }

    @Test
    public void aRatingDuringAPlayAndThePlayCountBothStayStored() throws Exception {
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession("moviefan"));
        SMLMovie storm = app.getMoviesByChannel("public", false).get(0);
        // This device's review of 1 star and another device's review of 2 stars are stored before
        // the player loads.
        storm.addReview(SMLSharedPreferences.getInstance(app).getUUID(), "moviefan", 1f);
        storm.addReview("another-device", "lightsmith", 2f);
        app.saveMovie(storm);
        connectBridge();
        loadStorm();
        RatingBar stars = player(R.id.reviews);
        ((SeekBar) player(R.id.scrubber)).setProgress(299);
        player(R.id.play).performClick();
        startService();

        // Rating first: the count then saves the service's copy from Play time.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
        advance(1000);
        assertEquals(1, app.getMoviesByChannel("public", false).get(0).getPlays());
        // The play is counted and the rating survives: 3.5 = (5 + 2) / 2, with this device's
        // earlier review replaced.
        assertEquals(3.5f, app.getMoviesByChannel("public", false).get(0).getStars(), 0f);

        // Count first: the player's copy from before the count is saved with the rating.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4f, true);
        assertEquals(1, app.getMoviesByChannel("public", false).get(0).getPlays());
        // The count survives the later rating, and 3 = (4 + 2) / 2.
        assertEquals(3f, app.getMoviesByChannel("public", false).get(0).getStars(), 0f);
    }

    @Test
    public void aSignedInRatingIsSavedAndShownAsTheAverage() {
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession("moviefan"));
        loadStorm();
        RatingBar stars = player(R.id.reviews);
        // While signed in, the bar accepts input.
        assertFalse(stars.isIndicator());
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4f, true);

        loadStorm();
        // Reloading the movie reads back the saved rating of 4.
        assertEquals(4f, ((RatingBar) player(R.id.reviews)).getRating(), 0f);
        assertEquals(4f, app.getMoviesByChannel("public", false).get(0).getStars(), 0f);

        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        loadStorm();
        // After sign-out, the bar only displays the rating.
        assertTrue(((RatingBar) player(R.id.reviews)).isIndicator());
    }
}
