package com.dranedor.visionboard.filters.util;

import android.graphics.Bitmap;

/**
 * Bitmap to int-array conversion for the array-based filters.
 */
public class PixelConverter {

    /**
     * Returns the bitmap's width*height ARGB pixels, row by row from the top-left corner.
     */
    public static int[] toPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
