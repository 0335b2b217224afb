// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
// app calls. Every load answers "no fill" on the main thread's queue unless a test sets
// MobileAds.fillForTests, so no ad ever shows and nothing is earned.
package com.google.android.gms.ads;

/** What the app-open, interstitial and rewarded ads share: showing reports shown, then dismissed. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showThen(Runnable whileShown) {
        MobileAds.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (whileShown != null) whileShown.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
