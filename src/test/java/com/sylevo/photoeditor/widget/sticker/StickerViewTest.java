/*
 * Checks how StickerView handles a first touch. A down on its bitmap selects the sticker and calls
 * onSelect then onMoveToTop, and a down outside it is not consumed. The delete and edit handles
 * react only after setInEdit(true). The listener records each callback name in calls, so both the
 * order of callbacks and their absence can be asserted.
 */
package com.sylevo.photoeditor.widget.sticker;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    @Test
    public void bitmapTouchSelectsOutsideIsNotConsumedHandlesOnlyInEditState() {
        final List<String> calls = new ArrayList<String>();
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
        sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.setOperationListener(new StickerView.StickerListener() {
            public void onDelete() { calls.add("delete"); }
            public void onEdit(StickerView v) { calls.add("edit"); }
            public void onSelect(StickerView v) { calls.add("select"); }
            public void onMoveToTop(StickerView v) { calls.add("top"); }
        });
        // The bitmap is centred: 150..250 both ways; the handles sit on its top corners.
        sticker.layout(0, 0, 400, 400);

        // 140,200 lies left of the bitmap; 145,145 and 255,145 are the top-left and top-right
        // handle spots, which are ignored while the sticker is not in edit.
        assertFalse(touch(sticker, 140, 200));
        assertFalse(touch(sticker, 145, 145));
        assertFalse(touch(sticker, 255, 145));
        assertTrue(calls.isEmpty());
        // The bitmap's centre is consumed and fires two callbacks, select before top.
        assertTrue(touch(sticker, 200, 200));
        assertEquals(Arrays.asList("select", "top"), calls);

        calls.clear();
        sticker.setInEdit(true);
        // The same handle points now hit: top-left deletes and top-right edits, each consumed.
        assertTrue(touch(sticker, 145, 145));
        assertTrue(touch(sticker, 255, 145));
        assertEquals(Arrays.asList("delete", "edit"), calls);
    }

    /**
     * Sends one ACTION_DOWN with no matching up and returns whether the view consumed it.
     */
    private static boolean touch(StickerView sticker, float x, float y) {
        return sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, x, y, 0));
    }
}
