/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.hue.sdk;

/** Searches for bridges; the result reaches the SDK listeners. */
public class PHBridgeSearchManager {
    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    public void search(boolean upnp, boolean portal) {
        search(upnp, portal, false);
    }

    public void search(boolean upnp, boolean portal, boolean ipScan) {
        sdk.search();
    }
}
