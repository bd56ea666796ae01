package com.dranedor.visionboard;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the system's media scanner that a file was written or deleted, so gallery apps see the
 * change.
 */
public class MediaScanHelper {

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
