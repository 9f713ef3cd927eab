/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 * Its link button is pressed three seconds after push-link starts, as a user would press it.
 */
package com.philips.lighting.hue.sdk;

import android.os.Handler;
import android.os.Looper;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The one SDK of the process. The stand-in bridge answers at the address in the system property
 * "hue.bridge.ip" (127.0.0.1 when unset); an empty address means that no bridge answers.
 */
public class PHHueSDK {
    public static final int SEARCH_BRIDGE = 1;
    /** How long after push-link starts the stand-in's link button is pressed. */
    static final long LINK_BUTTON_DELAY_MS = 3000;

    private static PHHueSDK instance;

    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final List<PHAccessPoint> accessPointsFound = new ArrayList<>();
    private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<>();
    private final Map<String, Long> lastHeartbeat = new HashMap<>();
    private final Map<String, Long> heartbeats = new HashMap<>();
    /** The stand-in bridge device and the usernames (whitelist) it has learned. */
    private final PHBridge device = new PHBridge();
    private final Set<String> knownUsernames = new HashSet<>();
    private PHBridge selectedBridge;
    private String appName;
    private String deviceName;

    public static synchronized PHHueSDK getInstance() {
        if (instance == null) {
            instance = new PHHueSDK();
        }
        return instance;
    }

    public static PHHueSDK create() {
        return getInstance();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Object getSDKService(int service) {
        return service == SEARCH_BRIDGE ? new PHBridgeSearchManager(this) : null;
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnectedAccessPoints;
    }

    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public void setSelectedBridge(PHBridge bridge) {
        this.selectedBridge = bridge;
    }

    public void enableHeartbeat(PHBridge bridge, long interval) {
        heartbeats.put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), interval);
    }

    public void disableHeartbeat(PHBridge bridge) {
        heartbeats.remove(bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
    }

    public void disableAllHeartbeat() {
        heartbeats.clear();
    }

    public boolean disconnect(PHBridge bridge) {
        disableHeartbeat(bridge);
        if (selectedBridge == bridge) {
            selectedBridge = null;
        }
        return true;
    }

    /** The address the stand-in bridge answers at, or "" when none answers. */
    private static String bridgeAddress() {
        return System.getProperty("hue.bridge.ip", "127.0.0.1").trim();
    }

    void search() {
        final String address = bridgeAddress();
        if (address.isEmpty()) {
            notificationManager.notifyListeners(l -> l.onError(PHHueError.NO_BRIDGE_FOUND, "No bridge found."));
            return;
        }
        PHAccessPoint accessPoint = new PHAccessPoint();
        accessPoint.setIpAddress(address);
        final List<PHAccessPoint> found = new ArrayList<>();
        found.add(accessPoint);
        notificationManager.notifyListeners(l -> l.onAccessPointsFound(new ArrayList<>(found)));
    }

    /** Known usernames connect at once; any other asks for the link button. */
    public void connect(final PHAccessPoint accessPoint) {
        if (!accessPoint.getIpAddress().equals(bridgeAddress())) {
            notificationManager.notifyListeners(l -> l.onError(PHHueError.BRIDGE_NOT_RESPONDING, "Bridge is not responding."));
        } else if (accessPoint.getUsername() != null && knownUsernames.contains(accessPoint.getUsername())) {
            device.getResourceCache().getBridgeConfiguration().setIpAddress(accessPoint.getIpAddress());
            notificationManager.notifyListeners(l -> l.onBridgeConnected(device, accessPoint.getUsername()));
        } else {
            notificationManager.notifyListeners(l -> l.onAuthenticationRequired(accessPoint));
        }
    }

    /** The link button is pressed three seconds later: the bridge then learns a new username. */
    public void startPushlinkAuthentication(final PHAccessPoint accessPoint) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String username = UUID.randomUUID().toString().replace("-", "");
            knownUsernames.add(username);
            accessPoint.setUsername(username);
            connect(accessPoint);
        }, LINK_BUTTON_DELAY_MS);
    }
}
