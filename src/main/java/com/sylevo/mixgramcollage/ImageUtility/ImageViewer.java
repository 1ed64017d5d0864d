/*
 * Displays one saved image with its own share and delete buttons, plus a banner ad for non-premium
 * users. ImageShow opens it with the same "galaryImage" path extra. Its delete and view-album
 * actions reach back into earlier screens through their static activityInstance fields and finish
 * them. StartScreen.featureType decides which screens are finished, and StartScreen.isPremium
 * decides whether the premium or the regular photo gallery opens afterwards. The static
 * activityInstance here is set in onCreate so those same actions can also finish this screen.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylevo.exitdialog.SweetAlertDialogRemain;
import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;
import com.sylevo.picgrid.CollageActivity;
import com.sylevo.picgrid.TextTabActivity;
import com.sylevo.scrapbook.ScrapBook;
import com.sylevo.squareblur.CropActivity;
import com.sylevo.squareblur.SquareBlurActivity;

import java.io.File;

public class ImageViewer extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance. confirmDelete and the view-album handler call
     * finish() through it.
     */
    public static Activity activityInstance;
    private String shareText ;

    /**
     * The launching intent, kept after onCreate reads the image path from it.
     */
    private Intent intent;
    private String imagePath;

    private ImageView viewerImage=null;
    private ImageView whatsappButton;
    private ImageView instagramButton;
    private ImageView moreButton;
    private ImageView deleteButton;
    private Uri shareUri;


    /**
     * Cancel only dismisses the dialog. Confirm deletes the file when featureType is 1, 2 or 3,
     * and on success finishes both ImageShow and this screen. For any other featureType nothing is
     * deleted, and a failed delete leaves both screens open with no message.
     */
    private void confirmDelete(){

        new SweetAlertDialogRemain(this, 3)
                .setTitleText("Confirm Delete")
                .setContentText("Are you sure to delete the file?")
                .setCancelText("No")
                .setConfirmText("Yes")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialogRemain.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogRemain sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialogRemain.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogRemain sDialog) {
                        sDialog.dismiss();
                        // The three branches perform the same delete and finish.
                        // ImageShow.activityInstance must be non-null here, which holds when this
                        // screen was opened from ImageShow's plus button.
                        if (StartScreen.featureType==1){
                            File file = new File(imagePath);
                            boolean deleted = file.delete();

                            if (deleted){
                                ImageShow.activityInstance.finish();
                                activityInstance.finish();
                            }
                        }
                        else if(StartScreen.featureType==2){

                            File file = new File(imagePath);
                            boolean deleted = file.delete();


                        if (deleted){
                                 ImageShow.activityInstance.finish();
                                 activityInstance.finish();
                            }
                       }

                        else if (StartScreen.featureType==3){


                            File file = new File(imagePath);
                            boolean deleted = file.delete();

                            if (deleted){
                                ImageShow.activityInstance.finish();
                                activityInstance.finish();
                            }

                        }

                    }
                })
                .show();

    }

    /**
     * Sends the image as a file Uri plus the promotional text. If the package is not installed,
     * it falls back to that package's store page.
     */
    private void shareToWhatsapp(){
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(android.content.Intent.ACTION_SEND);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        whatsappIntent.setType("image/*");
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(whatsappIntent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), R.string.newshare_whatsapp,Toast.LENGTH_SHORT).show();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(marketIntent);
        }
    }

    /**
     * Mirrors shareToWhatsapp but attaches only the image Uri, with no text, and its fallback
     * toast uses a literal message. The targeted package makes startActivity throw
     * ActivityNotFoundException when that app is absent, which leads to the store fallback.
     */
    private void shareToInstagram(){

        Intent instagramIntent = new Intent();
        instagramIntent.setAction(android.content.Intent.ACTION_SEND);
        instagramIntent.setPackage("com.instagram.android");
        Uri uri = Uri.fromFile(new File(imagePath));
        instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
        instagramIntent.setType("image/*");
        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(instagramIntent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Instagram have not been installed." ,Toast.LENGTH_SHORT).show();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(marketIntent);
        }

    }

    /**
     * Opens the system chooser with the image as a stream typed "image/jpg", so any app that
     * accepts an image send can receive it. No text is attached.
     */
    public void shareWithChooser()
    {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final Uri screenshotUri = Uri.fromFile(new File(imagePath));
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

        startActivity(Intent.createChooser(shareIntent, "Share image using"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        // Published right after the layout is set, so the delete and album handlers, which can
        // only run once the UI exists, find it set.
        activityInstance = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The Up arrow is handled by the android.R.id.home case, which only finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shareText="Created with the App "+getResources().getString(R.string.all_app_name)+". You can get it from https://play.google.com/store/apps/details?id="+getPackageName();
        viewerImage=(ImageView)findViewById(R.id.viewer);
        intent=getIntent();
        // ImageShow's plus button writes this same extra key. The path must be non-null, because
        // each share and the delete build a File from it.
        imagePath=intent.getStringExtra("galaryImage");
        shareUri=Uri.parse(imagePath);
        viewerImage.setImageURI(shareUri);

        // Premium users never request an ad, so the AdView in the layout stays empty for them.
        if (!StartScreen.isPremium){
            AdView adView = (AdView) findViewById(R.id.adview);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        // Each of the four buttons gets its own listener calling one action method, rather than a
        // shared dispatcher keyed on view id as in ImageShow.
        whatsappButton= (ImageView) findViewById(R.id.btn_whatsapp);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp();
            }
        });

        instagramButton= (ImageView) findViewById(R.id.btn_instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram();
            }
        });

        moreButton= (ImageView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithChooser();
            }
        });

        deleteButton= (ImageView) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Every branch first finishes the screens the current feature stacked up, then
            // ImageShow and this viewer, and only then starts the gallery, so none of those
            // screens stay behind it.
            case R.id.viewalbum:

                //featureType 1 stands for collage
                //featureType 2 stands for crop
                //featureType 3 stands for scrapbook

                if(StartScreen.isPremium){

                    // With featureType 1, the tab screen, collage editor, ImageShow and this
                    // viewer are finished. Each static reference must be non-null, or finish()
                    // throws NullPointerException.
                    if (StartScreen.featureType==1){
                        TextTabActivity.activity.finish();
                        CollageActivity.activityInstance.finish();
                        ImageShow.activityInstance.finish();
                        activityInstance.finish();

                        Intent intent = new Intent(ImageViewer.this, MultiPhotoPremiumActivity.class);
                        startActivity(intent);

               }
                    else if(StartScreen.featureType==2){

                        // With featureType 2, the crop and square-blur screens are finished
                        // instead, along with ImageShow and this viewer.
                        CropActivity.activityInstance.finish();
                        SquareBlurActivity.activityInstance.finish();
                        ImageShow.activityInstance.finish();
                        activityInstance.finish();

                        Intent intent = new Intent(ImageViewer.this, MultiPhotoPremiumActivity.class);
                        startActivity(intent);

                    }
                    else if(StartScreen.featureType==3){


                        // With featureType 3, a single editor screen is closed before ImageShow
                        // and this viewer.
                        ScrapBook.activityInstance.finish();
                        ImageShow.activityInstance.finish();
                        activityInstance.finish();

                        Intent intent = new Intent(ImageViewer.this, MultiPhotoPremiumActivity.class);
                        startActivity(intent);

                    }

                }
                else{
                    // The non-premium branches finish the same screens for each feature type. They
                    // differ only in opening MultiPhotoSelectActivity instead of the premium
                    // gallery.
                    if (StartScreen.featureType==1){
                        TextTabActivity.activity.finish();
                        CollageActivity.activityInstance.finish();
                        ImageShow.activityInstance.finish();
                        activityInstance.finish();

                        Intent intent = new Intent(ImageViewer.this, MultiPhotoSelectActivity.class);
                        startActivity(intent);

                    }
                    else if(StartScreen.featureType==2){

                        CropActivity.activityInstance.finish();
                        SquareBlurActivity.activityInstance.finish();
                        ImageShow.activityInstance.finish();
                        activityInstance.finish();

                        Intent intent = new Intent(ImageViewer.this, MultiPhotoSelectActivity.class);
                        startActivity(intent);

                    }
                    else if(StartScreen.featureType==3){


                        ScrapBook.activityInstance.finish();
                        ImageShow.activityInstance.finish();
                        activityInstance.finish();

                        Intent intent = new Intent(ImageViewer.this, MultiPhotoSelectActivity.class);
                        startActivity(intent);

                    }
                }



                // Any featureType outside 1 to 3 finishes nothing and starts nothing. The break
                // then hands the item to the default handling below.
                break;

            // Up only finishes this screen, returning to ImageShow when that launched it, and
            // consumes the event.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
