/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;

import java.util.List;
import java.util.Map;

public interface PHGroupListener {
    void onSuccess();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);

    void onReceivingAllGroups(List<PHBridgeResource> groups);

    void onReceivingGroupDetails(PHGroup group);

    void onCreated(PHGroup group);
}
