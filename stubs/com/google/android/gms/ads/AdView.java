// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an empty banner that never loads an ad,
// so it takes no height: it keeps the width offered and measures 0 high.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    /**
     * Empty: requests no ad, unlike the SDK's banner.
     */
    public void loadAd(AdRequest request) {
    }
}
