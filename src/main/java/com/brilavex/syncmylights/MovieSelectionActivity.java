/*
 * Lists the "public" channel's movies through MovieListAdapter and keeps a player fragment in a
 * collapsible container. A tap loads the movie into the player and expands the container, and as
 * PlayerListener the activity reports and changes that container's visibility. getMovieById
 * searches only the listed movies.
 */
package com.brilavex.syncmylights;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brilavex.data.MovieListAdapter;
import com.brilavex.data.SMLMovie;
import com.roughike.bottombar.BottomBar;

import java.util.List;

/**
 * The global library: the movies of the "public" channel; a tap loads one into the player.
 */
public class MovieSelectionActivity extends GenericActivity implements AdapterView.OnItemClickListener, PlayerListener {

    private MovieListAdapter adapter;
    private playerFragment player;
    private LinearLayout playerContainer;
    private boolean playerVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_selection);

        playerContainer = (LinearLayout) findViewById(R.id.playerContainer);
        // Starts hidden, with zero duration so there is no animation on open.
        Util.collapse(playerContainer, 0);
        player = (playerFragment) getSupportFragmentManager().findFragmentById(R.id.player);

        // The adapter keeps this list of copies as it is; saves made later by the Application do
        // not update it.
        List<SMLMovie> movies = ((Application) getApplication()).getMoviesByChannel("public", false);
        adapter = new MovieListAdapter(this, movies);
        ListView movieList = (ListView) findViewById(R.id.list);
        movieList.setAdapter(adapter);
        movieList.setOnItemClickListener(this);

        createNavigation((BottomBar) findViewById(R.id.bottom_navigation), getResources().getColor(R.color.colorGlobal));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SMLMovie movie = (SMLMovie) adapter.getItem(position);

        // While something plays, another movie is not loaded over it.
        if (!player.isPlaying()) {
            player.loadMovie(movie);
            // The first load expands the container; later loads only bump the container that is
            // already shown.
            if (!playerVisible) showPlayer(true);
            else Util.bump(playerContainer);
        } else if (!movie.get_id().equals(player.getMovieId())) {
            showToast(getString(R.string.stop_msg), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showPlayer(boolean status) {
        if (status) {
            Util.expand(playerContainer, 500);
        } else {
            Util.collapse(playerContainer, 500);
        }
        // Set as soon as the call is made, while the 500 ms animation is still running.
        playerVisible = status;
    }

    @Override
    public boolean isPlayerVisible() {
        return playerVisible;
    }

    @Override
    public SMLMovie getMovieById(String movieId) {
        // Returns null for a movie that is not in the public list.
        return adapter.getMovie(movieId);
    }
}
