/*
 * The listener is registered with the shared SDK instance in onCreate and unregistered in
 * onDestroy, so it acts only while this screen exists. Of its callbacks, only onBridgeConnected
 * and onError act, and both can only close the screen; the rest are empty.
 */
package com.brilavex.syncmylights;

import android.app.Activity;
import android.os.Bundle;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

/**
 * Asks the user to press the bridge's link button and waits; closes once the bridge connects or
 * the SDK reports that the push-link failed (codes 1 and 1158).
 */
public class PHPushlinkActivity extends Activity {
    private PHHueSDK phHueSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushlink);

        phHueSDK = PHHueSDK.getInstance();
        // Paired with the unregister in onDestroy so the SDK stops calling a closed screen.
        phHueSDK.getNotificationManager().registerSDKListener(listener);
    }

    @Override
    protected void onDestroy() {
        phHueSDK.getNotificationManager().unregisterSDKListener(listener);
        super.onDestroy();
    }

    private PHSDKListener listener = new PHSDKListener() {
        @Override
        public void onBridgeConnected(PHBridge bridge, String username) {
            finish();
        }

        @Override
        public void onError(int code, String message) {
            // Any other error code leaves the screen open, still waiting.
            if (code == 1 || code == 1158) {
                finish();
            }
        }

        // The callbacks from here down have empty bodies only because the interface requires them.
        @Override
        public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {}

        @Override
        public void onCacheUpdated(List<Integer> flags, PHBridge bridge) {}

        @Override
        public void onAuthenticationRequired(PHAccessPoint accessPoint) {}

        @Override
        public void onConnectionResumed(PHBridge bridge) {}

        @Override
        public void onConnectionLost(PHAccessPoint accessPoint) {}

        @Override
        public void onParsingErrors(List<PHHueParsingError> errors) {}
    };
}
