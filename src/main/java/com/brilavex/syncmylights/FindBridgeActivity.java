/*
 * Lets the user pick a bridge from those the Hue SDK has found, connect to it, and then browse its
 * room groups and lights, with a two-segment button switching between the two lists. onCreate
 * registers an SDK listener. Its callbacks refresh the SDK's list of found access points, track
 * connection loss and resumption, and react to connection results and error codes. A tap on a
 * bridge disconnects any selected bridge, shows a progress dialog and calls connect, and the
 * outcome arrives later through the listener. Both views share one ListView, and each view swaps
 * in its own adapter and click listener.
 */
package com.brilavex.syncmylights;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueParsingError;
import com.philips.lighting.model.PHLight;
import com.roughike.bottombar.BottomBar;
import com.brilavex.data.AccessPointListAdapter;
import com.brilavex.data.LightListAdapter;
import com.brilavex.data.SMLSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindBridgeActivity extends GenericActivity implements AdapterView.OnItemClickListener {

    // Application instance
    private PHHueSDK phHueSDK;
    private ListView list;
    /**
     * Holds what getAccessPointsFound returned when the activity was created. The listener clears
     * and refills the SDK's list, then notifies the adapter built on this one.
     */
    private List<PHAccessPoint> accessPoints;
    private AccessPointListAdapter accessPointAdapter;
    private LightListAdapter lightAdapter;
    private SMLSharedPreferences prefs;
    /**
     * Set once the fallback search has run after error 1157, so a second 1157 shows the error
     * message instead of scanning again. Nothing here resets it.
     */
    private boolean lastSearchWasIPScan = false;
    private SegmentedButton buttons;
    /**
     * Either BRIDGE_VIEW or LIGHT_VIEW. It starts from the "view" extra and is updated by
     * showBridgeList and showLightsList.
     */
    private int currentView;

    /**
     * Values for the "view" intent extra and for currentView. LIGHT_VIEW is also sent by
     * startLightActivity and by the settings tab in GenericActivity.
     */
    public static final int BRIDGE_VIEW = 0;
    public static final int LIGHT_VIEW = 1;

    private LinearLayout bottomAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_list);

        // Without extras the activity opens on the bridge list. If extras exist but lack a "view"
        // key, getInt returns 0, which is also BRIDGE_VIEW.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            currentView = extras.getInt("view");
            extras.getBoolean("redirect");
        }
        else
        {
            currentView = BRIDGE_VIEW;
        }

        // Gets an instance of the Hue SDK.
        phHueSDK = PHHueSDK.getInstance();

        // Set the app name and the device name.
        phHueSDK.setAppName("SyncMyLights");
        phHueSDK.setDeviceName(android.os.Build.MODEL);

        // Register the PHSDKListener to receive callbacks from the bridge.
        phHueSDK.getNotificationManager().registerSDKListener(listener);


        bottomAction = (LinearLayout) findViewById(R.id.bottomBtn);
        bottomAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lightstore.example/#buyBulbs"));
                startActivity(browserIntent);
            }
        });

        buttons = (SegmentedButton) findViewById(R.id.segmented);
        buttons.setBackgroundColor(getResources().getColor(R.color.colorSettings));
        buttons.clearButtons();
        buttons.addButtons(getString(R.string.btn_bridges), getString(R.string.btn_lights));
        // Segment 0 shows bridges and segment 1 shows lights. Any other index is ignored.
        buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(final int index) {
                switch (index) {
                    case 0:
                        showBridgeList();
                        break;
                    case 1:
                        showLightsList();
                        break;
                }
            }
        });

        //Bridges View
        accessPoints = phHueSDK.getAccessPointsFound();
        // The bridge adapter is installed before any view is chosen, so the list has an adapter
        // even when no bridge is selected.
        accessPointAdapter = new AccessPointListAdapter(getApplicationContext(), accessPoints);
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(accessPointAdapter);



        // The simple class name here is FindBridgeActivity, so createNavigation highlights tab 2.
        createNavigation((BottomBar)findViewById(R.id.bottom_navigation),getResources().getColor(R.color.colorSettings));


        prefs = SMLSharedPreferences.getInstance(getApplicationContext());

        prefs.getLastConnectedIPAddress();
        prefs.getUsername();

        // The light view is honoured only when a bridge is already selected. Otherwise the bridge
        // list is shown, which starts a search if no access points are known.
        if (phHueSDK.getSelectedBridge() != null) {
            if(currentView == BRIDGE_VIEW) {
                buttons.setPushedButtonIndex(0);
                showBridgeList();
            }
            else{
                buttons.setPushedButtonIndex(1);
                showLightsList();
            }
        } else { //Bridges View
            buttons.setPushedButtonIndex(0);
            showBridgeList();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final android.view.View view, final int position,
                            long id) {
        // The adapter's item at the tapped position is the access point to connect to. A selected
        // bridge with a known IP first has its heartbeat stopped and is disconnected, so a new
        // connect does not run alongside the old link.
        PHAccessPoint accessPoint = (PHAccessPoint) accessPointAdapter.getItem(position);
            PHBridge connectedBridge = phHueSDK.getSelectedBridge();
            if (connectedBridge != null) {
                String connectedIP = connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
                if (connectedIP != null) {   //We are already connected here:-
                    phHueSDK.disableHeartbeat(connectedBridge);
                    phHueSDK.disconnect(connectedBridge);
                }
            }
            SMLAlertDialog.getInstance().showProgressDialog(R.string.connecting, this);
            // The progress dialog stays open until onBridgeConnected or one of the error codes
            // that close it arrives.
            phHueSDK.connect(accessPoint);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops SDK callbacks into a destroyed activity. Every heartbeat the SDK
        // runs is stopped afterwards.
        if (listener != null) {
            phHueSDK.getNotificationManager().unregisterSDKListener(listener);
        }
        phHueSDK.disableAllHeartbeat();
    }

    /**
     * Relaunches this activity in light view as the root of a new task. Before Honeycomb only
     * CLEAR_TOP and NEW_TASK apply. The "redirect" extra is put only when preferences hold at
     * least one light, for example three saved lights give redirect true.
     */
    public void startLightActivity(){
        Intent lightsIntent = new Intent(getApplicationContext(), FindBridgeActivity.class);
        lightsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lightsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            lightsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle extras = new Bundle();
        extras.putInt("view",LIGHT_VIEW);

        if(prefs.getLights().size() > 0) {
            extras.putBoolean("redirect", true);
        }
        lightsIntent.putExtras(extras);

        startActivity(lightsIntent);
    }

    public void doBridgeSearch() {
        // Results come back through onAccessPointsFound and failures through onError; both can
        // close this dialog.
        SMLAlertDialog.getInstance().showProgressDialog(R.string.search_progress, this);
        PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
        // Start searching for local bridges.
        sm.search(true, true);
    }

    /**
     * Restores the bridge adapter and its tap handler. A search starts only when the adapter is
     * empty, so switching back to bridges does not repeat a search once bridges are known.
     */
    public void showBridgeList() {
        currentView = BRIDGE_VIEW;
        list.setOnItemClickListener(this);
        list.setAdapter(accessPointAdapter);
        Log.d(TAG, "SHOW BRIDGE LIST");
        if(accessPointAdapter.getCount() == 0)
        {
            doBridgeSearch();
        }
    }

    /**
     * Builds the light view from the selected bridge's resource cache. Groups of type "Room"
     * become entries for the adapter, and taps are disabled in this view. With no selected bridge
     * it falls back to the bridge list and, on the UI thread, offers a search; either answer
     * returns the segment to bridges.
     */
    public void showLightsList(){
        currentView = LIGHT_VIEW;

        PHBridge bridge = phHueSDK.getSelectedBridge();

        if(bridge != null) {
            List<PHGroup> roomGroups = new ArrayList<>();
            Map<String, PHGroup> groups = bridge.getResourceCache().getGroups();
            for(String group : groups.keySet()){
                PHGroup thisGroup = groups.get(group);

                // The type test comes first, so a Room group named "SML" only becomes a list
                // entry. For example, a Room "Kitchen" plus a non-Room group "SML" yields one room
                // entry and saves SML's light ids to preferences.
                if("Room".equals(thisGroup.getType())){
                    roomGroups.add(thisGroup);
                }
                else if("SML".equals(thisGroup.getName())){
                    prefs.setLights(thisGroup.getLightIdentifiers());
                }

            }

            List<PHLight> allLights = bridge.getResourceCache().getAllLights();
            lightAdapter = new LightListAdapter(getApplicationContext(), roomGroups, allLights, null);

            list.setOnItemClickListener(null);
            list.setAdapter(lightAdapter);
        }
        else
        {
            buttons.setPushedButtonIndex(1);
            showBridgeList();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLAlertDialog.showChoiceDialog(FindBridgeActivity.this,
                            "Bridge Error", "Not Connected To Bridge.", R.string.btn_find_bridge, R.string.btn_cancel,
                            new SMLAlertDialog.SMLAlertDialogInterface() {
                                @Override
                                public void onFinished(boolean confirmed) {
                                    buttons.setPushedButtonIndex(0);
                                    if (confirmed){
                                        doBridgeSearch();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Callbacks may arrive off the UI thread, so adapter, list and dialog-creation changes are
     * posted through runOnUiThread.
     */
    private PHSDKListener listener = new PHSDKListener() {

        @Override
        public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {
            SMLAlertDialog.getInstance().closeProgressDialog();

            // A null or empty result keeps the previous list, and only the progress dialog is
            // closed.
            if (accessPoint != null && accessPoint.size() > 0) {
                phHueSDK.getAccessPointsFound().clear();
                phHueSDK.getAccessPointsFound().addAll(accessPoint);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accessPoints = phHueSDK.getAccessPointsFound();
                        accessPointAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onCacheUpdated(List<Integer> flags, PHBridge bridge) {
            Log.w(TAG, "On CacheUpdated");
        }

        @Override
        public void onBridgeConnected(PHBridge b, String username) {
            // Selects the bridge, starts a heartbeat every 10000 ms (10 s) and records the current
            // time as its last heartbeat, keyed by the bridge IP.
            phHueSDK.setSelectedBridge(b);
            phHueSDK.enableHeartbeat(b, 10000L);
            phHueSDK.getLastHeartbeat().put(b.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
            Log.d(TAG, "Connected To Bridge");

            // A bridge at an IP different from the saved one is treated as new: its IP and
            // username are stored, saved lights are cleared, and the light list is shown in place,
            // where showLightsList reloads the "SML" group. Reconnecting to the saved IP instead
            // relaunches the activity in light view.
            if (!prefs.getLastConnectedIPAddress().equals(b.getResourceCache().getBridgeConfiguration().getIpAddress())) {
                prefs.setLastConnectedIPAddress(b.getResourceCache().getBridgeConfiguration().getIpAddress());
                prefs.setUsername(username);

                prefs.clearLights();

                SMLAlertDialog.getInstance().closeProgressDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttons.setPushedButtonIndex(1);
                        showLightsList();
                    }
                });
            }
            else {
                SMLAlertDialog.getInstance().closeProgressDialog();
                startLightActivity();
            }
        }

        @Override
        public void onAuthenticationRequired(PHAccessPoint accessPoint) {
            Log.w(TAG, "Authentication Required.");
            // Starts push-link pairing for this access point and opens the pairing screen on top
            // of this activity.
            phHueSDK.startPushlinkAuthentication(accessPoint);
            startActivity(new Intent(FindBridgeActivity.this, PHPushlinkActivity.class));

        }

        @Override
        public void onConnectionResumed(PHBridge bridge) {
            // Callbacks are ignored once the activity is finishing. Otherwise the bridge's last
            // heartbeat time is refreshed and it is dropped from the SDK's disconnected list.
            if (FindBridgeActivity.this.isFinishing())
                return;

            Log.v(TAG, "onConnectionResumed" + bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
            phHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis() );
            // Every entry with the bridge's IP is removed; after a removal the loop stays on index i,
            // where the next entry has slid.
            for (int i = 0; i < phHueSDK.getDisconnectedAccessPoint().size(); i++) {
                if (phHueSDK.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
                    phHueSDK.getDisconnectedAccessPoint().remove(i--);
                }
            }

        }

        @Override
        public void onConnectionLost(PHAccessPoint accessPoint) {
            Log.v(TAG, "onConnectionLost : " + accessPoint.getIpAddress());
            // An access point is added to the disconnected list at most once, judged by
            // PHAccessPoint equality. onConnectionResumed removes entries by IP instead.
            if (!phHueSDK.getDisconnectedAccessPoint().contains(accessPoint)) {
                phHueSDK.getDisconnectedAccessPoint().add(accessPoint);
            }

        }

        @Override
        public void onError(int code, final String message) {
            // Only codes 22, 1, 1158, 46 and 1157 get specific handling. Code 22 is only logged, 1
            // and 1158 close the progress dialog, and 46 closes it and offers a new search. Any
            // other code is only logged, leaving a progress dialog open.
            Log.e(TAG, "on Error Called : " + code + ":" + message);

            if (code == 22) {
                Log.w(TAG, "On No Connection");
            } else if (code == 1
                    || code == 1158) {
                SMLAlertDialog.getInstance().closeProgressDialog();
            } else if (code == 46) {
                SMLAlertDialog.getInstance().closeProgressDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SMLAlertDialog.showChoiceDialog(FindBridgeActivity.this,
                                                        "Bridge Error", "Bridge is not responding.", R.string.btn_find_bridge, R.string.btn_cancel,
                                                        new SMLAlertDialog.SMLAlertDialogInterface() {
                                                            @Override
                                                            public void onFinished(boolean confirmed) {
                                                                if (confirmed){
                                                                    doBridgeSearch();
                                                                }
                                                            }
                                                        });

                    }
                });

            } else if (code == 1157) {

                if (!lastSearchWasIPScan) { // Perform an IP Scan (backup mechanism) if UPNP and portal
                    // fail
                    phHueSDK = PHHueSDK.getInstance();
                    PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
                    // The first two search modes are off and the third is on, unlike the two-flag
                    // call in doBridgeSearch. The progress dialog stays open for this second
                    // search.
                    sm.search(false, false, true);
                    lastSearchWasIPScan = true;
                } else {
                    SMLAlertDialog.getInstance().closeProgressDialog();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SMLAlertDialog.showErrorDialog(FindBridgeActivity.this, message, R.string.btn_ok);
                        }
                    });

                }
            }
        }

        @Override
        public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
            // Parsing errors are only logged, one line each.
            for (PHHueParsingError parsingError: parsingErrorsList) {
                Log.e(TAG, "ParsingError : " + parsingError.getMessage());
            }
        }
    };


}
