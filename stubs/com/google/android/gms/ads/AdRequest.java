// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
// app calls. Every load answers "no fill" on the main thread's queue unless a test sets
// MobileAds.fillForTests, so no ad ever shows and nothing is earned.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
