/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.model;

import com.philips.lighting.hue.listener.PHGroupListener;

import java.util.Arrays;

/**
 * The stand-in bridge device: four colour lights, two rooms and one light in none. Groups and
 * light states are kept here for as long as the process runs.
 */
public class PHBridge {
    private final PHBridgeResourcesCache cache = new PHBridgeResourcesCache();
    private int nextGroupId = 1;

    public PHBridge() {
        addLight("1", "Living Room Lamp");
        addLight("2", "TV Light Strip");
        addLight("3", "Bedroom Lamp");
        addLight("4", "Hallway Bulb");
        addRoom("Living Room", "1", "2");
        addRoom("Bedroom", "3");
    }

    private void addLight(String id, String name) {
        cache.lights.put(id, new PHLight(id, name));
    }

    private void addRoom(String name, String... lights) {
        PHGroup room = new PHGroup();
        room.setName(name);
        room.setType("Room");
        room.setLightIdentifiers(Arrays.asList(lights));
        keep(room);
    }

    private void keep(PHGroup group) {
        group.setIdentifier(String.valueOf(nextGroupId++));
        cache.getGroups().put(group.getIdentifier(), group);
    }

    public PHBridgeResourcesCache getResourceCache() {
        return cache;
    }

    public void createGroup(PHGroup group, PHGroupListener listener) {
        keep(group);
        listener.onCreated(group);
        listener.onSuccess();
    }

    public void updateGroup(PHGroup group, PHGroupListener listener) {
        PHGroup kept = cache.getGroups().get(group.getIdentifier());
        if (kept == null) {
            listener.onError(3, "Group " + group.getIdentifier() + " not available.");
            return;
        }
        kept.setName(group.getName());
        kept.setLightIdentifiers(group.getLightIdentifiers());
        listener.onSuccess();
    }

    /** Applies the state to every light of the group; an unknown group changes nothing. */
    public void setLightStateForGroup(String groupId, PHLightState state) {
        PHGroup group = cache.getGroups().get(groupId);
        if (group == null) {
            return;
        }
        for (String id : group.getLightIdentifiers()) {
            PHLight light = cache.lights.get(id);
            if (light != null) {
                light.apply(state);
            }
        }
    }

    public void updateLightState(PHLight light, PHLightState state) {
        cache.lights.get(light.getIdentifier()).apply(state);
    }
}
