/*
 * Edits one lighting cue of a movie passed in the intent, previews colour changes live on the
 * bridge group, and returns the updated movie when the cue is saved or deleted. onCreate picks the
 * starting event: the one at the given position, a copy of the last event's values for a new cue,
 * or zeros. It then wires the colour picker and the RGB and brightness sliders to change that
 * shared event, and fills the widgets from it. Picker moves and slider releases put the event on
 * the pending queue, and setColor takes one entry off it and sends it to the bridge. Save and
 * delete rebuild the event list from the movie, change it, persist it through the application and
 * hand the movie back as the activity result.
 */
package com.brilavex.syncmylights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLightState;
import com.brilavex.data.SMLEvent;
import com.brilavex.data.SMLMovie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EventDetailActivity extends Activity{

    private SegmentedButton buttons;
    private SeekBar redSlider, greenSlider, blueSlider, brightnessSlider;
    private TextView redValue, greenValue, blueValue, brightnessValue, saveBtn, cancelBtn, deleteBtn;
    private LinearLayout pickerView, sliderView, durationContainer, startContainer;
    private ColorPicker colorPicker;

    private PHHueSDK phHueSDK;
    private PHBridge bridge;
    /**
     * Fallback group identifier; onCreate replaces it with the identifier of a cached group named
     * "SML" when one exists.
     */
    private String groupId = "SML";

    private SMLMovie movie;
    private SMLEvent event;
    private TimeEditText startTime, duration;
    /**
     * Index of the event being edited; -1, the default when the extra is absent, means a new event
     * is being added.
     */
    private int position;
    private View colorPreview;

    /**
     * Events waiting to be sent to the bridge; setColor takes them from the front.
     */
    private List<SMLEvent> pending = new ArrayList<>();
    /**
     * The picker listener sets this before sending and setColor clears it.
     */
    private boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);

        movie = (SMLMovie)getIntent().getSerializableExtra("movie");
        position = getIntent().getIntExtra("position", -1);


        this.phHueSDK = PHHueSDK.create();
        bridge = phHueSDK.getSelectedBridge();
        // Without a selected bridge the screen still edits and saves, but no light updates are
        // sent.
        if (bridge != null) {
            //TODO need to create a group if one doesn't exist
            Map<String, PHGroup> groups = bridge.getResourceCache().getGroups();
            // If several cached groups are named "SML", the last one iterated wins.
            for (String key : groups.keySet()) {
                PHGroup group = groups.get(key);
                if ("SML".equals(group.getName())) {
                    groupId = group.getIdentifier();
                }
            }

        }

        // An in-range position edits a copy of that event, so cancelling leaves the movie's list
        // untouched.
        if (position > -1 && position < movie.getEvents().size()) {
            event = new SMLEvent(movie.getEvents().get(position));
        } else if (movie.getEvents() != null && movie.getEvents().size() > 0) {
            //Use the last event for initial data
            SMLEvent tmpEvent = new SMLEvent(movie.getEvents().get(movie.getEvents().size()-1));
            // A new cue starts from the last event's brightness, colour, duration and time, so the
            // user adjusts from the previous state.
            event = new SMLEvent(tmpEvent.getBrightness(), tmpEvent.getColor(), tmpEvent.getDuration(), tmpEvent.getTime());
        } else {
            event = new SMLEvent(0, 0L, 0, 0);
        }


        sliderView = (LinearLayout)findViewById(R.id.sliderView);
        // The slider panel is shown and the picker panel hidden at start.
        sliderView.setVisibility(View.VISIBLE);
        pickerView = (LinearLayout)findViewById(R.id.pickerView);
        pickerView.setVisibility(View.GONE);


        colorPicker = (ColorPicker) findViewById(R.id.colorPicker);
        colorPicker.setGradientView(R.drawable.color_picker);

        colorPicker.setColorSelectedListener(new ColorPicker.ColorSelectedListener() {
            @Override
            public void onColorSelected(@ColorInt int color, boolean fromUser) {
                event.setColor(color);

                float[] hsv = new float[3];
                android.graphics.Color.colorToHSV(color, hsv);
                // Only the preview is dimmed: the HSV value is scaled by the brightness slider, so
                // progress 50 turns V 1.0 into 0.5, while the event keeps the undimmed colour.
                hsv[2] *= brightnessSlider.getProgress() / 100.0f;

                int newColor = android.graphics.Color.HSVToColor(hsv);
                colorPreview.setBackgroundColor(newColor);

                //Keep at most the three most recent updates queued for the bulb
                if (pending.size() >= 3) {
                    // Drops the oldest entry so the queue never holds more than three.
                    pending.remove(0);
                }
                pending.add(event);

                // running is set here and cleared once setColor has sent, so each pick is sent
                // in turn.
                if (!running && bridge != null) {
                    running = true;
                    setColor(false);
                }

            }
        });

        ColorSliderListener listener = new ColorSliderListener();

        brightnessSlider = (SeekBar)findViewById(R.id.scrubberBrightness);
        brightnessSlider.setOnSeekBarChangeListener(listener);
        brightnessValue = (TextView)findViewById(R.id.brightnessValue);

        redSlider = (SeekBar)findViewById(R.id.scrubberRed);
        redSlider.setOnSeekBarChangeListener(listener);
        redValue = (TextView)findViewById(R.id.redValue);

        greenSlider = (SeekBar)findViewById(R.id.scrubberGreen);
        greenSlider.setOnSeekBarChangeListener(listener);
        greenValue = (TextView)findViewById(R.id.greenValue);

        blueSlider = (SeekBar)findViewById(R.id.scrubberBlue);
        blueSlider.setOnSeekBarChangeListener(listener);
        blueValue = (TextView)findViewById(R.id.blueValue);

        colorPreview = findViewById(R.id.colorPreview);

        durationContainer = (LinearLayout)findViewById(R.id.durationContainer);
        durationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing, this is just to catch the events outside the numpad
            }
        });

        startContainer = (LinearLayout)findViewById(R.id.startContainer);
        startContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing, this is just to catch the events outside the numpad
            }
        });

        startTime = (TimeEditText)findViewById(R.id.startTime);
        startTime.setTitle("Start Time");
        startTime.setFormat("00:00:01");

        duration = (TimeEditText)findViewById(R.id.duration);
        duration.setTitle("Transition Duration");
        duration.setFormat("00.1");



        saveBtn = (TextView)findViewById(R.id.saveBtn);
        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        deleteBtn = (TextView)findViewById(R.id.deleteBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start time and duration are read from the text fields only at save time; slider
                // and picker changes are already on the event.
                event.setTime(startTime.getValue());
                event.setDuration(duration.getValue());

                List<SMLEvent> events = new ArrayList<>();
                // The movie stores its events as maps, so each one is rebuilt into an SMLEvent
                // before the list is edited.
                for (Map<String, Object> item : movie.getEvents()) {
                    events.add(new SMLEvent(item));
                }

                if (position > -1) {
                    // An edited event replaces its old entry in place; a new one is appended and
                    // then placed by the sort below.
                    events.set(position, event);
                } else {
                    events.add(event);
                }

                Collections.sort(events, new Comparator<SMLEvent>() {
                    @Override
                    public int compare(SMLEvent lhs, SMLEvent rhs) {
                        // Sorts by ascending start time, so events at 30 s and 10 s end up ordered
                        // 10, 30.
                        return lhs.getTime() - rhs.getTime();
                    }
                });


                //Go save it
                movie.setEvents(events);
                // A failed save keeps the screen open and returns nothing.
                try {
                    ((Application)getApplication()).saveMovie(movie);
                } catch (Exception e) {
                    return;
                }

                // The caller receives the changed movie under the same "movie" key it sent.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("movie",movie);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new event isn't in the list yet, so delete just closes the screen without
                // setting a result, which leaves the default RESULT_CANCELED.
                if (position > -1) {
                    //Go save it
                    List<SMLEvent> events = new ArrayList<>();
                    for (Map<String, Object> item : movie.getEvents()) {
                        events.add(new SMLEvent(item));
                    }

                    // remove(int) drops the entry at that index, not a matching object.
                    events.remove(position);

                    movie.setEvents(events);
                    try {
                        ((Application)getApplication()).saveMovie(movie);
                    } catch (Exception e) {
                        return;
                    }

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("movie", movie);
                    setResult(Activity.RESULT_OK, returnIntent);
                }

                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (event != null) {
            // These setProgress calls aren't from touch, so ColorSliderListener ignores them and
            // the event isn't rewritten.
            redSlider.setProgress(event.getRed());
            greenSlider.setProgress(event.getGreen());
            blueSlider.setProgress(event.getBlue());
            redValue.setText(String.valueOf(event.getRed()));
            greenValue.setText(String.valueOf(event.getGreen()));
            blueValue.setText(String.valueOf(event.getBlue()));
            colorPicker.setColor(event.getColor());
            brightnessValue.setText(String.valueOf(event.getBrightness()));
            brightnessSlider.setProgress(event.getBrightness());
            colorPreview.setBackgroundColor(Color.parseColor(event.getHex()));

            // Start time is in seconds, so 3725 shows as 01:02:05; hours wrap at 24.
            int sec = (event.getTime() % 60);
            int min = ((event.getTime()/60) % 60);
            int hrs = ((event.getTime()/3600) % 24);
            startTime.setText(String.format("%02d:%02d:%02d", hrs, min, sec));
            // Duration is in tenths of a second, so 25 shows as "02.5".
            duration.setText(String.format("%02d.%01d", event.getDuration()/10, event.getDuration()%10));

        }
    }

    /**
     * All four sliders share this listener, which tells them apart by identity and writes each
     * change into the event.
     */
    private class ColorSliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar s, int value, boolean fromTouch) {
            // Only user drags count; programmatic setProgress calls are ignored.
            if (fromTouch) {
                if (s == brightnessSlider) {
                    event.setBrightness(value);
                    brightnessValue.setText(String.valueOf(value));

                    //Take the color currently set in the picker
                    int baseColor = colorPicker.getColor();
                    // Moving brightness also copies the picker's current colour into the event.
                    event.setColor(baseColor);

                    float[] hsv = new float[3];
                    android.graphics.Color.colorToHSV(baseColor, hsv);
                    hsv[2] *= value / 100.0f;
                    int newColor = android.graphics.Color.HSVToColor(hsv);

                    colorPreview.setBackgroundColor(newColor);

                } else {
                    if (s == redSlider) {
                        event.setColor(value, event.getGreen(), event.getBlue());
                        redValue.setText(String.valueOf(value));
                    } else if (s == greenSlider) {
                        event.setColor(event.getRed(), value, event.getBlue());
                        greenValue.setText(String.valueOf(value));
                    } else if (s == blueSlider) {
                        event.setColor(event.getRed(), event.getGreen(), value);
                        blueValue.setText(String.valueOf(value));
                    }
                    // Keeps the picker in step, so a later brightness move starts from this RGB
                    // colour.
                    colorPicker.setColor(event.getColor());

                    int baseColor = Color.parseColor(event.getHex());
                    float[] hsv = new float[3];
                    // For example, RGB (128, 64, 0) has V = 128/255 ≈ 0.502, so brightness becomes
                    // 50.
                    android.graphics.Color.colorToHSV(baseColor, hsv);

                    // After an RGB change, brightness is taken from the HSV value as a percentage,
                    // the brightness slider's scale.
                    event.setBrightness((int)(hsv[2] * 100));


                    // Unlike the brightness path, this path shows the colour in the preview
                    // undimmed.
                    colorPreview.setBackgroundColor(baseColor);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar s) {
            //Nothing to do
        }

        @Override
        public void onStopTrackingTouch(SeekBar s) {
            // On release the queue is reset to just the current event and sent once, so a drag
            // sends one update rather than one per step.
            pending.clear();
            pending.add(event);
            if (bridge != null) {
                setColor(false);
            }
        }

    }

    /**
     * Sends the oldest queued event to the SML group, then lets the next pick send. The reply flag
     * is not used.
     */
    private void setColor(boolean reply) {


        // An empty queue sends nothing but still clears the running flag.
        if (pending.size() > 0) {
            SMLEvent e = pending.get(0);
            pending.remove(0);


            PHLightState lightState = new PHLightState();
            // Coordinates come from the dequeued entry, while the on flag and brightness below are
            // read from the current event.
            float[] xy = e.getXY("LST001");

            // A colour of 0 switches the group off instead of sending a dark colour.
            if (event.getColor() == 0L) {
                lightState.setOn(false);
            } else {
                lightState.setOn(true);
            }

            lightState.setX(xy[0]);
            lightState.setY(xy[1]);
            // Transition time is fixed at 2 whatever the event's duration.
            lightState.setTransitionTime(2);
            lightState.setBrightness(event.getBrightness());
            bridge.setLightStateForGroup(groupId, lightState);
        }
        // Cleared even when nothing was sent, so the next picker move can send again.
        running = false;
    }
}
