/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the bridge holds: its configuration, lights and groups. */
public class PHBridgeResourcesCache {
    private final PHBridgeConfiguration bridgeConfiguration = new PHBridgeConfiguration();
    final Map<String, PHLight> lights = new LinkedHashMap<>();
    private final Map<String, PHGroup> groups = new LinkedHashMap<>();

    public PHBridgeConfiguration getBridgeConfiguration() {
        return bridgeConfiguration;
    }

    public Map<String, PHGroup> getGroups() {
        return groups;
    }

    public List<PHLight> getAllLights() {
        return new ArrayList<>(lights.values());
    }
}
