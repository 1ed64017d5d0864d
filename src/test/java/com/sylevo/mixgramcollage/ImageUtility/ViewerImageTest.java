/*
 * Drives the image viewer activities under Robolectric with real empty files in the app's folder
 * on external storage. The tests check that the pager opens at the requested page, that Share and
 * Delete act on the page shown, and that Back, or deleting the last image, starts the album
 * activity. The helpers build the input list and launch a viewer with the "images" and "current"
 * extras. They also confirm a delete through its dialog and read the Uri back out of the share
 * chooser. ViewerImage and ViewerPremiumImage are both driven through the same helpers.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylevo.mixgramcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ViewerImageTest {

    /**
     * The tests expect the app to keep its images in this folder, and the last-image test asserts
     * it ends empty, so every file a test makes goes here through paths.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "velmixgramcollage");

    /**
     * Makes the folder if needed, then creates one empty file per name and returns absolute paths
     * in the given order, so a list index matches a pager page. createNewFile leaves an existing
     * file as it is, so a repeated name gives two paths to one file.
     */
    private ArrayList<String> paths(String... names) throws IOException {
        folder.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(folder, name);
            file.createNewFile();
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Passes the list and the start index as extras, and setup runs create, start and resume, so
     * the pager and buttons are ready on return.
     */
    private <T extends Activity> T open(Class<T> viewer, ArrayList<String> images, int current) {
        Intent intent = new Intent().putStringArrayListExtra("images", images).putExtra("current", current);
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    /** Taps Delete and confirms with Yes. */
    private void delete(Activity viewer) {
        viewer.findViewById(R.id.btn_delete).performClick();
        ArrayList<View> yes = new ArrayList<>();
        // Finds the confirm button by its visible text in the latest dialog; if no view there
        // reads Yes, get(0) throws IndexOutOfBoundsException and the test fails at this point.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "Yes", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
    }

    /** The file the Share button sends. */
    private Uri shared(Activity viewer) {
        viewer.findViewById(R.id.btn_more).performClick();
        // getNextStartedActivity pops the intent, so each call of shared uses up one start; the
        // chooser carries the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void viewerSharesAndDeletesThePageShownAndBackReturnsToAlbum() throws IOException {
        ArrayList<String> images = paths("a.jpg", "b.jpg", "c.jpg");
        // Index 1 is b.jpg, so that is the page shown and the file shared.
        ViewerImage viewer = open(ViewerImage.class, images, 1);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Uri.fromFile(new File(images.get(1))), shared(viewer));

        // Removing b.jpg leaves a and c; the pager stays at index 1, which now holds c.jpg, as the
        // next share shows.
        delete(viewer);
        assertFalse(new File(images.get(1)).exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Uri.fromFile(new File(images.get(2))), shared(viewer));

        // shared has already popped the chooser starts, so the next started activity is the one
        // Back started.
        viewer.onBackPressed();
        assertEquals(MultiPhotoSelectActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Deleting the last page leaves the one before it; deleting the only image returns to the album. */
    @Test
    public void deletingTheLastImageReturnsToItsAlbum() throws IOException {
        ArrayList<String> images = paths("a.jpg", "b.jpg");
        // Starts on b.jpg, the last of two pages.
        ViewerPremiumImage viewer = open(ViewerPremiumImage.class, images, 1);

        delete(viewer);
        assertEquals(Uri.fromFile(new File(images.get(0))), shared(viewer));

        // Deletes a.jpg, the only image left, which leaves the folder empty.
        delete(viewer);
        assertEquals(0, folder.listFiles().length);
        assertEquals(MultiPhotoPremiumActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
        // ShadowToast keeps the text of the latest toast, so the message shown on leaving can be
        // checked after the activity finishes.
        assertEquals(viewer.getString(R.string.viewer_image_not_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDeleteKeepsThePages() throws IOException {
        ArrayList<String> images = paths("a.jpg");
        // gone.jpg is listed but never created, so the delete on page 1 has no file to remove.
        images.add(new File(folder, "gone.jpg").getAbsolutePath());
        ViewerImage viewer = open(ViewerImage.class, images, 1);

        delete(viewer);
        assertEquals(viewer.getString(R.string.viewer_image_image_fails), ShadowToast.getTextOfLatestToast());
        // After the failed delete the page count stays at 2 and the activity keeps running.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }
}
