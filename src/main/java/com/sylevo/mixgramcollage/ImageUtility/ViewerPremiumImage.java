/*
 * Premium counterpart of ViewerImage: a full-screen pager over the "images" extra, opened at the
 * "current" extra, with share and delete buttons, and with no ad view. currentPosition is the one
 * index every action reads; it comes from the extra and is then kept current by onPageSelected and
 * by the delete handler. The inner adapter holds the activity's list but reports the outer
 * pageCount, which is set when the adapter is built, so each change to the list requires a new
 * adapter. Back, the home arrow and deleting the final image all start MultiPhotoPremiumActivity.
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

import com.sylevo.exitdialog.SweetAlertDialogRemain;
import com.sylevo.mixgramcollage.R;

import java.io.File;
import java.util.ArrayList;

public class ViewerPremiumImage extends AppCompatActivity {
    public static final String TAG = ViewerImage.class.getSimpleName();
    ViewerPremiumImageAdapter adapter;
    ViewPager viewPager;
    /**
     * Copy of the received paths; successful deletes remove their entries from it.
     */
    ArrayList<String> imagePaths = null;
    /**
     * Index into imagePaths of the visible page, used by each share method and by the delete
     * handler.
     */
    int currentPosition = 0;
    /**
     * Caption attached only by shareToWhatsapp, built in onCreate from the app name and the
     * package name.
     */
    private String shareText;
    private ImageView whatsappButton;
    private ImageView instagramButton;
    private ImageView deleteButton;
    private ImageView moreButton;
    /**
     * Count reported by the adapter's getCount, overwritten by each adapter constructor with the
     * list size at that time.
     */
    private int pageCount = 0;

    /**
     * Sends the current file with the caption to one fixed package; when no activity can take it,
     * a toast appears and a market: URI opens that package's store listing.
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
     * Like shareToWhatsapp but for another fixed package, and without the caption.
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
     * Deletes the current file after confirmation, then rebuilds the pager; deleting the last
     * image opens MultiPhotoPremiumActivity.
     */
    private void showDeleteDialog() {
        new SweetAlertDialogRemain(ViewerPremiumImage.this, 3)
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
                        // A single remaining image is always at index 0, so the index is forced to
                        // match it.
                        if (imagePaths.size() == 1) {
                            currentPosition = 0;
                        }
                        // The entry leaves the list only after File.delete reports success; on
                        // failure only the toast appears and the pager is unchanged.
                        if (new File(imagePaths.get(currentPosition)).delete()) {
                            Toast.makeText(ViewerPremiumImage.this, R.string.viewer_image_delete_image, Toast.LENGTH_LONG).show();
                            imagePaths.remove(currentPosition);

                            if (imagePaths.size() == 0) {
                                startActivity(new Intent(ViewerPremiumImage.this, MultiPhotoPremiumActivity.class));
                                finish();
                                Toast.makeText(getBaseContext(), R.string.viewer_image_not_image, Toast.LENGTH_LONG).show();
                            } else {
                                // getCount returns pageCount, which only a constructor updates, so
                                // a fresh adapter is built to report the shrunken list.
                                adapter = new ViewerPremiumImageAdapter(ViewerPremiumImage.this, imagePaths);
                                adapter.notifyDataSetChanged();
                                viewPager.setAdapter(adapter);
                                // The kept index now points at the image after the deleted one,
                                // or past the end, where the pager shows the new last page.
                                viewPager.setCurrentItem(currentPosition);
                                // Reading back from the pager keeps the index valid: removing
                                // index 4 of 5 leaves 4 pages, the pager settles on 3, and
                                // currentPosition becomes 3.
                                currentPosition = viewPager.getCurrentItem();
                            }
                        } else {
                            Toast.makeText(ViewerPremiumImage.this, R.string.viewer_image_image_fails, Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .show();
    }

    /**
     * Offers the current file to any app that accepts images through the system chooser; the type
     * is always image/jpg and no caption is added.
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
     * The default handling finishes this viewer before MultiPhotoPremiumActivity is started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MultiPhotoPremiumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_premium_image);

        shareText = "Created with the App " + getResources().getString(R.string.all_app_name) + ". " +
                "You can get it from https://play.google.com/store/apps/details?id=" + getPackageName();

        imagePaths = new ArrayList<>();
        // addAll needs a non-null list, so the caller must put one under "images".
        imagePaths.addAll(getIntent().getStringArrayListExtra("images"));
        // Without an index extra the pager opens on the first page.
        currentPosition = getIntent().getIntExtra("current", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new ViewerPremiumImageAdapter(ViewerPremiumImage.this, imagePaths);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // The page listener is registered further down, so currentPosition is not changed by this
        // call and already matches the page.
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

        // Every page change updates currentPosition, so share and delete always act on the visible
        // image.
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(ViewerPremiumImage.this, MultiPhotoPremiumActivity.class));
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Pager adapter whose page views are their own keys, so isViewFromObject compares by identity
     * and destroyItem removes the key as a View.
     */
    private class ViewerPremiumImageAdapter extends PagerAdapter {

        private ArrayList<String> imagePaths;
        private Context context;

        public ViewerPremiumImageAdapter(Context context, ArrayList<String> imagePaths) {
            // Keeps the activity's list object itself, so entries the activity removes disappear
            // here too.
            this.imagePaths = imagePaths;
            this.context = context;
            // getCount reports this outer field rather than the list size, so the count stays
            // fixed until the next adapter is built.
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
         * Decodes the file scaled down to the screen size, centred; a null bitmap leaves the
         * page blank.
         */
        public View createPageView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // CENTER leaves the bitmap unscaled in the middle, so the decode alone decides its
            // shown size.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            imageView.setImageBitmap(ScaledBitmap.decode(imagePaths.get(position), screen.widthPixels, screen.heightPixels));
            // The page view must be attached here; the pager does not add the returned key to the
            // container itself.
            container.addView(imageView);
            return imageView;
        }
    }
}
