/*
 * Checks the launcher screen. The package's launch intent must resolve to StartScreen, and its
 * buttons start the collage and album activities, with the album choice following the static
 * premium flag. The write-storage permission is asked for only while it is not granted.
 * StartScreen.isPremium and featureType are static and outlive each activity, so tearDown resets
 * them after every test to keep the tests independent.
 */
package com.sylevo.mixgramcollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.sylevo.mixgramcollage.ImageUtility.MultiPhotoPremiumActivity;
import com.sylevo.mixgramcollage.ImageUtility.MultiPhotoSelectActivity;
import com.sylevo.picgrid.TextTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @After
    public void tearDown() {
        StartScreen.isPremium = false;
        StartScreen.featureType = 0;
    }

    /**
     * Resolves the intent through the package manager first, so the test also fails if the
     * manifest names a different launcher; setup then runs the lifecycle up to resumed.
     */
    private StartScreen launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartScreen.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StartScreen.class, launcher).setup().get();
    }

    /**
     * Pops the next started intent; calling it twice for one click gets null and throws a
     * NullPointerException.
     */
    private String nextStarted(StartScreen screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void collageAndAlbumOpenTheirScreens() {
        StartScreen screen = launch();
        screen.findViewById(R.id.collage_btn).performClick();
        assertEquals(1, StartScreen.featureType);
        assertEquals(TextTabActivity.class.getName(), nextStarted(screen));

        screen.findViewById(R.id.album_btn).performClick();
        assertEquals(MultiPhotoSelectActivity.class.getName(), nextStarted(screen));

        // Set on the static field directly; the same screen reads it on its next click.
        StartScreen.isPremium = true;
        screen.findViewById(R.id.album_btn).performClick();
        assertEquals(MultiPhotoPremiumActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void asksForStorageOnlyWhenItIsNotHeld() {
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(launch()).getLastRequestedPermission().requestedPermissions);
        // The grant is made on the application shadow, so a second launch sees the permission as
        // held and records no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }
}
