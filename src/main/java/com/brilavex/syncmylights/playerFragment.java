/*
 * Player controls for one movie: a scrubber counted in seconds, current, remaining and next time
 * labels, play/pause, stop, step buttons and a rating bar. Buttons and scrubber releases call
 * playMovie or stopMovie, which start or stop the player through the Application object. While the
 * player runs, a broadcast receiver registered between onResume and onPause passes positions and a
 * state to updateGUI. The host activity must implement PlayerListener, which shows or hides the
 * player and looks up movies by id. loadMovie touches the views, so it must run after
 * onCreateView.
 */
package com.brilavex.syncmylights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.brilavex.data.SMLMovie;
import com.brilavex.data.SMLSharedPreferences;

public class playerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private PlayerListener listener;

    private TextView title;
    private TextView author;
    private RatingBar rating;
    private SeekBar scrubber;
    private TextView currentTime;
    private TextView remainingTime;
    private TextView nextTime;
    private ImageButton plus;
    private ImageButton minus;
    private ImageButton play;
    private ImageButton stop;
    private TextView optionsBtn;
    private LinearLayout optionsView;
    /**
     * Seconds added or removed by the plus and minus buttons, read from preferences in
     * onCreateView.
     */
    private Integer stepSize;
    /**
     * Scrubber position in seconds; drags set it, and loadMovie and a full stop reset it.
     */
    private int currentPosition;
    private SMLMovie movie;
    private PHHueSDK phHueSDK;
    private Application application;
    private SMLSharedPreferences prefs;
    private boolean isPlaying = false;
    private boolean counted = false;
    private boolean optionsVisible = false;


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the labels here; callers that use setProgress update the labels
        // themselves. Example: progress 3725 shows 01:02:05, and for a 90-minute movie the
        // remaining time is 5400 - 3725 = 1675, shown as 00:27:55. Hours wrap at 24, and a movie
        // must be loaded before the user drags.
        if(fromUser){
            currentPosition = progress;
            if(currentTime != null) {
                int s = progress % 60;
                int mn = (progress / 60) % 60;
                int h = (progress / 3600) % 24;
                currentTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
            if(remainingTime != null){
                int remaining = movie.getTime() * 60 - progress;
                int s = remaining % 60;
                int mn = (remaining / 60) % 60;
                int h = (remaining / 3600) % 24;
                remainingTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // While playing, releasing the thumb restarts the player at the new second; while paused,
        // the position just waits for the next play.
        if(isPlaying){
            playMovie(seekBar.getProgress());
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement PlayerListener.
        listener = (PlayerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.player, container, false);

        this.application = (Application)getActivity().getApplication();

        title       = (TextView) view.findViewById(R.id.title);
        author      = (TextView) view.findViewById(R.id.author);
        scrubber    = (SeekBar) view.findViewById(R.id.scrubber);
        currentTime = (TextView) view.findViewById(R.id.currentTime);
        remainingTime = (TextView) view.findViewById(R.id.remaining);
        nextTime    = (TextView) view.findViewById(R.id.next);
        optionsBtn  = (TextView) view.findViewById(R.id.optionsBtn);
        optionsView = (LinearLayout) view.findViewById(R.id.optionsView);

        play        = (ImageButton) view.findViewById(R.id.play);
        stop        = (ImageButton) view.findViewById(R.id.stop);
        plus        = (ImageButton) view.findViewById(R.id.plus);
        minus       = (ImageButton) view.findViewById(R.id.minus);
        rating      = (RatingBar)   view.findViewById(R.id.reviews);

        prefs       = SMLSharedPreferences.getInstance(getActivity());

        // Without a username the rating bar only displays stars. Otherwise a user change is stored
        // as a review keyed by the UUID from preferences, and the movie is saved.
        if (application.getUsername() == null) {
            rating.setIsIndicator(true);
        }
        else {
            rating.setIsIndicator(false);
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        if(movie != null) {
                            movie.addReview(prefs.getUUID(), application.getUsername(), rating);
                            application.saveMovie(movie);
                        }
                    }
                }
            });
        }

        stepSize    = prefs.getStepSize();

        // A zero duration hides the options panel at once, matching optionsVisible being false.
        Util.collapse(optionsView, 0);

        // Gets an instance of the Hue SDK.
        phHueSDK = PHHueSDK.create();

        optionsBtn.setVisibility(View.VISIBLE);
        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(!optionsVisible);
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton btn = (ImageButton) v;
                // Pausing passes true, so the playing id, the position and the visible player are
                // kept; playing resumes from the scrubber's position.
                if(isPlaying){
                    btn.setImageResource(R.drawable.play);
                    stopMovie(true);
                }
                else {
                    btn.setImageResource(R.drawable.pause);
                    playMovie(scrubber.getProgress());
                }
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastForward();
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewind();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop rewinds the scrubber and does a full reset, which also asks the host to
                // hide the player.
                scrubber.setProgress(0);
                stopMovie(false);
            }
        });

        scrubber.setOnSeekBarChangeListener(this);

        return view;
    }

    public void hideOptionsBtn(boolean hide){
        if(hide){
            optionsBtn.setVisibility(View.GONE);
        } else {
            optionsBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the options panel with a 500 ms height animation and records the new state for the
     * next toggle.
     */
    private void showOptions(boolean show){
        if (show)
            Util.expand(optionsView, 500);
        else
            Util.collapse(optionsView, 500);

        optionsVisible = show;
    }

    public String getMovieId() {
        if(movie != null)
            return movie.get_id();
        else
            return null;
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    public void loadMovie(SMLMovie movie){

        this.movie = movie;

        currentPosition = 0;

        // The movie length is in minutes: 95 gives 01:35:00 remaining and a scrubber maximum of
        // 5700 seconds.
        int hours = movie.getTime() / 60;
        int minutes = movie.getTime() % 60;
        currentTime.setText("00:00:00");
        remainingTime.setText(String.format("%02d:%02d:00", hours, minutes));
        scrubber.setMax(movie.getTime() * 60);
        scrubber.setProgress(0);
        title.setText(movie.getTitle());
        author.setText("@" + movie.getAuthor());
        rating.setRating(movie.getStars());
    }

    private void playMovie(long startPosition) {

        // Without a selected Hue bridge nothing starts: a toast asks the user to connect, and a
        // full stop resets the player state.
        if (phHueSDK.getSelectedBridge() == null) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.connect_bridge), Toast.LENGTH_SHORT).show();
            stopMovie(false);
        }
        else {
            isPlaying = true;
            play.setImageResource(R.drawable.pause);
            // The playing id is recorded before the player starts at the chosen second.
            application.setPlayingId(movie.get_id());
            application.startPlayer(movie, startPosition);
        }
    }

    public void stopMovie(boolean keepNotification){
        // A full stop (false) clears the position, the playing id and the counted flag, and asks
        // the host to hide the player; a pause (true) keeps them. Both cases switch the icon back
        // to play and stop the player.
        if(!keepNotification) {
            counted           = false;
            currentPosition   = 0;
            application.setPlayingId("");

            if(listener != null) listener.showPlayer(false);
        }

        play.setImageResource(R.drawable.play);
        isPlaying         = false;
        application.stopPlayer();
    }

    private void fastForward() {

        if(isPlaying)
        {
            // While playing, the player restarts stepSize seconds ahead without moving the
            // scrubber here.
            playMovie(scrubber.getProgress() + stepSize);
        }
        else
        {
            Integer progress = scrubber.getProgress() + stepSize;
            // SeekBar clamps the value to 0..max, so the result is read back. With max 5400,
            // progress 5390 and a step of 30, the bar stops at 5400 and remaining shows 00:00:00.
            // setProgress is not a user change, so the labels are updated here.
            scrubber.setProgress(progress);
            progress = scrubber.getProgress();

            if(currentTime != null) {
                int s = progress % 60;
                int mn = (progress / 60) % 60;
                int h = (progress / 3600) % 24;
                currentTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
            if(remainingTime != null){
                int remaining = (movie.getTime() * 60) - progress;
                int s = remaining % 60;
                int mn = (remaining / 60) % 60;
                int h = (remaining / 3600) % 24;
                remainingTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
        }
    }

    private void rewind() {
        if(isPlaying)
        {
            playMovie(scrubber.getProgress() - stepSize);
        }
        else
        {
            Integer progress = scrubber.getProgress() - stepSize;
            // Clamped at 0 the same way, so rewinding by 30 from 10 shows 00:00:00.
            scrubber.setProgress(progress);
            progress = scrubber.getProgress();

            if(currentTime != null) {
                int s = progress % 60;
                int mn = (progress / 60) % 60;
                int h = (progress / 3600) % 24;
                currentTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
            if(remainingTime != null){
                int remaining = (movie.getTime() * 60) - progress;
                int s = remaining % 60;
                int mn = (remaining / 60) % 60;
                int h = (remaining / 3600) % 24;
                remainingTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
        }
    }

    private BroadcastReceiver playingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGUI(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is only active while the fragment is resumed, and onPause removes it.
        getActivity().registerReceiver(playingReceiver, new IntentFilter(SyncLightsService.COUNTDOWN_BR));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(playingReceiver);
    }

    @Override
    public void onStop() {
        try {
            // onPause has normally removed the receiver already, and unregistering it again
            // throws, so the exception is swallowed.
            getActivity().unregisterReceiver(playingReceiver);
        } catch (Exception e) {
            // Receiver was probably already stopped in onPause()
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateGUI(Intent intent) {

        // Any countdown broadcast means a movie is running, so the player is shown and isPlaying
        // is set even if this fragment did not start playback.
        if(listener != null){
            if(!listener.isPlayerVisible())
                listener.showPlayer(true);
        }
        isPlaying = true;

        if (intent.getExtras() != null) {
            String movieId   = intent.getStringExtra("movieId");
            // When movie is null, for example after the fragment is recreated during playback, the
            // movie is looked up by the broadcast's id. The views are then filled without
            // resetting the position as loadMovie would.
            if(movie == null && listener != null) {
                movie = listener.getMovieById(movieId);

                if(movie != null) {
                    title.setText(movie.getTitle());
                    author.setText("@" + movie.getAuthor());
                    rating.setRating(movie.getStars());
                    scrubber.setMax(movie.getTime() * 60);
                }
            }
            // This local shadows the field of the same name, so the field is not updated from
            // broadcasts. Times arrive in seconds, and a next time of -1 means none and shows
            // --:--:--.
            long currentPosition   = intent.getLongExtra("currentTime", 0);
            long remainingPosition = intent.getLongExtra("remainingTime", 0);
            long nextPosition      = intent.getLongExtra("nextTime",-1);
            String state           = intent.getStringExtra("state");

            if(currentTime != null) {
                int s = (int) currentPosition % 60;
                int mn = (int) (currentPosition / 60 % 60);
                int h = (int) (currentPosition / 3600 % 24);
                currentTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
            }
            if(remainingTime != null){
                int s = (int)remainingPosition % 60;
                int mn = (int)(remainingPosition / 60 % 60);
                int h = (int)(remainingPosition / 3600 % 24);
                remainingTime.setText(String.format("%02d:%02d:%02d",h, mn, s));
            }
            if(nextTime != null){
                if(nextPosition > -1) {
                    int s = (int) nextPosition % 60;
                    int mn = (int) (nextPosition / 60 % 60);
                    int h = (int) (nextPosition / 3600 % 24);
                    nextTime.setText(String.format("%02d:%02d:%02d", h, mn, s));
                }
                else{
                    nextTime.setText("--:--:--");
                }
            }
            if(scrubber != null) scrubber.setProgress((int)currentPosition);

            // Only bridgeError and finished end playback: the scrubber is rewound and a full stop
            // hides the player. Other states just keep the updated labels.
            switch (state) {
                case "playing":
                    break;
                case "bridgeError":
                case "finished":
                    scrubber.setProgress(0);
                    stopMovie(false);
                    break;
            }
        }
    }
}
