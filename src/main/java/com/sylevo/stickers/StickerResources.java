/*
 * Pairs each of six thumbnail view ids with a sticker drawable by array index, so both arrays must
 * keep the same length and the same order.
 */
package com.sylevo.stickers;

import com.sylevo.mixgramcollage.R;

/**
 * The sticker panel's entries as parallel arrays: entry i is the thumbnail with view id viewIds[i]
 * showing the sticker image drawableIds[i].
 */
public class StickerResources {

    public static int[] viewIds = { R.id.sticker_item1, R.id.sticker_item2, R.id.sticker_item3,
            R.id.sticker_item4, R.id.sticker_item5, R.id.sticker_item6 };

    public static int[] drawableIds = { R.drawable.sticker1, R.drawable.sticker2,
            R.drawable.sticker3, R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6 };
}
