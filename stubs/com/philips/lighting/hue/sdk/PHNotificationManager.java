/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.hue.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Hands every SDK callback to each registered listener, posted to the main thread. */
public class PHNotificationManager {
    private final List<PHSDKListener> listeners = new CopyOnWriteArrayList<>();

    public void registerSDKListener(PHSDKListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterSDKListener(PHSDKListener listener) {
        listeners.remove(listener);
    }

    void notifyListeners(final Consumer<PHSDKListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PHSDKListener listener : listeners) {
                callback.accept(listener);
            }
        });
    }
}
