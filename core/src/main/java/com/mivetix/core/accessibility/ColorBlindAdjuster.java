/*
 * Recolours RGB values for one chosen kind of colour blindness. setMode validates and stores a
 * mode name. adjustColor decodes each channel to linear light, picks daltonize or a luminance grey
 * by that name, then encodes the result back to 0..255.
 */
package com.mivetix.core.accessibility;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Locale;
import java.util.Set;

/**
 * Adjusts colours for a kind of colour blindness.
 *
 * <p>For protanopia, deuteranopia and tritanopia the colour is "daltonized": the colour as the
 * viewer would see it is simulated (in linear RGB), and the part they would lose is moved into
 * channels they can still tell apart. Achromatopsia maps every colour to its luminance grey.
 * Mode "none" leaves colours unchanged.
 */
public class ColorBlindAdjuster {

    private static final Logger log = LoggerFactory.getLogger(ColorBlindAdjuster.class);

    private static final Set<String> MODES =
            Set.of("none", "protanopia", "deuteranopia", "tritanopia", "achromatopsia");

    // Simulation matrices for full dichromacy in linear RGB (Machado, Oliveira and Fernandes, 2009).
    private static final double[][] PROTANOPIA = {
        {0.152286, 1.052583, -0.204868},
        {0.114503, 0.786281, 0.099216},
        {-0.003882, -0.048116, 1.051998}};
    private static final double[][] DEUTERANOPIA = {
        {0.367322, 0.860646, -0.227968},
        {0.280085, 0.672501, 0.047413},
        {-0.011820, 0.042940, 0.968881}};
    private static final double[][] TRITANOPIA = {
        {1.255528, -0.076749, -0.178779},
        {-0.078411, 0.930809, 0.147602},
        {0.004733, 0.691367, 0.303900}};

    // Share of the lost colour moved into the channels that remain distinguishable.
    private static final double SHIFT = 0.7;

    /**
     * Volatile so that a mode set on one thread is used by adjustColor on other threads; it only
     * ever holds a name from MODES.
     */
    private volatile String mode = "none";

    /**
     * Creates an adjuster in mode "none".
     */
    public ColorBlindAdjuster() {
    }

    /**
     * Returns the current mode name.
     */
    public String getMode() {
        return mode;
    }

    /**
     * Switches the mode: "none", "protanopia", "deuteranopia", "tritanopia" or "achromatopsia"
     * (any case); another name gives "none".
     */
    public void setMode(String mode) {
        // Null falls back to none without a warning, and Locale.ROOT keeps the case folding the
        // same under every default locale.
        String name = mode == null ? "none" : mode.trim().toLowerCase(Locale.ROOT);
        if (!MODES.contains(name)) {
            log.warn("Unknown colour-blind mode '{}', using none", mode);
            name = "none";
        }
        this.mode = name;
    }

    /**
     * Maps one colour through the current mode.
     *
     * @param r red 0..255
     * @param g green 0..255
     * @param b blue 0..255
     * @return the adjusted colour, each channel 0..255
     */
    public AdjustedColor adjustColor(int r, int g, int b) {
        // toLinear clamps out-of-range inputs, so -5 acts as 0 and 300 acts as 255.
        double[] rgb = {toLinear(r), toLinear(g), toLinear(b)};
        double[] out = switch (mode) {
            case "protanopia" -> daltonize(rgb, PROTANOPIA, true);
            case "deuteranopia" -> daltonize(rgb, DEUTERANOPIA, true);
            case "tritanopia" -> daltonize(rgb, TRITANOPIA, false);
            case "achromatopsia" -> {
                // Relative luminance (Rec. 709 weights on linear RGB).
                double y = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
                // Pure red (255,0,0) gives y = 0.2126, which toSrgb turns into grey (127,127,127).
                yield new double[] {y, y, y};
            }
            // Mode none still makes the round trip through linear light.
            default -> rgb;
        };
        return new AdjustedColor(toSrgb(out[0]), toSrgb(out[1]), toSrgb(out[2]));
    }

    /**
     * Adds the simulated loss back: for red-green blindness the lost red goes into green and
     * blue, for blue-yellow blindness the lost blue goes into red and green.
     */
    private static double[] daltonize(double[] rgb, double[][] simulation, boolean redGreen) {
        double[] seen = new double[3];
        for (int row = 0; row < 3; row++) {
            // Each matrix row times the colour gives one channel as the viewer would see it; only
            // one channel's result is used afterwards.
            seen[row] = simulation[row][0] * rgb[0] + simulation[row][1] * rgb[1] + simulation[row][2] * rgb[2];
        }
        double[] out = rgb.clone();
        if (redGreen) {
            // Pure red in protanopia: seen red is 0.152286 and lost is 0.847714, so green and blue
            // each rise by 0.5934, giving (255,202,202). Lost is negative when the simulation sees
            // more red than there is, and then it lowers the other channels.
            double lost = rgb[0] - seen[0];
            out[1] += SHIFT * lost;
            out[2] += SHIFT * lost;
        } else {
            double lost = rgb[2] - seen[2];
            out[0] += SHIFT * lost;
            out[1] += SHIFT * lost;
        }
        return out;
    }

    private static double toLinear(int channel) {
        // Standard sRGB decoding, with a short linear segment near black and a 2.4 power curve
        // above it.
        double c = Math.max(0, Math.min(255, channel)) / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static int toSrgb(double linear) {
        // Clamping to 0..1 absorbs any overshoot or negative value from daltonize before the sRGB
        // encoding and rounding.
        double c = Math.max(0, Math.min(1, linear));
        double s = c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return (int) Math.round(s * 255);
    }
}
