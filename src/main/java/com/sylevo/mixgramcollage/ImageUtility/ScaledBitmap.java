/*
 * Decodes the same path twice: first only the bounds, then the pixels with the sample size chosen
 * from those bounds.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files for the album grids and pagers scaled down to the size of the view that
 * shows them.
 */
class ScaledBitmap {

    /**
     * Decodes the file with the largest power-of-two inSampleSize that keeps the bitmap at least
     * width x height; gives null when the file cannot be decoded.
     */
    static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // With width or height at 0 or below the loop is skipped and the full image decodes. A
        // 4000x3000 file for 540x540 stops at inSampleSize 4, giving 1000x750, because 8 would
        // give 500x375.
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
