/*
 * Uses setBackground from API 16 (JELLY_BEAN), where it first appeared, and falls back to the
 * deprecated call on older devices.
 */
package com.sylevo.picgrid;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewUtils {

    /**
     * Sets the background with the call each API level offers.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
