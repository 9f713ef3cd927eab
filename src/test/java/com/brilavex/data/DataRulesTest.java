/*
 * Checks SMLEvent and SMLMovie without Android: an event's colour splits into bytes and a hex
 * string, the event survives a map round trip, colours convert to chromaticity pairs, and a
 * movie's stars average one review per device.
 */
package com.brilavex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class DataRulesTest {
    @Test
    public void eventColourPartsAndHex() {
        Map<String, Object> map = new HashMap<>();
        // 3725 seconds is 1 h, 2 min and 5 s, the same value TimeEditText reads from "01:02:05".
        map.put("time", 3725);
        map.put("duration", 25);
        map.put("color", 0x1E3A8A);
        map.put("brightness", 60);
        SMLEvent event = new SMLEvent(map);
        assertEquals(0x1E, event.getRed());
        assertEquals(0x3A, event.getGreen());
        assertEquals(0x8A, event.getBlue());
        assertEquals("#1E3A8A", event.getHex());

        // The top byte is dropped, so 0xFF00FF80 reads back as 0x00FF80.
        event.setColor(0xFF00FF80);
        assertEquals(0x00FF80L, event.getColor());
        event.setColor(1, 2, 3);
        assertEquals("#010203", event.getHex());
        assertEquals(event.toMap(), new SMLEvent(event.toMap()).toMap());
    }

    @Test
    public void colourToChromaticity() {
        SMLEvent red = new SMLEvent(100, 0xFF0000, 0, 0);
        // The expected pairs are the sRGB red primary and the D65 white point, and black maps to
        // exactly (0, 0).
        assertArrayEquals(new float[] { 0.64f, 0.33f }, red.getXY("LST001"), 0.005f);
        SMLEvent white = new SMLEvent(100, 0xFFFFFF, 0, 0);
        assertArrayEquals(new float[] { 0.3127f, 0.329f }, white.getXY("LST001"), 0.005f);
        assertArrayEquals(new float[] { 0f, 0f }, new SMLEvent(0, 0, 0, 0).getXY("LST001"), 0f);
    }

    @Test
    public void reviewsAverageWithOnePerDevice() {
        SMLMovie movie = new SMLMovie(new HashMap<String, Object>());
        assertEquals(0f, movie.getStars(), 0f);
        movie.addReview("device-a", "ann", 4);
        movie.addReview("device-b", "bob", 2);
        assertEquals(3f, movie.getStars(), 0f);
        // Ann's second review from device-a replaces her 4, so the average becomes (5 + 2) / 2 =
        // 3.5.
        movie.addReview("device-a", "ann", 5);
        assertEquals(3.5f, movie.getStars(), 0f);
        assertEquals(0, movie.getEvents().size());
    }
}
