/*
 * Loads the store once in onCreate into two in-memory lists of JSONObject. Readers turn each
 * object into plain maps and build a fresh SMLMovie or SMLFAQ from them, so an edit made by a
 * caller reaches the store only through saveMovie. saveMovie merges the stored play count and
 * reviews into the incoming copy, rewrites the whole file and then broadcasts SYNC_GATEWAY. The
 * methods that touch the lists lock on this Application object; the counted ids and playingId live
 * in memory only.
 */
package com.brilavex.syncmylights;

import android.content.Intent;
import android.util.Log;

import com.brilavex.data.SMLFAQ;
import com.brilavex.data.SMLMovie;
import com.brilavex.data.SMLSharedPreferences;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the movie and FAQ documents in a JSON file in the app's files folder, replaced by the
 * copy shipped in the assets when SMLSharedPreferences says so, and starts and stops the player
 * service.
 */
public class Application extends android.app.Application {
    /**
     * Action of the broadcast that saveMovie sends after each successful write.
     */
    public static final String SYNC_GATEWAY = "com.brilavex.syncmylights.SyncGateway";
    /**
     * One name for both the asset and the file in getFilesDir().
     */
    private static final String STORE = "sml.json";

    /** The documents as JSON, so each movie handed out is a copy of its own. */
    private final List<JSONObject> movies = new ArrayList<>();
    /**
     * Read once in onCreate; write() puts these back exactly as they were loaded.
     */
    private final List<JSONObject> faqs = new ArrayList<>();
    /**
     * Ids passed to addCounted; never written to the store, so the set starts empty each time the
     * process starts.
     */
    private final Set<String> counted = new HashSet<>();
    private String playingId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        SMLSharedPreferences prefs = SMLSharedPreferences.getInstance(this);
        try {
            // setOverwriteDB is reached only after the copy succeeds, so a failed copy is tried
            // again on the next start.
            if (prefs.shouldOverwriteDB()) {
                copy(getAssets().open(STORE), new FileOutputStream(store()));
                prefs.setOverwriteDB();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // With no file and no overwrite, this throws; the catch below leaves both lists empty.
            copy(new FileInputStream(store()), bytes);
            JSONObject doc = new JSONObject(bytes.toString("UTF-8"));
            addAll(movies, doc.getJSONArray("movies"));
            addAll(faqs, doc.getJSONArray("faqs"));
        } catch (IOException | JSONException e) {
            Log.e(GenericActivity.TAG, "cannot read the store", e);
        }
    }

    private File store() {
        return new File(getFilesDir(), STORE);
    }

    /**
     * Reads until read returns no bytes, and closes both streams even when a read or write fails.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
    }

    /**
     * Turns the checked JSONException into an unchecked one so the getters can call this inside
     * their loops.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JSONObject json) {
        try {
            return (Map<String, Object>) plain(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON value as plain maps, lists and values. */
    private static Object plain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Serialises both lists in full and replaces the whole file on every save.
     */
    private void write() throws IOException, JSONException {
        JSONObject doc = new JSONObject();
        doc.put("movies", new JSONArray(movies));
        doc.put("faqs", new JSONArray(faqs));
        copy(new ByteArrayInputStream(doc.toString().getBytes("UTF-8")), new FileOutputStream(store()));
    }

    /** The signed-in Twitter user's name, or null. */
    public String getUsername() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return session == null ? null : session.getUserName();
    }

    /** The movies whose channels hold the channel; none for a null channel. */
    public synchronized List<SMLMovie> getMoviesByChannel(String channel, boolean force) {
        List<SMLMovie> result = new ArrayList<>();
        for (JSONObject json : movies) {
            SMLMovie movie = new SMLMovie(map(json));
            if (channel != null && movie.getChannels().contains(channel)) result.add(movie);
        }
        return result;
    }

    public synchronized List<SMLFAQ> getFAQs(String scope) {
        List<SMLFAQ> result = new ArrayList<>();
        for (JSONObject json : faqs) {
            SMLFAQ faq = new SMLFAQ(map(json));
            if (faq.getScope().equals(scope)) result.add(faq);
        }
        return result;
    }

    /**
     * Any _id the movie already had is replaced, so saveMovie finds no stored match and appends
     * it.
     */
    public void createMovie(SMLMovie movie) {
        movie.set_id(UUID.randomUUID().toString());
        saveMovie(movie);
    }

    /** Replaces the stored movie with the same _id, writes the store and tells the lists. */
    public void saveMovie(SMLMovie movie) {
        synchronized (this) {
            JSONObject json = new JSONObject(movie.getProperties());
            int i = 0;
            while (i < movies.size() && !movie.get_id().equals(movies.get(i).optString("_id"))) i++;
            try {
                if (i < movies.size()) {
                    // Merge before replacing, while the stored object is still in the list.
                    keepStored(movies.get(i), json);
                    movies.set(i, json);
                } else movies.add(json);
                write();
            } catch (IOException | JSONException e) {
                // By this point the in-memory list has already been changed, even though the file
                // was not written.
                throw new IllegalStateException("cannot write the store", e);
            }
        }
        // Sent after the lock is released, and only when the write succeeded, because an exception
        // skips it.
        sendBroadcast(new Intent(SYNC_GATEWAY));
    }

    /**
     * A saved copy may be older than the store: the stored play count when higher, and the stored
     * reviews (by uuid) that the copy lacks, stay.
     */
    private static void keepStored(JSONObject stored, JSONObject copy) throws JSONException {
        // Stored 7, copy 5: 7 is kept; stored 3, copy 5: 5 is kept.
        copy.put("plays", Math.max(stored.optInt("plays"), copy.optInt("plays")));
        JSONArray reviews = copy.optJSONArray("reviews"), storedReviews = stored.optJSONArray("reviews");
        // A copy with no reviews gets an empty array, so the stored reviews still have somewhere
        // to go.
        if (reviews == null) copy.put("reviews", reviews = new JSONArray());
        Set<String> uuids = new HashSet<>();
        for (int i = 0; i < reviews.length(); i++) uuids.add(reviews.getJSONObject(i).optString("uuid"));
        for (int i = 0; storedReviews != null && i < storedReviews.length(); i++) {
            // Copy holds A and stored holds A and B: the result is the copy's A, then the stored
            // B.
            if (!uuids.contains(storedReviews.getJSONObject(i).optString("uuid"))) reviews.put(storedReviews.get(i));
        }
    }

    public void startPlayer(SMLMovie movie, long startPosition) {
        // Any running player is stopped before the start command with the new movie is sent.
        stopPlayer();
        Intent intent = new Intent(this, SyncLightsService.class);
        // SMLMovie is Serializable, so it travels whole as an extra, with the start position under
        // "startTick".
        intent.putExtra("movie", movie);
        intent.putExtra("startTick", startPosition);
        startService(intent);
    }

    public void stopPlayer() {
        stopService(new Intent(this, SyncLightsService.class));
    }

    public void setPlayingId(String id) {
        playingId = id;
    }

    /**
     * Answers only for ids added since this process started.
     */
    public boolean hasCounted(String id) {
        return counted.contains(id);
    }

    public void addCounted(String id) {
        counted.add(id);
    }
}
