/*
 * Shows image thumbnails as grids on a ViewPager of eight pages with a circle indicator, and lets
 * the user pick a cell aspect ratio with four buttons. The chosen ratio sets cellWidth and
 * cellHeight. It is saved in the Ratios preferences under Ratio_What and restored in onCreate,
 * with 1 as the default. Each page is a GridView over one array of drawable ids built by
 * buildImageLists. A ratio change rebuilds the pager adapter so every grid is redrawn at the new
 * size while the current page is kept. Tapping an image starts CollageActivity with the page and
 * position as extras.
 */
package com.sylevo.picgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevo.mixgramcollage.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class TextTabActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    
	/**
	 * Static reference to the running instance, set in onCreate.
	 */
	public static Activity activity;
	ViewPager pager;
	ImagePagerAdapter pagerAdapter;
	ArrayList<Integer[]> imageSets = null;
	DisplayMetrics metrics = null;
	/**
	 * Must match the eight arrays added in buildImageLists, because ImageGridAdapter fetches
	 * imageSets by page index and a larger count would read past the list.
	 */
	int pageCount = 8;

	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	/**
	 * Ratio numbers are 1-based positions in this array, so ratio1Btn is ratio 1.
	 */
	int ratioButtonIds[] = { R.id.ratio1Btn, R.id.ratio2Btn, R.id.ratio3Btn, R.id.ratio4Btn };
	TextView ratioButtons[] = null;
	/**
	 * Both hold 130dp in pixels; selectRatio derives the cell size from them, so they must be set
	 * before its first call in onCreate.
	 */
	int baseWidth;
	int baseHeight;
	int cellHeight;
	int cellWidth;
	int savedPageIndex=0;
	float screenWidth=0,screenHeight=0;
	int loopIndex=0;
	/**
	 * Set true in onCreate and flipped on every onResume, so it is false after the first resume
	 * and alternates after that.
	 */
	Boolean resumeFlag=true;
	
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_text_tab);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity = this;
			pager = (ViewPager) findViewById(R.id.pager);
			metrics = getResources().getDisplayMetrics();
			computeScreenDiagonal(metrics);
			screenHeight=metrics.heightPixels;
			screenWidth=metrics.widthPixels;
			baseWidth=(int)dpToPx(130);
			baseHeight=(int)dpToPx(130);
			
			resumeFlag=true;
			
			ratioButtons = new TextView[ratioButtonIds.length];
			for ( loopIndex=0; loopIndex<ratioButtons.length; loopIndex++ ) {
				ratioButtons[loopIndex] = (TextView) findViewById(ratioButtonIds[loopIndex]);
				ratioButtons[loopIndex].setOnClickListener(this);
			}
			prefs = getSharedPreferences("Ratios", Context.MODE_MULTI_PROCESS);
			// Restores the saved ratio, or 1 when none is stored; this call also writes the value
			// back to the preference.
			selectRatio( prefs.getInt("Ratio_What", 1));
			imageSets = new ArrayList<Integer[]>();
			buildImageLists();
			pagerAdapter = new ImagePagerAdapter();
			CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(0);
			indicator.setViewPager(pager);
		}	
	
	@Override
	public void onResume()  // After a pause OR at startup
	{
	    super.onResume();
	    Log.v("RTAG", "Inside onResume Value:"+resumeFlag);
	    if ( resumeFlag == false ) { resumeFlag = true; }
	    else { resumeFlag = false; }
	}
	
	/**
	 * Converts dp to pixels with the display density; at density 2.0, 130dp gives 260px.
	 */
	private float dpToPx ( int dp )
	{
		return TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Screen diagonal in inches: each side in pixels is divided by its dpi, then combined by
	 * Pythagoras; 1080px by 1920px at 400 dpi gives sqrt(2.7*2.7 + 4.8*4.8), about 5.51.
	 */
	public float computeScreenDiagonal( DisplayMetrics metrics )
	{
		return (float) Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2)
				+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
	}
	/**
	 * A new adapter makes the pager create every page again, so the grids pick up the current cell
	 * size; position restores the page that was showing.
	 */
	public void showPage( int position )
	{
		pagerAdapter = new ImagePagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem( position );
	}

	/**
	 * index is 1..4. Zero or less clears the highlight and keeps the cell size, and anything above
	 * 4 reaches past ratioButtons. With a 260px base, ratio 2 gives height (int)(260 / 1.4) = 185
	 * and width 260, and ratio 4 gives height 185 and width (int)(260 / 1.6) = 162.
	 */
	public void selectRatio(int index) {
		for ( loopIndex=0; loopIndex < ratioButtons.length; loopIndex++ ) {
			ratioButtons[loopIndex].setTextColor(getResources()
					.getColor(R.color.cpb_white));
			ratioButtons[loopIndex].setTypeface(null, Typeface.NORMAL);
		}
		if (index > 0 ) {
			ratioButtons[index - 1].setTextColor(getResources().getColor(
					R.color.material_blue_700));
			ratioButtons[index - 1].setTypeface(null, Typeface.BOLD);
		}
		
		if (index==1)
		{
			cellHeight=baseWidth;
			cellWidth=baseHeight;
		}
		else if(index==2)
		{
			cellHeight=(int) ( baseWidth / 1.4);
			cellWidth=baseHeight;
		}
		else if(index==3)
		{
			cellHeight=baseWidth;
			cellWidth=(int) (baseHeight / 1.4);
		}
		else if(index==4)
		{
			cellHeight=(int) ( baseWidth / 1.4);
			cellWidth=(int) (baseHeight / 1.6);
		}
		
		// commit writes synchronously, so the ratio is stored before the pager is rebuilt and is
		// read back on the next onCreate.
		prefs = getSharedPreferences("Ratios", Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("Ratio_What", index);
		prefsEditor.commit();
	}
	
	/**
	 * Page N gets drawables named pNp1, pNp2 and so on, with the count taken from
	 * ImageCounts.perPage; getIdentifier returns 0 for a name that has no drawable.
	 */
	public void buildImageLists()
	{
		Integer[] im1 = new Integer[ImageCounts.perPage[0]];
		for ( int i = 0; i < im1.length; i++ ) im1[i] = getResources().getIdentifier("p1p"+(i+1), "drawable", getPackageName());
		Integer[] im2 = new Integer[ImageCounts.perPage[1]];
		for ( int i = 0; i < im2.length; i++ ) im2[i] = getResources().getIdentifier("p2p"+(i+1), "drawable", getPackageName());
		Integer[] im3 = new Integer[ImageCounts.perPage[2]];
		for ( int i = 0; i < im3.length; i++ ) im3[i] = getResources().getIdentifier("p3p"+(i+1), "drawable", getPackageName());
		Integer[] im4 = new Integer[ImageCounts.perPage[3]];
		for ( int i = 0; i < im4.length; i++ ) im4[i] = getResources().getIdentifier("p4p"+(i+1), "drawable", getPackageName());
		Integer[] im5 = new Integer[ImageCounts.perPage[4]];
		for ( int i = 0; i < im5.length; i++ ) im5[i] = getResources().getIdentifier("p5p"+(i+1), "drawable", getPackageName());
		Integer[] im6 = new Integer[ImageCounts.perPage[5]];
		for ( int i = 0; i < im6.length; i++ ) im6[i] = getResources().getIdentifier("p6p"+(i+1), "drawable", getPackageName());
		Integer[] im7 = new Integer[ImageCounts.perPage[6]];
		for ( int i = 0; i < im7.length; i++ ) im7[i] = getResources().getIdentifier("p7p"+(i+1), "drawable", getPackageName());
		Integer[] im8 = new Integer[ImageCounts.perPage[7]];
		for ( int i = 0; i < im8.length; i++ ) im8[i] = getResources().getIdentifier("p8p"+(i+1), "drawable", getPackageName());

		// List order is page order: imageSets index 0 backs pager page 0.
		imageSets.add(im1);
		imageSets.add(im2);
		imageSets.add(im3);
		imageSets.add(im4);
		imageSets.add(im5);
		imageSets.add(im6);
		imageSets.add(im7);
		imageSets.add(im8);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view to its button and turns the array position into the 1-based
		// ratio.
		for (int loopIndex = 0; loopIndex < ratioButtonIds.length; loopIndex++) {
			if (v.getId() == ratioButtonIds[loopIndex]) {
				selectRatio(loopIndex + 1);
				// A click already arrives on the UI thread, so runOnUiThread runs this at once.
				// The block saves the current page, clears the pager's views, looks the pager up
				// again and rebuilds its adapter at the saved page.
				runOnUiThread(new Runnable() {
					public void run() {
						if ( pager != null )
						{
							savedPageIndex = pager.getCurrentItem();
							Log.v("VELAN", "Log clicked and notified");
							pager.removeAllViews();
							pager = null;
							
							pager = (ViewPager) findViewById(R.id.pager);
							showPage( savedPageIndex );
						}
	
					}
				});
				return;
			}
		}

	}

	// Grid of images for one page
	public class ImageGridAdapter extends BaseAdapter {
		/**
		 * Page this grid shows, which is also its index into imageSets.
		 */
		int pageIndex = 0;
		Integer[] imageIds = null;

		public ImageGridAdapter(int index) {
			Log.v("RTAG","Inside MyGridAdapter ");
			pageIndex = index;
		}

		@Override
		public int getCount() {
			// imageIds is loaded here, so getView relies on getCount having run first, which the
			// GridView does when it reads the adapter.
			imageIds = imageSets.get( pageIndex );
			return imageIds.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are used; the click listener works from the position and the
			// grid's tag.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = inflater.inflate(R.layout.activity_text_tab_pagers_design, null);
			ImageView gridImageView = (ImageView) gridView.findViewById(R.id.PagerImageView);
			gridImageView.setBackgroundResource(imageIds[position]);
			
			 ViewGroup.LayoutParams layParams=gridImageView.getLayoutParams();
			 // Each thumbnail is half the cell: a cell 260 wide and 185 high shows at 130 by 92.
			 layParams.height=cellHeight/2;
			 layParams.width=cellWidth/2;
			 gridImageView.setLayoutParams(layParams);
			return gridView;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * The grid's tag holds its page number as a string, set in configureGrid, and is parsed
		 * back here for the page extra.
		 */
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(	AdapterView<?> parent, View view,int position, long id) {
				Log.v("RTAG", "Grid Tag value  : "+ parent.getTag() + " Grid Position   : "+ position);
				int pagerPosition = Integer.parseInt((String) parent.getTag());

				Intent intent = new Intent(TextTabActivity.this, CollageActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("page",pagerPosition);
				startActivity(intent);
			}
		};
		
		public  GridView configureGrid( GridView grid, int index)
		{
		    // Four columns, each a quarter of the screen width, which is 270px on a 1080px-wide
		    // screen.
		    grid.setNumColumns( 4 );

		    grid.setGravity(Gravity.CENTER);

		    grid.setColumnWidth((int) (screenWidth / 4f));

		    grid.setTag(String.valueOf(index));
		    grid.setOnItemClickListener(itemClickListener);

		    grid.setLayoutParams(new ViewGroup.LayoutParams(
		            ViewGroup.LayoutParams.MATCH_PARENT,
		            ViewGroup.LayoutParams.WRAP_CONTENT));

		    // Padding and spacing are raw pixels, not dp.
		    grid.setPadding(5, 5, 5, 5);
		    grid.setCacheColorHint(0);
		    grid.setVerticalSpacing(25);
		    grid.setHorizontalSpacing(25);
		    return grid;
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}
		
		
		@Override
		public Object instantiateItem(ViewGroup container, int index) {
				GridView textTabPagerGrid = new GridView(TextTabActivity.this);
				textTabPagerGrid = configureGrid(textTabPagerGrid, index);
				Log.v("RTAG","Inside instantiateItem ViewPagerAdapter");
				textTabPagerGrid.setAdapter(new ImageGridAdapter(index));
				// The grid is added to the pager and returned as the page key, so isViewFromObject
				// matches it by identity and destroyItem can remove it.
				pager.addView(textTabPagerGrid);
				return textTabPagerGrid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
