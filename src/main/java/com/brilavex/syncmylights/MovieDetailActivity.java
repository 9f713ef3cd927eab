/*
 * Form screen that creates a movie, or edits or deletes the one passed in the "movie" extra.
 * setupForm builds seven FormBuilder elements, each keyed by a TAG_ constant, filled from the
 * movie or from defaults, and the save handler reads them back by those tags. Save either builds a
 * property map and calls createMovie for a new movie, or updates the existing object and calls
 * saveMovie; on success it returns RESULT_OK with the movie, which LocalActivity treats as a
 * reload signal. Delete replaces the channels with a single "-username" entry and saves. Cancel
 * finishes without setting a result.
 */
package com.brilavex.syncmylights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brilavex.data.SMLMovie;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.riddhimanadib.formmaster.FormBuilder;
import me.riddhimanadib.formmaster.model.BaseFormElement;
import me.riddhimanadib.formmaster.model.FormElementPickerSingle;
import me.riddhimanadib.formmaster.model.FormElementSwitch;
import me.riddhimanadib.formmaster.model.FormElementTextNumber;
import me.riddhimanadib.formmaster.model.FormElementTextSingleLine;

public class MovieDetailActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private FormBuilder mFormBuilder;
    private TextView saveBtn;
    private TextView cancelBtn;
    private TextView deleteBtn;
    /**
     * Null means create mode; otherwise this object is edited in place and sent back in the
     * result.
     */
    private SMLMovie movie;
    private boolean newMovie = false;

    /**
     * Each tag given to setTag in setupForm must match the one passed to getFormElement in the
     * save handler.
     */
    private static final int TAG_TITLE = 2005;
    private static final int TAG_SORT = 2100;
    private static final int TAG_RELEASED = 2195;
    private static final int TAG_RATING = 2290;
    private static final int TAG_TIME = 2385;
    private static final int TAG_POSTER = 2480;
    private static final int TAG_SHARED = 2575;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_details);

        // LocalActivity's new-movie button starts this screen without the extra, which puts it in
        // create mode.
        movie = (SMLMovie) getIntent().getSerializableExtra("movie");
        if(movie == null) newMovie = true;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mFormBuilder = new FormBuilder(this, mRecyclerView);

        saveBtn = (TextView) findViewById(R.id.saveBtn);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        deleteBtn = (TextView) findViewById(R.id.deleteBtn);

        //handle clicking the save button
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //let form do validation
                if (mFormBuilder.isValidForm()) {
                    //Get form items
                    BaseFormElement titleElement =  mFormBuilder.getFormElement(TAG_TITLE);
                    BaseFormElement sortElement =  mFormBuilder.getFormElement(TAG_SORT);
                    BaseFormElement yearElement =  mFormBuilder.getFormElement(TAG_RELEASED);
                    BaseFormElement ratingElement =  mFormBuilder.getFormElement(TAG_RATING);
                    BaseFormElement timeElement =  mFormBuilder.getFormElement(TAG_TIME);
                    BaseFormElement posterElement =  mFormBuilder.getFormElement(TAG_POSTER);
                    BaseFormElement sharedElement =  mFormBuilder.getFormElement(TAG_SHARED);

                    Application application = (Application) getApplication();
                    if(application != null) {
                        String username = application.getUsername();
                        // With no username, the click does nothing and the form stays open.
                        if(username != null) {

                            //check for blank sort
                            String sort = sortElement.getValue();
                            // A blank sort falls back to the title, so title "The Matrix" with an
                            // empty sort saves sort "The Matrix".
                            if(sort == null || sort.equals("")) sort = titleElement.getValue();

                            if(newMovie) {
                                // The only channel is the author's own, so LocalActivity lists the
                                // new movie under the private scope. A tap there opens the editor,
                                // because the movie lacks "syncmylights".
                                List<String> channels = new ArrayList<>();
                                channels.add(username);

                                Map<String, Object> properties = new HashMap<String, Object>();
                                properties.put("title", titleElement.getValue());
                                properties.put("sort", sort);
                                // The year and time fields are not required: an empty one saves 0.
                                properties.put("year", yearElement.getValue().isEmpty() ? 0 : Integer.parseInt(yearElement.getValue()));
                                properties.put("rating", ratingElement.getValue());
                                properties.put("time", timeElement.getValue().isEmpty() ? 0 : Integer.parseInt(timeElement.getValue()));
                                // A new movie starts unfeatured with zero plays.
                                properties.put("featured", false);
                                properties.put("plays", 0);
                                properties.put("poster", posterElement.getValue());
                                properties.put("author", username);
                                properties.put("channels", channels);
                                properties.put("type", "movie");

                                movie = new SMLMovie(properties);
                                // Unlike saveMovie in the edit path, createMovie is not wrapped in
                                // a try, and the screen then finishes with the result.
                                application.createMovie(movie);
                            } else {
                                movie.setTitle(titleElement.getValue());
                                movie.setSort(sort);
                                movie.setYear(yearElement.getValue().isEmpty() ? 0 : Integer.parseInt(yearElement.getValue()));
                                movie.setRating(ratingElement.getValue());
                                movie.setTime(timeElement.getValue().isEmpty() ? 0 : Integer.parseInt(timeElement.getValue()));
                                movie.setPoster(posterElement.getValue());

                                // Choosing "Yes" adds "syncmylights" to the channel list once;
                                // choosing "No" removes it.
                                if(sharedElement.getValue().equals("Yes")) {
                                    List<String> channels = movie.getChannels();
                                    if(!channels.contains("syncmylights")) channels.add("syncmylights");
                                    movie.setChannels(channels);
                                } else if(sharedElement.getValue().equals("No")) {
                                    List<String> channels = movie.getChannels();
                                    // List.remove(Object) drops only the first "syncmylights"
                                    // entry; the "Yes" branch never adds a second one.
                                    channels.remove("syncmylights");
                                    movie.setChannels(channels);
                                }

                                try {
                                    application.saveMovie(movie);
                                } catch (Exception e) {
                                    // A failed save is logged and the form stays open.
                                    Log.d("SML_MovieDetail", String.valueOf(e.getMessage()));
                                    return;
                                }
                            }

                            // Both the create and edit paths return the saved movie with
                            // RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("movie", movie);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });

        //handle clicking the delete button
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //let form do validation
                if (mFormBuilder.isValidForm()) {
                    Application application = (Application) getApplication();
                    if(application != null) {
                        String username = application.getUsername();

                        if(username != null) {
                            if (newMovie) {
                                finish();
                            } else {
                                List<String> exclude = new ArrayList<String>();
                                // All existing channels, including the username, "public" and
                                // "syncmylights", are replaced, so [alice, syncmylights] becomes
                                // [-alice].
                                exclude.add("-" + username);
                                movie.setChannels(exclude);

                                try {
                                    application.saveMovie(movie);
                                } catch (Exception e) {
                                    // On a failed save, the error is logged, no result is set and
                                    // the screen stays open.
                                    Log.d("SML_MovieDetail", String.valueOf(e.getMessage()));
                                    return;
                                }
                            }

                            Intent intent = new Intent();
                            // The delete result carries no movie; LocalActivity only checks the
                            // result code.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });

        //handle clicking the cancel button
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupForm();
    }

    private void setupForm() {
        Calendar c = Calendar.getInstance();

        //check for existing movie.
        String title = "";
        String sort = "";
        // Create mode defaults the release year to the current calendar year and the run time to
        // 0.
        int year = c.get(Calendar.YEAR);
        String rating = "";
        int time = 0;
        String poster = "";

        if(movie != null) {
            title = movie.getTitle();
            sort = movie.getSort();
            year = movie.getYear();
            rating = movie.getRating();
            time = movie.getTime();
            poster = movie.getPoster();
        }

        //form items
        FormElementTextSingleLine titleElement = FormElementTextSingleLine.createInstance()
                .setTitle("Title").setValue(title).setHint("The Title").setRequired(true).setTag(TAG_TITLE);

        FormElementTextSingleLine sortElement = FormElementTextSingleLine.createInstance()
                .setTitle("Sort").setValue(sort).setHint("Title, The").setTag(TAG_SORT);

        FormElementTextNumber yearElement = FormElementTextNumber.createInstance()
                .setTitle("Release").setValue(String.valueOf(year)).setTag(TAG_RELEASED);

        List<String> options = new ArrayList<>();
        options.add("NR");
        options.add("TV-Y");
        options.add("TV-Y7");
        options.add("TV-G");
        options.add("TV-PG");
        options.add("TV-14");
        options.add("TV-MA");
        options.add("G");
        options.add("PG");
        options.add("PG-13");
        options.add("R");
        options.add("NC-17");

        // The picker offers twelve fixed ratings; the existing rating, or an empty string for a
        // new movie, is set as its value.
        FormElementPickerSingle ratingElement = FormElementPickerSingle.createInstance().setTitle("Rating")
                .setOptions(options).setPickerTitle("Select A Rating").setTag(TAG_RATING).setValue(rating);

        FormElementTextNumber timeElement = FormElementTextNumber.createInstance().setTitle("Run Time")
                .setValue(String.valueOf(time)).setTag(TAG_TIME);

        FormElementTextSingleLine posterElement = FormElementTextSingleLine.createInstance()
                .setTitle("Movie Poster").setValue(poster).setHint("URL").setTag(TAG_POSTER);

        // No value is set on the switch, so it does not reflect whether the movie already has the
        // "syncmylights" channel.
        FormElementSwitch sharedElement = FormElementSwitch.createInstance().setTitle("Shared")
                .setSwitchTexts("Yes", "No").setTag(TAG_SHARED);

        //add form items to a list
        List<BaseFormElement> formItems = new ArrayList<>();
        formItems.add(titleElement);
        formItems.add(sortElement);
        formItems.add(yearElement);
        formItems.add(ratingElement);
        formItems.add(timeElement);
        formItems.add(posterElement);
        formItems.add(sharedElement);

        //add form items to recycleview
        mFormBuilder.addFormElements(formItems);
    }
}
