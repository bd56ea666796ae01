package com.dranedor.visionboard;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrors a bitmap into a new one: type 1 flips it vertically, type 2 horizontally.
 */
public class ImageFlipper {

    public static Bitmap flip(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
