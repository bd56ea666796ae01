package com.dranedor.visionboard;

import android.graphics.Bitmap;

/**
 * Effects of the sticker menu, by StickerActionDialog's action code: 2 flips vertically.
 */
public class BitmapEffects {

    public static Bitmap applyEffect(Bitmap source, int effect) {
        if (effect == 2) {
            return ImageFlipper.flip(source, 1);
        }
        return source;
    }
}
