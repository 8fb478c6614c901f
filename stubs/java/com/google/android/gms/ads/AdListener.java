// Stand-in for Google Mobile Ads' AdListener (ads are an outside service; the app only hides the ad view on these events).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
