// Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever loads, no callback fires.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * Both ad arguments are ignored, so no AdChoices icon shows, unlike the SDK.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
