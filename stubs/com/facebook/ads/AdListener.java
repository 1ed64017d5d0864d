// Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever loads, no callback fires.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
