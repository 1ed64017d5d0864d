// Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever loads, no callback fires.
package com.facebook.ads;

public class AdSettings {

    /**
     * Empty: no device is registered for test ads, unlike the SDK.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
