/*
 * Shared static selection state, plus a loader that decodes an image file at a power-of-two scale.
 */
package com.bm.maotouying.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
    public static int isSelectNum = 0;
    public static List<String> selectedPaths = new ArrayList<>();

    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the scale until the longer side divided by it is at most 1000: 4000x3000 gives
        // 4000, then 2000, then 1000, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1000) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // decodeFile returns null for an unreadable file, which becomes an IOException here.
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }
}
