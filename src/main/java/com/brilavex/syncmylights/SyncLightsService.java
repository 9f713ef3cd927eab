/*
 * Drives a lighting group in step with a movie: a start command carries the movie and the second
 * to start from, the events are loaded and the group is found, then a CountDownTimer ticks every
 * 250 ms. Each tick works out the elapsed whole second from the wall clock and applies the event
 * starting at that second, or catches up to the latest event already started. It then broadcasts
 * timing to the player. The fields startTime, lastTick, lastEvent and lightsOn carry state from
 * tick to tick. Once enough of the movie has played, it records one play per movie through the
 * application.
 */
package com.brilavex.syncmylights;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.brilavex.data.SMLEvent;
import com.brilavex.data.SMLMovie;
import com.brilavex.data.SMLSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncLightsService extends Service {
    private static final String TAG = "SyncMyLights";
    private static final int MAX_HUE = 65535;
    public static final String COUNTDOWN_BR = "com.brilavex.syncmylights.SyncLightsService";
    /**
     * One intent is reused for every broadcast, so its extras persist between sends; this is why
     * nextTime is removed on each tick.
     */
    Intent playerActivity = new Intent(COUNTDOWN_BR);
    private SMLSharedPreferences prefs;

    private PHHueSDK phHueSDK;

    /**
     * Lets an on command be sent only when the group goes from off to a coloured event; an event
     * with colour 0 resets it.
     */
    private boolean lightsOn = false;

    /**
     * Wall-clock second at which movie second zero would have been, so elapsed time is always now
     * minus startTime.
     */
    private long startTime;
    private long lastTick;
    private long elapsedTime;
    /**
     * Index of the event last sent to the group; 0 at start, so event 0 is treated as already
     * applied.
     */
    private int lastEvent;

    CountDownTimer cdt = null;

    @Override
    public void onCreate() {
        super.onCreate();

        this.phHueSDK = PHHueSDK.create();
        this.prefs = SMLSharedPreferences.getInstance(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if (cdt != null) cdt.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final Bundle extras = intent.getExtras();
            SMLMovie movie = (SMLMovie)extras.getSerializable("movie");
            final String movieId = movie.get_id();
            elapsedTime = extras.getLong("startTick");
            // One below the start second, so the first tick in that same second is not skipped by
            // the once-per-second check.
            lastTick = elapsedTime-1;
            lastEvent = 0;

            // For example, startTick 90 at wall time 10000 s gives startTime 9910, and a tick at
            // 10005 s gives elapsed 95.
            startTime = System.currentTimeMillis()/1000 - elapsedTime;
            // Movie time is in minutes; for 120 minutes from startTick 90 this is 7,200,000 -
            // 90,000 = 7,110,000 ms of timer.
            final long duration = movie.getTime().intValue()*60*1000 - (elapsedTime*1000);
            final long durationMS = movie.getTime().intValue()*60*1000;

            // The tick scan stops at the first event not yet past, so it relies on these events
            // being in ascending time order.
            final List<SMLEvent> events = new ArrayList<SMLEvent>();
            for (Map<String, Object> e : movie.getEvents()) {
                events.add(new SMLEvent(e));
            }

            prefs.getLights();

            PHBridge bridge = phHueSDK.getSelectedBridge();
            // Without a selected bridge no timer is started and nothing is broadcast.
            if (bridge == null) {
                return super.onStartCommand(intent, flags, startId);
            }

            // Uses the identifier of the group named "SML"; if several match, the last one seen
            // wins, and if none does, the name itself is sent as the group id.
            String usedGroup = null;
            final Map<String, PHGroup> groups = bridge.getResourceCache().getGroups();
            for (String group : groups.keySet()) {
                PHGroup g = groups.get(group);

                if ("SML".equals(g.getName())) {
                    usedGroup = g.getIdentifier();
                }
            }
            final String theGroup;
            if (usedGroup == null) {
                theGroup = "SML";
            } else {
                theGroup = usedGroup;
            }
            // Only a start from the very beginning switches the group off instantly; a resume
            // keeps the current lighting.
            if (elapsedTime == 0) {
                PHLightState newState = new PHLightState();
                // First set all off
                newState.setOn(false);
                newState.setTransitionTime(0);
                bridge.setLightStateForGroup(theGroup, newState);
            }

            // A new start command replaces the running timer.
            if (cdt != null) cdt.cancel();
            cdt = new CountDownTimer(duration, 250) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Derived from the wall clock instead of counting ticks, so late or dropped
                    // ticks cause no drift.
                    elapsedTime = System.currentTimeMillis() / 1000 - startTime;
                    // If the last second hasn't elapsed no need to continue.
                    if (elapsedTime == lastTick) return;

                    lastTick = elapsedTime;
                    // Find state to set
                    int useEvent = 0;
                    int previousEvent = 0;
                    boolean found = false;
                    for (SMLEvent event : events) {
                        if (event.getTime() < elapsedTime) {
                            previousEvent = useEvent;
                            useEvent++;
                            continue;
                        }

                        if (event.getTime() == elapsedTime) {
                            PHLightState newState = new PHLightState();

                            float[] xy = event.getXY("LST001");
                            // Colour 0 turns the group off; otherwise on is sent only if the
                            // lights were off, and colour, brightness and transition are always
                            // sent.
                            if (event.getColor() == 0) {
                                newState.setOn(false);
                                lightsOn = false;
                            } else if (!lightsOn) {
                                newState.setOn(true);
                                lightsOn = true;
                            }
                            newState.setX(xy[0]);
                            newState.setY(xy[1]);
                            newState.setBrightness(event.getBrightness());
                            newState.setTransitionTime(event.getDuration());

                            bridge.setLightStateForGroup(theGroup, newState);

                            lastEvent = useEvent;
                            found = true;
                        }
                        break;
                    }
                    // No event starts right now: stay on the last one that already started
                    if (!found) {
                        useEvent = previousEvent;
                    }

                    // Make sure we're on the right one
                    if (lastEvent != useEvent) {
                        PHLightState newState = new PHLightState();

                        SMLEvent event = events.get(useEvent);
                        float[] xy = event.getXY("LST001");
                        if (event.getColor() == 0) {
                            newState.setOn(false);
                            lightsOn = false;
                        } else if (!lightsOn) {
                            newState.setOn(true);
                            lightsOn = true;
                        }
                        newState.setX(xy[0]);
                        newState.setY(xy[1]);
                        newState.setBrightness(event.getBrightness());
                        newState.setTransitionTime(event.getDuration());

                        bridge.setLightStateForGroup(theGroup, newState);

                        lastEvent = useEvent;
                    }

                    // Pass time till next event
                    playerActivity.removeExtra("nextTime");
                    // Sent only when a later event exists; with lastEvent 1, the next event at 20
                    // s and elapsed 15, nextTime is 5.
                    if (events.size()-1 > lastEvent) {
                        long nextTime = events.get(lastEvent + 1).getTime() - elapsedTime;
                        playerActivity.putExtra("nextTime", nextTime);
                    }

                    // Broadcast the time
                    playerActivity.putExtra("state", "running");
                    playerActivity.putExtra("currentTime", elapsedTime);
                    // Seconds left in the whole movie, not in the timer's shortened run.
                    playerActivity.putExtra("remainingTime", durationMS/1000-elapsedTime);
                    playerActivity.putExtra("movieId", movieId);
                    sendBroadcast(playerActivity);


                    // Increment number of plays
                    if (elapsedTime < 300
                            && (durationMS/1000 - elapsedTime >= 300 || elapsedTime < 60)) return;

                    Application app = (Application)getApplication();
                    if (app == null) return;
                    // The application remembers counted movie ids, so each movie is incremented at
                    // most once while it holds that id.
                    if (app.hasCounted(movieId))
                        return;
                    app.addCounted(movieId);
                    // This copy's reviews are from Play time: the store keeps its own.
                    movie.getProperties().remove("reviews");
                    // Records the play against this device's stored id and the current user, then
                    // saves the movie through the application.
                    movie.incrementPlays(prefs.getUUID(), app.getUsername());
                    try {
                        app.saveMovie(movie);
                    } catch (Exception ee) {

                    }
                }

                @Override
                public void onFinish() {
                    // The end broadcast resets the player: time 0, the full length remaining and
                    // state "finished".
                    playerActivity.putExtra("currentTime", 0);
                    playerActivity.putExtra("remainingTime", durationMS/1000);
                    playerActivity.putExtra("state", "finished");
                    playerActivity.putExtra("movieId", movieId);
                    sendBroadcast(playerActivity);
                }
            };
            cdt.start();
        } catch (Exception e) {

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean contains(List<String> list, String item) {
        for (String s : list) {
            if (s.equals(item)) return true;
        }
        return false;
    }

    PHLightListener listener = new PHLightListener() {
        @Override
        public void onReceivingLights(List<PHBridgeResource> lights) {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onReceivingLightDetails(PHLight dLight) {

        }

        @Override
        public void onSearchComplete() {

        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onStateUpdate(Map<String, String> map, List<PHHueError> list) {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started with commands.
        return null;
    }
}
