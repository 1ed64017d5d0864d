/*
 * Wires both buttons to this activity's onClick, which tells them apart by view id, and asks for
 * the storage permission on start. The public static flags are app-wide state that any screen can
 * read or write. Here onClick writes featureType before opening the collage flow and reads
 * isPremium to choose which album activity starts.
 */
package com.sylevo.mixgramcollage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sylevo.mixgramcollage.ImageUtility.MultiPhotoPremiumActivity;
import com.sylevo.mixgramcollage.ImageUtility.MultiPhotoSelectActivity;
import com.sylevo.picgrid.TextTabActivity;

/**
 * The launcher. Collage opens the template chooser; Album opens the saved collages.
 */
public class StartScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Premium users get the album without store tiles and no ads. Nothing in this app sets it:
     * there is no purchase here.
     */
    public static boolean isPremium = false;
    /**
     * True hides the banner ads. Nothing in this app sets it.
     */
    public static boolean adsRemoved = false;
    /**
     * The feature the saved image came from: 1 collage, 2 crop, 3 scrapbook.
     */
    public static int featureType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);
        findViewById(R.id.collage_btn).setOnClickListener(this);
        findViewById(R.id.album_btn).setOnClickListener(this);
        // Saving a collage writes to shared storage: ask for it at the start when it is not held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: onCreate goes on and both buttons work before the user
            // answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than collage_btn counts as the album button, since only these two use
        // this listener.
        if (v.getId() == R.id.collage_btn) {
            // Set before starting the next screen so that it finds 1, meaning collage, when it
            // reads featureType.
            featureType = 1;
            startActivity(new Intent(this, TextTabActivity.class));
        } else if (isPremium) {
            startActivity(new Intent(this, MultiPhotoPremiumActivity.class));
        } else {
            startActivity(new Intent(this, MultiPhotoSelectActivity.class));
        }
    }
}
