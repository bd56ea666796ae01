/*
 * Static map from integer id to bitmap; takeBitmap returns the entry and removes it, so each entry
 * can be taken once, and a missing id yields null.
 */
package com.dranedor.visionboard;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {
    private static final HashMap<Integer, Bitmap> bitmaps = new HashMap<>();

    public static Bitmap takeBitmap(int id) {
        return bitmaps.remove(id);
    }
}
