/*
 * Shows its drawable through baseMatrix followed by zoomMatrix. baseMatrix fits the image into the
 * view and is rebuilt on a layout change, a new drawable or a new display type; zoomMatrix holds
 * the user's zoom and pan and is reset when a new image or type arrives. Touch events feed a
 * ScaleGestureDetector (when scaling is enabled) and a GestureDetector. Every change to zoomMatrix
 * goes through applyMatrix, which clamps the pan and pushes the product to setImageMatrix. The
 * zoom read by getZoom is zoomMatrix's x scale alone, with 1 meaning the fitted size.
 */
package com.sylevo.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and, when scaling is enabled, lets the user
 * pinch-zoom (between the fitted size and MAX_ZOOM times it) and pan the zoomed image. A double
 * tap toggles the zoom only when double tap is enabled; subclasses hear taps through onSingleTap
 * and onDoubleTap either way.
 */
public class ImageDisplay extends ImageView {

    /**
     * How the image is placed in the view before any zoom.
     */
    public enum DisplayType {
        /** The whole image is scaled to fit the view and centred. */
        FIT_TO_SCREEN
    }

    /**
     * Upper bound on zoomMatrix's scale; together with the lower bound of 1 in onScale, a pinch
     * never shrinks the image below its fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Maps drawable pixels to view pixels for the fitted placement; zoomMatrix is applied after
     * it, in view coordinates.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scratch matrix for base then zoom, reused so applyMatrix allocates only its RectF.
     */
    private final Matrix displayMatrix = new Matrix();
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private boolean scaleEnabled = true;
    private boolean doubleTapEnabled = true;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ImageDisplay(Context context) {
        super(context);
        // The MATRIX scale type makes ImageView draw through setImageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed for GestureDetector to report the scrolls
                // and taps that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapEnabled && scaleEnabled) {
                    // Toggle: any zoom above 1 returns to the fitted size; otherwise the image
                    // doubles around the tap point, so a tap at (100, 50) keeps that point in
                    // place.
                    if (getZoom() > 1f) {
                        zoomMatrix.reset();
                    } else {
                        zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    }
                    applyMatrix();
                }
                ImageDisplay.this.onDoubleTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scaleEnabled) {
                    // Returning false leaves the scroll unconsumed when scaling is disabled.
                    return false;
                }
                // dx and dy are the old position minus the new one, so they are negated to move
                // the image with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // The target is clamped before the step is computed, so the applied factor lands
                // exactly on a bound: at zoom 3.5 a pinch factor of 1.5 would give 5.25, which is
                // clamped to 4 and applied as 4/3.5.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                zoomMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        // Reset before the rebuild so the old zoom is not carried onto the new placement.
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    /**
     * A new image starts fitted, with no zoom. The matrices are still null while ImageView's
     * constructor runs.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rebuild runs only when the bounds changed; the fit depends on getWidth and
        // getHeight, which are 0 before the first layout.
        if (changed) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so the detectors keep receiving the whole gesture.
        return true;
    }

    /** Called on a single tap that is not part of a double tap. */
    protected void onSingleTap() {
    }

    /** Called on every double tap, whether or not double tap zoom is enabled. */
    protected void onDoubleTap() {
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Any missing size leaves baseMatrix as identity, so the drawable shows at its own pixel
        // size until a later layout rebuilds the matrix.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0
                && displayType == DisplayType.FIT_TO_SCREEN) {
            // The smaller ratio fits both sides: a 2000x1000 image in a 1000x1000 view gets s =
            // 0.5, shows at 1000x500 and is moved down 250 to centre it.
            float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            baseMatrix.setScale(s, s);
            baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2f, (getHeight() - d.getIntrinsicHeight() * s) / 2f);
        }
        applyMatrix();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only the x scale is read; every postScale here uses equal factors, so it stands for both
        // axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Shows base then zoom, first moving the image so that along each axis it is centred when
     * smaller than the view and leaves no gap at either edge when larger.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        // The first pass measures the image under the current product and folds the correction
        // into zoomMatrix itself, so the clamp persists into later gestures; the second pass
        // rebuilds displayMatrix with the corrected zoom.
        if (d != null && getWidth() > 0) {
            displayMatrix.set(baseMatrix);
            displayMatrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            displayMatrix.mapRect(rect);
            zoomMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        setImageMatrix(displayMatrix);
    }

    /**
     * Returns the move along one axis for the mapped span start..end in a view of size. A span
     * that fits is centred: 100..300 in 500 moves by (500 - 200) / 2 - 100 = 50. A larger span has
     * a gap at either edge closed: -200..400 in 500 moves by 100. Otherwise the move is 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
