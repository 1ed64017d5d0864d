/*
 * Shows a saved image full screen and offers four actions on it: delete after confirmation, send
 * to WhatsApp, send to Instagram, or send through the system chooser. onCreate reads the file path
 * from the "galaryImage" extra into imagePath. Each share and delete action turns that path into a
 * File, and the plus button passes the same path on to ImageViewer. The static activityInstance
 * lets ImageViewer and the new-grid dialog close this screen from outside. For non-premium users a
 * native ad is fetched asynchronously and inflated into the layout once it arrives.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sylevo.exitdialog.SweetAlertDialogRemain;
import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;
import com.sylevo.picgrid.CollageActivity;
import com.sylevo.picgrid.TextTabActivity;

import java.io.File;

public class ImageShow extends AppCompatActivity {

    private String shareText;
    private Uri shareUri;
    private String imagePath;
    private ImageButton plusButton;


    /**
     * Set in onCreate to the newest instance. ImageViewer's delete and album actions and the
     * new-grid dialog call finish() through it, so it must be set before any of them run.
     */
    public static Activity activityInstance;

    /**
     * Static and public, so its value outlives this instance. In the shown code it is written only
     * when the new-grid item is chosen while featureType is 1.
     */
    public static int newGridFlag;


    //native ads
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout nativeAdLayout;
    private AdChoicesView adChoicesView;


    /**
     * One listener serves all four share-bar buttons and picks the action by view id. A click from
     * a view whose id matches no case does nothing.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.share_btn_delete:
                    confirmDelete();
                    break;
                case R.id.share_btn_instagram:
                    shareToInstagram();
                    break;
                case R.id.share_btn_more:
                    shareWithChooser();
                    break;
                case R.id.share_btn_whatsapp:
                    shareToWhatsapp();
                    break;

            }

        }
    };


    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     * If the layout lacked one of these ids, setOnClickListener would throw NullPointerException.
     */
    private void bindShareButtons(){


        View button_delete = findViewById(R.id.share_btn_delete);
        button_delete.setOnClickListener(shareClickListener);

        View button_instagram = findViewById(R.id.share_btn_instagram);
        button_instagram.setOnClickListener(shareClickListener);
        View button_whatsapp = findViewById(R.id.share_btn_whatsapp);
        button_whatsapp.setOnClickListener(shareClickListener);
        View button_more = findViewById(R.id.share_btn_more);
        button_more.setOnClickListener(shareClickListener);

    }

   
    //native ads creation
    private void loadNativeAd() {
        // The placement id comes from a string resource. The listener is attached before loadAd is
        // called at the end, so the load result is delivered to it.
        nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_id_image_show));
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a callback for any ad other than the one currently held in nativeAd,
                // such as a stale load after this method has run again and replaced the field.
                if (ad != nativeAd) {
                    return;
                }

                // Add the Ad view into the ad container
                adContainer = (LinearLayout)findViewById(R.id.nativeadlayout);

                LayoutInflater inflater = LayoutInflater.from(ImageShow.this);
                // Inflated with attachToRoot false, so the container supplies the layout params
                // but does not attach the view. The next line adds it explicitly, once per
                // successful load.
                nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.activity_native_ads_layout, adContainer, false);

                adContainer.addView(nativeAdLayout);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView)nativeAdLayout. findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView)nativeAdLayout. findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView)nativeAdLayout. findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView)nativeAdLayout. findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView)nativeAdLayout. findViewById(R.id.native_ad_social_context);
                Button nativeAdCallToAction = (Button) nativeAdLayout. findViewById(R.id.native_ad_call_to_action);


                // Set the Text.
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                if (adChoicesView == null) {
                    // Created only while the field is still null, so a later load into the same
                    // activity adds no second AdChoices view. Index 0 places it first among the ad
                    // layout's children.
                    adChoicesView = new AdChoicesView(ImageShow.this, nativeAd, true);
                    nativeAdLayout.addView(adChoicesView, 0);
                }
                // Wire up the View with the native ad, the whole ad layout will be clickable.
                nativeAd.registerViewForInteraction(nativeAdLayout);
            }

            // A failed load is ignored: the container stays empty and the screen works without an
            // ad.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Load the Native Ad
        nativeAd.loadAd();

    }


    private void confirmDelete(){

        // Cancel only dismisses the dialog. Confirm dismisses it, then deletes the file at
        // imagePath and closes this screen only if File.delete reports success.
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

                        File file = new File(imagePath);
                        boolean deleted = file.delete();
                        // On a failed delete, for example when the file is already gone or cannot
                        // be removed, the dialog is closed and the image stays on screen with no
                        // message.
                        if (deleted){
                            finish();
                        }

                    }
                })
                .show();

    }



    /**
     * Sends the image as a file Uri, like the other share actions, together with the promotional
     * text. If no app handles the targeted package, a toast is shown and the store page for that
     * package opens instead.
     */
    private void shareToWhatsapp(){
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(android.content.Intent.ACTION_SEND);
        // setPackage restricts the send to that one app, so no chooser appears. When the app is
        // absent, startActivity throws ActivityNotFoundException, which the catch block handles.
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        whatsappIntent.setType("image/*");
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(whatsappIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), R.string.newshare_whatsapp,Toast.LENGTH_SHORT).show();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK starts the store page in its own task.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(marketIntent);
        }
    }


    /**
     * Same shape as shareToWhatsapp, but it attaches only the image Uri with no EXTRA_TEXT. The
     * fallback toast uses a literal message rather than a string resource.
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
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Instagram have not been installed." ,Toast.LENGTH_SHORT).show();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(marketIntent);
        }
    }


    /**
     * Leaves the target open, so the system chooser lists every app that accepts an image send.
     * The MIME type is always "image/jpg" whatever the file's real format, and no text or
     * read-grant flag is attached, unlike the two targeted shares.
     */
    private void shareWithChooser(){
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final Uri screenshotUri = Uri.fromFile(new File(imagePath));

        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(shareIntent, "Share image using"));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, which is why this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_show);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The Up arrow enabled here is handled by the android.R.id.home case in
        // onOptionsItemSelected, which only finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Published before any button or menu item can fire, so ImageViewer and the new-grid
        // dialog find this instance to finish.
        activityInstance=this;

        //share details
        shareText="Created with the App "+getResources().getString(R.string.all_app_name)+". You can get it from https://play.google.com/store/apps/details?id="+getPackageName();
        // The caller must supply the "galaryImage" extra. A null path would make each later new
        // File(imagePath) throw NullPointerException.
        imagePath=getIntent().getStringExtra("galaryImage");
        // shareUri only feeds the ImageView. The share actions build their own file Uri from
        // imagePath instead.
        shareUri=Uri.parse(imagePath);
        ((ImageView) findViewById(R.id.imageshow)).setImageURI(shareUri);


        plusButton = (ImageButton) findViewById(R.id.plus_button);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same path under the same extra key, which ImageViewer reads in its
                // onCreate.
                Intent clickIntent = new Intent(ImageShow.this, ImageViewer.class);
                clickIntent.putExtra("galaryImage", imagePath);
                startActivity(clickIntent);

            }
        });






        bindShareButtons();

        //native ads
        if(!StartScreen.isPremium){
            // Premium users skip the request entirely, so no ad view is ever added to the
            // container.
            loadNativeAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);


        // Only featureType 1 shows the new-grid item, and 2 and 3 hide it. Any other value leaves
        // whatever visibility the menu resource declares.
        if (StartScreen.featureType==1){
            menu.findItem(R.id.select).setVisible(true);
        }
        else if (StartScreen.featureType==2){
            menu.findItem(R.id.select).setVisible(false);
        }
        else if(StartScreen.featureType==3){
            menu.findItem(R.id.select).setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.select:
                // The new-grid item acts only when featureType is 1. For any other value, choosing
                // it goes straight to the default handling below.
                if (StartScreen.featureType==1) {

                    newGridFlag=1;

                    new SweetAlertDialogRemain(ImageShow.this, 3)
                            .setTitleText("Do you want to create the new grid?")
                            .setCancelText("No")
                            .setConfirmText("Yes")
                            .setCustomImage(R.drawable.ic_whatsapp_white_36dp)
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

                                                // Finishes the tab screen, the collage editor and
                                                // the current ImageShow through their static
                                                // references before starting a fresh
                                                // TextTabActivity, so none of the old chain stays
                                                // behind it. Each of these references must be
                                                // non-null here, or finish() throws
                                                // NullPointerException.
                                                TextTabActivity.activity.finish();
                                                CollageActivity.activityInstance.finish();
                                                activityInstance.finish();

                                                Intent newGridIntent = new Intent(ImageShow.this, TextTabActivity.class);
                                                startActivity(newGridIntent);
                                        sDialog.dismiss();
                                        finish();

                                     }
                                }).show();

                }
                // The dialog is asynchronous, so this return happens at once with the default
                // result, before the user has answered.
                return super.onOptionsItemSelected(item);


            // Up just finishes this screen, returning to whichever activity is below it, and
            // consumes the event by returning true.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
