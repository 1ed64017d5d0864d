/*
 * Drives CollageActivity under Robolectric. The "position" and "page" extras choose a template,
 * and a ratio stored in the "Ratios" preferences sizes the frame and its two cells. The tests run
 * tap, pick, edit, transform, border, pattern, save, back and hint flows through real touches and
 * faked activity results. The main looper is idled after each step so posted work and layouts run
 * before the asserts. Static counters on CollageActivity carry hint and save state across
 * activities, so setUp zeroes them. cell, photo and overlay reach into the two cells, and started
 * and answer pair each start-for-result with its reply.
 */
package com.sylevo.picgrid;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.sylevo.colorpicker.ColorPickerDialog;
import com.sylevo.imagezoom.PhotoCellView;
import com.sylevo.mixgramcollage.ImageUtility.ImageShow;
import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;
import com.sylevo.photoeditor.PhotoEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    private Application app;
    private File cache;
    /**
     * Kept so a test can drive the rest of the lifecycle, as the exit test does with pause, stop
     * and destroy.
     */
    private ActivityController<CollageActivity> controller;
    private CollageActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cache = app.getCacheDir();
        // These statics outlive each activity, so they are zeroed before every test; otherwise a
        // count left by an earlier test could change what a button press or a save does.
        CollageActivity.borderHintShown = CollageActivity.patternHintShown = CollageActivity.stickerHintShown =
                CollageActivity.editHintShown = CollageActivity.styleHintShown = CollageActivity.saveClicks = 0;
    }

    private void start(int position, int page, int ratio) {
        // commit rather than apply, so the ratio is stored before setup makes the activity read
        // it.
        app.getSharedPreferences("Ratios", 0).edit().putInt("Ratio_What", ratio).commit();
        Intent intent = new Intent(app, CollageActivity.class).putExtra("position", position).putExtra("page", page);
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next two seconds of fake time, including
        // delayed posts and the layouts they trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Uri png(File dir, String name) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private LinearLayout cell(int n) {
        // Both cell ids are looked up inside the frame, so the chosen template must contain ll1
        // and ll2.
        return activity.findViewById(R.id.rectangleLay).findViewById(n == 1 ? R.id.ll1 : R.id.ll2);
    }

    private PhotoCellView photo(int n) {
        // A filled cell holds one container whose first child is the PhotoCellView and whose
        // second child is the overlay.
        return (PhotoCellView) ((ViewGroup) cell(n).getChildAt(0)).getChildAt(0);
    }

    private int overlay(int n) {
        return ((ViewGroup) cell(n).getChildAt(0)).getChildAt(1).getVisibility();
    }

    /** Takes the next start for a result off both of Robolectric's lists. */
    private IntentForResult started() {
        // A start for result lands on both shadow lists; popping only one would leave a stale
        // intent, and later null checks on getNextStartedActivity would see it.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult request, int resultCode, Uri uri) {
        // A null uri sends a null data intent, as a cancelled picker does.
        shadowOf(activity).receiveResult(request.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        idle();
    }

    /** Touches view v at its on-screen centre through the activity's window, as a user does. */
    private void press(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Uses the centre in screen coordinates, so the touch passes through the whole view tree
        // as a real tap would.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps empty cell n, picks original and lets the editor give back edited. */
    private void fill(int n, Uri original, Uri edited) {
        // The first start is the picker, and the second is the editor launched with the picked
        // Uri.
        press(cell(n));
        answer(started(), RESULT_OK, original);
        answer(started(), RESULT_OK, edited);
    }

    /**
     * Makes one tap per down time, with each up 10 ms after its down, then idles once after all
     * the taps.
     */
    private static void touch(View v, float x, float y, long... downTimes) {
        for (long t : downTimes) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    private void save() {
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void templateCellsShowInFrameSizedByStoredRatio() {
        // Ratio 2 sizes the frame to width / 1.1 by width / 1.6; for example, a 1100-pixel screen
        // gives 1000 by 687 after the int cast.
        start(1, 0, 2);
        FrameLayout frame = activity.findViewById(R.id.rectangleLay);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width / 1.1), frame.getWidth());
        assertEquals((int) (width / 1.6), frame.getHeight());
        assertTrue(cell(1).isShown() && cell(2).isShown());
    }

    @Test
    public void emptyCellPickGoesThroughEditorIntoThatCell() throws Exception {
        start(0, 0, 1);
        Uri original = png(Environment.getExternalStorageDirectory(), "orig.png");
        // Pressing cell 2 asks for a pick with request code 2.
        press(cell(2));
        IntentForResult pick = started();
        assertEquals(2, pick.requestCode);
        // A cancelled pick starts nothing further.
        answer(pick, RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        answer(pick, RESULT_OK, original);
        IntentForResult editor = started();
        assertEquals(100, editor.requestCode);
        assertEquals(PhotoEditor.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(original, editor.intent.getData());
        // An OK editor result without data leaves the cell empty.
        answer(editor, RESULT_OK, null);
        assertEquals(0, cell(2).getChildCount());

        Uri edited = png(cache, "edited.jpg");
        answer(editor, RESULT_OK, edited);
        // The edited Uri fills the cell, not the original, and the cell's overlay is shown.
        assertEquals(edited, photo(2).getUri());
        assertEquals(View.VISIBLE, overlay(2));
    }

    @Test
    public void singleTapSelectsCellAndDoubleTapOpensCellMenu() throws Exception {
        start(0, 0, 1);
        fill(1, png(cache, "o1.png"), png(cache, "e1.png"));
        fill(2, png(cache, "o2.png"), png(cache, "e2.png"));
        Bitmap first = photo(1).getUserBitmap();
        Bitmap second = photo(2).getUserBitmap();
        long now = SystemClock.uptimeMillis();
        // A single tap on cell 1 selects it: its overlay shows, cell 2's hides, and the edit
        // buttons then act only on cell 1.
        touch(photo(1), 5, 5, now);
        assertEquals(View.VISIBLE, overlay(1));
        assertEquals(View.GONE, overlay(2));
        click(R.id.rotate_right_btn);
        // Rotating replaces cell 1's bitmap with one made from the old bitmap, while cell 2 keeps
        // the very same object.
        assertSame(first, shadowOf(photo(1).getUserBitmap()).getCreatedFromBitmap());
        assertSame(second, photo(2).getUserBitmap());

        // Two taps 100 ms apart make a double tap, which opens the cell menu as a popup.
        touch(photo(2), 5, 5, now + 1000, now + 1100);
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // Menu children are used by position: index 2 edits and index 0 deletes.
        menu.getChildAt(2).performClick(); // Edit
        // Edit reopens the editor on the edited file, not on the original.
        assertEquals(Uri.fromFile(new File(cache, "e2.png")), started().intent.getData());
        menu.getChildAt(0).performClick(); // Delete
        assertEquals(0, cell(2).getChildCount());
    }

    @Test
    public void editPanelTurnsAndFlipsSelectedPhoto() throws Exception {
        start(0, 0, 1);
        // With no photo yet, the edit buttons only show a toast and the edit panel stays hidden.
        click(R.id.flip_horizontal_btn);
        assertEquals(app.getString(R.string.collage_rotate), ShadowToast.getTextOfLatestToast());
        click(R.id.edit_btn);
        assertEquals(app.getString(R.string.collage_add_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.edit_image_rl));

        fill(1, png(cache, "o.png"), png(cache, "e.png"));
        click(R.id.edit_btn);
        assertEquals(View.VISIBLE, visibility(R.id.edit_image_rl));
        // Expected images of the point (1,2) are (2,-1) for rotate left, (-2,1) for rotate right,
        // (-1,2) for a horizontal flip and (1,-2) for a vertical flip.
        assertTransform(R.id.rotate_left_btn, 2, -1);
        assertTransform(R.id.rotate_right_btn, -2, 1);
        assertTransform(R.id.flip_horizontal_btn, -1, 2);
        assertTransform(R.id.flip_vertical_btns, 1, -2);
    }

    /**
     * Each transform must make a new bitmap from the one before, show it in the cell, and use a
     * matrix that maps (1,2) to x,y within 0.001.
     */
    private void assertTransform(int button, float x, float y) {
        Bitmap before = photo(1).getUserBitmap();
        click(button);
        Bitmap after = photo(1).getUserBitmap();
        assertSame(before, shadowOf(after).getCreatedFromBitmap());
        assertSame(after, ((BitmapDrawable) photo(1).getDrawable()).getBitmap());
        float[] point = {1, 2};
        shadowOf(after).getCreatedFromMatrix().mapPoints(point);
        assertArrayEquals(new float[] {x, y}, point, 0.001f);
    }

    /**
     * Compares all four margins as one string, so a failure shows every side at once.
     */
    private static void assertMargins(LinearLayout.LayoutParams lp, int left, int top, int right, int bottom) {
        assertEquals(left + "," + top + "," + right + "," + bottom,
                lp.leftMargin + "," + lp.topMargin + "," + lp.rightMargin + "," + lp.bottomMargin);
    }

    @Test
    public void borderSliderScalesMarginsAndRestoresOriginals() {
        start(0, 0, 1);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) cell(1).getLayoutParams();
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) cell(2).getLayoutParams();
        // m is the template's starting margin; the final asserts take it to be equal on all four
        // sides of cell 1.
        int m = lp1.leftMargin;
        SeekBar slider = activity.findViewById(R.id.seekbar_sb);
        slider.setProgress(m + 5); // equal sides and totals: halves
        assertMargins(lp1, (m + 5) / 2, (m + 5) / 2, (m + 5) / 2, (m + 5) / 2);
        // For example, with m 4 and progress 12, left 10 beats right 0, so left becomes 12 and
        // top, right and bottom become 6.
        lp1.setMargins(10, 5, 0, 5); // larger side full, other half
        // Here bottom 9 beats top 0, so bottom gets the full value and the other sides get half.
        lp2.setMargins(3, 0, 3, 9);
        slider.setProgress(m + 8);
        assertMargins(lp1, m + 8, (m + 8) / 2, (m + 8) / 2, (m + 8) / 2);
        assertMargins(lp2, (m + 8) / 2, (m + 8) / 2, (m + 8) / 2, m + 8);
        lp2.setMargins(4, 1, 4, 1); // equal sides, larger total: full
        slider.setProgress(m + 7);
        // Left and right are equal at 4, but their total of 8 beats top plus bottom at 2, so left
        // and right get m+7 and top and bottom get (m+7)/2.
        assertMargins(lp2, m + 7, (m + 7) / 2, m + 7, (m + 7) / 2);
        idle(); // laid out with the scaled margins
        // Setting the progress back to m restores the stored original margins instead of scaling
        // them.
        slider.setProgress(m); // originals, laid out again
        assertMargins(lp1, m, m, m, m);
        assertMargins(lp2, m, m, m, m);
        idle();
        // After layout, cell 1 sits m in from the frame, and the gap between the cells is both
        // margins, 2m.
        assertEquals(m, cell(1).getLeft());
        assertEquals(m, cell(1).getTop());
        assertEquals(2 * m, cell(2).getLeft() - cell(1).getRight());
    }

    @Test
    public void patternPanelThumbnailsSetFrameBackground() throws Exception {
        start(0, 0, 1);
        click(R.id.pattern_btn);
        assertEquals(View.VISIBLE, visibility(R.id.pattern_rl));
        LinearLayout thumbnails = activity.findViewById(R.id.pattern_ll);
        // Sleeps in real time and idles between checks until 18 thumbnails are present, giving up
        // after 100 rounds of about 20 ms.
        for (int i = 0; i < 100 && thumbnails.getChildCount() < 18; i++) {
            Thread.sleep(20);
            idle();
        }
        FrameLayout frame = activity.findViewById(R.id.rectangleLay);
        // Thumbnail 3 sets the p2 drawable as the frame background.
        thumbnails.getChildAt(3).performClick();
        assertEquals(R.drawable.p2, shadowOf(frame.getBackground()).getCreatedFromResId());

        // Thumbnail 0 opens a colour picker; the fourth swatch in its first row is black.
        thumbnails.getChildAt(0).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(3).performClick(); // black
        assertEquals(0xFF000000, ((ColorDrawable) frame.getBackground()).getColor());

        // Thumbnail 1 asks for a pick with request code 30; the answer becomes a bitmap background
        // and starts nothing further.
        thumbnails.getChildAt(1).performClick();
        IntentForResult pick = started();
        assertEquals(30, pick.requestCode);
        answer(pick, RESULT_OK, png(cache, "bg.png"));
        assertTrue(frame.getBackground() instanceof BitmapDrawable);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveWritesJpegAndOpensItEveryTenthPressAsksForRating() throws Exception {
        start(0, 0, 1);
        File folder = new File(Environment.getExternalStorageDirectory(), "velmixgramcollage");
        // A plain file at the folder's path stops the folder from being made, so the save fails
        // with a toast and opens nothing.
        folder.createNewFile(); // blocks the folder
        save();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.collage_error_in_image), ShadowToast.getTextOfLatestToast());

        folder.delete();
        save();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShow.class.getName(), show.getComponent().getClassName());
        // The name must be the folder name, eight digits, an underscore, six digits and .jpg, and
        // the file must not be empty.
        File saved = new File(show.getStringExtra("galaryImage"));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().matches("velmixgramcollage\\d{8}_\\d{6}\\.jpg") && saved.length() > 0);

        // With the counter at 9, the next save is the tenth, which shows the rating dialog instead
        // of opening the image.
        CollageActivity.saveClicks = 9;
        save();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesPanelThenExitDeletesOnlyEditorFilesAndHomeGoesUp() throws Exception {
        start(0, 0, 1);
        Uri original = png(Environment.getExternalStorageDirectory(), "mine.png");
        Uri edited = png(cache, "edited.jpg");
        fill(1, original, edited);
        click(R.id.border_width_btn);
        // The first back closes the open border panel and shows the menu again, without leaving
        // the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.border_width_rl));
        assertEquals(View.VISIBLE, visibility(R.id.menu_item));
        activity.onBackPressed();
        idle();
        // button1 is the dialog's positive button; confirming it finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        // Destroying removes the editor's cache file, while the picked file on external storage
        // stays.
        controller.pause().stop().destroy();
        assertFalse(new File(edited.getPath()).exists());
        assertTrue(new File(original.getPath()).exists());

        // Robolectric does not carry out navigateUpTo; NavUtils would throw without a parent.
        start(0, 0, 1);
        // Home is handled, and the parent declared for the activity is StartScreen.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.home));
        assertEquals(StartScreen.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void firstPressShowsHintWhoseTapRunsTheAction() {
        // Set to 1 before start, so the first press of pattern shows a hint instead of the panel.
        CollageActivity.patternHintShown = 1;
        start(0, 0, 1);
        View button = activity.findViewById(R.id.pattern_btn);
        click(R.id.pattern_btn);
        assertEquals(View.GONE, visibility(R.id.pattern_rl));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The hint view is added as the last child of the decor view.
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof TapTargetView);
        int[] b = new int[2], h = new int[2];
        button.getLocationOnScreen(b);
        hint.getLocationOnScreen(h);
        // Converts the button's centre into the hint's own coordinates; tapping there runs the
        // pattern action.
        touch(hint, b[0] - h[0] + button.getWidth() / 2, b[1] - h[1] + button.getHeight() / 2, SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, visibility(R.id.pattern_rl));

        activity.onBackPressed();
        // Once the hint has been used, the next press opens the panel directly.
        click(R.id.pattern_btn);
        assertEquals(View.VISIBLE, visibility(R.id.pattern_rl));
    }

    @Test
    public void layoutNamesAndCanvasSizes() {
        start(0, 0, 1);
        // Page 0 to 7 picks the first word, from pone to peight, and position plus one picks the
        // second word, so (3,1) gives ptwo_four; page 8 uses the tf prefix instead.
        assertEquals("pone_one", activity.layoutResourceName(0, 0));
        assertEquals("ptwo_four", activity.layoutResourceName(3, 1));
        assertEquals("peight_two", activity.layoutResourceName(1, 7));
        assertEquals("pone_twentyone", activity.layoutResourceName(20, 0));
        assertEquals("tf_one", activity.layoutResourceName(0, 8));

        int w = app.getResources().getDisplayMetrics().widthPixels;
        float[][] expected = {{w / 1.1f, w / 1.1f}, {w / 1.1f, w / 1.6f}, {w / 1.6f, w / 1.1f}, {w / 1.7f, w / 1.4f}};
        // Ratios 1 to 4 give w/1.1 square, w/1.1 by w/1.6, w/1.6 by w/1.1 and w/1.7 by w/1.4,
        // while ratio 5 repeats 4; the 0.5 tolerance allows for rounding.
        for (int ratio = 1; ratio <= 5; ratio++) {
            app.getSharedPreferences("Ratios", 0).edit().putInt("Ratio_What", ratio).commit();
            activity.computeCanvasSize();
            float[] e = expected[Math.min(ratio, 4) - 1]; // 5 keeps the sizes of ratio 4
            assertEquals(e[0], activity.gridWidth, 0.5f);
            assertEquals(e[1], activity.gridHeight, 0.5f);
        }
    }

    @Test
    public void resultsDispatchByRequestCode() throws Exception {
        start(0, 0, 1);
        ViewGroup frame = activity.findViewById(R.id.rectangleLay);
        Intent image = new Intent().setData(png(cache, "r.png"));
        // None of these unmatched or cancelled results may change anything: no cell gets a child,
        // the frame keeps its single child and it gets no background.
        activity.onActivityResult(100, RESULT_OK, image); // no cell waits
        activity.onActivityResult(30, RESULT_CANCELED, image);
        CollageActivity.textBitmap = null;
        activity.onActivityResult(15, RESULT_OK, image); // no text bitmap: no sticker
        assertEquals(0, cell(1).getChildCount() + cell(2).getChildCount());
        assertEquals(1, frame.getChildCount());
        assertNull(frame.getBackground());
        // A pick for cell 2 launches the editor with code 100; the editor's cancel is ignored and
        // its OK fills cell 2.
        activity.onActivityResult(2, RESULT_OK, image);
        assertEquals(100, started().requestCode);
        activity.onActivityResult(100, RESULT_CANCELED, image);
        activity.onActivityResult(100, RESULT_OK, image);
        assertEquals(1, cell(2).getChildCount());
    }
}
