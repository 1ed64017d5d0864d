/*
 * Fills TextActivity's font chooser, where each row shows its label in the font it stands for.
 * Typefaces are loaded from the app's assets on first use and kept per adapter, so getView and the
 * tap handler share one Typeface object per position. A tap applies that font to the preview and
 * stores it in TextActivity's static fields, where other code can read the choice.
 */
package com.sylevo.picgrid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylevo.mixgramcollage.R;

/**
 * TextActivity's font list: a row per TextActivity.fontFiles entry, written in that font. A tap on
 * a row sets the preview's typeface and records the choice in TextActivity.fontIndex and
 * TextActivity.currentTypeface.
 */
public class FontListAdapter extends BaseAdapter {

    private final Context context;
    private final TextView preview;
    /**
     * One slot per TextActivity.fontFiles entry; a null slot means that font has not been loaded
     * yet.
     */
    private final Typeface[] typefaces = new Typeface[TextActivity.fontFiles.length];

    public FontListAdapter(Context context, TextView preview) {
        this.context = context;
        this.preview = preview;
    }

    /**
     * Reads the asset font on the first call for a position and returns the cached object after
     * that, so scrolling back to a row does not read the asset again.
     */
    private Typeface getTypeface(int position) {
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(),
                    TextActivity.fontFiles[position]);
        }
        return typefaces[position];
    }

    @Override
    public int getCount() {
        return TextActivity.fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return TextActivity.fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.activity_text_list_content, parent, false);
        }
        // Labels are 1-based: position 0 shows "Font 1".
        row.setText("Font " + (position + 1));
        row.setTypeface(getTypeface(position));
        // A recycled row gets a fresh listener here, so a tap acts on the position the row shows
        // now, not the one it showed before recycling.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Typeface typeface = getTypeface(position);
                preview.setTypeface(typeface);
                TextActivity.fontIndex = position;
                TextActivity.currentTypeface = typeface;
            }
        });
        return row;
    }
}
