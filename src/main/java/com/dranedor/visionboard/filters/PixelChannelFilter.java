package com.dranedor.visionboard.filters;

/**
 * Per-pixel channel shift: each of red, green and blue gets its level plus its offset added,
 * clamped to 0..255. Alpha is kept. For example, red level 127 turns (10,20,30) into (137,20,30).
 */
public class PixelChannelFilter {
    private int red;
    private int green;
    private int blue;
    private int redOffset;
    private int greenOffset;
    private int blueOffset;

    public void setRed(int level) {
        red = level;
    }

    public void setGreen(int level) {
        green = level;
    }

    public void setBlue(int level) {
        blue = level;
    }

    public void setRedOffset(int offset) {
        redOffset = offset;
    }

    public void setGreenOffset(int offset) {
        greenOffset = offset;
    }

    public void setBlueOffset(int offset) {
        blueOffset = offset;
    }

    /**
     * Returns the shifted ARGB color. The coordinates are not used.
     */
    public int filterPixel(int x, int y, int color) {
        int a = (color >>> 24) & 0xFF;
        int r = clamp(((color >> 16) & 0xFF) + red + redOffset);
        int g = clamp(((color >> 8) & 0xFF) + green + greenOffset);
        int b = clamp((color & 0xFF) + blue + blueOffset);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
