/*
 * The launching activity passes an image uri as the intent data and optionally a "picresolution"
 * int extra. onCreate decodes a width-limited bitmap once and shows it. Done scales that bitmap
 * down to maxWidth at most, writes it and returns the file's uri. decode and saveAndFinish share
 * bitmap and maxWidth, which onCreate sets first. If the decode fails the activity finishes before
 * any menu action can run.
 */
package com.sylevo.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.sylevo.mixgramcollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image at the intent's data uri. Done writes it, at most "picresolution" pixels wide,
 * as a new JPEG in the cache folder and returns RESULT_OK with that file's uri as the result's
 * data; the caller owns and later deletes that file. Back and Up return RESULT_CANCELED. The
 * "editor_mode" and "tool_title" extras are not read: this editor has no tools.
 */
public class PhotoEditor extends AppCompatActivity {

    private Bitmap bitmap;
    private int maxWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing, zero or negative extra falls back to the screen width in pixels, so maxWidth
        // is always positive.
        maxWidth = getIntent().getIntExtra("picresolution", 0);
        if (maxWidth <= 0) {
            maxWidth = getResources().getDisplayMetrics().widthPixels;
        }
        bitmap = decode(getIntent().getData());
        // Without an image there is nothing to edit or return.
        if (bitmap == null) {
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        setContentView(imageView);
        // Up is handled in onOptionsItemSelected as a cancel.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the width at least maxWidth, so
     * the final scale-down loses nothing. Returns null when the uri cannot be read or decoded.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the first, bounds-only decode consumes it.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // With maxWidth 1080 and a 4000-wide image, a sample size of 2 gives 2000 and 4 would
            // give 1000, below 1080, so decoding uses 2. The loop always ends because maxWidth is
            // positive.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return decoded;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo_editor_done) {
            saveAndFinish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the image to a new cache file and returns its uri; if writing fails the result stays
     * RESULT_CANCELED.
     */
    private void saveAndFinish() {
        Bitmap out = bitmap;
        if (out.getWidth() > maxWidth) {
            out = Bitmap.createScaledBitmap(out, maxWidth,
                    Math.max(1, out.getHeight() * maxWidth / out.getWidth()), true);
        }
        try {
            // createTempFile adds a unique part to the name, so each Done writes a new file and
            // never overwrites an earlier result.
            File file = File.createTempFile("edited", ".jpg", getCacheDir());
            FileOutputStream fos = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            // The result's data is a file-scheme uri of the new cache file.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
