/*
 * One timed light event of a movie: its start second, its fade in tenths of a second, its colour
 * as 0xRRGGBB (0 turns the lights off) and its brightness. It travels inside a movie as a map.
 */
package com.brilavex.data;

import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import java.util.HashMap;
import java.util.Map;

public class SMLEvent
{
    private int time;
    private int duration;
    private long color;
    private int brightness;

    public SMLEvent(Map<String, Object> map)
    {
        this(number(map.get("brightness")).intValue(), number(map.get("color")).longValue(),
                number(map.get("duration")).intValue(), number(map.get("time")).intValue());
    }

    public SMLEvent(int brightness, long color, int duration, int time)
    {
        this.brightness = brightness;
        this.color = color & 0xFFFFFF;
        this.duration = duration;
        this.time = time;
    }

    private static Number number(Object value)
    {
        return value instanceof Number ? (Number) value : 0;
    }

    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        map.put("duration", duration);
        map.put("color", color);
        map.put("brightness", brightness);
        return map;
    }

    public int getTime() { return time; }

    public void setTime(int time) { this.time = time; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getBrightness() { return brightness; }

    public void setBrightness(int brightness) { this.brightness = brightness; }

    public long getColor() { return color; }

    /** Takes a colour int; its alpha is dropped. */
    public void setColor(int color) { this.color = color & 0xFFFFFF; }

    public void setColor(int red, int green, int blue)
    {
        this.color = ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    public int getRed() { return (int) (color >> 16) & 0xFF; }

    public int getGreen() { return (int) (color >> 8) & 0xFF; }

    public int getBlue() { return (int) color & 0xFF; }

    /** "#RRGGBB", as Color.parseColor reads it. */
    public String getHex()
    {
        return String.format("#%06X", color);
    }

    public float[] getXY(String model)
    {
        return PHUtilities.calculateXYFromRGB(getRed(), getGreen(), getBlue(), model);
    }
}
