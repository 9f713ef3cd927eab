/*
 * Covers the movie lists under Robolectric: the global library of public movies, the signed-in
 * user's shared and private lists, the FAQ screen and its Twitter link, and movies saved through
 * the Application. Movies are built from property maps whose channels list decides which lists
 * show them, and createMovie stores them so that open screens reload after idle. Tapping a movie
 * in a list loads it into the player fragment, or opens the editor for a private movie when
 * nothing is playing.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.data.SMLMovie;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryTest extends TestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's items instead of from row views, so no layout is
        // needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((SMLMovie) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    static SMLMovie privateMovie(String title, String author) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("title", title);
        properties.put("author", author);
        properties.put("time", 90);
        // The only channel is the author's name, so the movie appears in that user's private list;
        // the list is mutable.
        properties.put("channels", new ArrayList<>(Arrays.asList(author)));
        return new SMLMovie(properties);
    }

    static TextView playerText(Activity activity, int id) {
        // The player is a fragment in R.id.player, and its views are reached through the support
        // fragment manager.
        return (TextView) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.player).getView().findViewById(id);
    }

    @Test
    public void globalLibraryListsPublicMoviesAndLoadsATapIntoThePlayer() {
        Activity activity = Robolectric.buildActivity(MovieSelectionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(Arrays.asList("Storm Over Harbor Town", "The Glass Meadow", "Neon Tide"), titles(list));

        click(list, 1);
        assertEquals("The Glass Meadow", playerText(activity, R.id.title).getText().toString());
        assertEquals("@moviefan", playerText(activity, R.id.author).getText().toString());
        assertTrue(((PlayerListener) activity).isPlayerVisible());
    }

    @Test
    public void myLibrarySplitsSharedAndPrivateAndReloadsOnTheBroadcast() {
        // The active Twitter session's user name decides whose movies count as the user's own.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession("moviefan"));
        app.createMovie(privateMovie("Backyard Fireworks", "moviefan"));
        app.createMovie(privateMovie("Not Mine", "someoneelse"));

        Activity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.list);
        // The shared segment lists public movies in moviefan's channel and leaves out the private
        // ones.
        assertEquals(Arrays.asList("The Glass Meadow"), titles(list));

        ((ViewGroup) activity.findViewById(R.id.segmented)).getChildAt(1).performClick();
        idle();
        // The private segment shows only moviefan's own movie, not the one by someoneelse.
        assertEquals(Arrays.asList("Backyard Fireworks"), titles(list));

        // The movie is created while the screen is open, and after idle the list shows it without
        // reopening.
        app.createMovie(privateMovie("Garden Party", "moviefan"));
        idle();
        assertEquals(Arrays.asList("Backyard Fireworks", "Garden Party"), titles(list));
    }

    @Test
    public void myLibraryTapPlaysSharedEditsPrivateAndWarnsOnlyForAnotherMovieWhilePlaying() throws Exception {
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession("moviefan"));
        app.createMovie(privateMovie("Backyard Fireworks", "moviefan"));
        connectBridge();
        Activity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.list);
        click(list, 0);
        assertEquals("The Glass Meadow", playerText(activity, R.id.title).getText().toString());
        View player = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.player).getView();
        player.findViewById(R.id.play).performClick();
        // The list reloads while the show plays, yet tapping the playing movie again raises no
        // warning.
        app.createMovie(privateMovie("Someone Else's", "someoneelse")); // the list reloads while it plays
        idle();
        click(list, 0);
        assertNull(ShadowToast.getLatestToast());

        ((ViewGroup) activity.findViewById(R.id.segmented)).getChildAt(1).performClick();
        idle();
        click(list, 0);
        // Tapping a different movie while one is playing shows the stop message instead of loading
        // it.
        assertEquals(activity.getString(R.string.stop_msg), ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.stop).performClick();
        // Once playback is stopped, tapping a private movie opens it in the editor.
        click(list, 0);
        assertEquals(EditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faqListsPlayingThenMakingEntries() {
        Activity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("How do I play a light show?"));

        ((ViewGroup) activity.findViewById(R.id.segmented)).getChildAt(1).performClick();
        idle();
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("How do I make my own light show?"));

        activity.findViewById(R.id.bottomBtn).performClick();
        // By default Robolectric does not check whether an intent resolves, so the twitter: intent
        // counts as started.
        assertEquals("twitter", shadowOf(activity).getNextStartedActivity().getScheme());
        // Without the Twitter app the web page opens.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplehandle"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.bottomBtn).performClick();
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getScheme());
    }

    @Test
    public void savedMoviesOutliveTheApplicationAndASecondLaunchKeepsThem() {
        SMLMovie movie = privateMovie("Kept", "moviefan");
        app.createMovie(movie);
        movie.setTitle("Kept Twice");
        app.saveMovie(movie);

        // A second Application on the same base context reloads the movies from storage as a new
        // launch would; attachBaseContext is protected, hence the reflection call.
        Application again = new Application();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, again, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        again.onCreate();
        List<SMLMovie> mine = again.getMoviesByChannel("moviefan", false);
        assertEquals(Arrays.asList("The Glass Meadow", "Kept Twice"), Arrays.asList(mine.get(0).getTitle(), mine.get(1).getTitle()));
        // The saved movie keeps its id, so saveMovie updated the record created earlier.
        assertEquals(movie.get_id(), mine.get(1).get_id());
    }

    @Test
    public void channelFilters() {
        // A null channel matches no movies.
        assertTrue(app.getMoviesByChannel(null, false).isEmpty());
        assertEquals(2, app.getMoviesByChannel("lightsmith", false).size());
        assertTrue(app.getMoviesByChannel("nobody", false).isEmpty());
    }
}
