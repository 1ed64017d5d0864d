/*
 * Holds one bitmap and a Matrix that maps it onto the view. placeBitmap sets the matrix once, from
 * setBitmap when the view already has a size or later from onSizeChanged, and dragging then adds
 * translations to it. onDraw and onTouchEvent both get the bitmap's bounds from bitmapRect, so the
 * handles drawn at the top corners are the same spots the touch code tests. Touch handling calls
 * the listener directly, so setOperationListener must be called before the view gets touches. The
 * listener decides which sticker is in edit state by calling setInEdit.
 */
package com.sylevo.photoeditor.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the collage. The view fills its parent and draws its bitmap, first centred (and
 * shrunk to fit when larger than the view); dragging the bitmap moves it. In edit state a frame is
 * drawn round the bitmap with a delete handle at its top left and an edit handle at its top right.
 * A touch outside the bitmap and the shown handles is not consumed, so stickers beneath get it.
 * Text stickers also keep the text, colour and font index they were rendered from.
 */
public class StickerView extends View implements EditableItem {

    /**
     * Told about touches on the sticker; the collage keeps the list of stickers and which one is in
     * edit state.
     */
    public interface StickerListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onSelect(StickerView stickerView);

        void onMoveToTop(StickerView stickerView);
    }

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Keeps placeBitmap from resetting the matrix on later size changes, which would discard the
     * user's moves; setBitmap clears it so a new bitmap is placed afresh.
     */
    private boolean placed = false;
    private boolean inEdit = false;
    /**
     * Set only by a down inside the bitmap, so gestures that start on a handle or outside never
     * drag.
     */
    private boolean dragging = false;
    /**
     * Previous pointer position, updated on every handled event so each move adds only the step
     * since the last one.
     */
    private float lastX;
    private float lastY;
    /**
     * 12 dp in pixels; it is also the hit radius of each handle, six times the frame width and the
     * handle label size.
     */
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerListener listener;

    /**
     * Kept only for reading back; the bitmap already shows the text, and nothing here redraws it
     * from these fields.
     */
    private String textValue;
    private int textColor;
    private int fontIndex;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(handleRadius / 6);
        framePaint.setColor(Color.WHITE);
        handleTextPaint.setColor(Color.WHITE);
        handleTextPaint.setTextSize(handleRadius);
        handleTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // While the view is unmeasured, getWidth and getHeight are 0 and placement waits for
        // onSizeChanged.
        placeBitmap(getWidth(), getHeight());
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setInEdit(boolean isInEdit) {
        inEdit = isInEdit;
        invalidate();
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /**
     * Centres the bitmap once the view has a size, shrinking it to fit.
     */
    private void placeBitmap(int width, int height) {
        if (placed || bitmap == null || width == 0 || height == 0) {
            return;
        }
        // The scale is capped at 1, so a small bitmap keeps its pixel size. A 2000x1000 bitmap in
        // a 1000x800 view gets min(0.5, 0.8) = 0.5, shows at 1000x500 and is moved to (0, 150).
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2,
                (height - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap(w, h);
    }

    /**
     * The bitmap's bounds on the view.
     */
    private RectF bitmapRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // The hit area is a circle round the corner, so a handle also answers just outside the
        // bitmap, where its drawn circle reaches.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Drawing through the matrix applies both the placement scale and all drag offsets.
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            RectF rect = bitmapRect();
            canvas.drawRect(rect, framePaint);
            drawHandle(canvas, rect.left, rect.top, Color.RED, "X");
            drawHandle(canvas, rect.right, rect.top, Color.BLUE, "E");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String word) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        // The baseline is lowered by a third of the radius so the letter sits roughly centred in
        // the circle.
        canvas.drawText(word, x, y + handleRadius / 3, handleTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = bitmapRect();
                // Handles are tested before the bitmap bounds and only in edit state; outside edit
                // state a touch on a corner acts as a plain touch on the bitmap.
                if (inEdit && onHandle(x, y, rect.left, rect.top)) {
                    listener.onDelete();
                    return true;
                }
                if (inEdit && onHandle(x, y, rect.right, rect.top)) {
                    listener.onEdit(this);
                    return true;
                }
                if (!rect.contains(x, y)) {
                    // Returning false from ACTION_DOWN also keeps the rest of this gesture from
                    // reaching this view.
                    return false;
                }
                // Selection is reported before the move to the top, and dragging starts on the
                // same down.
                listener.onSelect(this);
                listener.onMoveToTop(this);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The step is added in view coordinates after the placement scale, so the
                    // bitmap follows the finger pixel for pixel.
                    matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the drag too, so a gesture taken over by a parent does not leave the
                // sticker dragging on a later move.
                dragging = false;
                break;
        }
        // Also recorded on the down, so the first move measures from the touch point.
        lastX = x;
        lastY = y;
        return true;
    }
}
