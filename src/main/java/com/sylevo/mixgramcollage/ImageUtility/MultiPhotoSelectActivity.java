/*
 * Lists every entry of a fixed folder on external storage, hands the paths to a two-column grid,
 * and sends each tap either to a fixed web link or to the full-screen viewer. onCreate sets up the
 * toolbar and the collapsing title and stores the RecyclerView, and only then calls
 * loadImageFolder. On Android 6.0 and later, loadImageFolder reads the folder only inside the
 * storage permission callback. Both permission branches fill imagePaths and savedPaths with the
 * same absolute paths and then call showImageGrid. The grid adapter receives imagePaths. The
 * viewer receives savedPaths, plus a position corrected for the ad cells listed in
 * ImageGridAdapter.adPositions.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.sylevo.mixgramcollage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permission.request.helper.base.PermissionActivity;
import permission.request.helper.base.PermissionCallback;

public class MultiPhotoSelectActivity extends PermissionActivity {
    private String logTag = "GalleryActivity";
    /**
     * Absolute path of the image folder, set while loading and passed to the grid adapter.
     */
    private String folderPath;
    private RecyclerView recyclerView;
    /**
     * Paths given to the grid adapter, filled in the same order as savedPaths.
     */
    private List<String> imagePaths;
    /**
     * Separate list of the same paths that goes to the viewer, so a grid position must have its ad
     * cells subtracted before it is used as an index here.
     */
    private ArrayList<String> savedPaths;

    /**
     * Shows the app name in the collapsing toolbar only while the app bar is fully collapsed, and
     * puts back a single space otherwise; the bar starts expanded, so the title starts hidden.
     */
    private void setupCollapsingTitle() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.setExpanded(true);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // titleShown stops the title being reset on every offset change while expanded; a
            // scrollRange of -1 means not yet read, so the first callback reads it and later
            // callbacks reuse that value.
            boolean titleShown = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed, so the sum is zero only at full collapse; with a range of 300, an
                // offset of -300 shows the title and -299 hides it again.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.all_app_name));
                    titleShown = true;
                } else if (titleShown) {
                    collapsingToolbar.setTitle(" ");
                    titleShown = false;
                }
            }
        });
    }

    /**
     * Both branches load the same way, but on Android 6.0 and later the loading runs only inside
     * onGranted, so no grid is built before the permission is granted.
     */
    private void loadImageFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 57 is the permission request code.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionCallback() {
                @Override
                public void onGranted() {
                    imagePaths = new ArrayList<>();
                    savedPaths = new ArrayList<>();
                    String externalStoragePath = Environment.getExternalStorageDirectory().toString();
                    File imageFolder = new File(externalStoragePath + "/velmixgramcollage");
                    // mkdirs creates the folder on first run and does nothing if it already
                    // exists; if the folder is still missing, listFiles returns null and both
                    // lists stay empty, which leads to the toast.
                    imageFolder.mkdirs();
                    folderPath = imageFolder.getAbsolutePath();
                    File[] imageList = imageFolder.listFiles();
                    if (imageList != null)
                    for (File file : imageList) {
                        imagePaths.add(file.getAbsolutePath());
                        savedPaths.add(file.getAbsolutePath());
                    }
                    // Called only after both lists are filled, because showImageGrid reads
                    // imagePaths.
                    showImageGrid();
                }

                @Override
                public void onDenied() {

                }
            }).request(57);

        } else {
            // Below Android 6.0 the permission is granted at install, so the folder is read at
            // once, still inside onCreate.
            imagePaths = new ArrayList<>();
            savedPaths = new ArrayList<>();
            String externalStoragePath = Environment.getExternalStorageDirectory().toString();
            File imageFolder = new File(externalStoragePath + "/velmixgramcollage");
            imageFolder.mkdirs();
            folderPath = imageFolder.getAbsolutePath();
            File[] imageList = imageFolder.listFiles();
            if (imageList != null)
            for (File file : imageList) {

                imagePaths.add(file.getAbsolutePath());
                savedPaths.add(file.getAbsolutePath());
            }
            showImageGrid();
        }
    }

    /** Builds the grid from imagePaths once they are filled, or shows a toast for an empty folder. */
    private void showImageGrid() {
        // An empty list leaves the RecyclerView without an adapter and only shows the toast.
        if (imagePaths.size() > 0) {
            final ImageGridAdapter adapter = new ImageGridAdapter(MultiPhotoSelectActivity.this, imagePaths, folderPath);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();

            adapter.setOnItemClickListener(new ImageGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int itempos) {
                    Log.d(logTag, "Inside onItem itempos:" + itempos);
                    // The first four entries of ImageGridAdapter.adPositions are grid positions of
                    // ad cells; a tap on one of them opens its fixed link with a browsable VIEW
                    // intent instead of the viewer.
                    if (ImageGridAdapter.adPositions.get(0) == itempos) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.velan.android.instapictureframe"));
                        startActivity(intent);
                    } else if (ImageGridAdapter.adPositions.get(1) == itempos) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.velan.android.picstitchcollage"));
                        startActivity(intent);
                    } else if (ImageGridAdapter.adPositions.get(2) == itempos) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sylevo.picjoincollage&hl=en"));
                        startActivity(intent);
                    } else if (ImageGridAdapter.adPositions.get(3) == itempos) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sylevo.instagridcollage&hl=en"));
                        startActivity(intent);
                    } else {
                        // Turns a grid position into a savedPaths index by subtracting the ad
                        // cells before it, with the four positions taken as ascending: with ads at
                        // 2, 7, 12 and 17, a tap at 9 lies between the second and third ad and
                        // maps to 9 - 2 = 7, while a tap at 1, before the first ad, is left
                        // unchanged.
                        if ((itempos < ImageGridAdapter.adPositions.get(1)) && (itempos > ImageGridAdapter.adPositions.get(0))) {
                            itempos = itempos - 1;
                        } else if ((itempos < ImageGridAdapter.adPositions.get(2)) && (itempos > ImageGridAdapter.adPositions.get(1))) {
                            itempos = itempos - 2;
                        } else if ((itempos < ImageGridAdapter.adPositions.get(3)) && (itempos > ImageGridAdapter.adPositions.get(2))) {
                            itempos = itempos - 3;
                        } else if (itempos > ImageGridAdapter.adPositions.get(3)) {
                            itempos = itempos - 4;
                        }

                        // This activity finishes itself, so the viewer's back and home handling
                        // start a new grid, and that grid rereads the folder.
                        Intent i = new Intent(MultiPhotoSelectActivity.this, ViewerImage.class);
                        i.putExtra("current", itempos);
                        i.putStringArrayListExtra("images", savedPaths);
                        startActivity(i);
                        finish();
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.multi_no_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupCollapsingTitle();

        // recyclerView must be set before loadImageFolder, because below Android 6.0 the grid is
        // built during that call.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        loadImageFolder();
    }
}
