/*
 * Shows the signed-in user's movies in a list and plays or edits the tapped one. A two-segment
 * control splits the list into a shared scope (0) and a private scope (1). Every load goes through
 * the inner getMovieList task, which is started by onCreate, segment clicks, sync broadcasts and
 * successful returns from the detail or editor screens. The task refills the same movies list the
 * adapter wraps, so the view updates in place. The shared running flag makes broadcasts and
 * returned results skip a reload while one is in flight. The player fragment sits in a collapsible
 * container that loadMovie and showPlayer open and close.
 */
package com.brilavex.syncmylights;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.roughike.bottombar.BottomBar;
import com.brilavex.data.MovieListAdapter;
import com.brilavex.data.SMLMovie;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class LocalActivity extends GenericActivity implements AdapterView.OnItemClickListener, PlayerListener {

    private ListView movieList;
    private MovieListAdapter adapter;
    private List<SMLMovie> movies = new ArrayList<>();
    public Application application;
    private String username;
    private SegmentedButton buttons;
    private ImageView newMovieBtn;
    /**
     * Index of the selected segment: 0 is the shared button and 1 the private one, matching the
     * order passed to addButtons.
     */
    private int scope = 0;

    private playerFragment player;
    private LinearLayout playerContainer;
    private boolean playerVisible = false;
    /**
     * Set to true in the task constructor and back to false at the end of onPostExecute; only the
     * broadcast receiver and onActivityResult read it.
     */
    private boolean running = false;

    /**
     * Fired when an Application.SYNC_GATEWAY broadcast arrives while resumed;
     * skipped if a load is still in flight, so one burst of syncs starts at most one reload.
     */
    private BroadcastReceiver movieReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!running) new getMovieList(false, scope, false).execute();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_list);

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Without an active session username stays null, and the scope 0 filter then keeps
        // nothing, because equals(null) is false.
        if (session != null && session.getUserName() != null) username = session.getUserName();

        application = (Application) getApplication();

        //setup player
        playerContainer = (LinearLayout) findViewById(R.id.playerContainer);
        // A zero duration hides the player at once, which matches the initial playerVisible of
        // false.
        Util.collapse(playerContainer, 0);
        player = (playerFragment) getSupportFragmentManager().findFragmentById(R.id.player);

        //setup movie list
        movieList = (ListView) findViewById(R.id.list);
        movieList.setOnItemClickListener(this);

        adapter = new MovieListAdapter(this, movies);
        movieList.setAdapter(adapter);

        new getMovieList(true, scope, false).execute();

        //setup menu buttons
        buttons = (SegmentedButton) findViewById(R.id.segmented);
        buttons.setBackgroundColor(getResources().getColor(R.color.colorLocal));
        buttons.clearButtons();
        buttons.addButtons(getString(R.string.btn_shared), getString(R.string.btn_private));
        buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // The scope is stored first, so later broadcast and result reloads use the newly
                // chosen tab; unlike those paths, this load is not skipped when running is set.
                scope = index;
                new getMovieList(true, index, false).execute();
            }
        });

        newMovieBtn = (ImageView) findViewById(R.id.newMovie);
        newMovieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check uses the Application's username, not the session username read above.
                if(application.getUsername() == null || application.getUsername().equals("")) {
                    showToast("You must login via the profile tab to create recipes.", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(LocalActivity.this, MovieDetailActivity.class);
                    // Request code 1001 is shared with the editor launch, so onActivityResult
                    // reloads after either screen.
                    startActivityForResult(intent, 1001);
                }
            }
        });

        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottom_navigation);
        int bottomBarColor = getResources().getColor(R.color.colorLocal);
        createNavigation(bottomBar, bottomBarColor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SMLMovie movie = (SMLMovie) movieList.getAdapter().getItem(position);

        // When idle, every tap in the shared scope loads the player, but in the private scope only
        // movies carrying the "syncmylights" channel do; other movies open in the editor. While
        // playing, tapping the current movie does nothing and any other movie shows the stop
        // message.
        if(!player.isPlaying()) {
            if(scope == 0 || movie.getChannels().contains("syncmylights")) {
                loadMovie(movie);
            } else {
                Intent intent = new Intent(LocalActivity.this, EditorActivity.class);
                intent.putExtra("movie", movie);
                startActivityForResult(intent, 1001);

            }
        } else {
            if(player.getMovieId() == movie.get_id()) {}
            else {
                showToast(getString(R.string.stop_msg), Toast.LENGTH_SHORT);
            }
        }
    }

    private void loadMovie(SMLMovie movie) {
        player.loadMovie(movie);

        // A hidden container is expanded and the flag is updated; an already open one gets
        // Util.bump instead.
        if(!playerVisible) showPlayer(true);
        else Util.bump(playerContainer);
    }

    @Override
    public void showPlayer(boolean status) {
        // Called from loadMovie and, through PlayerListener, from outside; the flag is recorded
        // after the animation call so isPlayerVisible matches the last request.
        if(status) {
            Util.expand(playerContainer, 500);
        } else {
            Util.collapse(playerContainer, 500);
        }

        playerVisible = status;
    }

    @Override
    public boolean isPlayerVisible() {
        return playerVisible;
    }

    @Override
    public SMLMovie getMovieById(String _movieId) {
        // Delegates the id lookup to the adapter and returns null if onCreate has not yet built
        // the adapter.
        if(adapter != null) return adapter.getMovie(_movieId);
        else return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so syncs arriving in the background start
        // no reload.
        registerReceiver(movieReceiver, new IntentFilter(Application.SYNC_GATEWAY));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(movieReceiver);
    }

    @Override
    public void onStop() {
        try{
            // onPause has normally unregistered the receiver already, so this second call throws,
            // and the exception is discarded.
            unregisterReceiver(movieReceiver);
        } catch (Exception e){}
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 1001 reloads, without the progress dialog and without force.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if(!running) new getMovieList(false, scope, false).execute();
        }
    }

    /** Loads the movies for the selected scope
     *
     */
    private class getMovieList extends AsyncTask<Void, String, List<SMLMovie>> {

        private boolean showLoading;
        private int scope;
        private boolean force;

        public getMovieList(boolean _showLoading, int _scope, boolean _force) {
            showLoading = _showLoading;
            scope = _scope;
            force = _force;
            // The flag is raised in the constructor on the UI thread, before execute queues the
            // work, so a broadcast arriving in between already sees it.
            running = true;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(showLoading) {
                // onPreExecute already runs on the UI thread, where runOnUiThread runs the
                // Runnable at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        SMLAlertDialog.getInstance().showProgressDialog(R.string.loading, LocalActivity.this);
                    }
                });
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected List<SMLMovie> doInBackground(Void... nothing) {

            //setup move list based off tab selection
            List<SMLMovie> added = new ArrayList<SMLMovie>();
            List<SMLMovie> cleaned = new ArrayList<SMLMovie>();

            // Scope 0 fetches the "public" channel and keeps the user's own movies; scope 1
            // fetches the user's channel and drops anything also in "public". For example, a movie
            // by alice with channels [alice, public] appears under shared but not private. Any
            // other scope returns an empty list.
            switch(scope) {
                case 0:
                    added = application.getMoviesByChannel("public", force);
                    for(SMLMovie movie: added) {
                        if(movie.getAuthor().equals(username)) cleaned.add(movie);
                    }
                    break;
                case 1:
                    added = application.getMoviesByChannel(username, force);
                    for(SMLMovie movie: added) {
                        if(!movie.getChannels().contains("public")) cleaned.add(movie);
                    }
                    break;
                default:
                    break;
            }

            return cleaned;
        }

        @Override
        protected void onPostExecute(final List<SMLMovie> results) {
            super.onPostExecute(results);

            try {
                // The adapter holds this same list instance, so it is cleared and refilled rather
                // than replaced before notifying the adapter.
                movies.clear();
                movies.addAll(results);
                adapter.notifyDataSetChanged();
            } catch (ConcurrentModificationException ex) {
            }

            if(showLoading) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        SMLAlertDialog.getInstance().closeProgressDialog();
                    }
                });
            }

            // Cleared last, so reload requests stay blocked until the list and the dialog have
            // been handled.
            running = false;
        }
    }
}
