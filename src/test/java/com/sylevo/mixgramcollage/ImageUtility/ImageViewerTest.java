/*
 * Robolectric tests for ImageViewer, the screen opened from ImageShow's plus button. setUp puts
 * the app in the collage flow and fills the collage screens' static fields with plain activities.
 * It also opens an ImageShow, so each test can check which screens the viewer's delete and album
 * actions finish. tearDown resets the two static StartScreen flags that the tests change.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import static com.sylevo.mixgramcollage.ImageUtility.ImageShowTest.pressDialogButton;
import static com.sylevo.mixgramcollage.ImageUtility.ImageShowTest.saveImage;
import static com.sylevo.mixgramcollage.ImageUtility.ImageShowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;
import com.sylevo.picgrid.CollageActivity;
import com.sylevo.picgrid.TextTabActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private File image;
    private ImageShow show;

    @Before
    public void setUp() throws Exception {
        image = saveImage(RuntimeEnvironment.getApplication());
        StartScreen.featureType = 1;
        TextTabActivity.activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.activityInstance = Robolectric.buildActivity(Activity.class).setup().get();
        // This ImageShow is the one the viewer's actions are expected to close.
        show = start(ImageShow.class, image);
    }

    @After
    public void tearDown() {
        StartScreen.featureType = 0;
        // One test changes isPremium, and the change would otherwise leak into the others.
        StartScreen.isPremium = false;
    }

    @Test
    public void showsTheImageAndSharesIt() {
        ImageViewer viewer = start(ImageViewer.class, image);
        // The image view must have a drawable, which shows the file was decoded.
        assertNotNull(((ImageView) viewer.findViewById(R.id.viewer)).getDrawable());

        viewer.findViewById(R.id.btn_whatsapp).performClick();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.btn_instagram).performClick();
        assertEquals("com.instagram.android", shadowOf(viewer).getNextStartedActivity().getPackage());
        viewer.findViewById(R.id.btn_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    @Test
    public void deleteClosesImageShowAndTheViewer() {
        ImageViewer viewer = start(ImageViewer.class, image);
        viewer.findViewById(R.id.btn_delete).performClick();
        // Confirming delete removes the file and closes both the viewer and the ImageShow beneath
        // it.
        pressDialogButton(android.R.id.button1);
        assertFalse(image.exists());
        assertTrue(show.isFinishing());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewAlbumClosesTheCollageFlowAndOpensTheAlbumOfTheUser() {
        ImageViewer viewer = start(ImageViewer.class, image);
        shadowOf(viewer).clickMenuItem(R.id.viewalbum);
        assertTrue(TextTabActivity.activity.isFinishing());
        assertTrue(CollageActivity.activityInstance.isFinishing());
        assertTrue(show.isFinishing());
        assertTrue(viewer.isFinishing());
        // The album that opens depends on StartScreen.isPremium: the free album when it is false,
        // the premium album when it is true.
        assertEquals(MultiPhotoSelectActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // A new viewer is needed because the first one has finished.
        StartScreen.isPremium = true;
        viewer = start(ImageViewer.class, image);
        shadowOf(viewer).clickMenuItem(R.id.viewalbum);
        assertEquals(MultiPhotoPremiumActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideTheKnownFlowsDeleteAndAlbumDoNothing() {
        // Type 0 is outside both known flows. It is set after setUp, so the ImageShow already
        // exists.
        StartScreen.featureType = 0;
        ImageViewer viewer = start(ImageViewer.class, image);
        viewer.findViewById(R.id.btn_delete).performClick();
        // Confirming delete here leaves the file and every screen in place.
        pressDialogButton(android.R.id.button1);
        assertTrue(image.exists());
        shadowOf(viewer).clickMenuItem(R.id.viewalbum);
        // The album menu starts no activity in this flow.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(show.isFinishing());
        assertFalse(viewer.isFinishing());
    }
}
