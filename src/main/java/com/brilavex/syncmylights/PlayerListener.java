package com.brilavex.syncmylights;

import com.brilavex.data.SMLMovie;

/**
 * Implemented by the screens that host playerFragment: the fragment asks them whether it is
 * shown, has them show or hide it, and looks up the movie a service broadcast names.
 */
public interface PlayerListener {
    boolean isPlayerVisible();

    void showPlayer(boolean show);

    SMLMovie getMovieById(String movieId);
}
