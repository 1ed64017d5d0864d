/*
 * Checks how PhotoEditor exits. It is launched with a 300 by 150 PNG file Uri and a
 * "picresolution" of 100. Done must finish with RESULT_OK and a Uri to a new JPEG in the cache
 * directory, scaled to width 100 with its aspect kept, while the picked file stays unchanged byte
 * for byte. Back and the home arrow must both finish with RESULT_CANCELED. open rewrites
 * picked.png in the files directory before each launch, so every launch starts from the same
 * input.
 */
package com.sylevo.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sylevo.mixgramcollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    private final File original = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");

    private PhotoEditor open() throws Exception {
        FileOutputStream fos = new FileOutputStream(original);
        // A blank bitmap is enough, since the test checks only the output format, its bounds and
        // that the input is unchanged.
        Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PhotoEditor.class)
                .setData(Uri.fromFile(original)).putExtra("picresolution", 100);
        return Robolectric.buildActivity(PhotoEditor.class, in).setup().get();
    }

    @Test
    public void doneReturnsScaledJpegCopyInCache() throws Exception {
        PhotoEditor editor = open();
        // The snapshot is taken before Done, so any later write to the input shows up in the final
        // compare.
        byte[] before = Files.readAllBytes(original.toPath());
        shadowOf(editor).clickMenuItem(R.id.photo_editor_done);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File out = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // Both sides are made canonical, so a symlinked or relative cache path still compares
        // equal.
        assertEquals(editor.getCacheDir().getCanonicalFile(), out.getParentFile().getCanonicalFile());
        byte[] jpeg = Files.readAllBytes(out.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, which shows the output is JPEG although the
        // input was PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header bounds are read; no pixels are decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), o);
        assertEquals(100, o.outWidth);
        // 300 by 150 scaled to width 100 gives a height of 150 * 100 / 300 = 50.
        assertEquals(50, o.outHeight);
        assertArrayEquals(before, Files.readAllBytes(original.toPath()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAndUpCancel() throws Exception {
        PhotoEditor editor = open();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // A fresh editor is needed because the first one is already finishing.
        editor = open();
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
