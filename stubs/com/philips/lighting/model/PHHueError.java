/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.model;

/** An error the bridge or the SDK reports, with the codes the stand-in sends. */
public class PHHueError {
    public static final int NO_BRIDGE_FOUND = 1157;
    public static final int BRIDGE_NOT_RESPONDING = 46;
}
