/*
 * Drives the movie form under Robolectric and checks what the application stores afterwards. Each
 * test signs a user in, then opens the form either from the library's new-movie button or from the
 * editor for a private movie. The test fills the form's inputs by row position through input and
 * type. The helper mine finds a stored movie by title in the signed-in user's channel and returns
 * null when none matches, which the delete test relies on. Because input reads rows by index,
 * every row number here depends on the order listed on input.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.brilavex.data.SMLMovie;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class MovieFormTest extends TestSupport {
    /**
     * The Robolectric Application is read again before each test, so that mine, editForm and the
     * assertions all use one store.
     */
    private Application app;

    @Before
    public void signIn() {
        app = (Application) RuntimeEnvironment.getApplication();
        // The session's user name is the channel that mine searches and that the private movie is
        // created in.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession("moviefan"));
    }

    /** The input of the form's row: 0 title, 1 sort, 2 year, 3 rating, 4 run time, 5 poster, 6 shared. */
    private static View input(Activity form, int row) {
        RecyclerView rows = form.findViewById(R.id.recyclerView);
        // A RecyclerView attaches no child rows until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        rows.measure(0, 0);
        // The 4000-pixel height leaves room for rows down to index 6 to be laid out, so that the
        // child index equals the row number.
        rows.layout(0, 0, 480, 4000);
        // The input is the row's second child; the cast fails if a row is not a ViewGroup.
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(1);
    }

    private static void type(Activity form, int row, String text) {
        ((EditText) input(form, row)).setText(text);
    }

    private SMLMovie mine(String title) {
        // Linear scan where the first match wins, so with duplicate titles the earliest listed
        // movie is returned.
        for (SMLMovie movie : app.getMoviesByChannel("moviefan", false)) {
            if (movie.getTitle().equals(title)) return movie;
        }
        return null;
    }

    /** Opens the form for a private movie from the editor, as a user does. */
    private Activity editForm() throws Exception {
        app.createMovie(LibraryTest.privateMovie("Backyard Fireworks", "moviefan"));
        // The movie is looked up again after creation, so the intent carries the stored copy
        // rather than the one built above.
        Activity editor = start(new Intent(app, EditorActivity.class).putExtra("movie", mine("Backyard Fireworks")));
        editor.findViewById(R.id.editMovie).performClick();
        // Clicking editMovie only records the intent, and next then builds the form from it.
        return next(editor);
    }

    @Test
    public void newMovieButtonCreatesAPrivateMovieOnlyWithATitle() throws Exception {
        Activity library = Robolectric.buildActivity(LocalActivity.class).setup().get();
        library.findViewById(R.id.newMovie).performClick();
        Intent opened = shadowOf(library).getNextStartedActivity();
        Activity form = start(opened);

        form.findViewById(R.id.saveBtn).performClick();
        // Saving with every field empty leaves the form open, since no title was given.
        assertFalse(form.isFinishing());

        type(form, 0, "Garden Party");
        type(form, 2, "2024");
        input(form, 3).performClick();
        // Tapping the rating row opens a choice dialog; the final assertion expects the rating
        // stored from item 8 to be PG.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        type(form, 4, "42");
        form.findViewById(R.id.saveBtn).performClick();
        assertTrue(form.isFinishing());

        // Robolectric does not deliver activity results itself, so the form's result intent is
        // handed back to the library by hand.
        shadowOf(library).receiveResult(opened, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        ((ViewGroup) library.findViewById(R.id.segmented)).getChildAt(1).performClick();
        // Idling after the second segment is tapped runs the queued list refresh before the titles
        // are read.
        idle();
        assertEquals(Arrays.asList("Garden Party"), LibraryTest.titles((ListView) library.findViewById(R.id.list)));
        SMLMovie created = mine("Garden Party");
        // The sort row was left empty and is expected to take the title, while 2024 and 42 are
        // parsed from the typed text.
        assertEquals(Arrays.asList(2024, "PG", 42, "Garden Party"),
                Arrays.<Object>asList(created.getYear(), created.getRating(), created.getTime(), created.getSort()));
    }

    @Test
    public void editingAndSharingUpdatesTheMovie() throws Exception {
        Activity form = editForm();
        assertEquals("Backyard Fireworks", ((EditText) input(form, 0)).getText().toString());
        type(form, 0, "Backyard Fireworks II");
        // The year is cleared here, and it is expected to be stored as 0 below.
        type(form, 2, "");
        type(form, 4, "95");
        RadioGroup shared = (RadioGroup) input(form, 6);
        // Checking the first radio button shares the movie, which adds the syncmylights channel
        // after the owner's own channel.
        shared.check(shared.getChildAt(0).getId());
        form.findViewById(R.id.saveBtn).performClick();

        SMLMovie saved = mine("Backyard Fireworks II");
        assertEquals(Arrays.asList(0, 95), Arrays.asList(saved.getYear(), saved.getTime().intValue()));
        assertEquals(Arrays.asList("moviefan", "syncmylights"), saved.getChannels());
        // The result intent carries the updated movie back to the caller.
        assertEquals("Backyard Fireworks II",
                ((SMLMovie) shadowOf(form).getResultIntent().getSerializableExtra("movie")).getTitle());
    }

    @Test
    public void deleteTakesTheMovieOutAndCancelChangesNothing() throws Exception {
        Activity form = editForm();
        type(form, 0, "Changed");
        form.findViewById(R.id.cancelBtn).performClick();
        // Cancel finishes the form without saving, so the typed "Changed" never reaches the store.
        assertTrue(form.isFinishing());
        List<SMLMovie> kept = app.getMoviesByChannel("moviefan", false);
        assertEquals("Backyard Fireworks", kept.get(kept.size() - 1).getTitle());

        // Delete is on the detail screen, which is opened directly with the stored movie.
        Activity again = start(new Intent(app, MovieDetailActivity.class).putExtra("movie", kept.get(kept.size() - 1)));
        again.findViewById(R.id.deleteBtn).performClick();
        assertTrue(again.isFinishing());
        // Once the movie is deleted, mine finds no match and returns null.
        assertEquals(null, mine("Backyard Fireworks"));
    }
}
