/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.model;

/** A lamp of the stand-in bridge; it keeps the state it was last given. */
public class PHLight extends PHBridgeResource {
    private final PHLightState lastKnownLightState = new PHLightState();

    PHLight(String identifier, String name) {
        setIdentifier(identifier);
        setName(name);
        lastKnownLightState.setOn(false);
    }

    public PHLightState getLastKnownLightState() {
        return lastKnownLightState;
    }

    /** Takes each value that the state sets; the others keep what the lamp shows. */
    void apply(PHLightState state) {
        if (state.isOn() != null) lastKnownLightState.setOn(state.isOn());
        if (state.getBrightness() != null) lastKnownLightState.setBrightness(state.getBrightness());
        if (state.getTransitionTime() != null) lastKnownLightState.setTransitionTime(state.getTransitionTime());
        if (state.getX() != null) lastKnownLightState.setX(state.getX());
        if (state.getY() != null) lastKnownLightState.setY(state.getY());
    }
}
