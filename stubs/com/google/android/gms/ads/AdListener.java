// Stand-in for Google Mobile Ads (ad service, not rebuilt): the app overrides what it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
