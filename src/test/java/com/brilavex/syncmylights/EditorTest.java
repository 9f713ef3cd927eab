/*
 * Exercises the movie editor and the event detail screen under Robolectric on the first public
 * movie, whose events start at 1, 3, 6 and 600 seconds. The editor lists the events and opens
 * EventDetailActivity with a position extra. The detail screen changes colour, brightness and
 * times and sends each picked colour to the bridge; on save or delete it writes the movie back to
 * the Application and returns it in the result intent. Helpers read event times, swatch colours
 * and dialog inputs, and send raw touches to the colour picker. The last two tests check
 * TimeEditText, SegmentedButton, ColorPicker and DrawableUtilities on their own.
 */
package com.brilavex.syncmylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brilavex.data.SMLEvent;
import com.brilavex.data.SMLMovie;
import com.brilavex.data.SMLSharedPreferences;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLightState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EditorTest extends TestSupport {
    private Application app;
    /**
     * Reloaded from the Application before every test, because tests save their changes into it.
     */
    private SMLMovie storm;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        storm = app.getMoviesByChannel("public", false).get(0);
    }

    private Activity open(Class<? extends Activity> type, int position) throws Exception {
        Intent intent = new Intent(app, type).putExtra("movie", storm);
        // A negative position leaves the extra out, so the opened screen receives no position at
        // all.
        if (position >= 0) intent.putExtra("position", position);
        return start(intent);
    }

    private static List<Integer> times(SMLMovie movie) {
        List<Integer> times = new ArrayList<>();
        for (Map<String, Object> event : movie.getEvents()) times.add(new SMLEvent(event).getTime());
        return times;
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Scales the HSV value by the brightness fraction, the dimming the screens apply to their
     * swatches; brightness 60 is passed as 0.6.
     */
    private static int dimmed(int color, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= brightness;
        return Color.HSVToColor(hsv);
    }

    /** Types the keys into the dialog TimeEditText opens, then presses its Save. */
    private static void enter(TimeEditText field, String keys) {
        // Clicking the field opens its dialog, which then becomes the latest AlertDialog.
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("");
        // Each key is appended one at a time, as typing would do, instead of setting the whole
        // text in one step.
        for (char key : keys.toCharArray()) input.append(String.valueOf(key));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches the view tree depth first and returns the first view of that type, or null if there
     * is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at height 1 is enough for the picker to choose a colour from x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
    }

    @Test
    public void editorListsTheEventsAndOpensThemForEditing() throws Exception {
        Activity editor = open(EditorActivity.class, -1);
        ListView list = editor.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 shows a start time of 1 s and a duration of 10 tenths of a second, and its swatch
        // is 0x1E3A8A at 60 % brightness.
        assertEquals(Arrays.asList("00:00:01", "01.0"), texts(row));
        assertEquals(dimmed(0x1E3A8A, 0.6f), background(row.findViewById(R.id.colorSwatch)));

        editor.findViewById(R.id.addBtn).performClick();
        Intent add = shadowOf(editor).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), add.getComponent().getClassName());
        // The add button sends no position, which reads back as -1.
        assertEquals(-1, add.getIntExtra("position", -1));
        click(list, 2);
        assertEquals(2, shadowOf(editor).getNextStartedActivity().getIntExtra("position", -1));

        // Simulates the detail screen returning a movie with one event at 42 s; the list must
        // redraw from the returned movie.
        storm.setEvents(Arrays.asList(new SMLEvent(100, 0xFF0000, 5, 42)));
        shadowOf(editor).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("movie", storm));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("00:00:42", texts(list.getAdapter().getView(0, null, list)).get(0));
    }

    @Test
    public void pickedColourAndBrightnessChangeThePreviewAndTheBridge() throws Exception {
        SeekBar unlinked = open(EventDetailActivity.class, 0).findViewById(R.id.scrubberRed);
        // Before any bridge is connected, finishing a slider drag must not fail.
        shadowOf(unlinked).getOnSeekBarChangeListener().onStopTrackingTouch(unlinked); // no bridge yet

        PHBridge bridge = connectBridge();
        SMLSharedPreferences.getInstance(app).setLights(Arrays.asList("1"));
        Activity detail = open(EventDetailActivity.class, 0);
        ColorPicker picker = detail.findViewById(R.id.colorPicker);
        View preview = detail.findViewById(R.id.colorPreview);

        // The picker's hue runs from red at x = 0 through green at the middle to blue at the right
        // edge.
        touch(picker, picker.getWidth() / 2f);
        assertEquals(Color.GREEN, picker.getColor());
        // The preview shows the picked colour dimmed by the event's brightness of 60.
        assertEquals(dimmed(Color.GREEN, 0.6f), background(preview));
        PHLightState lamp = bridge.getResourceCache().getAllLights().get(0).getLastKnownLightState();
        assertTrue(lamp.isOn());
        // The bridge light receives the x chromaticity that getXY gives for the same colour.
        assertEquals(new SMLEvent(0, Color.GREEN, 0, 0).getXY("LST001")[0], lamp.getX(), 0f);

        SeekBar brightness = detail.findViewById(R.id.scrubberBrightness);
        SeekBar.OnSeekBarChangeListener sliders = shadowOf(brightness).getOnSeekBarChangeListener();
        // Brightness 30 dims the preview's value to 0.3.
        sliders.onProgressChanged(brightness, 30, true);
        assertEquals(dimmed(Color.GREEN, 0.3f), background(preview));

        // Each later pick reaches the bridge too.
        touch(picker, 0);
        assertEquals(new SMLEvent(0, Color.RED, 0, 0).getXY("LST001")[0], lamp.getX(), 0f);

        // Brightness keeps an RGB slider's change, on the preview and in the saved event.
        sliders.onProgressChanged((SeekBar) detail.findViewById(R.id.scrubberBlue), 200, true);
        // Blue 200 is 0xC8, added to red 0xFF, and the preview shows this slider colour at full
        // value.
        assertEquals(0xFFFF00C8, background(preview));
        sliders.onProgressChanged(brightness, 60, true);
        // Moving brightness to 60 dims that colour while keeping its blue.
        assertEquals(dimmed(0xFFFF00C8, 0.6f), background(preview));
        detail.findViewById(R.id.saveBtn).performClick();
        // The saved event stores 0xFF00C8, with the alpha byte dropped.
        assertEquals(0xFF00C8L, new SMLEvent(app.getMoviesByChannel("public", false).get(0).getEvents().get(0)).getColor());
    }

    @Test
    public void saveKeepsTheEnteredTimesAndSortsTheEvents() throws Exception {
        Activity detail = open(EventDetailActivity.class, 0);
        // The six keys fill the hh:mm:ss slots in order, so 000004 is 4 s.
        enter((TimeEditText) detail.findViewById(R.id.startTime), "000004");
        assertEquals("00:00:04", ((TimeEditText) detail.findViewById(R.id.startTime)).getText().toString());
        // "02.5" is 25 tenths of a second.
        enter((TimeEditText) detail.findViewById(R.id.duration), "02.5");

        detail.findViewById(R.id.saveBtn).performClick();
        SMLMovie returned = (SMLMovie) shadowOf(detail).getResultIntent().getSerializableExtra("movie");
        // Event 0, moved from 1 s to 4 s, sorts between 3 and 6, so it now sits at index 1 with
        // its new duration.
        assertEquals(Arrays.asList(3, 4, 6, 600), times(returned));
        assertEquals(25, new SMLEvent(returned.getEvents().get(1)).getDuration());
        // The Application's stored copy matches the returned movie.
        assertEquals(times(returned), times(app.getMoviesByChannel("public", false).get(0)));
    }

    @Test
    public void deleteRemovesTheEventAndCancelChangesNothing() throws Exception {
        Activity detail = open(EventDetailActivity.class, 0);
        detail.findViewById(R.id.deleteBtn).performClick();
        SMLMovie returned = (SMLMovie) shadowOf(detail).getResultIntent().getSerializableExtra("movie");
        // Deleting event 0 (at 1 s) leaves 3, 6 and 600.
        assertEquals(Arrays.asList(3, 6, 600), times(returned));

        // Fetched again because the delete replaced the stored movie.
        storm = app.getMoviesByChannel("public", false).get(0);
        Activity cancelled = open(EventDetailActivity.class, 0);
        cancelled.findViewById(R.id.cancelBtn).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes without setting a result, and the stored times stay as the delete left
        // them.
        assertNull(shadowOf(cancelled).getResultIntent());
        assertEquals(Arrays.asList(3, 6, 600), times(app.getMoviesByChannel("public", false).get(0)));
    }

    @Test
    public void timeEntryRules() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeEditText start = new TimeEditText(activity);
        start.setFormat("00:00:01");
        start.setText("01:02:05");
        // 1 h, 2 min and 5 s give 3600 + 120 + 5 = 3725.
        assertEquals(3725, start.getValue());
        start.setText("");
        // Empty or all-zero input reads as 1.
        assertEquals(1, start.getValue());
        start.setText("00:00:00");
        assertEquals(1, start.getValue());

        TimeEditText fade = new TimeEditText(activity);
        fade.setFormat("00.1");
        fade.setText("02.5");
        // With the "00.1" format, "02.5" is 25 tenths, and "0" also reads as 1.
        assertEquals(25, fade.getValue());
        fade.setText("0");
        assertEquals(1, fade.getValue());
        // Keying 2 and then 5 leaves only "2" in the field.
        enter(fade, "25");
        assertEquals("2", fade.getText().toString());
        fade.performClick();
        EditText input = (EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
        // The reopened dialog starts with "2", and a key inserted before it is kept, giving "12".
        input.getText().insert(0, "1");
        assertEquals("12", input.getText().toString());
    }

    @Test
    public void widgetRules() throws Exception {
        Activity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        SegmentedButton buttons = faq.findViewById(R.id.segmented);
        final List<Integer> taps = new ArrayList<>();
        buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            public void onClick(int index) { taps.add(index); }
        });
        // Selecting a button by index updates the buttons but does not call the listener.
        buttons.setPushedButtonIndex(1);
        assertTrue(buttons.getChildAt(1).isSelected());
        assertFalse(buttons.getChildAt(0).isSelected());
        assertTrue(taps.isEmpty());
        // A tap both reports its index to the listener and selects that button.
        buttons.getChildAt(0).performClick();
        assertEquals(Arrays.asList(0), taps);
        assertTrue(buttons.getChildAt(0).isSelected());

        ColorPicker picker = open(EventDetailActivity.class, 0).findViewById(R.id.colorPicker);
        final List<Integer> picked = new ArrayList<>();
        picker.setColorSelectedListener(new ColorPicker.ColorSelectedListener() {
            public void onColorSelected(int color, boolean fromUser) { picked.add(color); }
        });
        // setColor does not notify the listener, and the colour comes back with full alpha.
        picker.setColor(0x123456);
        assertEquals(0xFF123456, picker.getColor());
        touch(picker, 0);
        touch(picker, picker.getWidth());
        touch(picker, picker.getWidth() / 4f);
        // At x = width / 4 the hue is halfway from red to green, giving rgb(128, 128, 0).
        assertEquals(Arrays.asList(Color.RED, Color.BLUE, Color.rgb(128, 128, 0)), picked);

        // A ColorDrawable has no intrinsic size, so the bitmap is a single pixel of its colour.
        Bitmap bitmap = DrawableUtilities.drawableToBitmap(new ColorDrawable(Color.MAGENTA));
        assertEquals(1, bitmap.getWidth());
        assertEquals(Color.MAGENTA, bitmap.getPixel(0, 0));
    }
}
