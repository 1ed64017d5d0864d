/*
 * Extends ImageDisplay only to hold per-cell state (the file uri and the working bitmap) and to
 * turn the parent's onSingleTap and onDoubleTap hooks into listener calls. Because the listeners
 * receive the cell, one listener can serve every cell of a collage.
 */
package com.sylevo.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A collage cell: an ImageDisplay that remembers the uri of its photo's file and the bitmap the
 * user's rotations and flips work on, and reports single and double taps.
 */
public class PhotoCellView extends ImageDisplay {

    public interface SingleTapListener {
        void onSingleTap(PhotoCellView view);
    }

    public interface DoubleTapListener {
        void onDoubleTap(PhotoCellView view);
    }

    private Uri uri;
    /**
     * Stored as given; this class never draws it, so what shows on screen is set separately
     * through the ImageView setters.
     */
    private Bitmap userBitmap;
    private SingleTapListener singleTapListener;
    private DoubleTapListener doubleTapListener;

    public PhotoCellView(Context context) {
        super(context);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap getUserBitmap() {
        return userBitmap;
    }

    public void setUserBitmap(Bitmap bitmap) {
        userBitmap = bitmap;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    protected void onSingleTap() {
        // With no listener the tap is ignored, though ImageDisplay's double tap zoom still
        // happens.
        if (singleTapListener != null) {
            singleTapListener.onSingleTap(this);
        }
    }

    @Override
    protected void onDoubleTap() {
        if (doubleTapListener != null) {
            doubleTapListener.onDoubleTap(this);
        }
    }
}
