/*
 * Robolectric tests of TextActivity on its own, without a running collage. The tests set
 * CollageActivity's static fields by hand before building the activity: textCallerGrid,
 * textEditPending, and for the back paths also gridFrame, stickerViews and pendingTextSticker.
 * Mode 1 together with editIntent's extras is the edit case, and mode 0 with an empty intent is a
 * new text. The type helper opens the text dialog from the preview, checks what the dialog was
 * prefilled with, enters new text and confirms.
 */
package com.sylevo.picgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevo.mixgramcollage.R;
import com.sylevo.photoeditor.widget.sticker.StickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Extras of a sticker being edited: text "Old", colour red and font index 4.
     */
    private final Intent editIntent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
            .putExtra("text", "Old").putExtra("color", Color.RED).putExtra("font", 4);

    private TextActivity open(int mode, Intent intent) {
        // Set before setup, so the mode is already in place when TextActivity is created.
        CollageActivity.textCallerGrid = mode;
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    /** Types into the text dialog after checking what it was prefilled with. */
    private void type(TextActivity activity, String expectedPrefill, String typed) {
        activity.findViewById(R.id.txtpreview).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(expectedPrefill, input.getText().toString());
        input.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper, so work posted by the OK click reaches the preview before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editModeShowsTheStickerAndPrefillsItsTextUntilNewTextIsTyped() {
        CollageActivity.textEditPending = 1;
        TextActivity activity = open(1, editIntent);
        TextView preview = activity.findViewById(R.id.txtpreview);
        assertEquals("Old", preview.getText().toString());
        assertEquals(Color.RED, preview.getCurrentTextColor());
        assertEquals(4, TextActivity.fontIndex);

        // Confirming an empty input keeps the old text, and the next dialog is prefilled with
        // "Old" again.
        type(activity, "Old", "");
        assertEquals("Old", preview.getText().toString());
        type(activity, "Old", "New");
        assertEquals("New", preview.getText().toString());
        // Once "New" has been typed, the dialog is prefilled with it rather than with the
        // sticker's first text.
        type(activity, "New", "Newer");

        // A new text with no extras starts with an empty prefill and white text.
        TextActivity fresh = open(0, new Intent());
        type(fresh, "", "");
        assertEquals(Color.WHITE, ((TextView) fresh.findViewById(R.id.txtpreview)).getCurrentTextColor());
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Test
    public void addListsPutPresetOrDateIntoThePreview() {
        TextActivity activity = open(0, new Intent());
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(activity).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.frequently).performClick();
        // Position 2 in the preset list is "Happy Birthday". Choosing it fills the preview and
        // hides the list panel.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("Happy Birthday",
                ((TextView) activity.findViewById(R.id.txtpreview)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textlist_rl).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.date).performClick();
        ListAdapter dates = list.getAdapter();
        // Each item is today's date in the US locale: item 0 is month and day, item 1 the weekday
        // name and item 4 month/day/year. Items 2 and 3 are not checked.
        assertEquals(today("MMMM d"), dates.getItem(0));
        assertEquals(today("EEEE"), dates.getItem(1));
        assertEquals(today("M/d/yyyy"), dates.getItem(4));
        activity.onBackPressed(); // with the list open, back only closes it
        assertEquals(View.GONE, activity.findViewById(R.id.textlist_rl).getVisibility());
        assertFalse(activity.isFinishing());
        // With the list already closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOrUpInEditModePutsTheOriginalBackButBackWithTheListOpenOnlyClosesIt() {
        // A fresh static frame and list mean the counts below start at zero, and the pending
        // sticker is the one created here.
        CollageActivity.gridFrame = new FrameLayout(RuntimeEnvironment.getApplication());
        CollageActivity.stickerViews = new ArrayList<View>();
        CollageActivity.pendingTextSticker = new StickerView(RuntimeEnvironment.getApplication());
        TextActivity activity = open(1, editIntent);
        shadowOf(activity).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.date).performClick();
        // The first back only closes the date list and does not yet put the sticker back.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.textlist_rl).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(0, CollageActivity.gridFrame.getChildCount());
        // The second back finishes the activity and puts pendingTextSticker back into both
        // gridFrame and stickerViews.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertSame(CollageActivity.pendingTextSticker, CollageActivity.gridFrame.getChildAt(0));
        assertEquals(1, CollageActivity.stickerViews.size());

        // The frame is cleared so that the Up check sees only what the home item adds.
        // stickerViews is not cleared, so it is not checked again.
        CollageActivity.gridFrame.removeAllViews();
        TextActivity up = open(1, editIntent);
        // android.R.id.home is the action bar's Up item, and in edit mode it must put the original
        // back just as back does.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertSame(CollageActivity.pendingTextSticker, CollageActivity.gridFrame.getChildAt(0));
    }
}
