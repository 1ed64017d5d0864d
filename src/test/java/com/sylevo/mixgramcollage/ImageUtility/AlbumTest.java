/*
 * Robolectric tests for the two album screens, which list saved files from a folder on external
 * storage in a RecyclerView. Each test writes files into that folder, starts a screen, and then
 * checks the grid's adapter and the intents that tapping a cell starts. The free album mixes four
 * store tiles in with the images, and the premium album shows images only. Both wait for storage
 * permission before they build the grid.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylevo.mixgramcollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The links the four tiles must open, in grid order.
     */
    private static final List<String> STORE_LINKS = Arrays.asList(
            "https://play.google.com/store/apps/details?id=com.velan.android.instapictureframe",
            "https://play.google.com/store/apps/details?id=com.velan.android.picstitchcollage",
            "https://play.google.com/store/apps/details?id=com.sylevo.picjoincollage&hl=en",
            "https://play.google.com/store/apps/details?id=com.sylevo.instagridcollage&hl=en");

    @Before
    public void grantStorage() {
        // Runs before each test so the screens can read the folder; the permission test revokes it
        // on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Saves count files in the album folder. */
    static void saveImages(int count) throws IOException {
        // This is the folder the albums read from. The files are named collage0.jpg, collage1.jpg
        // and so on, and their three bytes are not a real image.
        File folder = new File(Environment.getExternalStorageDirectory(), "velmixgramcollage");
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            FileOutputStream out = new FileOutputStream(new File(folder, "collage" + i + ".jpg"));
            out.write(new byte[]{1, 2, 3});
            out.close();
        }
    }

    /** Lays the grid out around the position and taps it; gives the intent the tap started. */
    static Intent tap(Activity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Scrolls first so that a view holder exists for a far position once the grid is laid out
        // at 480x800.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void albumShowsImagesAndTilesAndOpensViewerAtTappedImage() throws IOException {
        saveImages(3);
        MultiPhotoSelectActivity activity = Robolectric.buildActivity(MultiPhotoSelectActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Three images plus four tiles give seven items.
        assertEquals(7, grid.getAdapter().getItemCount());

        // Tiles at 2, 4, 5, 6: position 3 is the third image.
        Intent viewer = tap(activity, 3);
        assertEquals(ViewerImage.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the image index, not the grid position: position 3 minus the one tile
        // before it gives 2.
        assertEquals(2, viewer.getIntExtra("current", -1));
        assertEquals(3, viewer.getStringArrayListExtra("images").size());
        // Opening the viewer also closes the album.
        assertTrue(activity.isFinishing());
        // Position 2 is a tile, so tapping it starts a view intent instead of the viewer.
        assertEquals(Intent.ACTION_VIEW, tap(activity, 2).getAction());
    }

    @Test
    public void titleShowsOnlyWhenBarIsCollapsed() throws IOException {
        saveImages(1);
        MultiPhotoSelectActivity activity = Robolectric.buildActivity(MultiPhotoSelectActivity.class).setup().get();
        CollapsingToolbarLayout bar = (CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar);
        assertEquals("", bar.getTitle().toString().trim());

        ((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false, false);
        // A layout pass is needed after collapsing, so that the bar's offset change is reported
        // and the title gets set.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(activity.getString(R.string.all_app_name), bar.getTitle().toString());
    }

    @Test
    public void firstRunWithoutPermissionShowsTheGridOnceGranted() throws IOException {
        saveImages(2);
        Class<?>[] albums = {MultiPhotoSelectActivity.class, MultiPhotoPremiumActivity.class};
        // The free album has two images plus four tiles; the premium album has the two images
        // only.
        int[] items = {2 + 4, 2};
        for (int i = 0; i < albums.length; i++) {
            // Permission is denied again on each pass, because grantStorage below grants it for
            // the rest of the test.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity activity = Robolectric.buildActivity(albums[i].asSubclass(Activity.class)).setup().get();
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
            // Without permission no adapter is set, so the grid stays empty until the permission
            // result arrives.
            assertNull(grid.getAdapter());

            PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            grantStorage();
            // Replays the request the screen made, with its own request code, as if the user had
            // granted it.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(items[i], grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void emptyFolderShowsNoImageMessage() {
        // No images are saved here, so the screen finds none and should show the no-image toast.
        Robolectric.buildActivity(MultiPhotoSelectActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.multi_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumAlbumShowsImagesOnlyAndOpensPremiumViewer() throws IOException {
        saveImages(2);
        MultiPhotoPremiumActivity activity = Robolectric.buildActivity(MultiPhotoPremiumActivity.class).setup().get();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        Intent viewer = tap(activity, 1);
        assertEquals(ViewerPremiumImage.class.getName(), viewer.getComponent().getClassName());
        // With no tiles, the grid position and the image index are the same.
        assertEquals(1, viewer.getIntExtra("current", -1));
        assertEquals(2, viewer.getStringArrayListExtra("images").size());
    }

    /**
     * Every grid position of an album of one image and of thirteen: the four tiles open the store
     * links in order, every other position opens the viewer at the next image in turn.
     */
    @Test
    public void tilesAndImagesShareTheGridWithoutGapsOrOverlaps() throws IOException {
        // A small album and a large one, so the tile positions are checked both when tiles
        // outnumber images and when images outnumber tiles.
        for (int images : new int[]{1, 13}) {
            File folder = new File(Environment.getExternalStorageDirectory(), "velmixgramcollage");
            // Removes the files left by the previous pass, so the folder holds exactly the given
            // number of images.
            for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
                old.delete();
            }
            saveImages(images);
            MultiPhotoSelectActivity activity = Robolectric.buildActivity(MultiPhotoSelectActivity.class).setup().get();
            List<String> links = new ArrayList<>();
            int nextImage = 0;
            for (int position = 0; position < images + 4; position++) {
                Intent started = tap(activity, position);
                // Tiles start view intents carrying a store link. Every other tap must open the
                // viewer at the next index, so any gap or overlap breaks the count.
                if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    links.add(started.getDataString());
                } else {
                    assertEquals("position " + position, nextImage++, started.getIntExtra("current", -1));
                }
            }
            // Every tile was hit once and in order, and every image was reached exactly once.
            assertEquals(STORE_LINKS, links);
            assertEquals(images, nextImage);
        }
    }
}
