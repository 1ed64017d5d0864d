/*
 * Lets the user compose text for the collage: a preview TextView shows the text in an asset font
 * and a color, and the Done menu item renders that preview into a bitmap. Most state lives in
 * static fields shared with CollageActivity, whose textCallerGrid picks the mode: 1 edits text
 * passed in the text, color and font extras, and 0 makes new text. onCreate resets the static text
 * state, builds a choice dialog whose two options fill a popup list with date strings or preset
 * phrases, and then calls initViews. Done stores the bitmap and text in static fields and returns
 * RESULT_OK.
 */
package com.sylevo.picgrid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylevo.colorpicker.ColorPickerDialog;
import com.sylevo.mixgramcollage.R;
import com.sylevo.mixgramcollage.StartScreen;

public class TextActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

	/**
	 * Color read back from the preview on Done; in edit mode it is first taken from the color
	 * extra, and the picker also sets it.
	 */
	public static int textColor;
	public static int fontIndex;
	public static Bitmap renderedBitmap;
	public static String pendingText;
	public static Typeface currentTypeface;
	/**
	 * Color applied by applyDefaultFont; onCreate resets it to white before initViews runs.
	 */
	public static int currentColor;
	public static String defaultText;
	/**
	 * Shared preview view, set in initViews and used by the dialogs, the picker callback and
	 * FontListAdapter, so it must be set before any of them run.
	 */
	public static TextView previewView = null;
	static Bitmap cachedBitmap = null;
	/**
	 * Text of the preview saved on Done; in edit mode it first holds the text extra, which the
	 * input dialog prefills while textEditPending is 1.
	 */
	public static String textValue = null;
	/**
	 * Asset file names for the selectable fonts; fontIndex indexes this array, and a value outside
	 * 0..19 throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] fontFiles = { "font1.otf", "font2.ttf",
			"font3.ttf", "font4.ttf", "font5.ttf", "font6.otf", "font7.otf",
			"font8.ttf", "font9.ttf", "font10.otf", "font11.ttf",
			"font12.otf", "font13.otf", "font14.ttf", "font15.ttf",
			"font16.ttf", "font17.ttf", "font18.otf", "font19.otf",
			"font20.otf" };

	ListView fontListView = null;
	private Intent launchIntent;
	LinearLayout previewLayout = null;

	private void showColorPicker() {
		// The picker opens at white; each change writes both color fields and recolors the preview
		// at once, so the preview follows the picker live.
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(TextActivity.this, Color.WHITE,
				new ColorPickerDialog.OnColorChangedListener() {
					public void onColorChanged(int pickedColor) {
						TextActivity.currentColor = pickedColor;
						TextActivity.textColor = pickedColor;
						TextActivity.previewView
								.setTextColor(TextActivity.currentColor);
					}
				});
		colorPickerDialog.show();
	}

	public void initViews() {
		
		fontListView = (ListView) findViewById(R.id.font_listview);
		TextActivity.previewView = (TextView) findViewById(R.id.txtpreview);
		previewLayout = (LinearLayout) findViewById(R.id.llayout1);

		previewLayout.setOnClickListener(this);
		TextActivity.previewView.setOnClickListener(this);
		
		// In edit mode the extras fill the preview. A missing color extra gives 0, which is fully
		// transparent, and a missing font extra keeps the previous static fontIndex.
		if ( CollageActivity.textCallerGrid == 1 )
		{
			launchIntent = getIntent();
			TextActivity.textValue = launchIntent.getStringExtra("text");
			TextActivity.textColor = launchIntent.getIntExtra("color", 0);
			fontIndex = launchIntent.getIntExtra("font", fontIndex);
			
			TextActivity.previewView.setText(TextActivity.textValue);
			TextActivity.previewView.setTextColor(TextActivity.textColor);
			Typeface typeface = Typeface.createFromAsset(getAssets(), TextActivity.fontFiles[fontIndex]);
			TextActivity.previewView.setTypeface(typeface);
		}
		
		// An ad request is made only while StartScreen.adsRemoved is false.
		if ( StartScreen.adsRemoved == false ) {
			AdView adView = (AdView) findViewById(R.id.adview);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		applyDefaultFont();
		populateFontList();
		hideKeyboard();

		// applyDefaultFont has just reset the typeface to font 0 and the color to currentColor, so
		// the edited text's color and font from the extras are applied again here.
		if (CollageActivity.textCallerGrid == 1) {
			TextActivity.previewView.setTextColor(textColor);
			Typeface typeface = Typeface.createFromAsset(getAssets(),fontFiles[fontIndex]);
			TextActivity.previewView.setTypeface(typeface);
		}
		
	}
	/**
	 * Also records the typeface in currentTypeface, which onCreate clears first.
	 */
	public void applyDefaultFont() {
		// Apply default font
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				fontFiles[0]);
		TextActivity.previewView.setTypeface(typeface);
		TextActivity.previewView.setTextColor(currentColor);
		TextActivity.currentTypeface = typeface;

	}

	public void populateFontList() {

		FontListAdapter fontAdapter = new FontListAdapter(
				getApplicationContext(), TextActivity.previewView);
		fontListView.setAdapter(fontAdapter);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(TextActivity.previewView.getWindowToken(),
				0);
	}

	/**
	 * In edit mode the input is prefilled with the original text while textEditPending is 1, and
	 * otherwise with the last text entered. New items start empty.
	 */
	public void showTextInputDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_add);
		final EditText input = new EditText(this);
		if ( CollageActivity.textCallerGrid == 1 ) //Handle text editing
		{
			if ( CollageActivity.textEditPending == 1 )
				input.setText(textValue);
			else
				input.setText(defaultText);
		}
		builder.setView(input);
		builder.setPositiveButton(R.string.text_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int value) {
						String text=input.getText().toString();
						// Empty input leaves the preview unchanged. Non-empty input becomes
						// defaultText and clears textEditPending, so later dialogs prefill with
						// it.
						if (input.getText().length() > 0) {
							TextActivity.previewView.setText(text);
							TextActivity.defaultText = TextActivity.previewView
									.getText().toString();
							CollageActivity.textEditPending = 0;
						}
					}
				});
		// Cancel dismisses the dialog without touching the preview or the static text state.
		builder.setNegativeButton(R.string.text_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	/**
	 * Hides the list popup; the preview keeps its current text.
	 */
	public void onBack(View view) {
		popupLayout.setVisibility(View.GONE);
	}
	@Override
    public void onBackPressed() {
		// In edit mode the view being edited is added back to the collage before leaving, and
		// outside edit mode finish() runs; neither while the list popup shows, as back then stays
		// here.
		if ( CollageActivity.textCallerGrid == 1 && popupLayout.getVisibility() != View.VISIBLE ) {
			CollageActivity.stickerViews.add(CollageActivity.pendingTextSticker);
  	    	CollageActivity.gridFrame.addView(CollageActivity.pendingTextSticker);
		}
		else if ( CollageActivity.textCallerGrid == 0 && popupLayout.getVisibility() != View.VISIBLE )
			finish();
        // Back first closes an open list popup; only when no popup is shown does the default back
        // handling run.
        if (popupLayout.getVisibility() == View.VISIBLE) {
        	popupLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
	// DateTime Popup Layout
	ListView listView=null;
	/**
	 * Built once in onCreate, so the date list shows the time the screen was opened, not the time
	 * the list is shown.
	 */
	DateInfo dateInfo=null;
	private RelativeLayout popupLayout = null;
	private android.support.v7.app.AlertDialog textDialog = null;
	private LayoutInflater inflater = null;
	private final String[] presetTexts ={"Get Well Soon", "Greeting from", "Happy Birthday", "Happy New Year", "I Love You", "Merry Christmas", "Miss You", "Thank You", "Thank You Very Much", "You Are Invited","Oh my God", "See you" ,"Oh, I See"};
	private Context context=null;
	private View dialogView = null;
	private TextView frequentlyView=null;
	private TextView dateView = null;
	/**
	 * Both options of the choice dialog open the same popup list, each with its own adapter, and
	 * close the dialog; picking a row is handled by listItemClickListener.
	 */
	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.date:
				popupLayout.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(TextActivity.this, R.layout.activity_text_list_content, dateInfo.getDateOptions());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(listItemClickListener);
				textDialog.dismiss();
				break;
			case R.id.frequently:
				popupLayout.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(TextActivity.this, R.layout.activity_text_list_content, presetTexts);
				listView.setAdapter(adapter2);
				listView.setOnItemClickListener(listItemClickListener);
				textDialog.dismiss();
			}
		}
	};
	/**
	 * The row is cast to TextView, so the root of activity_text_list_content must be a TextView;
	 * picking a row replaces the preview text and closes the popup.
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			popupLayout.setVisibility(View.GONE);
			TextView listTextView = (TextView) view;
			TextActivity.previewView.setText(listTextView.getText());
		}
	};

	/**
	 * Tapping the preview opens the text input dialog; tapping the surrounding layout does
	 * nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llayout1:
			break;
		case R.id.txtpreview:
			showTextInputDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen flags are set on the window before setContentView builds the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Static fields outlive each instance, so text state left from a previous visit is cleared
		// here before initViews reads currentColor.
		TextActivity.currentTypeface = null;
		TextActivity.cachedBitmap = null;
		TextActivity.currentColor = Color.WHITE;
		TextActivity.pendingText = null;
		context = this;
		setContentView(R.layout.activity_text);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView)findViewById(R.id.listView);
		// The choice dialog content is inflated without a parent and handed to textDialog below,
		// after its two options get optionClickListener.
		dialogView = inflater.inflate(R.layout.activity_text_alert_content, null);

		frequentlyView = (TextView) dialogView.findViewById(R.id.frequently);
		frequentlyView.setOnClickListener(optionClickListener);

		dateView = (TextView) dialogView.findViewById(R.id.date);
		dateView.setOnClickListener(optionClickListener);
		popupLayout = (RelativeLayout) findViewById(R.id.textlist_rl);
		// The popup list starts hidden; back and a row pick hide it again.
		popupLayout.setVisibility(View.GONE);
		
		textDialog = new android.support.v7.app.AlertDialog.Builder(this)
		   .setView(dialogView)
		   .create();
		dateInfo = new DateInfo();
		// Runs last because it needs the content view, and it sets previewView, which the dialogs
		// and listeners read.
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.text_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		// Done in both modes snapshots the preview into a bitmap and saves its text and color;
		// mode 0 stores the bitmap as CollageActivity.textBitmap and mode 1 stores it as
		// editedTextBitmap.
		if (itemId == R.id.done) {
			if (CollageActivity.textCallerGrid == 0) {
				TextActivity.previewView.setDrawingCacheEnabled(true);
				TextActivity.previewView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				// createBitmap copies the drawing cache, so the bitmap survives when the cache is
				// disabled and discarded on the next line.
				TextActivity.renderedBitmap = Bitmap.createBitmap(TextActivity.previewView.getDrawingCache());
				TextActivity.previewView.setDrawingCacheEnabled(false);
				CollageActivity.textBitmap = TextActivity.renderedBitmap;
				TextActivity.textValue = TextActivity.previewView.getText().toString();
				TextActivity.textColor = TextActivity.previewView.getCurrentTextColor();
				// The result Intent is empty; the caller reads the static fields instead.
				setResult(RESULT_OK, new Intent());
				finish();
				result=true;
			}
			else if (CollageActivity.textCallerGrid == 1) 
			{
				TextActivity.previewView.setDrawingCacheEnabled(true);
				TextActivity.previewView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap editedBitmap = Bitmap.createBitmap(TextActivity.previewView.getDrawingCache());
				TextActivity.previewView.setDrawingCacheEnabled(false);
				CollageActivity.editedTextBitmap = editedBitmap;
				TextActivity.textValue = TextActivity.previewView.getText().toString();
				TextActivity.textColor = TextActivity.previewView.getCurrentTextColor();
				setResult(RESULT_OK, new Intent());
				finish();
				result=true;	
				
			}
			else
				result = super.onOptionsItemSelected(item);
		} else if (itemId == R.id.colorpicker)
		{
			showColorPicker();
			result=true;
		}
		else if (itemId == R.id.add){
			// Shows the choice dialog, then still passes the item to the superclass for the
			// returned value.
			textDialog.show();
			result = super.onOptionsItemSelected(item);
		}
		else if (itemId == android.R.id.home) {
    		// Up in edit mode puts the pending sticker back into the collage as back does, then
    		// leaves.
    		if ( CollageActivity.textCallerGrid == 1 ) {
    			CollageActivity.stickerViews.add(CollageActivity.pendingTextSticker);
      	    	CollageActivity.gridFrame.addView(CollageActivity.pendingTextSticker);
    			finish();
    			result=true;
    		}
    		else {
    			finish();
    			result=true;
    		}
    	}
		else
			result = super.onOptionsItemSelected(item);

		return result;
	}
}
