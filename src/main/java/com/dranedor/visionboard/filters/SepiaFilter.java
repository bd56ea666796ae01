package com.dranedor.visionboard.filters;

/**
 * Per-pixel sepia tone: r' = .393r + .769g + .189b, g' = .349r + .686g + .168b,
 * b' = .272r + .534g + .131b, each truncated to an int and capped at 255. Alpha is kept.
 */
public class SepiaFilter {

    /**
     * Returns the sepia-toned ARGB color. The coordinates are not used.
     */
    public int filterPixel(int x, int y, int color) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int outR = Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b));
        int outG = Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b));
        int outB = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
        return (a << 24) | (outR << 16) | (outG << 8) | outB;
    }
}
