/*
 * Robolectric tests for ImageShow, the screen that displays a saved image whose path comes in the
 * "galaryImage" extra. They check the share buttons' intents, the confirm-then-delete flow, the
 * fallback to a store page when a share app is missing, and the menu item that restarts the
 * template flow. ImageViewerTest reuses the static helpers. tearDown resets
 * StartScreen.featureType, because tests set it and it is static.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;
import com.sylevo.picgrid.CollageActivity;
import com.sylevo.picgrid.TextTabActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageShowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File image;

    /** Writes a saved collage as CollageActivity does. */
    static File saveImage(Application app) throws Exception {
        // An 8x8 blank bitmap is enough to give the image view a drawable.
        File file = new File(app.getCacheDir(), "velmixgramcollage1.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    static <T extends Activity> T start(Class<T> type, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("galaryImage", file.getAbsolutePath());
        // setup drives the activity through create, start and resume, so its views and listeners
        // exist when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void pressDialogButton(int id) {
        // Looks up the button in the most recently shown dialog: android.R.id.button1 is the
        // positive button and button2 the negative one.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Before
    public void setUp() throws Exception {
        image = saveImage(app);
    }

    @After
    public void tearDown() {
        StartScreen.featureType = 0;
    }

    @Test
    public void showsTheImageSharesItAndOpensTheViewer() {
        ImageShow show = start(ImageShow.class, image);
        assertNotNull(((ImageView) show.findViewById(R.id.imageshow)).getDrawable());
        // Each share intent must carry the file as a file URI in EXTRA_STREAM.
        Uri fileUri = Uri.fromFile(image);

        show.findViewById(R.id.share_btn_whatsapp).performClick();
        Intent sent = shadowOf(show).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(fileUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text must mention this app's package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        show.findViewById(R.id.share_btn_instagram).performClick();
        sent = shadowOf(show).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(fileUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        show.findViewById(R.id.share_btn_more).performClick();
        sent = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        // The chooser wraps the real share intent, and that inner intent carries the stream.
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(fileUri, inner.getParcelableExtra(Intent.EXTRA_STREAM));

        show.findViewById(R.id.plus_button).performClick();
        sent = shadowOf(show).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), sent.getComponent().getClassName());
        // The plus button passes the same path on to the viewer.
        assertEquals(image.getAbsolutePath(), sent.getStringExtra("galaryImage"));
    }

    @Test
    public void deleteAsksFirstAndClosesOnlyWhenTheFileIsGone() {
        ImageShow show = start(ImageShow.class, image);
        show.findViewById(R.id.share_btn_delete).performClick();
        // button2 cancels, so the file stays and the screen stays open.
        pressDialogButton(android.R.id.button2);
        assertTrue(image.exists());
        assertFalse(show.isFinishing());

        show.findViewById(R.id.share_btn_delete).performClick();
        // button1 confirms, so the file is deleted and the screen closes.
        pressDialogButton(android.R.id.button1);
        assertFalse(image.exists());
        assertTrue(show.isFinishing());

        // Deleting a file that is already gone fails: the screen stays.
        ImageShow again = start(ImageShow.class, image);
        again.findViewById(R.id.share_btn_delete).performClick();
        pressDialogButton(android.R.id.button1);
        assertFalse(again.isFinishing());
    }

    @Test
    public void missingShareAppSaysSoAndOpensItsStorePage() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers a store activity for market: URIs and turns on activity checking. A start with
        // no matching activity then throws instead of being recorded, and the share apps are not
        // registered, so their starts fail.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        shadowOf(app).checkActivities(true);
        ImageShow show = start(ImageShow.class, image);

        show.findViewById(R.id.share_btn_whatsapp).performClick();
        assertEquals(app.getString(R.string.newshare_whatsapp), ShadowToast.getTextOfLatestToast());
        // After the toast, the screen must open the missing app's store page instead.
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(show).getNextStartedActivity().getData());

        show.findViewById(R.id.share_btn_instagram).performClick();
        // Compared with a literal, unlike the string resource checked for the other button.
        assertEquals("Instagram have not been installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("market://details?id=com.instagram.android"),
                shadowOf(show).getNextStartedActivity().getData());
    }

    @Test
    public void newGridClosesTheCollageFlowAndOpensTheTemplates() {
        // Type 1 is the collage flow. The two static screen references are filled with plain
        // activities so the test can see that they get finished.
        StartScreen.featureType = 1;
        TextTabActivity.activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.activityInstance = Robolectric.buildActivity(Activity.class).setup().get();
        ImageShow show = start(ImageShow.class, image);

        shadowOf(show).clickMenuItem(R.id.select);
        // The menu item asks first; confirming finishes both collage screens and this one, then
        // opens the template tabs.
        pressDialogButton(android.R.id.button1);
        assertTrue(TextTabActivity.activity.isFinishing());
        assertTrue(CollageActivity.activityInstance.isFinishing());
        assertTrue(show.isFinishing());
        assertEquals(TextTabActivity.class.getName(),
                shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectDoesNothingOutsideTheCollageFlow() {
        // With type 2, the menu item shows no dialog and leaves the screen open.
        StartScreen.featureType = 2;
        ImageShow show = start(ImageShow.class, image);
        shadowOf(show).clickMenuItem(R.id.select);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(show.isFinishing());
    }
}
