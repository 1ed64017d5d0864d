/*
 * Builds a grid of colour swatches in code: the COLORS fill rows of PER_ROW, and each swatch is a
 * GradientDrawable fill whose stroke marks the initial colour. Each swatch's click handler
 * captures its own colour, calls the listener once and dismisses the dialog, so a pick always ends
 * the dialog.
 */
package com.sylevo.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.sylevo.picgrid.ViewUtils;

/**
 * A dialog of colour swatches in rows. The swatch of the initial colour has a thick frame. Picking a
 * swatch passes its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Twelve colours, so with PER_ROW at 4 the grid is exactly three full rows; the order here is
     * the reading order of the grid.
     */
    private static final int[] COLORS = { Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK,
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60 };
    private static final int PER_ROW = 4;

    public ColorPickerDialog(Context context, int initialColor,
            final OnColorChangedListener listener) {
        super(context);
        setTitle("Color");
        // Sizes are given in dp and converted to pixels: on a density of 2 a swatch is 96 px
        // square with 8 px margins.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at indices 0, 4 and 8; row is never null at addView because index 0
            // always creates one.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            final int color = COLORS[i];
            GradientDrawable swatchDrawable = new GradientDrawable();
            swatchDrawable.setColor(color);
            // Only an exact ARGB match with initialColor gets the 3 dp blue frame; an initial
            // colour not in COLORS leaves every swatch with the 1 dp grey frame.
            swatchDrawable.setStroke((int) ((color == initialColor ? 3 : 1) * density),
                    color == initialColor ? Color.BLUE : Color.GRAY);
            View swatch = new View(context);
            ViewUtils.setBackground(swatch, swatchDrawable);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called directly, so callers must pass a non-null one.
                    listener.onColorChanged(color);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        setContentView(rows);
    }
}
