/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.hue.sdk;

/** A bridge found on the network: its address and the username the app uses on it. */
public class PHAccessPoint {
    private String ipAddress;
    private String username;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
