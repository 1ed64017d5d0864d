/*
 * Checks PhotoCellView's tap handling under Robolectric, with double-tap zoom turned off. One tap
 * must reach only the single-tap listener, and two quick taps must reach only the double-tap
 * listener. Touch events are built by hand with explicit times, and the main looper is advanced so
 * that any delayed tap callbacks run.
 */
package com.sylevo.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoCellViewTest {
    @Test
    public void singleAndDoubleTapReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<String>();
        PhotoCellView cell = new PhotoCellView(activity);
        // As CollageActivity sets it: no double tap zoom, but the listener still hears it.
        cell.setDoubleTapEnabled(false);
        cell.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView view) {
                taps.add("single");
            }
        });
        cell.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView view) {
                taps.add("double");
            }
        });
        activity.setContentView(cell);
        long t = SystemClock.uptimeMillis();
        tap(cell, t, t + 50);
        // Idling for a second lets pending tap timeouts run; without this, a delayed single tap
        // would not be reported before the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("single"), taps);
        taps.clear();
        t = SystemClock.uptimeMillis();
        tap(cell, t, t + 50);
        // The second tap starts 100 ms after the first one ends, well inside Android's double-tap
        // timeout, so the pair counts as one double tap and no single tap is expected.
        tap(cell, t + 150, t + 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("double"), taps);
    }

    private static void tap(View view, long down, long up) {
        // Down and up happen at the same point (10,10), and the up event keeps the down time, so
        // the pair forms one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
