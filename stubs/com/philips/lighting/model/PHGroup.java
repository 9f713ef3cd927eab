/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

/** A group of lights; its identifier is given by the bridge that keeps it. */
public class PHGroup extends PHBridgeResource {
    private String type;
    private List<String> lightIdentifiers = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getLightIdentifiers() {
        return lightIdentifiers;
    }

    /** Keeps a copy, so later changes to the caller's list do not reach the group. */
    public void setLightIdentifiers(List<String> lightIdentifiers) {
        this.lightIdentifiers = new ArrayList<>(lightIdentifiers);
    }
}
