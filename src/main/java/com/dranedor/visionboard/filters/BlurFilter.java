package com.dranedor.visionboard.filters;

/**
 * 3x3 box blur over an ARGB int array: every channel, alpha included, becomes the mean (rounded
 * down) of the pixel's 3x3 neighbourhood. Neighbours outside the image take the nearest pixel
 * inside.
 */
public class BlurFilter {

    /**
     * Returns a new width*height array; the input is only read.
     */
    public int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int sy = Math.max(0, Math.min(height - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int sx = Math.max(0, Math.min(width - 1, x + dx));
                        int color = pixels[sy * width + sx];
                        a += (color >>> 24) & 0xFF;
                        r += (color >> 16) & 0xFF;
                        g += (color >> 8) & 0xFF;
                        b += color & 0xFF;
                    }
                }
                out[y * width + x] = ((a / 9) << 24) | ((r / 9) << 16) | ((g / 9) << 8) | (b / 9);
            }
        }
        return out;
    }
}
