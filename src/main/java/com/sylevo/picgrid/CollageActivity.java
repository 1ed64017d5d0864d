/*
 * Runs a collage editor: a grid layout chosen by the "page" and "position" extras is inflated into
 * gridFrame, which is sized from a stored aspect ratio, and its up to nine cells are filled with
 * photos. A tap on an empty cell opens an image chooser whose request code is the cell number; the
 * chosen image goes to PhotoEditor, and the edited image it returns is placed in that cell's
 * PhotoCellView. Patterns, colours, border widths and stickers restyle gridFrame, and saving
 * renders it to a JPEG shown in ImageShow. Static fields such as selectedCell carry state across
 * these activity round trips, so selectedCell must be set before the editor starts.
 */
package com.sylevo.picgrid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import base.app.ui.activity.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.sylevo.colorpicker.ColorPickerDialog;
import com.sylevo.exitdialog.SweetAlertDialogRemain;
import com.sylevo.imagezoom.ImageDisplay;
import com.sylevo.imagezoom.PhotoCellView;
import com.sylevo.mixgramcollage.ImageUtility.ImageShow;
import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;
import com.sylevo.photoeditor.PhotoEditor;
import com.sylevo.photoeditor.widget.sticker.EditableItem;
import com.sylevo.photoeditor.widget.sticker.StickerView;
import com.sylevo.quickaction.ActionItem;
import com.sylevo.quickaction.ActionMenu;
import com.sylevo.rating.RatePrompt;
import com.sylevo.stickers.StickerResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds one set of fields per cell (layout, container, overlay and photo view) for cells 1 to 9,
 * and most cell operations are switches over that number, so a value outside 1 to 9 matches no
 * case and changes nothing. Several fields are public static and outlive an instance. onCreate
 * resets selectedCell and replaces stickerViews, but the hint flags, saveClicks and
 * backgroundColor keep their values from any earlier instance.
 */
public class CollageActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Tag for the log calls in inflateGridLayout; other log calls in this class pass their own
     * literal tags.
     */
    private final String logTag = "CollageActivity";

    /**
     * Number of the cell, 1 to 9, whose photo is on its way through the chooser and PhotoEditor; 0
     * means none. It is set before the editor starts and read when the editor's result arrives,
     * and the result handler sets it back to 0 once the bitmap is placed. An editor result that
     * arrives while it is 0 is therefore not placed in any cell.
     */
    public static int selectedCell = 0;

    /**
     * Last colour chosen in the colour picker dialog; it is also applied to gridFrame's background
     * at the moment it is chosen.
     */
    public static int backgroundColor;

    /**
     * Request code for choosing a picture as the whole frame's background. It must differ from 1
     * to 9, which cell picks use as request codes, and from the text and editor codes below.
     */
    private int pickRequestCode = 30;

    /**
     * Root view inflated from the chosen grid layout; it stays null if resolving or inflating the
     * layout throws, and in that case nothing is added to gridFrame.
     */
    View gridLayout = null;

    /**
     * Frame size in pixels, set by computeCanvasSize from the screen width and the stored ratio; a
     * ratio outside 1 to 4 leaves the previous values in place (0 on the first call).
     */
    float gridHeight = 0.00f;
    float gridWidth = 0.00f;

    /**
     * Request codes routed in onActivityResult: 100 for PhotoEditor, 15 for new text and 40 for
     * editing text. None of them may fall in 1 to 9 or equal pickRequestCode, or results would be
     * handled by the wrong branch.
     */
    public final int photoEditorRequestCode = 100;
    public final int textRequestCode = 15;
    public final int textEditRequestCode = 40;
    Button styleButton;
    Button stickerButton;
    private LinearLayout menuLayout;
    /**
     * The frame that holds the inflated grid, the stickers and the background. Its drawing cache
     * is the image saveCollage writes. It is static, so other classes can reach it through the
     * class.
     */
    public static FrameLayout gridFrame;
    /**
     * Copy of Build.VERSION.SDK_INT taken in onCreate; it is compared with JELLY_BEAN_MR2 to
     * choose how the media store is told about changed files.
     */
    private int sdkVersion;

    private RelativeLayout patternPanel = null;
    private RelativeLayout borderPanel = null;
    private LinearLayout patternList = null;
    private Button borderButton = null;
    private Button patternButton = null;
    /**
     * Image for each thumbnail in the pattern strip: index 0 is the colour picker icon, index 1
     * the gallery icon and indexes 2 to 17 the pattern previews. PatternThumbnailLoader walks
     * thumbnailViewIds and reads this array at the same index, so both arrays must keep the same
     * length and order.
     */
    private final int[] thumbnailDrawableIds = new int[]{
            R.drawable.ic_color_lens_white_36dp,
            R.drawable.ic_image_album_white_36dp,
            R.drawable.pt1, R.drawable.pt2, R.drawable.pt3,
            R.drawable.pt4, R.drawable.pt5, R.drawable.pt6, R.drawable.pt7,
            R.drawable.pt8, R.drawable.pt9, R.drawable.pt10, R.drawable.pt11,
            R.drawable.pt12, R.drawable.pt13, R.drawable.pt14, R.drawable.pt15,
            R.drawable.pt16,
    };
    /**
     * View ids given to the thumbnails, matched by position in thumbnailClickListener: index 0
     * opens the colour picker, index 1 the gallery, and index i from 2 upward applies
     * patternDrawableIds[i - 2].
     */
    private final int[] thumbnailViewIds = new int[]{
            R.drawable.ic_color_lens_white_36dp,
            R.drawable.ic_image_album_white_36dp,
            R.id.bgpattern1,
            R.id.bgpattern2, R.id.bgpattern3, R.id.bgpattern4,
            R.id.bgpattern5, R.id.bgpattern6, R.id.bgpattern7,
            R.id.bgpattern8, R.id.bgpattern9, R.id.bgpattern10,
            R.id.bgpattern11, R.id.bgpattern12, R.id.bgpattern13,
            R.id.bgpattern14, R.id.bgpattern15, R.id.bgpattern16,
    };
    /**
     * Full backgrounds applied to gridFrame, offset by two from the thumbnail index. For example,
     * tapping the thumbnail with id bgpattern4 (index 5) applies patternDrawableIds[3], which is
     * p4.
     */
    private final int[] patternDrawableIds = new int[]{
            R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
            R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8,
            R.drawable.p9, R.drawable.p10, R.drawable.p11, R.drawable.p12,
            R.drawable.p13, R.drawable.p14, R.drawable.p15, R.drawable.p16,
    };

    /**
     * Its progress value is passed straight to applyBorderWidth as a margin in pixels, with no dp
     * conversion.
     */
    private SeekBar borderSeekBar = null;
    /**
     * Original margins of each cell from the layout file, keyed "cellLayout1" to "cellLayout9".
     */
    private HashMap<String, RectF> cellBounds = new HashMap<String, RectF>();


    private RelativeLayout stickerPanel = null;
    private LinearLayout stickerList = null;
    /**
     * Photo view that the rotate and flip buttons and the edit panel act on. It stays null until a
     * photo is placed or a cell is tapped, and it is set back to null when the cell is cleared
     * through the Delete action, which makes those buttons show a toast instead.
     */
    private PhotoCellView selectedCellView = null;
    private RelativeLayout editPanel = null;
    private Button editButton = null;
    private Button rotateLeftButton = null;
    private Button rotateRightButton = null;
    private Button flipHorizontalButton = null;
    private Button flipVerticalButton = null;
    /**
     * Popup with Delete, Replace and Edit for a cell, built in setupStickerMenu at the end of
     * onCreate and shown by the cells' double-tap listeners.
     */
    ActionMenu actionMenu = null;
    /**
     * Cell number recorded by the latest double tap; the action menu passes it to clearCell,
     * replaceCellPhoto or editCellPhoto. Its starting value 0 matches no case in those switches.
     */
    private int lastDoubleTapCell = 0;
    /**
     * Result of the latest rotate or flip, which is also stored back into the selected view as its
     * user bitmap.
     */
    private Bitmap workingBitmap = null;

    /**
     * Cell layouts with ids ll1 to ll9 found in the inflated grid. A grid with fewer cells leaves
     * the missing ones null, and inflateGridLayout and applyBorderWidth skip the null ones.
     */
    LinearLayout cellLayout1;
    LinearLayout cellLayout2;
    LinearLayout cellLayout3;
    LinearLayout cellLayout4;
    LinearLayout cellLayout5;
    LinearLayout cellLayout6;
    LinearLayout cellLayout7;
    LinearLayout cellLayout8;
    LinearLayout cellLayout9;

    /**
     * Bitmap decoded from the latest PhotoEditor result and placed in the selected cell.
     * loadPickedBitmap declares a local of the same name, so the field changes only where
     * onActivityResult assigns the returned value.
     */
    public static Bitmap pickedBitmap;


    /**
     * Per-cell frame built in buildCellViews that stacks the photo view under its overlay. It is
     * added to the cell layout when a photo arrives, replacing whatever the layout held.
     */
    FrameLayout cellContainer1;
    FrameLayout cellContainer2;
    FrameLayout cellContainer3;
    FrameLayout cellContainer4;
    FrameLayout cellContainer5;
    FrameLayout cellContainer6;
    FrameLayout cellContainer7;
    FrameLayout cellContainer8;
    FrameLayout cellContainer9;

    /**
     * Overlay drawn above each photo, because buildCellViews adds it after the photo view.
     * showCellOverlay makes only the selected cell's overlay visible, and hideCellOverlays hides
     * them all before a menu action such as save.
     */
    FrameLayout cellBackground1;
    FrameLayout cellBackground2;
    FrameLayout cellBackground3;
    FrameLayout cellBackground4;
    FrameLayout cellBackground5;
    FrameLayout cellBackground6;
    FrameLayout cellBackground7;
    FrameLayout cellBackground8;
    FrameLayout cellBackground9;

    /**
     * Photo view for each cell. Besides the bitmap it keeps the Uri returned by PhotoEditor, and
     * that Uri's file is deleted when the photo is replaced or the activity is destroyed.
     */
    PhotoCellView cellView1;
    PhotoCellView cellView2;
    PhotoCellView cellView3;
    PhotoCellView cellView4;
    PhotoCellView cellView5;
    PhotoCellView cellView6;
    PhotoCellView cellView7;
    PhotoCellView cellView8;
    PhotoCellView cellView9;

    /**
     * Set to 0 before text is created and to 1 before an existing text sticker is edited. It is
     * public static and set before TextActivity starts.
     */
    public static int textCallerGrid;

    /**
     * Sticker currently in edit mode. setActiveSticker assigns it whenever a sticker is added, so
     * it is non-null in the sticker listeners' onSelect.
     */
    private StickerView activeSticker;
    private EditableItem previousSticker;
    public static Activity activityInstance;

    /**
     * Stickers on the frame, kept in order; onMoveToTop moves an entry to the end. onCreate
     * creates a new list for each instance.
     */
    public static ArrayList<View> stickerViews;
    /**
     * Text sticker removed from the frame while TextActivity edits its text.
     */
    public static StickerView pendingTextSticker = null;
    /**
     * Bitmaps read in onActivityResult for request codes 15 and 40 to build text stickers; this
     * class reads them but does not assign them.
     */
    public static Bitmap textBitmap = null;
    public static Bitmap editedTextBitmap = null;
    public static int textEditPending;
    /**
     * Counts save taps across instances; on the tenth tap the rating prompt is shown and the count
     * returns to 0.
     */
    public static int saveClicks = 0;

    /**
     * Stays null here; onCreate passes it to setImageURI on every cell view so each starts with no
     * image.
     */
    Uri imageUri;
    /**
     * Per-button hint flags: 1 means the tap-target hint is still to be shown. onClick sets a flag
     * to 0 right after showing its hint, and because the flags are static, each hint appears once
     * per process rather than once per activity.
     */
    public static int borderHintShown = 1, patternHintShown = 1, stickerHintShown = 1, editHintShown = 1, styleHintShown = 1;

    private InterstitialAd interstitialAd;
    /**
     * Absolute path of the last JPEG that saveCollage wrote successfully.
     */
    public String savedPath;

    /**
     * Screen width in pixels from onCreate, passed to PhotoEditor as the "picresolution" extra.
     */
    public int pickWidth;
    /**
     * Screen height divided by 1.5 and truncated; for a 1920-pixel-tall screen this is 1280.
     */
    public int pickHeight;


    /**
     * Single entry point for sending a cell's image to PhotoEditor. Callers must set selectedCell
     * first, because the result handler uses it to choose the cell.
     */
    private void openEditorForCell(Uri imageUri) {

        openPhotoEditor(imageUri);
    }

    /**
     * Clears edit mode on the current and previous stickers before marking the new one, so at most
     * one sticker shows its edit handles. The sticker must be non-null because setInEdit is called
     * on it unconditionally.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (previousSticker != null) {
            previousSticker.setInEdit(false);
        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }
    /**
     * Modal dialog with a single OK button that only dismisses it.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.collage_alert)
                .setMessage(message)
                .setPositiveButton(R.string.collage_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    /**
     * Asks the media scanner to index the path. When the scan finishes with a content Uri and
     * delete is true, the matching media store row is removed. The callback is asynchronous, so
     * the row goes away after this method returns, and the catch covers only exceptions from
     * starting the scan, not ones thrown in the callback.
     */
    private void scanAndDeleteFile(String path, final boolean delete) {
        try {
            MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri imageUri) {
                            if (delete && imageUri != null) {
                                // The scanner reports a null Uri when it could not index the path,
                                // for example when the file is already gone, so the null check
                                // avoids a delete with no target.
                                getApplicationContext().getContentResolver().delete(imageUri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void deleteCellFile(Uri imageUri) {
        // Removes the file at the Uri's path first, then has the media store entry for the same
        // path scanned and deleted.
        File imageFile = new File(imageUri.getPath());
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // The two SDK conditions are complementary, so exactly one branch runs; on older versions
        // a mount broadcast for external storage is sent before the scan.
        if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2)
            scanAndDeleteFile(imageUri.getPath(), true);

        if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            scanAndDeleteFile(imageUri.getPath(), true);
        }
    }


    /**
     * Renders gridFrame to a bitmap, writes it as a JPEG under external storage, tells the media
     * scanner about it and opens ImageShow on the file. If no bitmap can be taken, nothing is
     * written and no message is shown. Either value of the flag opens ImageShow with the same
     * extras.
     */
    private void saveCollage( Boolean saveToFlickr) {
        boolean removeFlag = true;
        final View v = gridFrame;

        Bitmap b = null;
        // Turning the cache on makes getDrawingCache build a bitmap from the frame's current
        // drawing, including stickers and the grid but not children that are GONE.
        v.setDrawingCacheEnabled(true);
        try {
            b = v.getDrawingCache();
            // The cache bitmap belongs to the view and is destroyed when caching is turned off
            // below, so a copy is taken first. getDrawingCache can return null, for example before
            // layout or for a view too large to cache; createBitmap then throws
            // NullPointerException, the catch leaves b null and no file is written.
            b = Bitmap.createBitmap(b);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        v.setDrawingCacheEnabled(false);
        if (b != null) {

            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/velmixgramcollage");
            mFolder.mkdirs();
            String s = "velmixgramcollage";
            // The name is the prefix followed by a yyyyMMdd_HHmmss timestamp and ".jpg", so two
            // saves within the same second produce the same name; the existing file is then
            // deleted and overwritten.
            File f = new File(mFolder, s + new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date()) + ".jpg");
            if (f.exists()) {
                f.delete();
            }
            // The try-with-resources block closes the stream even when compress or flush throws.
            // JPEG quality 90 trades size against detail, and any failure clears removeFlag so
            // nothing after it runs.
            try (FileOutputStream fos = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
                removeFlag = false;
                Toast.makeText(getApplicationContext(),
                        R.string.collage_error_in_image, Toast.LENGTH_SHORT).show();
            }
            // Only a fully written file is recorded, scanned and shown.
            if (removeFlag) {
                this.savedPath = f.getAbsolutePath();
                scanMediaFile(savedPath);
                if (!saveToFlickr) {

                    Intent showIntent = new Intent(getApplicationContext(), ImageShow.class);
                    showIntent.putExtra("galaryImage", savedPath);
                    showIntent.putExtra("editor_mode", "grid");
                    startActivity(showIntent);
                } else {
                    Intent showIntent = new Intent(getApplicationContext(), ImageShow.class);
                    showIntent.putExtra("galaryImage", savedPath);
                    showIntent.putExtra("editor_mode", "grid");
                    startActivity(showIntent);

                }
            }
        }
    }
    /**
     * Broadcasts a scan request for the file Uri so that gallery apps can list the new JPEG.
     */
    private void scanMediaFile(String filePath) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Starts PhotoEditor on the image with the screen width, "grid" mode and the tool titles in
     * the order shown. The result comes back under photoEditorRequestCode, and onActivityResult
     * places it in the cell given by selectedCell.
     */
    private void openPhotoEditor(Uri imageUri) {

        final String[] TOOL_TITLE = {"CROP", "ORIENTATION", "EFFECTS", "BORDER", "VIGNETTE", "HDR", "ADJUST", "Stickers", "RESET"};
        Intent editorIntent = new Intent(this, PhotoEditor.class);
        editorIntent.setData(imageUri);
        editorIntent.putExtra("picresolution", pickWidth);
        editorIntent.putExtra("editor_mode", "grid");
        editorIntent.putExtra("tool_title", TOOL_TITLE);
        startActivityForResult(editorIntent, photoEditorRequestCode);
    }


    /**
     * Handles taps on the cell layouts themselves. Each cell starts the chooser with its own
     * number as the request code, and onActivityResult reads that code back as the cell number.
     */
    View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            if (v.getId() == R.id.ll1) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(1);
            } else if (v.getId() == R.id.ll2) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(2);
            } else if (v.getId() == R.id.ll3) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(3);
            } else if (v.getId() == R.id.ll4) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(4);
            } else if (v.getId() == R.id.ll5) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(5);
            } else if (v.getId() == R.id.ll6) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(6);
            } else if (v.getId() == R.id.ll7) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(7);
            } else if (v.getId() == R.id.ll8) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(8);
            } else if (v.getId() == R.id.ll9) {
                Log.v("CollageActivity", "Lay 1 clicked");
                pickImage(9);
            }
        }
    };

    /**
     * Reopens PhotoEditor on the Uri stored from the cell's previous edit. selectedCell is set
     * even when the cell has no Uri, in which case no editor starts and the value waits for a
     * later result.
     */
    private void editCellPhoto(int cell) {
        switch (cell) {
            case 1:
                selectedCell = 1;
                if (cellView1.getUri() != null)
                    openEditorForCell(cellView1.getUri());
                break;
            case 2:
                selectedCell = 2;
                if (cellView2.getUri() != null)
                    openEditorForCell(cellView2.getUri());
                break;
            case 3:
                selectedCell = 3;
                if (cellView3.getUri() != null)
                    openEditorForCell(cellView3.getUri());
                break;
            case 4:
                selectedCell = 4;
                if (cellView4.getUri() != null)
                    openEditorForCell(cellView4.getUri());
                break;
            case 5:
                selectedCell = 5;
                if (cellView5.getUri() != null)
                    openEditorForCell(cellView5.getUri());
                break;
            case 6:
                selectedCell = 6;
                if (cellView6.getUri() != null)
                    openEditorForCell(cellView6.getUri());
                break;
            case 7:
                selectedCell = 7;
                if (cellView7.getUri() != null)
                    openEditorForCell(cellView7.getUri());
                break;
            case 8:
                selectedCell = 8;
                if (cellView8.getUri() != null)
                    openEditorForCell(cellView8.getUri());
                break;
            case 9:
                selectedCell = 9;
                if (cellView9.getUri() != null)
                    openEditorForCell(cellView9.getUri());
                break;
        }
    }
    /**
     * Same chooser path as the first tap on an empty cell; the cell number doubles as the request
     * code.
     */
    private void replaceCellPhoto(int cell) {
        switch (cell) {
            case 1:

                pickImage(1);
                break;
            case 2:
                pickImage(2);break;
            case 3:
                pickImage(3);break;
            case 4:
                pickImage(4);break;
            case 5:
                pickImage(5);break;
            case 6:
                pickImage(6);break;
            case 7:
                pickImage(7);break;
            case 8:
                pickImage(8);break;
            case 9:
                pickImage(9);break;
        }
    }
    /**
     * Empties the cell layout by removing its container. The cell view keeps its bitmap and Uri,
     * so onDestroy still deletes that file, and the empty layout again responds to
     * cellClickListener.
     */
    private void clearCell(int cell) {
        switch (cell) {
            case 1:
                cellLayout1.removeAllViews();
                break;
            case 2:
                cellLayout2.removeAllViews();break;
            case 3:
                cellLayout3.removeAllViews();break;
            case 4:
                cellLayout4.removeAllViews();break;
            case 5:
                cellLayout5.removeAllViews();break;
            case 6:
                cellLayout6.removeAllViews();break;
            case 7:
                cellLayout7.removeAllViews();break;
            case 8:
                cellLayout8.removeAllViews();break;
            case 9:
                cellLayout9.removeAllViews();break;
        }
    }
    /**
     * Makes exactly one cell's overlay visible and hides the other eight; a number outside 1 to 9
     * leaves all overlays unchanged.
     */
    private void showCellOverlay(int cell) {
        switch (cell) {
            case 1:
                cellBackground1.setVisibility(View.VISIBLE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);

                break;
            case 2:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.VISIBLE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 3:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.VISIBLE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 4:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.VISIBLE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 5:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.VISIBLE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 6:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.VISIBLE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 7:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.VISIBLE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 8:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.VISIBLE);
                cellBackground9.setVisibility(View.GONE);
                break;
            case 9:
                cellBackground1.setVisibility(View.GONE);
                cellBackground2.setVisibility(View.GONE);
                cellBackground3.setVisibility(View.GONE);
                cellBackground4.setVisibility(View.GONE);
                cellBackground5.setVisibility(View.GONE);
                cellBackground6.setVisibility(View.GONE);
                cellBackground7.setVisibility(View.GONE);
                cellBackground8.setVisibility(View.GONE);
                cellBackground9.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Despite its name, it sets the drawable as gridFrame's whole background, replacing any colour
     * or gallery picture. The version checks pick the theme-aware getDrawable from Lollipop onward
     * and setBackground from Jelly Bean onward, with the older calls below those.
     */
    private void setCellBackground(int drawableId) {

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawable = getResources().getDrawable(drawableId, getTheme());
        else
            drawable = getResources().getDrawable(drawableId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gridFrame.setBackground(drawable);
        } else {
            gridFrame.setBackgroundDrawable(drawable);
        }
    }
    /**
     * Recomputes every present cell's margins from the seek bar value. If the value exceeds any of
     * the four original margins saved in cellBounds, scaleMargins rewrites all four from the
     * value; otherwise the originals are restored. Each non-null cell layout must have an entry in
     * cellBounds, which inflateGridLayout stores.
     */
    private void applyBorderWidth(int value) {
        LinearLayout.LayoutParams lp;
        RectF barBounds;
        //for cell1
        if (cellLayout1 != null) {
            // The layout parameters object is changed in place and set again so that the new
            // margins trigger a layout pass.
            lp = (LinearLayout.LayoutParams) cellLayout1.getLayoutParams();
            barBounds = cellBounds.get("cellLayout1");
            // Worked example: original margins left 4, top 4, right 2, bottom 2 with value 3.
            // Since 3 exceeds 2, scaleMargins gives left 3 and right 1 (0.5 × 3 = 1.5, truncated),
            // and top 3 and bottom 1. With value 1 no side is exceeded, so the original 4, 4, 2, 2
            // are restored.
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout1.setLayoutParams(lp);
            } else {
                // Restoring the originals also undoes any earlier scaling, because scaleMargins
                // wrote into these same parameters.
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout1.setLayoutParams(lp);
            }
        }
        //for cell2
        if (cellLayout2 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout2.getLayoutParams();
            barBounds = cellBounds.get("cellLayout2");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout2.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout2.setLayoutParams(lp);
            }
        }
        //for cell3
        if (cellLayout3 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout3.getLayoutParams();
            barBounds = cellBounds.get("cellLayout3");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout3.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout3.setLayoutParams(lp);
            }
        }
        //for cell4
        if (cellLayout4 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout4.getLayoutParams();
            barBounds = cellBounds.get("cellLayout4");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout4.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout4.setLayoutParams(lp);
            }
        }
        //for cell5
        if (cellLayout5 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout5.getLayoutParams();
            barBounds = cellBounds.get("cellLayout5");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout5.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout5.setLayoutParams(lp);
            }
        }
        //for cell6
        if (cellLayout6 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout6.getLayoutParams();
            barBounds = cellBounds.get("cellLayout6");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout6.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout6.setLayoutParams(lp);
            }
        }
        //for cell7
        if (cellLayout7 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout7.getLayoutParams();
            barBounds = cellBounds.get("cellLayout7");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout7.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout7.setLayoutParams(lp);
            }
        }
        //for cell8
        if (cellLayout8 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout8.getLayoutParams();
            barBounds = cellBounds.get("cellLayout8");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout8.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout8.setLayoutParams(lp);
            }
        }
        //for cell9
        if (cellLayout9 != null) {
            lp = (LinearLayout.LayoutParams) cellLayout9.getLayoutParams();
            barBounds = cellBounds.get("cellLayout9");
            if (value > (int) barBounds.bottom || value > (int) barBounds.top || value > (int) barBounds.left
                    || value > (int) barBounds.right) {
                lp = scaleMargins(lp, value);
                cellLayout9.setLayoutParams(lp);
            } else {
                lp.setMargins((int) barBounds.left, (int) barBounds.top,
                        (int) barBounds.right, (int) barBounds.bottom);
                cellLayout9.setLayoutParams(lp);
            }
        }
    }
    /**
     * The mode value is the request code, so callers pass the cell number 1 to 9 and
     * onActivityResult maps it back to the cell.
     */
    private void pickImage(int mode) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, " Choose a Picture "), mode);
    }
    /**
     * On each axis the side whose current margin is larger gets the full value and the other gets
     * half. When the two sides are equal, both get the full value if that axis's total exceeds the
     * other axis's total, and both get half otherwise. The passed object is changed and returned.
     * It reads the current margins, so after an earlier call the comparison uses the scaled
     * values.
     */
    private LinearLayout.LayoutParams scaleMargins(LinearLayout.LayoutParams lp, int scale) {
        int left = lp.leftMargin;
        int right = lp.rightMargin;
        int bottom = lp.bottomMargin;
        int top = lp.topMargin;
        float newLeft = left;
        float newRight = right;
        float newBottom = bottom;
        float newTop = top;
        int horizontalTotal = left + right;
        int verticalTotal = top + bottom;
        // the side that had the larger margin keeps the full width, the other gets half
        if (right < left) {
            newLeft = scale;
            newRight = (float) (0.5 * scale);
        } else if (left < right) {
            newLeft = (float) (0.5 * scale);
            newRight = scale;
        } else if (horizontalTotal > verticalTotal) {
            newLeft = scale;
            newRight = scale;
        } else {
            newLeft = (float) (0.5 * scale);
            newRight = (float) (0.5 * scale);
        }
        if (bottom < top) {
            newBottom = (float) (0.5 * scale);
            newTop = scale;
        } else if (top < bottom) {
            newBottom = scale;
            newTop = (float) (0.5 * scale);
        } else if (verticalTotal > horizontalTotal) {
            newBottom = scale;
            newTop = scale;
        } else {
            newBottom = (float) (0.5 * scale);
            newTop = (float) (0.5 * scale);
        }
        // The casts truncate, so an odd scale such as 7 gives a half side of 3 rather than 3.5.
        lp.setMargins((int) (newLeft), (int) (newTop), (int) (newRight), (int) (newBottom));
        return lp;
    }

    /**
     * Walks thumbnailViewIds for the clicked view's id and acts on the matching index. The loop
     * does not stop at the first match, so every index holding that id acts.
     */
    private View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            for (int i = 0; i < thumbnailViewIds.length; i++) {
                if (view.getId() == thumbnailViewIds[i]) {
                    if (i == 0)
                        pickBackgroundColor();
                    else if (i == 1)
                        pickFromGallery();
                    else
                        setCellBackground(patternDrawableIds[i - 2]);
                }
            }
        }
    };
    /**
     * Converts dp to pixels with the display density and truncates; 50 dp at density 3.0 gives 150
     * pixels.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds the sticker strip. No work is done in the background step; onPostExecute runs on the
     * UI thread, creates one 50 dp ImageView per entry in StickerResources.viewIds and adds them
     * to stickerList, which must be assigned before execute.
     */
    private class StickerThumbnailLoader extends AsyncTask<Void, Void, Void> {
        /**
         * One parameters object is shared by every thumbnail view; its 10-pixel right margin, set
         * in onPreExecute, spaces the strip.
         */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutParams.setMargins(0, 0, 10, 0);
        }

        protected Void doInBackground(Void... params) {
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // StickerResources.viewIds and drawableIds are read at the same index, so they must be
            // parallel arrays of equal length.
            for (int i = 0; i < StickerResources.viewIds.length; i++) {
                ImageView stickerView = new ImageView(CollageActivity.this);
                stickerView.setLayoutParams(layoutParams);
                stickerView.setId(StickerResources.viewIds[i]);
                stickerView.setImageResource(StickerResources.drawableIds[i]);
                stickerView.setOnClickListener(stickerClickListener);
                stickerList.addView(stickerView);
            }
        }
    }
    /**
     * Decodes the full-size resource for the tapped sticker and adds it to the frame; a new bitmap
     * is decoded on every tap.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            for (int i = 0; i < StickerResources.viewIds.length; i++) {
                if (view.getId() == StickerResources.viewIds[i]) {
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            getResources(), StickerResources.drawableIds[i]);
                    addPhotoSticker(bitmap);
                }
            }
        }
    };
    /**
     * Wraps a bitmap in a StickerView sized to fill gridFrame, adds it to the frame and to
     * stickerViews, and makes it the active sticker. Its listener handles delete, a refused edit,
     * selection and ordering.
     */
    private void addPhotoSticker(Bitmap stickerBitmap) {
        final StickerView sticker = new StickerView(CollageActivity.this);
        sticker.setBitmap(stickerBitmap);
        sticker.setOperationListener(new StickerView.StickerListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                gridFrame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                CollageActivity.this.showAlert("Sorry,you can't edit sticker");
            }

            @Override
            public void onSelect(StickerView stickerView) {
                if (previousSticker != null) {
                    previousSticker.setInEdit(false);
                }
                // activeSticker is non-null here because the sticker was made active by
                // setActiveSticker when it was added.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onMoveToTop(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews; when it is already last the early
                // return skips the remove and add. gridFrame's child order is not changed here.
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                View tempSticker = stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), tempSticker);
            }
        });
        sticker.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        gridFrame.addView(sticker);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }
    /**
     * Like addPhotoSticker, but it also stores the text, colour and font on the sticker so an edit
     * can send them back to TextActivity.
     */
    private void addTextSticker(Bitmap stickerBitmap,final String textValue, int colorCode, int fontIndex) {
        final StickerView sticker = new StickerView(CollageActivity.this);
        sticker.setTextValue(textValue);
        sticker.setTextColor(colorCode);
        sticker.setFontIndex(fontIndex);
        sticker.setBitmap(stickerBitmap);
        sticker.setOperationListener(new StickerView.StickerListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                gridFrame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // The sticker is taken off the frame and out of the list before TextActivity
                // opens; the result handler for request code 40 then builds a new sticker from
                // editedTextBitmap and TextActivity's static values.
                stickerViews.remove(stickerView);
                gridFrame.removeView(stickerView);
                textCallerGrid = 1;
                textEditPending = 1;
                String oldValue = stickerView.getTextValue();
                int oldColor = stickerView.getTextColor();
                int oldFont = stickerView.getFontIndex();
                pendingTextSticker = stickerView;
                Intent textIntent = new Intent(CollageActivity.this, TextActivity.class);
                textIntent.putExtra("text", oldValue);
                textIntent.putExtra("color", oldColor);
                textIntent.putExtra("font", oldFont);
                startActivityForResult(textIntent, textEditRequestCode);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                if (previousSticker != null) {
                    previousSticker.setInEdit(false);
                }
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onMoveToTop(StickerView stickerView) {
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                View tempSticker = stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), tempSticker);
            }
        });
        sticker.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        gridFrame.addView(sticker);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Builds the pattern strip. doInBackground decodes each thumbnail image and scales it to 80 dp
     * square off the UI thread, and onPostExecute creates the 60 dp views with ids from
     * thumbnailViewIds. AsyncTask runs onPostExecute after doInBackground has finished, so the
     * list is complete when it is read.
     */
    private class PatternThumbnailLoader extends AsyncTask<Void, Void, Void> {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60));
        ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutParams.setMargins(0, 0, 10, 0);
        }

        protected Void doInBackground(Void... params) {
            for (int i = 0; i < thumbnailViewIds.length; i++) {
                Bitmap background = BitmapFactory.decodeResource(
                        getResources(), thumbnailDrawableIds[i]);

                // Scaling without filtering is faster but coarser; the 60 dp views then shrink the
                // 80 dp bitmaps again when they draw them.
                background = Bitmap.createScaledBitmap(background,
                        dpToPx(80), dpToPx(80), false);

                thumbnails.add(background);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            for (int i = 0; i < thumbnailViewIds.length; i++) {
                ImageView patternView = new ImageView(CollageActivity.this);
                patternView.setLayoutParams(layoutParams);
                patternView.setId(thumbnailViewIds[i]);
                patternView.setImageBitmap(thumbnails.get(i));
                patternView.setOnClickListener(thumbnailClickListener);
                patternList.addView(patternView);
            }
        }
    }
    private enum Rotation {RIGHT, LEFT};
    private enum FlipAxis {VERTICAL, HORIZONTAL};

    /**
     * Decodes the full bitmap at the result's Uri through the media store, then asks the scanner
     * to index that path, sending a mount broadcast first on older SDKs. Any exception, including
     * null data or a Uri that cannot be opened, makes it return null.
     */
    private Bitmap loadPickedBitmap(Intent data, int mode, int resultCode) {
        Bitmap pickedBitmap = null;
        try {
            Uri pickedImage = data.getData();
            pickedBitmap = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), pickedImage);
            File imageFile = new File(pickedImage.getPath());

            if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScan.setData(Uri.fromFile(new File(pickedImage.getPath())));
            sendBroadcast(mediaScan);
        } catch (Exception e) {
            pickedBitmap = null;
        }
        return pickedBitmap;
    }

    /**
     * Rotates by the given degrees, clockwise for RIGHT and counter-clockwise for LEFT.
     * createBitmap sizes the result to the rotated bounds, so a 400 × 300 bitmap turned 90 degrees
     * becomes 300 × 400.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees, Rotation direction) {
        Matrix matrix = new Matrix();
        if (direction == Rotation.RIGHT) {
            matrix.postRotate(degrees);
        } else if (direction == Rotation.LEFT) {
            matrix.postRotate(-1 * degrees);
        }

        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
    /**
     * Mirrors left to right for HORIZONTAL and top to bottom otherwise. createBitmap shifts the
     * mirrored result back to the origin, so no translation is added to the matrix.
     */
    private Bitmap flipBitmap(Bitmap bitmap, FlipAxis axis) {
        Matrix matrix = new Matrix();

        if (axis == FlipAxis.HORIZONTAL) {
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
    /**
     * Builds the cell action menu with Delete, Replace and Edit. Each action works on
     * lastDoubleTapCell, which the double-tap listener sets as it shows the menu. Delete also
     * clears selectedCellView, so rotate and flip stop acting on the removed photo.
     */
    private void setupStickerMenu() {
        final ActionItem delete = new ActionItem(R.id.delete, "Delete", getResources().getDrawable(R.drawable.delete));
        final ActionItem replace = new ActionItem(R.id.replace, "Replace", getResources().getDrawable(R.drawable.ic_add_to_photos_white_24dp));
        final ActionItem edit = new ActionItem(R.id.edit, "Edit", getResources().getDrawable(R.drawable.ic_mode_edit_white_24dp));
        delete.setEnabled(true);
        replace.setEnabled(true);
        edit.setEnabled(true);
        actionMenu = new ActionMenu(this, LinearLayout.HORIZONTAL);
        actionMenu.add(delete);
        actionMenu.add(replace);
        actionMenu.add(edit);

        actionMenu.setActionListener(new ActionMenu.ActionListener() {
            @Override
            public void onAction(ActionMenu source, int pos, int actionId) {
                switch (actionId) {
                    case R.id.delete:
                        clearCell(lastDoubleTapCell);
                        actionMenu.dismiss();
                        selectedCellView = null;
                        break;

                    case R.id.replace:
                        replaceCellPhoto(lastDoubleTapCell);
                        actionMenu.dismiss();

                        break;
                    case R.id.edit:
                        editCellPhoto(lastDoubleTapCell);
                        actionMenu.dismiss();

                        break;

                }
            }
        });


    }
    /**
     * Builds, for each cell, a container holding the photo view with an overlay frame stacked
     * above it. The overlays start hidden, and the containers are attached to the cell layouts
     * only when a photo arrives. The cell views must already exist, so onCreate calls this after
     * creating them.
     */
    private void buildCellViews() {
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams cellBackgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // getDrawable is called once per cell so that each overlay gets its own Drawable object,
        // since a drawable attached to a view takes that view as its callback.
        Drawable cellDrawable1 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable2 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable3 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable4 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable5 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable6 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable7 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable8 = getResources().getDrawable(R.drawable.background);
        Drawable cellDrawable9 = getResources().getDrawable(R.drawable.background);
        cellContainer1 = new FrameLayout(this);
        cellBackground1 = new FrameLayout(this);
        cellContainer1.setLayoutParams(cellLayoutParams);
        cellBackground1.setLayoutParams(cellBackgroundParams);
        cellBackground1.setBackground(cellDrawable1);
        cellView1.setLayoutParams(cellBackgroundParams);
        cellContainer1.addView(cellView1);
        cellContainer1.addView(cellBackground1);
        cellContainer2 = new FrameLayout(this);
        cellBackground2 = new FrameLayout(this);
        cellContainer2.setLayoutParams(cellLayoutParams);
        cellBackground2.setLayoutParams(cellBackgroundParams);
        cellBackground2.setBackground(cellDrawable2);
        cellView2.setLayoutParams(cellBackgroundParams);
        cellContainer2.addView(cellView2);
        cellContainer2.addView(cellBackground2);
        cellContainer3 = new FrameLayout(this);
        cellBackground3 = new FrameLayout(this);
        cellContainer3.setLayoutParams(cellLayoutParams);
        cellBackground3.setLayoutParams(cellBackgroundParams);
        cellBackground3.setBackground(cellDrawable3);
        cellView3.setLayoutParams(cellBackgroundParams);
        cellContainer3.addView(cellView3);
        cellContainer3.addView(cellBackground3);
        cellContainer4 = new FrameLayout(this);
        cellBackground4 = new FrameLayout(this);
        cellContainer4.setLayoutParams(cellLayoutParams);
        cellBackground4.setLayoutParams(cellBackgroundParams);
        cellBackground4.setBackground(cellDrawable4);
        cellView4.setLayoutParams(cellBackgroundParams);
        cellContainer4.addView(cellView4);
        cellContainer4.addView(cellBackground4);
        cellContainer5 = new FrameLayout(this);
        cellBackground5 = new FrameLayout(this);
        cellContainer5.setLayoutParams(cellLayoutParams);
        cellBackground5.setLayoutParams(cellBackgroundParams);
        cellBackground5.setBackground(cellDrawable5);
        cellView5.setLayoutParams(cellBackgroundParams);
        cellContainer5.addView(cellView5);
        cellContainer5.addView(cellBackground5);
        cellContainer6 = new FrameLayout(this);
        cellBackground6 = new FrameLayout(this);
        cellContainer6.setLayoutParams(cellLayoutParams);
        cellBackground6.setLayoutParams(cellBackgroundParams);
        cellBackground6.setBackground(cellDrawable6);
        cellView6.setLayoutParams(cellBackgroundParams);
        cellContainer6.addView(cellView6);
        cellContainer6.addView(cellBackground6);
        cellContainer7 = new FrameLayout(this);
        cellBackground7 = new FrameLayout(this);
        cellContainer7.setLayoutParams(cellLayoutParams);
        cellBackground7.setLayoutParams(cellBackgroundParams);
        cellBackground7.setBackground(cellDrawable7);
        cellView7.setLayoutParams(cellBackgroundParams);
        cellContainer7.addView(cellView7);
        cellContainer7.addView(cellBackground7);
        cellContainer8 = new FrameLayout(this);
        cellBackground8 = new FrameLayout(this);
        cellContainer8.setLayoutParams(cellLayoutParams);
        cellBackground8.setLayoutParams(cellBackgroundParams);
        cellBackground8.setBackground(cellDrawable8);
        cellView8.setLayoutParams(cellBackgroundParams);
        cellContainer8.addView(cellView8);
        cellContainer8.addView(cellBackground8);
        cellContainer9 = new FrameLayout(this);
        cellBackground9 = new FrameLayout(this);
        cellContainer9.setLayoutParams(cellLayoutParams);
        cellBackground9.setLayoutParams(cellBackgroundParams);
        cellBackground9.setBackground(cellDrawable9);
        cellView9.setLayoutParams(cellBackgroundParams);
        cellContainer9.addView(cellView9);
        cellContainer9.addView(cellBackground9);
        cellBackground1.setVisibility(View.GONE);
        cellBackground2.setVisibility(View.GONE);
        cellBackground3.setVisibility(View.GONE);
        cellBackground4.setVisibility(View.GONE);
        cellBackground5.setVisibility(View.GONE);
        cellBackground6.setVisibility(View.GONE);
        cellBackground7.setVisibility(View.GONE);
        cellBackground8.setVisibility(View.GONE);
        cellBackground9.setVisibility(View.GONE);
    }
    /**
     * Uses pickRequestCode, whose result onActivityResult decodes and sets as the whole frame's
     * background.
     */
    private void pickFromGallery() {


        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, " Choose a Picture "), pickRequestCode);
    }

    /**
     * Asks before leaving; Yes finishes the activity, after which onDestroy deletes the cells'
     * edited files. The cancel button is hidden, but its listener only dismisses the dialog.
     */
    private void confirmExit() {
                 new SweetAlertDialogRemain(this, 3)
                        .setTitleText("Alert!")
                        .setContentText("Are you sure to exit? Your work is not saved!")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(false)
                        .setCancelClickListener(new SweetAlertDialogRemain.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogRemain sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialogRemain.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogRemain sDialog) {
                                sDialog.dismiss();

                                CollageActivity.this.finish();
                            }
                        })
                        .show();

    }


    /**
     * Called before any options-menu action so that no selection overlay is drawn into a saved
     * collage.
     */
    private void hideCellOverlays(){
        cellBackground1.setVisibility(View.GONE);
        cellBackground2.setVisibility(View.GONE);
        cellBackground3.setVisibility(View.GONE);
        cellBackground4.setVisibility(View.GONE);
        cellBackground5.setVisibility(View.GONE);
        cellBackground6.setVisibility(View.GONE);
        cellBackground7.setVisibility(View.GONE);
        cellBackground8.setVisibility(View.GONE);
        cellBackground9.setVisibility(View.GONE);


    }
    /**
     * The dialog starts at white. Each chosen colour is stored in backgroundColor and painted on
     * gridFrame, replacing any pattern or picture.
     */
    private void pickBackgroundColor() {

         ColorPickerDialog colorPickerDialog = new ColorPickerDialog(CollageActivity.this, Color.WHITE,
                 new ColorPickerDialog.OnColorChangedListener() {

                     @Override
                     public void onColorChanged(int newColor) {
                         CollageActivity.backgroundColor = newColor;
                         gridFrame.setBackgroundColor(backgroundColor);

                     }
                 });

        colorPickerDialog.show();
    }
    /**
     * Deletes the edited file and media entry for every cell that holds a Uri. The null checks on
     * the views cover an onCreate that never reached their creation.
     */
    private void deleteAllCellFiles() {
        if (cellView1 != null && cellView1.getUri() != null)
            deleteCellFile(cellView1.getUri());

        if (cellView2 != null && cellView2.getUri() != null)
            deleteCellFile(cellView2.getUri());

        if (cellView3 != null && cellView3.getUri() != null)
            deleteCellFile(cellView3.getUri());

        if (cellView4 != null && cellView4.getUri() != null)
            deleteCellFile(cellView4.getUri());

        if (cellView5 != null && cellView5.getUri() != null)
            deleteCellFile(cellView5.getUri());

        if (cellView6 != null && cellView6.getUri() != null)
            deleteCellFile(cellView6.getUri());

        if (cellView7 != null && cellView7.getUri() != null)
            deleteCellFile(cellView7.getUri());

        if (cellView8 != null && cellView8.getUri() != null)
            deleteCellFile(cellView8.getUri());

        if (cellView9 != null && cellView9.getUri() != null)
            deleteCellFile(cellView9.getUri());


    }

    /**
     * Builds the name of a layout resource from a page prefix and a number word. Pages 0 to 7 give
     * "pone_" to "peight_", and any other page keeps "tf_". The index is zero-based, so index 0
     * adds "one"; for example page 2 with index 4 gives "pthree_five".
     */
    public String layoutResourceName(int index,int page){
        //array of string with numbers from one to twenty
        String strNumbers[] = {"one", "two", "three",
                "four", "five", "six", "seven", "eight",
                "nine","ten","eleven","twelve","thirteen","fourteen","fifteen","sixteen","seventeen","eighteen","nineteen","twenty"};
        String str="tf_";

        if (page==0){

            str="pone_";

        }
        else if (page==1){
            str="ptwo_";
        }
        else if (page==2){
            str="pthree_";
        }
        else if (page==3){
            str="pfour_";
        }
        else if (page==4){
            str="pfive_";
        }
        else  if(page==5){
            str="psix_";
        }
        else  if(page==6){
            str="pseven_";
        }
        else  if(page==7){
            str="peight_";
        }

        //positions from twenty on (the twenty-first layout) get "twenty" followed by the units word
        if (index >= 20) {
            str += "twenty";
            // Example: index 23 keeps 3 and adds strNumbers[3], "four", giving "twentyfour", which
            // is the 24th layout.
            index %= 10;
        }
        // The check keeps an index of 20 or more from reading past the array; after the modulo it
        // is always below 10.
        if (index < strNumbers.length) {
            str += strNumbers[index];
        }
        return str;         //return the resource identifier as a string
    }

    /**
     * When StartScreen.isPremium is set, this saves at once. Otherwise, on the branch that calls
     * interstitialAd.show(), saving waits for the listener's onAdClosed() callback, which also requests the
     * next ad; on the other branch it saves at once.
     */
    public void saveWithAd(final Boolean saveToFlickr) {
        if(StartScreen.isPremium){
            saveCollage(saveToFlickr);
        } else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();

                // setAdListener replaces any earlier listener, so the flag captured by this save
                // is the one passed to saveCollage when the ad closes; a new ad is requested at
                // the same time for the next save.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                        saveCollage(saveToFlickr);
                    }
                });
            } else {
                saveCollage(saveToFlickr);
            }
        } }

    public void computeCanvasSize()
    {
        // Reads the ratio choice under "Ratio_What" in the "Ratios" preferences, defaulting to 1.
        // Both sides are derived from the screen width alone.
        SharedPreferences settings = getSharedPreferences("Ratios", Context.MODE_MULTI_PROCESS);
        int ratio = settings.getInt("Ratio_What",1);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Worked example for a 1080-pixel-wide screen: ratio 1 gives 981.8 × 981.8 (square), ratio
        // 2 a width of 981.8 and a height of 675, ratio 3 a width of 675 and a height of 981.8,
        // and ratio 4 a width of 635.3 and a height of 771.4.
        if(ratio==1){

            gridHeight=(float) (metrics.widthPixels/1.1);
            gridWidth=(float) (metrics.widthPixels/1.1);

        }else  if(ratio==2){

            gridHeight=(float) (metrics.widthPixels/1.6);
            gridWidth=(float) (metrics.widthPixels/1.1);

        }else if(ratio==3){
            gridHeight=(float) (metrics.widthPixels/1.1);
            gridWidth=(float) (metrics.widthPixels/1.6);

        }else if(ratio==4){

            gridHeight=(float) (metrics.widthPixels/1.4);

            gridWidth=(float) (metrics.widthPixels/1.7);


        }

    }

    /**
     * Binds the text-style and sticker buttons to onClick; the other menu buttons are bound later
     * in onCreate.
     */
    public void bindButtons(){

        styleButton = (Button) findViewById(R.id.styleshare);
        stickerButton = (Button) findViewById(R.id.sticker_btns);
        styleButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);

    }

    /**
     * Sizes gridFrame, resolves the grid layout from the intent extras, finds the cell layouts,
     * gives each present one a click listener and background, and saves its original margins for
     * applyBorderWidth. It must run after setContentView, because it looks up views in the content
     * view.
     */
    public void inflateGridLayout() {
        setupGridFrame();
        int page=0;
        int position=0;
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Bundle.getInt returns 0 for a missing key, so absent extras select page 0 and index
            // 0, giving "pone_one".
            position = extras.getInt("position");
            page = extras.getInt("page");

        }

        Log.v(logTag,"Method Name  : "+layoutResourceName(position,page));

        try {
            //here we are calling the method which transforms whatever number you pass into a [resourceIndentifier shaped] string,
            //of which we will use  to find the resources id by using the getIdentifier method
            int resourceId = getResources().getIdentifier(layoutResourceName(position,page),"layout",getPackageName());

            //then we can get the view of the XML 'page' via using the "recourceId" variable from our getIdentifier method
            gridLayout = LayoutInflater.from(this)
                    .inflate(resourceId,null);

            cellLayout1 = (LinearLayout)gridLayout.findViewById(R.id.ll1);
            cellLayout2 = (LinearLayout)gridLayout.findViewById(R.id.ll2);
            cellLayout3 = (LinearLayout)gridLayout.findViewById(R.id.ll3);
            cellLayout4 = (LinearLayout)gridLayout.findViewById(R.id.ll4);
            cellLayout5 = (LinearLayout)gridLayout.findViewById(R.id.ll5);
            cellLayout6 = (LinearLayout)gridLayout.findViewById(R.id.ll6);
            cellLayout7 = (LinearLayout)gridLayout.findViewById(R.id.ll7);
            cellLayout8 = (LinearLayout)gridLayout.findViewById(R.id.ll8);
            cellLayout9 = (LinearLayout)gridLayout.findViewById(R.id.ll9);



            if (cellLayout1 != null) {
                cellLayout1.setOnClickListener(cellClickListener);
                cellLayout1.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                // The cast requires each cell's parent to be a LinearLayout. A ClassCastException
                // here is caught below, which stops the setup of the remaining cells, but the
                // already inflated grid is still added.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout1.getLayoutParams();

                // The RectF only stores four numbers: left, top, right and bottom hold the
                // margins, not coordinates.
                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout1", rf);
            }
            if (cellLayout2 != null) {
                cellLayout2.setOnClickListener(cellClickListener);
                cellLayout2.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout2.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout2", rf);
            }
            if (cellLayout3 != null) {
                cellLayout3.setOnClickListener(cellClickListener);
                cellLayout3.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout3.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout3", rf);
            }
            if (cellLayout4 != null) {
                cellLayout4.setOnClickListener(cellClickListener);
                cellLayout4.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout4.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout4", rf);
            }
            if (cellLayout5 != null) {
                cellLayout5.setOnClickListener(cellClickListener);
                cellLayout5.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout5.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout5", rf);
            }
            if (cellLayout6 != null) {
                cellLayout6.setOnClickListener(cellClickListener);
                cellLayout6.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout6.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout6", rf);
            }
            if (cellLayout7 != null) {
                cellLayout7.setOnClickListener(cellClickListener);
                cellLayout7.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout7.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout7", rf);
            }
            if (cellLayout8 != null) {
                cellLayout8.setOnClickListener(cellClickListener);
                cellLayout8.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout8.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout8", rf);
            }
            if (cellLayout9 != null) {
                cellLayout9.setOnClickListener(cellClickListener);
                cellLayout9.setBackground(getResources().getDrawable(R.drawable.grid_backgroud));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellLayout9.getLayoutParams();

                RectF rf = new RectF(lp.leftMargin, lp.topMargin,
                        lp.rightMargin, lp.bottomMargin);
                cellBounds.put("cellLayout9", rf);
            }
        }catch (Exception e){


            Log.v(logTag,"Exception occured");


        }

        //here we check that our "gridLayout" variable isn't null and add the view to the xml
        if(gridLayout != null) {
            gridFrame.addView(gridLayout);
        }

    }

    //here we find our "rectangleLay" frame and size it to the computed canvas
    public void setupGridFrame() {

        // The size is computed first, then written into the frame's layout parameters.
        computeCanvasSize();
        gridFrame = (FrameLayout) findViewById(R.id.rectangleLay);
        // The cast requires rectangleLay's parent to give it margin layout parameters.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)gridFrame.getLayoutParams();

        //here we set the layout params to the ones we just got, then we modify them and set the layout params again
        param.width=(int) gridWidth;
        // The casts truncate, so a computed 981.8 becomes 981 pixels.
        param.height=(int) gridHeight;
        gridFrame.setLayoutParams(param);

    }
    /**
     * Routes results by request code. Code 30 sets a picked picture as the frame's background;
     * codes 1 to 9 record the cell and send the chosen image on to PhotoEditor; 15 and 40 add text
     * stickers; and 100 places the edited bitmap in selectedCell. The first block stands apart
     * from the chain below, so code 30 also enters that chain but matches none of its branches.
     */
    @Override
    public void onActivityResult(int mode, int resultCode, Intent data) {
        Log.v("TAG", "PSA > Inside onActivityResult RequestCode: " + mode
                + " Result code:" + resultCode);


        if (mode == pickRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                try {
                    // The picture is decoded at full size and used as the frame's background; a
                    // missing or unreadable Uri is only logged.
                    Bitmap unscaledbitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    Drawable backgroundDrawable =
                            new BitmapDrawable(getResources(), unscaledbitmap);
                    gridFrame.setBackground(backgroundDrawable);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (resultCode == RESULT_OK) {
            if (mode >= 1 && mode <= 9) {
                Log.v("TAG", "PSA > Inside onActivityResult 1");
                selectedCell = mode;
                openEditorForCell(data.getData());
            } else if (mode == textRequestCode) {
                // A null textBitmap means no text image is ready, so no sticker is added.
                if(textBitmap!=null){
                    addTextSticker(textBitmap, TextActivity.textValue, TextActivity.textColor, TextActivity.fontIndex);
                }
            } else if(mode== textEditRequestCode){
                addTextSticker(editedTextBitmap, TextActivity.textValue, TextActivity.textColor, TextActivity.fontIndex);

            } else if (mode  == photoEditorRequestCode) {
                Log.v("TAG", "PSA > Inside onActivityResult 2 CurrenyGrid:"
                        + selectedCell);
                // The returned Uri is the editor's output. It is stored on the cell view, and its
                // file is deleted when the cell's photo is replaced or the activity is destroyed.
                pickedBitmap = loadPickedBitmap(data,
                        mode, resultCode);
                if(pickedBitmap!=null) {
                    Log.v("TAG", "PSA > Inside onActivityResult 3");
                    if (selectedCell > 0 && selectedCell < 10) {
                        switch (selectedCell) {
                            case 1:
                                // The container may already be inside this layout from an earlier
                                // photo; removing all children first keeps addView below from
                                // failing on a view that already has a parent.
                                cellLayout1.removeAllViews();
                                cellView1.setImageBitmap(pickedBitmap);
                                cellView1.setUserBitmap(pickedBitmap);
                                cellView1.setScaleEnabled(true);
                                // When the cell already held an edited photo, that file and its
                                // media entry are deleted before the new Uri is stored.
                                if (cellView1.getUri() == null)
                                    cellView1.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView1.getUri());
                                    cellView1.setUri(data.getData());
                                }
                                cellView1.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                // The minimum size is the layout's current size, which is 0 if the
                                // cell has not been laid out yet.
                                cellView1.setMinimumWidth(cellLayout1.getWidth());
                                cellView1.setMinimumHeight(cellLayout1.getHeight());
                                cellLayout1.addView(cellContainer1);
                                showCellOverlay(1);
                                selectedCellView = cellView1;
                                break;
                            case 2:
                                cellLayout2.removeAllViews();
                                cellView2.setImageBitmap(pickedBitmap);
                                cellView2.setUserBitmap(pickedBitmap);
                                cellView2.setScaleEnabled(true);
                                if (cellView2.getUri() == null)
                                    cellView2.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView2.getUri());
                                    cellView2.setUri(data.getData());
                                }
                                cellView2.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView2.setMinimumWidth(cellLayout2.getWidth());
                                cellView2.setMinimumHeight(cellLayout2.getHeight());
                                cellLayout2.addView(cellContainer2);
                                showCellOverlay(2);
                                selectedCellView = cellView2;
                                break;
                            case 3:
                                cellLayout3.removeAllViews();
                                cellView3.setImageBitmap(pickedBitmap);
                                cellView3.setUserBitmap(pickedBitmap);
                                cellView3.setScaleEnabled(true);
                                if (cellView3.getUri() == null)
                                    cellView3.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView3.getUri());
                                    cellView3.setUri(data.getData());
                                }
                                cellView3.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView3.setMinimumWidth(cellLayout3.getWidth());
                                cellView3.setMinimumHeight(cellLayout3.getHeight());
                                cellLayout3.addView(cellContainer3);
                                showCellOverlay(3);
                                selectedCellView = cellView3;
                                break;
                            case 4:
                                cellLayout4.removeAllViews();
                                cellView4.setImageBitmap(pickedBitmap);
                                cellView4.setUserBitmap(pickedBitmap);
                                cellView4.setScaleEnabled(true);
                                if (cellView4.getUri() == null)
                                    cellView4.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView4.getUri());
                                    cellView4.setUri(data.getData());
                                }
                                cellView4.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView4.setMinimumWidth(cellLayout4.getWidth());
                                cellView4.setMinimumHeight(cellLayout4.getHeight());
                                cellLayout4.addView(cellContainer4);
                                showCellOverlay(4);
                                selectedCellView = cellView4;
                                break;
                            case 5:
                                cellLayout5.removeAllViews();
                                cellView5.setImageBitmap(pickedBitmap);
                                cellView5.setUserBitmap(pickedBitmap);
                                cellView5.setScaleEnabled(true);
                                if (cellView5.getUri() == null)
                                    cellView5.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView5.getUri());
                                    cellView5.setUri(data.getData());
                                }
                                cellView5.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView5.setMinimumWidth(cellLayout5.getWidth());
                                cellView5.setMinimumHeight(cellLayout5.getHeight());
                                cellLayout5.addView(cellContainer5);
                                showCellOverlay(5);
                                selectedCellView = cellView5;
                                break;
                            case 6:
                                cellLayout6.removeAllViews();
                                cellView6.setImageBitmap(pickedBitmap);
                                cellView6.setUserBitmap(pickedBitmap);
                                cellView6.setScaleEnabled(true);
                                if (cellView6.getUri() == null)
                                    cellView6.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView6.getUri());
                                    cellView6.setUri(data.getData());
                                }
                                cellView6.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView6.setMinimumWidth(cellLayout6.getWidth());
                                cellView6.setMinimumHeight(cellLayout6.getHeight());
                                cellLayout6.addView(cellContainer6);
                                showCellOverlay(6);
                                selectedCellView = cellView6;
                                break;
                            case 7:
                                cellLayout7.removeAllViews();
                                cellView7.setImageBitmap(pickedBitmap);
                                cellView7.setUserBitmap(pickedBitmap);
                                cellView7.setScaleEnabled(true);
                                if (cellView7.getUri() == null)
                                    cellView7.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView7.getUri());
                                    cellView7.setUri(data.getData());
                                }
                                cellView7.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView7.setMinimumWidth(cellLayout7.getWidth());
                                cellView7.setMinimumHeight(cellLayout7.getHeight());
                                cellLayout7.addView(cellContainer7);
                                showCellOverlay(7);
                                selectedCellView = cellView7;
                                break;
                            case 8:
                                cellLayout8.removeAllViews();
                                cellView8.setImageBitmap(pickedBitmap);
                                cellView8.setUserBitmap(pickedBitmap);
                                cellView8.setScaleEnabled(true);
                                if (cellView8.getUri() == null)
                                    cellView8.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView8.getUri());
                                    cellView8.setUri(data.getData());
                                }
                                cellView8.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView8.setMinimumWidth(cellLayout8.getWidth());
                                cellView8.setMinimumHeight(cellLayout8.getHeight());
                                cellLayout8.addView(cellContainer8);
                                showCellOverlay(8);
                                selectedCellView = cellView8;
                                break;
                            case 9:
                                cellLayout9.removeAllViews();
                                cellView9.setImageBitmap(pickedBitmap);
                                cellView9.setUserBitmap(pickedBitmap);
                                cellView9.setScaleEnabled(true);
                                if (cellView9.getUri() == null)
                                    cellView9.setUri(data.getData());
                                else {
                                    deleteCellFile(cellView9.getUri());
                                    cellView9.setUri(data.getData());
                                }
                                cellView9.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
                                cellView9.setMinimumWidth(cellLayout9.getWidth());
                                cellView9.setMinimumHeight(cellLayout9.getHeight());
                                cellLayout9.addView(cellContainer9);
                                showCellOverlay(9);
                                selectedCellView = cellView9;
                                break;
                        }
                        // Resetting to 0 means a later editor result without a fresh cell choice
                        // is not placed.
                        selectedCell = 0;
                    }
                }
            }
        }

    }

    /**
     * Closes whichever panel is visible, checked in the order pattern, border, sticker, edit, and
     * shows the main menu again; with no panel open it does nothing. It takes a View, as a layout
     * onClick handler must.
     */
    public void onBackGrid(View view){
        if (patternPanel.getVisibility() == View.VISIBLE) {
            patternPanel.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else if (borderPanel.getVisibility() == View.VISIBLE) {
            borderPanel.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else if (editPanel.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.GONE);
        }
    }
   /**
    * Same panel handling as onBackGrid, but with no panel open it asks for confirmation instead of
    * calling super, so back never closes the activity directly.
    */
   @Override
    public void onBackPressed() {
        if (patternPanel.getVisibility() == View.VISIBLE) {

            patternPanel.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else if (borderPanel.getVisibility() == View.VISIBLE) {

            borderPanel.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else if (stickerPanel.getVisibility() == View.VISIBLE) {

            stickerPanel.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else if (editPanel.getVisibility() == View.VISIBLE) {

            menuLayout.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.GONE);
        } else {
            confirmExit();
        }
    }

    /**
     * Handles the text, pattern, border, sticker and edit buttons. On a button's first use a
     * tap-target hint is shown and the action runs only if the user taps the target; the flag is
     * cleared right after the hint is shown, so dismissing the hint means the next tap acts
     * directly. Opening any panel hides the main menu and the other panels.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.styleshare) {
                if (styleHintShown == 1) {
                TapTargetView.showFor(this, TapTarget.forView(v, "Please Select The Various Styles of Text").outerCircleColor(R.color.material_light_yellow_500).targetCircleColor(R.color.velan_amber).titleTextSize(20).titleTextColor(R.color.white).descriptionTextColor(R.color.grey).dimColor(R.color.black).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView showcase) {
                        super.onTargetClick(showcase);
                        // 0 marks new text, as opposed to the edit path that sets 1; the result
                        // comes back under textRequestCode.
                        textCallerGrid = 0;
                        Intent textIntent = new Intent(CollageActivity.this, TextActivity.class);
                        textIntent.putExtra("caller", "grid");
                        startActivityForResult(textIntent, textRequestCode);
                    }
                });

                styleHintShown = 0;
            }
                else {
                    textCallerGrid = 0;
                    Intent textIntent = new Intent(CollageActivity.this, TextActivity.class);
                    textIntent.putExtra("caller", "grid");
                    startActivityForResult(textIntent, textRequestCode);
                }
        } else if (v.getId() == R.id.pattern_btn) {
                if (patternHintShown == 1) {

                TapTargetView.showFor(this, TapTarget.forView(v, "Please Select The Pattern").outerCircleColor(R.color.material_light_yellow_500).targetCircleColor(R.color.velan_amber).titleTextSize(20).titleTextColor(R.color.white).descriptionTextColor(R.color.grey).dimColor(R.color.black).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView showcase) {
                        super.onTargetClick(showcase);
                        menuLayout.setVisibility(View.GONE);
                        editPanel.setVisibility(View.GONE);
                        patternPanel.setVisibility(View.VISIBLE);
                        borderPanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);


                    }
                });

                patternHintShown = 0;
            }
                else {
                    menuLayout.setVisibility(View.GONE);
                    editPanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.VISIBLE);
                    borderPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                }
        } else if (v.getId() == R.id.border_width_btn) {
                if (borderHintShown == 1) {

                TapTargetView.showFor(this, TapTarget.forView(v, "Please Adjust The Border").outerCircleColor(R.color.material_light_yellow_500).targetCircleColor(R.color.velan_amber).titleTextSize(20).titleTextColor(R.color.white).descriptionTextColor(R.color.grey).dimColor(R.color.black).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView showcase) {
                        super.onTargetClick(showcase);
                        menuLayout.setVisibility(View.GONE);
                        patternPanel.setVisibility(View.GONE);
                        editPanel.setVisibility(View.GONE);
                        borderPanel.setVisibility(View.VISIBLE);
                        stickerPanel.setVisibility(View.GONE);

                    }
                });
                borderHintShown = 0;
            }
                else {
                    menuLayout.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    editPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                }
        } else if (v.getId() == R.id.sticker_btns) {
                if (stickerHintShown == 1) {

                TapTargetView.showFor(this, TapTarget.forView(v, "Please Select The Stickers").outerCircleColor(R.color.material_light_yellow_500).targetCircleColor(R.color.velan_amber).titleTextSize(20).titleTextColor(R.color.white).descriptionTextColor(R.color.grey).dimColor(R.color.black).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView showcase) {
                        super.onTargetClick(showcase);
                        menuLayout.setVisibility(View.GONE);
                        patternPanel.setVisibility(View.GONE);
                        borderPanel.setVisibility(View.GONE);
                        editPanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.VISIBLE);

                    }
                });

                stickerHintShown = 0;
            }
                else {
                    menuLayout.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    editPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.VISIBLE);
                }
        } else if (v.getId() == R.id.edit_btn) {
            if (editHintShown == 1) {

                TapTargetView.showFor(this, TapTarget.forView(v, "Please Edit The Image").outerCircleColor(R.color.material_light_yellow_500).targetCircleColor(R.color.velan_amber).titleTextSize(20).cancelable(true).titleTextColor(R.color.white).descriptionTextColor(R.color.grey).dimColor(R.color.black).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView showcase) {
                        super.onTargetClick(showcase);
                        {
                            // The edit panel works on selectedCellView, so without a selected
                            // photo only a toast is shown.
                            if (selectedCellView == null) {
                                Toast.makeText(CollageActivity.this, R.string.collage_add_photo, Toast.LENGTH_SHORT).show();
                            } else {
                                menuLayout.setVisibility(View.GONE);
                                patternPanel.setVisibility(View.GONE);
                                borderPanel.setVisibility(View.GONE);
                                stickerPanel.setVisibility(View.GONE);
                                editPanel.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });

                editHintShown = 0;
            } else {
                {
                    if (selectedCellView == null) {
                        Toast.makeText(CollageActivity.this, R.string.collage_add_photo, Toast.LENGTH_SHORT).show();
                    } else {
                        menuLayout.setVisibility(View.GONE);
                        patternPanel.setVisibility(View.GONE);
                        borderPanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        editPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

  /**
   * Sets up the window, the grid, the panels, the ads and the nine cell views with their
   * listeners. The order matters: window features before setContentView, the grid lookup after it,
   * the cell views before buildCellViews, and the strips' parent layouts before their loaders run.
   */
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		CollageActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    	
		setContentView(R.layout.activity_collage);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        pickWidth = metrics.widthPixels;
        pickHeight = (int) (metrics.heightPixels / 1.5);

        sdkVersion = Build.VERSION.SDK_INT;

  		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // selectedCell is static, so a value left by an earlier instance is cleared here.
        selectedCell = 0;
        bindButtons();
        inflateGridLayout();

        activityInstance = this;

        patternPanel = (RelativeLayout) findViewById(R.id.pattern_rl);
        borderPanel = (RelativeLayout) findViewById(R.id.border_width_rl);
        patternList = (LinearLayout) findViewById(R.id.pattern_ll);
        menuLayout = (LinearLayout) findViewById(R.id.menu_item);
        editPanel = (RelativeLayout) findViewById(R.id.edit_image_rl);
        borderButton = (Button) findViewById(R.id.border_width_btn);
        patternButton = (Button) findViewById(R.id.pattern_btn);
        editButton = (Button) findViewById(R.id.edit_btn);
        rotateRightButton = (Button) findViewById(R.id.rotate_right_btn);
        rotateLeftButton = (Button) findViewById(R.id.rotate_left_btn);
        flipHorizontalButton = (Button) findViewById(R.id.flip_horizontal_btn);
        flipVerticalButton = (Button) findViewById(R.id.flip_vertical_btns);


        // The interstitial is created in every case, but it is loaded only when
        // StartScreen.isPremium is false, and saveWithAd checks that flag before touching it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(
                R.string.admob_interstitial_id));
        // Ads are requested only when StartScreen.isPremium is false.
        if(!StartScreen.isPremium){
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            AdView adView = (AdView) findViewById(R.id.adview);
            adView.loadAd(new AdRequest.Builder().build());
        }
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCellView != null) {
                    // Each transform starts from the view's user bitmap and stores its result back
                    // as both the displayed and the user bitmap, so repeated taps build on each
                    // other: two right rotations give 180 degrees.
                    workingBitmap = selectedCellView.getUserBitmap();
                    workingBitmap = rotateBitmap(workingBitmap, 90f, Rotation.RIGHT);
                    selectedCellView.setImageBitmap(workingBitmap);
                    selectedCellView.setUserBitmap(workingBitmap);
                } else {
                    Toast.makeText(CollageActivity.this,
                            R.string.collage_rotate, Toast.LENGTH_SHORT).show();
                }
            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCellView != null) {
                    workingBitmap = selectedCellView.getUserBitmap();
                    workingBitmap = rotateBitmap(workingBitmap, 90f, Rotation.LEFT);
                    selectedCellView.setImageBitmap(workingBitmap);
                    selectedCellView.setUserBitmap(workingBitmap);
                } else {
                    Toast.makeText(CollageActivity.this,
                            R.string.collage_rotate, Toast.LENGTH_SHORT).show();
                }
            }
        });

        flipHorizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCellView != null) {
                    workingBitmap = selectedCellView.getUserBitmap();
                    workingBitmap = flipBitmap(workingBitmap, FlipAxis.HORIZONTAL);
                    selectedCellView.setImageBitmap(workingBitmap);
                    selectedCellView.setUserBitmap(workingBitmap);
                } else {
                    Toast.makeText(CollageActivity.this,
                            R.string.collage_rotate, Toast.LENGTH_SHORT).show();
                }
            }
        });

        flipVerticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCellView != null) {
                    workingBitmap = selectedCellView.getUserBitmap();
                    workingBitmap = flipBitmap(workingBitmap, FlipAxis.VERTICAL);
                    selectedCellView.setImageBitmap(workingBitmap);
                    selectedCellView.setUserBitmap(workingBitmap);
                } else {
                    Toast.makeText(CollageActivity.this,
                            R.string.collage_rotate, Toast.LENGTH_SHORT).show();
                }
            }
        });

        editButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);

        // A fresh list per instance, since the static field may still hold the previous instance's
        // stickers.
        stickerViews = new ArrayList<View>();
        imageUri = null;
        cellView1 = new PhotoCellView(CollageActivity.this);
        cellView2 = new PhotoCellView(CollageActivity.this);
        cellView3 = new PhotoCellView(CollageActivity.this);
        cellView4 = new PhotoCellView(CollageActivity.this);
        cellView5 = new PhotoCellView(CollageActivity.this);
        cellView6 = new PhotoCellView(CollageActivity.this);
        cellView7 = new PhotoCellView(CollageActivity.this);
        cellView8 = new PhotoCellView(CollageActivity.this);
        cellView9 = new PhotoCellView(CollageActivity.this);

        cellView1.setDoubleTapEnabled(false);
        cellView2.setDoubleTapEnabled(false);
        cellView3.setDoubleTapEnabled(false);
        cellView4.setDoubleTapEnabled(false);
        cellView5.setDoubleTapEnabled(false);
        cellView6.setDoubleTapEnabled(false);
        cellView7.setDoubleTapEnabled(false);
        cellView8.setDoubleTapEnabled(false);
        cellView9.setDoubleTapEnabled(false);

        // A single tap selects the cell: its overlay alone becomes visible and it becomes the
        // target of rotate, flip and edit.
        cellView1.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(1);
                selectedCellView = cellView;
            }
        });

        // A double tap also opens the action menu anchored to the cell and records the cell number
        // that the menu's actions use. actionMenu is created at the end of onCreate, before any
        // tap can reach this listener.
        cellView1.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 1;
                showCellOverlay(1);
                selectedCellView = cellView;
            }
        });

        cellView2.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(2);
                selectedCellView = cellView;
            }
        });

        cellView2.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 2;
                showCellOverlay(2);
                selectedCellView = cellView;
            }
        });
        cellView3.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(3);
                selectedCellView = cellView;
            }
        });

        cellView3.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 3;
                showCellOverlay(3);
                selectedCellView = cellView;
            }
        });
        cellView4.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(4);
                selectedCellView = cellView;
            }
        });

        cellView4.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 4;
                showCellOverlay(4);
                selectedCellView = cellView;
            }
        });
        cellView5.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(5);
                selectedCellView = cellView;
            }
        });

        cellView5.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 5;
                showCellOverlay(5);
                selectedCellView = cellView;
            }
        });
        cellView6.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(6);
                selectedCellView = cellView;
            }
        });

        cellView6.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 6;
                showCellOverlay(6);
                selectedCellView = cellView;
            }
        });
        cellView7.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(7);
                selectedCellView = cellView;
            }
        });

        cellView7.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 7;
                showCellOverlay(7);
                selectedCellView = cellView;
            }
        });
        cellView8.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(8);
                selectedCellView = cellView;
            }
        });

        cellView8.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 8;
                showCellOverlay(8);
                selectedCellView = cellView;
            }
        });
        cellView9.setSingleTapListener(new PhotoCellView.SingleTapListener() {
            @Override
            public void onSingleTap(PhotoCellView cellView) {
                showCellOverlay(9);
                selectedCellView = cellView;
            }
        });

        cellView9.setDoubleTapListener(new PhotoCellView.DoubleTapListener() {
            @Override
            public void onDoubleTap(PhotoCellView cellView) {
                actionMenu.show(cellView);
                lastDoubleTapCell = 9;
                showCellOverlay(9);
                selectedCellView = cellView;
            }
        });
        // Passing the null Uri leaves each view with no image until a photo is placed.
        cellView1.setImageURI(imageUri);
        cellView2.setImageURI(imageUri);
        cellView3.setImageURI(imageUri);
        cellView4.setImageURI(imageUri);
        cellView5.setImageURI(imageUri);
        cellView6.setImageURI(imageUri);
        cellView7.setImageURI(imageUri);
        cellView8.setImageURI(imageUri);
        cellView9.setImageURI(imageUri);

        borderSeekBar=(SeekBar) findViewById(R.id.seekbar_sb);
        // Every progress change, including one made in code, reapplies the margins immediately;
        // the touch start and stop callbacks need no work.
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyBorderWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        stickerPanel = (RelativeLayout) findViewById(R.id.sticker_rl);
        stickerList = (LinearLayout) findViewById(R.id.sticker_ll);
        // Both loaders add views to patternList and stickerList, which are assigned above, before
        // they run.
        new PatternThumbnailLoader().execute();
        new StickerThumbnailLoader().execute();

        // Runs after the cell views exist, because it attaches them to their containers; the
        // action menu is built last.
        buildCellViews();
        setupStickerMenu();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.picgrid_collage, menu);

	    // Returning true makes the inflated menu visible.
	    return true;
	}

    @Override
    protected void onDestroy() {
        // After the activity is torn down, the files produced by PhotoEditor for the cells are
        // deleted along with their media entries.
        super.onDestroy();
        deleteAllCellFiles();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlag;

        // Overlays are hidden for every menu item, not only save, so the selection highlight goes
        // away whichever item is tapped.
        hideCellOverlays();
	    // Handle item selection
	    if (item.getItemId() == R.id.save) {
            // The static count runs across instances. On the tenth tap the rating prompt appears
            // and the count returns to 0, so that tap falls to super and starts no save; taps 1 to
            // 9 and the eleventh save normally.
            saveClicks++;
            if(saveClicks==10) {
                RatePrompt rate=new RatePrompt(CollageActivity.this);
                rate.show();
                saveClicks=0;
            }
            if(saveClicks!=0) {
                if (activeSticker != null) {
                    // The active sticker leaves edit mode so its handles are not drawn into the
                    // saved image.
                    activeSticker.setInEdit(false);
                }
                saveWithAd(false);
                returnFlag = true;
            } else {
                returnFlag = super.onOptionsItemSelected(item);
            }
	    }
        else if (item.getItemId() == R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            returnFlag = true;
        }
        else if(item.getItemId() == android.R.id.home) {

            finish();
            returnFlag = true;
        }
        else {
            returnFlag = super.onOptionsItemSelected(item);
        }

		return returnFlag;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // System.gc only suggests a collection to the runtime, which is free to ignore it.
        System.gc();
	}


}
