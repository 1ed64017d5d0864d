/*
 * Lists every entry of the "velmixgramcollage" folder on external storage and shows the paths in a
 * two-column RecyclerView grid. onCreate sets up the collapsing toolbar and the RecyclerView.
 * loadImages then fills the path lists, behind a runtime storage-permission request on Android M
 * and later, and calls showImages. Tapping a cell opens ViewerPremiumImage with the tapped
 * position and the full path list, then closes this screen.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.Manifest;
import android.content.Intent;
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

public class MultiPhotoPremiumActivity extends PermissionActivity {

    /**
     * imagePaths and viewerPaths are filled in the same loop with the same absolute paths in the
     * same order, so an adapter position indexes the same file in viewerPaths. viewerPaths is an
     * ArrayList because putStringArrayListExtra takes one.
     */
    private List<String> imagePaths;
    private ArrayList<String> viewerPaths;
    private String logTag="GalleryActivity";

    private RecyclerView recyclerView;
    private String folderPath;

    private void setupCollapsingToolbar(){

        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // scrollRange starts at -1 as a not-yet-read marker and is read once, on the first
            // callback. isCollapsed keeps the blank title from being set again on every offset
            // change while the bar is expanded.
            int scrollRange = -1;
            boolean isCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar counts as fully collapsed when the offset equals minus the total range.
                // With a range of 300, an offset of -300 gives 0 and shows the app name, while a
                // later offset such as -120 restores the blank title.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.all_app_name));
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    isCollapsed = false;
                }
            }
        });

    }

    private void loadImages(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On denial nothing happens: both lists stay null and showImages is never called, so
            // the grid remains empty.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionCallback() {
                @Override
                public void onGranted() {

                    imagePaths = new ArrayList<>();
                    viewerPaths = new ArrayList<>();

                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root +"/velmixgramcollage");
                    // mkdirs creates the folder when it is missing. Its return value is ignored,
                    // so an existing folder is fine.
                    myDir.mkdirs();

                    folderPath=myDir.getAbsolutePath();

                    File list[] = myDir.listFiles();

                    int i;
                    // listFiles returns null when the folder cannot be listed. The loop condition
                    // then adds nothing, and showImages shows its empty-folder toast. Entries are
                    // taken in listing order, with no sorting or type filtering.
                    for(i=0; list != null && i<list.length; i++)
                    {
                        imagePaths.add(list[i].getAbsolutePath());
                        viewerPaths.add(list[i].getAbsolutePath());
                    }
                    showImages();
                }

                @Override
                public void onDenied() {

                }
            }).request(57);

        }else{
            // Below M, storage permission is granted at install time, so the same listing runs
            // directly.
            imagePaths = new ArrayList<>();
            viewerPaths = new ArrayList<>();

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root +"/velmixgramcollage");
            myDir.mkdirs();

            folderPath=myDir.getAbsolutePath();

            File list[] = myDir.listFiles();

            int i;
            for(i=0; list != null && i<list.length; i++)
            {
                imagePaths.add(list[i].getAbsolutePath());
                viewerPaths.add(list[i].getAbsolutePath());
            }
            showImages();
        }

    }

    /** Builds the grid from imagePaths once they are filled, or shows a toast for an empty folder. */
    private void showImages() {
        if(imagePaths.size()>0){

            ImageAdapter imageAdapter=new ImageAdapter(MultiPhotoPremiumActivity.this,imagePaths,folderPath);

            // A span count of 2 gives two columns.
            GridLayoutManager gridLayoutManager=new GridLayoutManager(this,2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.invalidate();

            imageAdapter.setOnItemClickListener(new ImageAdapter.ItemClickListener() {

                @Override
                public void onItemClick(int position) {

                    Log.d(logTag,"Inside onItem itempos:"+position);

                    Intent intent=new Intent(MultiPhotoPremiumActivity.this,ViewerPremiumImage.class);
                    intent.putExtra("current",position);
                    intent.putStringArrayListExtra("images", viewerPaths);

                    startActivity(intent);
                    // Finishing after starting the viewer removes this gallery from the back
                    // stack.
                    finish();

                }
            });

        }

        else{
            Toast.makeText(this, R.string.multi_no_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_multi_photo_premium);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupCollapsingToolbar();

        // Must be assigned before loadImages, because below M showImages runs synchronously inside
        // that call and uses recyclerView.
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);

        // The grid is built where the lists are filled, after the permission is granted.
        loadImages();
    }
}
