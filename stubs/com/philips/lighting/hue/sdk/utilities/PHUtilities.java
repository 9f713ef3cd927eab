/*
 * Stand-in for the Philips Hue Java SDK, which no registry serves: only the members this app
 * calls, written from the app's calls. The bridge behind it is a stand-in device in this process.
 */
package com.philips.lighting.hue.sdk.utilities;

public final class PHUtilities {
    private PHUtilities() {}

    /**
     * The sRGB colour as CIE 1931 xy chromaticity: each channel is linearised, turned into XYZ
     * with the sRGB (D65) matrix and normalised. Black has no chromaticity and gives 0, 0.
     */
    public static float[] calculateXYFromRGB(int red, int green, int blue, String model) {
        double r = linear(red), g = linear(green), b = linear(blue);
        double x = r * 0.4124 + g * 0.3576 + b * 0.1805;
        double y = r * 0.2126 + g * 0.7152 + b * 0.0722;
        double z = r * 0.0193 + g * 0.1192 + b * 0.9505;
        double sum = x + y + z;
        if (sum == 0) {
            return new float[] { 0f, 0f };
        }
        return new float[] { (float) (x / sum), (float) (y / sum) };
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }
}
