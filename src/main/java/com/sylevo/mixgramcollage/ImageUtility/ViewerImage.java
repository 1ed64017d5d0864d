/*
 * Full-screen pager over the paths passed in the "images" extra, opened at the index in the
 * "current" extra, with buttons to share or delete the image on screen. currentPosition is the
 * single index that every action reads; it starts from the extra and is updated by onPageSelected
 * and after each delete. The inner adapter keeps a reference to the activity's list, but its
 * getCount reports the outer pageCount, which is set when the adapter is built. Because of this,
 * any change to the list must be followed by a new adapter. Back and the home arrow both start
 * MultiPhotoSelectActivity, which rereads the folder from disk.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylevo.exitdialog.SweetAlertDialogRemain;
import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;

import java.io.File;
import java.util.ArrayList;

public class ViewerImage extends AppCompatActivity {

    public static final String TAG = ViewerImage.class.getSimpleName();
    ViewerImageAdapter adapter;
    ViewPager viewPager;
    /**
     * Copy of the paths received from the grid; a delete removes the entry here as well as the
     * file.
     */
    ArrayList<String> imagePaths = null;
    /**
     * Index into imagePaths of the page on screen; sharing and deleting both read it.
     */
    int currentPosition = 0;
    /**
     * Caption sent with the image by shareToWhatsapp, built in onCreate from the app name and the
     * package name.
     */
    private String shareText;
    private ImageView whatsappButton;
    private ImageView instagramButton;
    private ImageView deleteButton;
    private ImageView moreButton;
    /**
     * Page count returned by the adapter's getCount; each adapter constructor overwrites it with
     * the list size at that moment.
     */
    private int pageCount = 0;

    /**
     * Asks for confirmation, then deletes the file at currentPosition; the list entry is removed
     * only if File.delete succeeds, so a failed delete leaves the pager as it was.
     */
    private void showDeleteDialog() {
        new SweetAlertDialogRemain(ViewerImage.this, 3)
                .setTitleText("Confirm Delete")
                .setContentText("Are you sure to delete the file?")
                .setCancelText("No")
                .setConfirmText("Yes")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialogRemain.OnSweetClickListener() {
                    public void onClick(SweetAlertDialogRemain sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialogRemain.OnSweetClickListener() {
                    public void onClick(SweetAlertDialogRemain sDialog) {
                        sDialog.dismiss();
                        // With one image left, index 0 is forced, so the single remaining file is
                        // the one deleted.
                        if (imagePaths.size() == 1) {
                            currentPosition = 0;
                        }
                        if (new File(imagePaths.get(currentPosition)).delete()) {
                            Toast.makeText(ViewerImage.this, R.string.viewer_image_delete_image, Toast.LENGTH_LONG).show();
                            imagePaths.remove(currentPosition);

                            // Deleting the last image returns to the grid, because a pager with no
                            // pages has nothing to show.
                            if (imagePaths.size() == 0) {
                                startActivity(new Intent(ViewerImage.this, MultiPhotoSelectActivity.class));
                                finish();
                                Toast.makeText(getBaseContext(), R.string.viewer_image_not_image, Toast.LENGTH_LONG).show();
                            } else {
                                // A new adapter is needed because getCount returns pageCount,
                                // which only a constructor refreshes; the old adapter would still
                                // report the count from before the removal.
                                adapter = new ViewerImageAdapter(ViewerImage.this, imagePaths);
                                adapter.notifyDataSetChanged();
                                viewPager.setAdapter(adapter);
                                // After removal the same index holds the image that followed the
                                // deleted one; past the end the pager shows the new last page.
                                viewPager.setCurrentItem(currentPosition);
                                // Reading the index back keeps it in range: deleting index 2 of 3
                                // leaves 2 pages, the pager settles on index 1, and
                                // currentPosition becomes 1.
                                currentPosition = viewPager.getCurrentItem();
                            }
                        } else {
                            Toast.makeText(ViewerImage.this, R.string.viewer_image_image_fails, Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .show();
    }

    /**
     * Sends the current file and the caption to one fixed package; if no activity matches, a toast
     * appears and a market: URI opens that package's store listing instead.
     */
    private void shareToWhatsapp() {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPosition))));
        whatsappIntent.setType("image/*");
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), R.string.viewer_image_whatsapp, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK opens the store page in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(i);
        }
    }

    /**
     * Same flow as shareToWhatsapp for a second fixed package, but without the caption text.
     */
    private void shareToInstagram() {
        Intent instaIntent = new Intent();
        instaIntent.setAction(Intent.ACTION_SEND);
        instaIntent.setPackage("com.instagram.android");
        instaIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPosition))));
        instaIntent.setType("image/*");
        instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(instaIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(i);
        }
    }

    /**
     * Shares the current file through the system chooser, so any app that accepts the type can
     * receive it; no caption is attached, and the MIME type is image/jpg whatever the file's real
     * format.
     */
    public void shareImage() {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(imagePaths.get(currentPosition)));
        // Set the MIME type
        share.setType("image/jpg");

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // Let the user pick the target app.
        startActivity(Intent.createChooser(share, "Share image using"));

    }

    /**
     * The default handling finishes this viewer; a new grid is then started, because
     * MultiPhotoSelectActivity finished itself when it opened the viewer.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MultiPhotoSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_image);

        shareText = "Created with the App " + getResources().getString(R.string.all_app_name) + ". " +
                "You can get it from https://play.google.com/store/apps/details?id=" + getPackageName();
        imagePaths = new ArrayList<>();
        // The extra must be present, since addAll does not accept null; MultiPhotoSelectActivity
        // always puts a list under "images".
        imagePaths.addAll(getIntent().getStringArrayListExtra("images"));
        // Falls back to the first page when no index is passed.
        currentPosition = getIntent().getIntExtra("current", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new ViewerImageAdapter(ViewerImage.this, imagePaths);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // currentPosition already matches this page, because the page listener is only registered
        // further down.
        viewPager.setCurrentItem(currentPosition);

        whatsappButton = (ImageView) findViewById(R.id.btn_whatsapp);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp();
            }
        });

        instagramButton = (ImageView) findViewById(R.id.btn_instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram();
            }
        });

        moreButton = (ImageView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // Keeps currentPosition in step with swipes, so sharing and deleting act on the visible
        // page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The banner ad is requested only when StartScreen.isPremium is false.
        if(!StartScreen.isPremium){
            final AdView adView=(AdView) findViewById(R.id.adview);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(ViewerImage.this, MultiPhotoSelectActivity.class));
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Pager adapter whose page views serve as their own keys from instantiateItem; this is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    private class ViewerImageAdapter extends PagerAdapter {

        private ArrayList<String> imagePaths;
        private Context context;

        public ViewerImageAdapter(Context context, ArrayList<String> imagePaths) {
            // Keeps the activity's list object itself, so removals made by the activity are seen
            // here.
            this.imagePaths = imagePaths;
            this.context = context;
            // Writes the outer pageCount, which is what getCount returns; the list size is never
            // read there.
            pageCount = imagePaths.size();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Decodes the file scaled down to the screen size and shows it centred; a file that
         * cannot be decoded gives a null bitmap and a blank page.
         */
        public View createPageView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // CENTER draws the bitmap unscaled in the middle of the page, so its shown size comes
            // entirely from the decode below.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            imageView.setImageBitmap(ScaledBitmap.decode(imagePaths.get(position), screen.widthPixels, screen.heightPixels));

            // The page must be added to the container here; the pager only keeps the returned key.
            container.addView(imageView);
            return imageView;
        }
    }
}
