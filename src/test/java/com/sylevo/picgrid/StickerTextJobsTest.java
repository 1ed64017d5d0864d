/*
 * Robolectric tests that drive CollageActivity through image stickers and text stickers, using
 * real touch events on its grid frame. setUp resets two static counters, makes async tasks run
 * inline, builds the activity and keeps its static gridFrame. touch and tap dispatch events to
 * that frame and drain the main looper, so posted work is done before each assertion. Text
 * stickers go through TextActivity, which the tests join to CollageActivity by hand: openText
 * builds TextActivity from the intent that CollageActivity started for a result, and finishText
 * hands TextActivity's result back.
 */
package com.sylevo.picgrid;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevo.mixgramcollage.R;
import com.sylevo.photoeditor.widget.sticker.StickerView;
import com.sylevo.stickers.StickerResources;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StickerTextJobsTest {

    private CollageActivity collage;
    private FrameLayout frame;

    @Before
    public void setUp() {
        // AsyncTask work then runs on the calling thread, so its results are there as soon as the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static counters outlive a single test, and resetting them gives every test the
        // same starting values.
        CollageActivity.stickerHintShown = 0;
        CollageActivity.styleHintShown = 0;
        collage = Robolectric.buildActivity(CollageActivity.class).setup().get();
        idle();
        frame = CollageActivity.gridFrame;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // Each event goes into the frame from the top, as a real touch would, and idle() lets work
        // posted by that event run before the next event.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
    }

    private TextActivity openText(int requestCode) {
        // The test fails if CollageActivity started TextActivity under a different request code.
        // The tests below expect 15 for a new text and 40 for an edit.
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The built activity gets the very intent that was started, so any extras CollageActivity
        // put in it reach TextActivity.
        return Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
    }

    private void finishText(TextActivity text) {
        // Only a TextActivity that is finishing has a result to hand back.
        assertTrue(text.isFinishing());
        // Delivers the result to CollageActivity's onActivityResult, as the system would when
        // TextActivity closes.
        shadowOf(collage).receiveResult(text.getIntent(), shadowOf(text).getResultCode(),
                shadowOf(text).getResultIntent());
        idle();
    }

    @Test
    public void stickerTapsAddStickersToSelectDragAndDelete() {
        LinearLayout list = collage.findViewById(R.id.sticker_ll);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        idle();
        StickerView first = (StickerView) CollageActivity.stickerViews.get(0);
        StickerView second = (StickerView) CollageActivity.stickerViews.get(1);
        // half is half the width of the first sticker's bitmap. A sticker centred on (cx, cy) has
        // its corners half away in each direction, so a 100 px bitmap puts the top-left corner at
        // (cx-50, cy-50).
        float half = BitmapFactory.decodeResource(collage.getResources(),
                StickerResources.drawableIds[0]).getWidth() / 2f;
        float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f;

        // The top sticker is dragged right; a touch left of it reaches the one beneath.
        touch(ACTION_DOWN, cx, cy);
        touch(ACTION_MOVE, cx + 60, cy);
        touch(ACTION_UP, cx + 60, cy);
        // After the drag, the top sticker spans cx+60 ± half. Its left edge is right of cx-30
        // whenever half < 90, so this tap reaches the first sticker, which moves to the end of
        // stickerViews.
        tap(cx - 30, cy);
        assertSame(first, CollageActivity.stickerViews.get(1));

        // This is the top-left corner of the first sticker, which is still centred. Tapping it
        // deletes the sticker from both stickerViews and the frame.
        tap(cx - half, cy - half);
        assertEquals(Arrays.asList(second), CollageActivity.stickerViews);
        assertNull(first.getParent());

        // The first tap selects the dragged sticker again, and the second hits its top-right
        // corner. For an image sticker that shows a "can't edit" dialog instead of starting
        // TextActivity.
        tap(cx + 60, cy);
        tap(cx + 60 + half, cy - half);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry,you can't edit sticker", message.getText().toString());
    }

    @Test
    public void styleButtonTextBecomesStickerWithItsTextColourAndFont() {
        collage.findViewById(R.id.styleshare).performClick();
        TextActivity text = openText(15);
        // Clicking the preview opens a text dialog whose view is an EditText, and OK puts the
        // typed text into the preview.
        text.findViewById(R.id.txtpreview).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Hello");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Opens the colour picker dialog. The first child of the second row in its content is
        // clicked, and the assertions below tie that choice to 0xFFE53935.
        shadowOf(text).clickMenuItem(R.id.colorpicker);
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        // The font list's third row is laid out on screen and picked by a touch at its centre.
        ListView fonts = text.findViewById(R.id.font_listview);
        // The third row has index 2, which the sticker must later report as its font index.
        View row = fonts.getChildAt(2);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        // A row with zero height, or one centred below the window's bottom, would not be hit by
        // the touch, and the font would quietly stay unchanged.
        assertTrue(row.getHeight() > 0 && y < text.getWindow().getDecorView().getHeight());
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, x, y, 0));
        // An up at time 10 after a down at time 0 at the same point makes a short tap for the
        // list's click handling.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, ACTION_UP, x, y, 0));
        idle();
        shadowOf(text).clickMenuItem(R.id.done);
        finishText(text);

        StickerView sticker = (StickerView) CollageActivity.stickerViews.get(0);
        // The new text sticker must be the frame's last child, so it is drawn on top.
        assertSame(sticker, frame.getChildAt(frame.getChildCount() - 1));
        assertEquals("Hello", sticker.getTextValue());
        assertEquals(0xFFE53935, sticker.getTextColor());
        assertEquals(2, sticker.getFontIndex());
    }

    @Test
    public void editHandleReopensTextBackRestoresDoneReplaces() {
        collage.findViewById(R.id.styleshare).performClick();
        TextActivity text = openText(15);
        shadowOf(text).clickMenuItem(R.id.done);
        finishText(text);
        StickerView original = (StickerView) CollageActivity.stickerViews.get(0);
        Bitmap rendered = CollageActivity.textBitmap;
        // The rendered text bitmap sits at the centre of the frame, so its top-right corner is at
        // ((W + w) / 2, (H - h) / 2). With a 1000x800 frame and a 200x100 bitmap that is (600,
        // 350), where the edit handle is hit.
        float editX = (frame.getWidth() + rendered.getWidth()) / 2f;
        float editY = (frame.getHeight() - rendered.getHeight()) / 2f;

        // The edit handle takes the sticker out of both the list and the frame while TextActivity
        // edits it under request code 40.
        tap(editX, editY);
        assertTrue(CollageActivity.stickerViews.isEmpty());
        assertNull(original.getParent());
        text = openText(40);
        // Backing out of the edit puts the original sticker object back into the list and the
        // frame.
        text.onBackPressed();
        finishText(text);
        assertEquals(Arrays.asList(original), CollageActivity.stickerViews);
        assertSame(frame, original.getParent());

        tap(editX, editY);
        text = openText(40);
        ((TextView) text.findViewById(R.id.txtpreview)).setText("Edited");
        shadowOf(text).clickMenuItem(R.id.done);
        finishText(text);
        StickerView edited = (StickerView) CollageActivity.stickerViews.get(0);
        assertEquals(1, CollageActivity.stickerViews.size());
        assertEquals("Edited", edited.getTextValue());
        // Done replaces the original sticker with a new one, and the original stays detached.
        assertNull(original.getParent());
    }
}
