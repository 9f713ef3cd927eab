/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;

import java.util.List;
import java.util.Map;

public interface PHLightListener {
    void onReceivingLights(List<PHBridgeResource> lights);

    void onSuccess();

    void onReceivingLightDetails(PHLight light);

    void onSearchComplete();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);
}
