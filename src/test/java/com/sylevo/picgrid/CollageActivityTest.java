package com.sylevo.picgrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.sylevo.colorpicker.ColorPickerDialog;
import com.sylevo.exitdialog.SweetAlertDialogRemain;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    private Application app;
    private ActivityController<CollageActivity> controller;
    private CollageActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CollageActivity.borderHintShown = CollageActivity.patternHintShown = CollageActivity.stickerHintShown = 0;
        CollageActivity.editHintShown = CollageActivity.styleHintShown = 0;
        CollageActivity.saveClicks = 0;
    }

    private void start(int position, int page) {
        Intent intent = new Intent(app, CollageActivity.class).putExtra("position", position).putExtra("page", page);
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static File png(File file, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private LinearLayout cell(int n) {
        return (LinearLayout) activity.findViewById(R.id.rectangleLay)
                .findViewById(activity.getResources().getIdentifier("ll" + n, "id", app.getPackageName()));
    }

    private PhotoCellView photo(int n) {
        return (PhotoCellView) ((ViewGroup) cell(n).getChildAt(0)).getChildAt(0);
    }

    private View overlay(int n) {
        return ((ViewGroup) cell(n).getChildAt(0)).getChildAt(1);
    }

    /** The next activity started for a result (taken off both of Robolectric's lists). */
    private ShadowActivity.IntentForResult started() {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps empty cell n, picks original and lets the editor give back edited. */
    private void fill(int n, File original, File edited) {
        ShadowActivity shadow = shadowOf(activity);
        cell(n).performClick();
        shadow.receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        shadow.receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        idle();
    }

    private void tap(View v, long... downTimes) {
        for (long t : downTimes) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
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
        app.getSharedPreferences("Ratios", Context.MODE_PRIVATE).edit().putInt("Ratio_What", 2).commit();
        start(1, 0);
        FrameLayout frame = activity.findViewById(R.id.rectangleLay);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width / 1.1), frame.getWidth());
        assertEquals((int) (width / 1.6), frame.getHeight());
        assertTrue(cell(1).isShown());
        assertTrue(cell(2).isShown());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void emptyCellPickGoesThroughEditorIntoThatCell() throws Exception {
        start(0, 0);
        ShadowActivity shadow = shadowOf(activity);
        File original = png(new File(Environment.getExternalStorageDirectory(), "orig.png"), 8, 8);
        cell(2).performClick();
        ShadowActivity.IntentForResult pick = started();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        ShadowActivity.IntentForResult editor = started();
        assertEquals(100, editor.requestCode);
        assertEquals(PhotoEditor.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(original), editor.intent.getData());
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, cell(2).getChildCount());

        File edited = png(new File(app.getCacheDir(), "edited.jpg"), 8, 6);
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        assertEquals(Uri.fromFile(edited), photo(2).getUri());
        assertSame(photo(2).getUserBitmap(), ((BitmapDrawable) photo(2).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, overlay(2).getVisibility());
        assertEquals(0, cell(1).getChildCount());
    }

    @Test
    public void singleTapSelectsCellAndDoubleTapOpensCellMenu() throws Exception {
        start(0, 0);
        File dir = app.getCacheDir();
        fill(1, png(new File(dir, "o1.png"), 4, 2), png(new File(dir, "e1.png"), 4, 2));
        fill(2, png(new File(dir, "o2.png"), 4, 2), png(new File(dir, "e2.png"), 4, 2));
        assertEquals(View.GONE, overlay(1).getVisibility());
        Bitmap first = photo(1).getUserBitmap();
        Bitmap second = photo(2).getUserBitmap();
        long now = SystemClock.uptimeMillis();
        tap(photo(1), now);
        assertEquals(View.VISIBLE, overlay(1).getVisibility());
        assertEquals(View.GONE, overlay(2).getVisibility());
        click(R.id.rotate_right_btn);
        assertSame(first, shadowOf(photo(1).getUserBitmap()).getCreatedFromBitmap());
        assertSame(second, photo(2).getUserBitmap());

        tap(photo(2), now + 1000, now + 1100);
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(3, menu.getChildCount());
        menu.getChildAt(2).performClick(); // Edit: the editor reopens on the cell's own file
        ShadowActivity.IntentForResult editor = started();
        assertEquals(Uri.fromFile(new File(dir, "e2.png")), editor.intent.getData());
        menu.getChildAt(0).performClick(); // Delete
        assertEquals(0, cell(2).getChildCount());
        click(R.id.rotate_left_btn);
        assertEquals(app.getString(R.string.collage_rotate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editPanelTurnsAndFlipsSelectedPhotoOnly() throws Exception {
        start(0, 0);
        click(R.id.flip_horizontal_btn);
        assertEquals(app.getString(R.string.collage_rotate), ShadowToast.getTextOfLatestToast());
        click(R.id.edit_btn);
        assertEquals(app.getString(R.string.collage_add_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.edit_image_rl));

        fill(1, png(new File(app.getCacheDir(), "o.png"), 4, 2), png(new File(app.getCacheDir(), "e.png"), 4, 2));
        click(R.id.edit_btn);
        assertEquals(View.VISIBLE, visibility(R.id.edit_image_rl));
        // Each button turns or mirrors the cell's current bitmap; the point (1, 2) shows how.
        assertTransform(R.id.rotate_left_btn, 2, -1);
        assertTransform(R.id.rotate_right_btn, -2, 1);
        assertTransform(R.id.flip_horizontal_btn, -1, 2);
        assertTransform(R.id.flip_vertical_btns, 1, -2);
    }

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

    private void assertMargins(LinearLayout.LayoutParams lp, int left, int top, int right, int bottom) {
        assertEquals(left + "," + top + "," + right + "," + bottom,
                lp.leftMargin + "," + lp.topMargin + "," + lp.rightMargin + "," + lp.bottomMargin);
    }

    @Test
    public void borderSliderScalesMarginsAndRestoresOriginals() {
        start(0, 0);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) cell(1).getLayoutParams();
        int original = lp1.leftMargin;
        SeekBar slider = activity.findViewById(R.id.seekbar_sb);
        // Equal sides and equal totals: every side gets half (truncated).
        slider.setProgress(original + 5);
        assertMargins(lp1, (original + 5) / 2, (original + 5) / 2, (original + 5) / 2, (original + 5) / 2);
        // The larger side of an axis gets the full width; a tie on both axes halves the lesser total.
        lp1.setMargins(10, 5, 0, 5);
        slider.setProgress(original + 8);
        int s = original + 8;
        assertMargins(lp1, s, s / 2, s / 2, s / 2);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) cell(2).getLayoutParams();
        lp2.setMargins(3, 0, 3, 9);
        slider.setProgress(original + 9);
        s = original + 9;
        assertMargins(lp2, (int) (0.5 * s), (int) (0.5 * s), (int) (0.5 * s), s);
        lp2.setMargins(4, 1, 4, 1);
        slider.setProgress(original + 7);
        s = original + 7;
        assertMargins(lp2, s, s / 2, s, s / 2);
        // Not above any original margin: the layout's own margins come back.
        slider.setProgress(original);
        assertMargins(lp1, original, original, original, original);
    }

    @Test
    public void patternPanelThumbnailsSetFrameBackground() throws Exception {
        start(0, 0);
        click(R.id.pattern_btn);
        assertEquals(View.VISIBLE, visibility(R.id.pattern_rl));
        assertEquals(View.GONE, visibility(R.id.menu_item));
        LinearLayout thumbnails = activity.findViewById(R.id.pattern_ll);
        for (int i = 0; i < 100 && thumbnails.getChildCount() < 18; i++) {
            Thread.sleep(20);
            idle();
        }
        FrameLayout frame = activity.findViewById(R.id.rectangleLay);
        thumbnails.getChildAt(3).performClick();
        assertEquals(R.drawable.p2, shadowOf(frame.getBackground()).getCreatedFromResId());

        thumbnails.getChildAt(0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(3).performClick();
        assertEquals(0xFF000000, ((ColorDrawable) frame.getBackground()).getColor());

        thumbnails.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = started();
        assertEquals(30, pick.requestCode);
        File image = png(new File(app.getCacheDir(), "bg.png"), 5, 3);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(frame.getBackground() instanceof BitmapDrawable);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveWritesJpegAndOpensItEveryTenthPressAsksForRating() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(0, 0);
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShow.class.getName(), show.getComponent().getClassName());
        File saved = new File(show.getStringExtra("galaryImage"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "velmixgramcollage"), saved.getParentFile());
        assertTrue(saved.getName().matches("velmixgramcollage\\d{8}_\\d{6}\\.jpg"));
        assertTrue(saved.length() > 0);

        CollageActivity.saveClicks = 9;
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, CollageActivity.saveClicks);
    }

    @Test
    public void saveThatCannotWriteOpensNothing() throws Exception {
        start(0, 0);
        new File(Environment.getExternalStorageDirectory(), "velmixgramcollage").createNewFile();
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.collage_error_in_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesPanelThenConfirmedExitDeletesOnlyEditorFiles() throws Exception {
        start(0, 0);
        File original = png(new File(Environment.getExternalStorageDirectory(), "mine.png"), 4, 4);
        File edited = png(new File(app.getCacheDir(), "edited.jpg"), 4, 4);
        fill(1, original, edited);
        click(R.id.border_width_btn);
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.border_width_rl));
        assertEquals(View.VISIBLE, visibility(R.id.menu_item));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialogRemain);
        activity.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(edited.exists());
        assertTrue(original.exists());
    }

    @Test
    public void homeItemGoesUpToStartScreen() {
        start(0, 0);
        // Robolectric does not carry out navigateUpTo; the item must reach it without throwing
        // (NavUtils throws when the manifest names no parent), and the parent is StartScreen.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.home));
        assertEquals(StartScreen.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void firstPressShowsHintWhoseTapRunsTheAction() {
        CollageActivity.patternHintShown = 1;
        start(0, 0);
        View button = activity.findViewById(R.id.pattern_btn);
        click(R.id.pattern_btn);
        assertEquals(View.GONE, visibility(R.id.pattern_rl));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof TapTargetView);
        int[] b = new int[2];
        int[] h = new int[2];
        button.getLocationOnScreen(b);
        hint.getLocationOnScreen(h);
        float x = b[0] - h[0] + button.getWidth() / 2f;
        float y = b[1] - h[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.pattern_rl));

        activity.onBackPressed();
        click(R.id.pattern_btn);
        assertEquals(View.VISIBLE, visibility(R.id.pattern_rl));
    }

    @Test
    public void layoutNamesFollowPageAndPosition() {
        start(0, 0);
        assertEquals("pone_one", activity.layoutResourceName(0, 0));
        assertEquals("ptwo_four", activity.layoutResourceName(3, 1));
        assertEquals("peight_two", activity.layoutResourceName(1, 7));
        assertEquals("tf_one", activity.layoutResourceName(0, 8));
        assertEquals("pthree_twentytwo", activity.layoutResourceName(21, 2));
    }

    @Test
    public void canvasSizeFollowsStoredRatio() {
        start(0, 0);
        int w = app.getResources().getDisplayMetrics().widthPixels;
        float[][] expected = {{w / 1.1f, w / 1.1f}, {w / 1.1f, w / 1.6f}, {w / 1.6f, w / 1.1f}, {w / 1.7f, w / 1.4f}};
        for (int ratio = 1; ratio <= 5; ratio++) {
            app.getSharedPreferences("Ratios", Context.MODE_PRIVATE).edit().putInt("Ratio_What", ratio).commit();
            activity.computeCanvasSize();
            float[] e = expected[Math.min(ratio, 4) - 1]; // 5 leaves the sizes of ratio 4
            assertEquals(e[0], activity.gridWidth, 0.5f);
            assertEquals(e[1], activity.gridHeight, 0.5f);
        }
    }

    @Test
    public void resultsDispatchByRequestCode() throws Exception {
        start(0, 0);
        ShadowActivity shadow = shadowOf(activity);
        Intent image = new Intent().setData(Uri.fromFile(png(new File(app.getCacheDir(), "r.png"), 4, 4)));
        activity.onActivityResult(2, Activity.RESULT_OK, image);
        assertEquals(2, CollageActivity.selectedCell);
        assertEquals(100, started().requestCode);
        activity.onActivityResult(100, Activity.RESULT_CANCELED, image);
        assertEquals(2, CollageActivity.selectedCell);
        activity.onActivityResult(100, Activity.RESULT_OK, image);
        assertEquals(0, CollageActivity.selectedCell);
        assertEquals(1, cell(2).getChildCount());

        FrameLayout frame = activity.findViewById(R.id.rectangleLay);
        int children = frame.getChildCount();
        CollageActivity.textBitmap = null;
        activity.onActivityResult(15, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(100, Activity.RESULT_OK, image);
        activity.onActivityResult(30, Activity.RESULT_CANCELED, image);
        assertEquals(children, frame.getChildCount());
        assertEquals(0, cell(1).getChildCount());
        assertNull(shadow.getNextStartedActivity());
    }
}
