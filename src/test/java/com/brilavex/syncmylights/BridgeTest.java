/*
 * Drives the bridge screen under Robolectric: finding a bridge, linking it through the push-link
 * screen, the dialogs shown when no bridge answers, and the Lights view, where checking a row
 * writes identifiers to SMLSharedPreferences and to the bridge's SML group. The tests set the
 * hue.bridge.ip system property to steer which bridge address, if any, is found. To reach a row's
 * switch, the helpers lay out the ListView, and they look up groups and lights in the bridge's
 * resource cache. Preferences come from the application-wide instance, so each test reads back
 * what the screens wrote.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.data.DSSideKick;
import com.brilavex.data.LightListAdapter;
import com.brilavex.data.SMLSharedPreferences;
import com.kyleduo.switchbutton.SwitchButton;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BridgeTest extends TestSupport {
    /**
     * One instance for the whole application, read after the screens have written through it.
     */
    private final SMLSharedPreferences prefs = SMLSharedPreferences.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Opens FindBridgeActivity directly on the Lights view by putting LIGHT_VIEW in the "view"
     * extra, the same intent a reconnect produces.
     */
    private static Activity lightsView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindBridgeActivity.class);
        intent.putExtra("view", FindBridgeActivity.LIGHT_VIEW);
        return start(intent);
    }

    /** Lays the list out tall enough to show every row, and gives their titles. */
    private static List<String> rows(ListView list) {
        // A ListView has no child rows until it is measured and laid out; at 4000 pixels tall,
        // every row these tests add is on screen at once.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return texts(list);
    }

    /** The switch of the row with that title. */
    private static SwitchButton row(ListView list, String title) {
        // Lays the list out first, because only laid-out rows exist as children to search.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row.findViewById(R.id.selected);
            }
        }
        // Fails with the missing title instead of returning null, so a wrong label shows up
        // directly in the test report.
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the first group named SML, or null when the bridge has none yet, as before any
     * lights are chosen.
     */
    private static PHGroup smlGroup(PHBridge bridge) {
        for (PHGroup group : bridge.getResourceCache().getGroups().values()) {
            if ("SML".equals(group.getName())) return group;
        }
        return null;
    }

    private static PHLight light(PHBridge bridge, String id) {
        for (PHLight light : bridge.getResourceCache().getAllLights()) {
            if (light.getIdentifier().equals(id)) return light;
        }
        return null;
    }

    /**
     * Reports whether the segmented control's button at that index is selected: 0 is the bridge
     * list and 1 is the Lights view.
     */
    private static boolean pushed(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.segmented)).getChildAt(index).isSelected();
    }

    @Test
    public void bridgesViewSearchesConnectsThroughPushLinkAndShowsTheLights() throws Exception {
        Activity activity = Robolectric.buildActivity(FindBridgeActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.list);
        // Discovery lists the test bridge in the first row with its IP address and name.
        assertEquals(Arrays.asList("127.0.0.1", "Philips Hue Bridge"), texts(list.getAdapter().getView(0, null, list)));

        click(list, 0);
        // Tapping a bridge that is not yet linked opens the push-link screen, and no bridge is
        // selected until waitForLinkButton returns.
        assertEquals(PHPushlinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitForLinkButton();
        assertNotNull(PHHueSDK.getInstance().getSelectedBridge());
        assertEquals("127.0.0.1", prefs.getLastConnectedIPAddress());
        assertFalse(prefs.getUsername().isEmpty());
        // After linking, the address and a username are stored and the screen switches itself to
        // the Lights view.
        assertTrue(pushed(activity, 1));
        assertTrue(list.getAdapter() instanceof LightListAdapter);

        // A reconnect to the same address reopens the screen on the Lights view.
        ((ViewGroup) activity.findViewById(R.id.segmented)).getChildAt(0).performClick();
        click(list, 0);
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindBridgeActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(FindBridgeActivity.LIGHT_VIEW, reopened.getIntExtra("view", -1));
    }

    @Test
    public void pushLinkScreenClosesOnceTheBridgeConnects() throws Exception {
        Activity finder = Robolectric.buildActivity(FindBridgeActivity.class).setup().get();
        idle();
        click((ListView) finder.findViewById(R.id.list), 0);
        Activity pushlink = next(finder);
        assertFalse(pushlink.isFinishing());
        // Until the link button is pressed, the push-link screen stays open and no bridge is
        // selected.
        assertNull(PHHueSDK.getInstance().getSelectedBridge());
        waitForLinkButton();
        assertTrue(pushlink.isFinishing());
        assertTrue(((ListView) finder.findViewById(R.id.list)).getAdapter() instanceof LightListAdapter);
    }

    @Test
    public void noBridgeAnsweringScansByIpThenShowsTheError() {
        // With the property empty, the search finds no bridge and the screen reports this in a
        // dialog.
        System.setProperty("hue.bridge.ip", "");
        Robolectric.buildActivity(FindBridgeActivity.class).setup();
        idle();
        assertEquals("No bridge found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBridgeGoneOffersANewSearch() {
        Activity activity = Robolectric.buildActivity(FindBridgeActivity.class).setup().get();
        idle();
        // The property is cleared only after the first search, so the listed bridge stays in the
        // list but connecting to it gets no answer.
        System.setProperty("hue.bridge.ip", "");
        click((ListView) activity.findViewById(R.id.list), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bridge is not responding.", shadowOf(dialog).getMessage().toString());

        // The dialog's positive button searches again, and this time it finds the bridge at
        // 127.0.0.2.
        System.setProperty("hue.bridge.ip", "127.0.0.2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("127.0.0.2", PHHueSDK.getInstance().getAccessPointsFound().get(0).getIpAddress());
    }

    @Test
    public void lightsViewWithoutABridgeFallsBackToTheBridges() {
        Activity activity = Robolectric.buildActivity(FindBridgeActivity.class).setup().get();
        idle();
        ((ViewGroup) activity.findViewById(R.id.segmented)).getChildAt(1).performClick();
        idle();
        // Pressing Lights with no selected bridge keeps that segment pushed while the dialog is
        // up; the dialog's negative button puts the bridge list back.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Connected To Bridge.", shadowOf(dialog).getMessage().toString());
        assertTrue(pushed(activity, 1));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(pushed(activity, 0));
        assertFalse(((ListView) activity.findViewById(R.id.list)).getAdapter() instanceof LightListAdapter);
    }

    @Test
    public void choosingLightsAndRoomsSetsTheSmlGroupAndFlashesThem() throws Exception {
        PHBridge bridge = connectBridge();
        ListView list = lightsView().findViewById(R.id.list);
        // Each room comes before its lights, followed by an Unassigned heading for lights that
        // belong to no room.
        assertEquals(Arrays.asList("Living Room", "Living Room Lamp", "TV Light Strip", "Bedroom", "Bedroom Lamp",
                "Unassigned", "Hallway Bulb"), rows(list));

        // "4" is the Hallway Bulb's identifier: checking its row writes the identifier to the
        // preferences and to the SML group, and switches the light on.
        row(list, "Hallway Bulb").setChecked(true);
        assertEquals(Arrays.asList("4"), prefs.getLights());
        assertEquals(Arrays.asList("4"), smlGroup(bridge).getLightIdentifiers());
        assertTrue(light(bridge, "4").getLastKnownLightState().isOn());
        // Advancing the main looper by one second turns the light off again, so choosing a light
        // flashes it briefly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(light(bridge, "4").getLastKnownLightState().isOn());

        row(list, "Bedroom").setChecked(true);
        // The identifiers are sorted because the stored order of the two is not part of the rule.
        List<String> chosen = new ArrayList<>(prefs.getLights());
        Collections.sort(chosen);
        assertEquals(Arrays.asList("3", "4"), chosen);
        assertTrue(light(bridge, "3").getLastKnownLightState().isOn());
        // Checking a room also checks its lamp rows, and unchecking the room later unchecks them.
        assertTrue(row(list, "Bedroom Lamp").isChecked());
        assertTrue(row(list, "Bedroom").isChecked());

        // Unchecking removes just that identifier from both the preferences and the SML group.
        row(list, "Hallway Bulb").setChecked(false);
        assertEquals(Arrays.asList("3"), prefs.getLights());
        assertEquals(Arrays.asList("3"), smlGroup(bridge).getLightIdentifiers());
        row(list, "Bedroom").setChecked(false);
        assertTrue(prefs.getLights().isEmpty());
        assertFalse(row(list, "Bedroom Lamp").isChecked());
    }

    @Test
    public void sideKickRowsToggleTheirAddress() throws Exception {
        PHBridge bridge = connectBridge();
        ListView list = lightsView().findViewById(R.id.list);
        // updateData replaces the rows with no rooms, one light and two SideKicks, which are
        // listed under a DreamScreen heading.
        DSSideKick den = sideKick("127.0.0.9", "Den SideKick 001");
        ((LightListAdapter) list.getAdapter()).updateData(new ArrayList<PHGroup>(), Arrays.asList(light(bridge, "4")),
                Arrays.asList(den, sideKick("127.0.0.10", "Loft SideKick 02")));
        assertEquals(Arrays.asList("Unassigned", "Hallway Bulb", "DreamScreen", "Den SideKick 001", "Loft SideKick 02"),
                rows(list));

        // A SideKick row stores its IP address in the same light list that holds bridge light
        // identifiers.
        row(list, "Den SideKick 001").setChecked(true);
        assertEquals(Arrays.asList("127.0.0.9"), prefs.getLights());
        row(list, "Den SideKick 001").setChecked(false);
        assertTrue(prefs.getLights().isEmpty());
    }

    /**
     * Builds a 59-byte payload with the name at offset 0, the group name in the 16 bytes from
     * offset 16, and 200 at index 34. The names used are ASCII, so their character count equals
     * their byte count.
     */
    private static DSSideKick sideKick(String ip, String name) {
        byte[] payload = new byte[59];
        System.arraycopy(name.getBytes(), 0, payload, 0, name.length());
        System.arraycopy("Upstairs Group 1".getBytes(), 0, payload, 16, 16);
        payload[34] = (byte) 200;
        DSSideKick sideKick = new DSSideKick(ip, "127.255.255.255");
        sideKick.parsePayload(payload);
        return sideKick;
    }

    @Test
    public void sideKickPayloadAndOrder() {
        DSSideKick nine = sideKick("127.0.0.9", "Den SideKick 001");
        DSSideKick ten = sideKick("127.0.0.10", "Loft SideKick 02");
        assertEquals("Den SideKick 001", nine.getName());
        assertEquals("Upstairs Group 1", nine.getGroupName());
        assertEquals("127.0.0.9", nine.getIdentifier());
        // A short name is read without the zero bytes that follow it.
        assertEquals("Den", sideKick("127.0.0.9", "Den").getName());
        DSSideKick unnamed = new DSSideKick("127.0.0.9", "127.255.255.255");
        // An all-zero payload gives the default name SideKick and the group name unassigned.
        unnamed.parsePayload(new byte[59]);
        assertEquals(Arrays.asList("SideKick", "unassigned"), Arrays.asList(unnamed.getName(), unnamed.getGroupName()));
        // Ordered by address text: "...10" sorts before "...9".
        assertTrue(ten.compareTo(nine) < 0);
        try {
            // parsePayload must throw on a 32-byte array; if it returns normally, the
            // AssertionError fails the test, and because it is not the caught type it is not
            // swallowed.
            new DSSideKick("127.0.0.9", "127.255.255.255").parsePayload(new byte[32]);
            throw new AssertionError("a short payload is read");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void preferenceGatesStepSizeAndLightList() throws Exception {
        // The launch flag starts out true, and setShowLaunch clears it.
        assertTrue(prefs.getShowLaunch());
        prefs.setShowLaunch();
        assertFalse(prefs.getShowLaunch());
        assertFalse(prefs.shouldOverwriteDB()); // the Application's first start has recorded it
        // Step size is 1 until a value is saved.
        assertEquals(Integer.valueOf(1), prefs.getStepSize());
        prefs.setStepSize(5);
        assertEquals(Integer.valueOf(5), prefs.getStepSize());

        PHBridge bridge = connectBridge();
        // The bridge has no SML group until lights are first set.
        assertNull(smlGroup(bridge));
        // The stored list collapses the duplicate "1" into 2 entries, but the SML group receives
        // the list as passed, with all three identifiers.
        prefs.setLights(Arrays.asList("1", "1", "2"));
        assertEquals(2, prefs.getLights().size());
        assertEquals(Arrays.asList("1", "1", "2"), smlGroup(bridge).getLightIdentifiers());
        prefs.clearLights();
        assertTrue(prefs.getLights().isEmpty());
    }
}
