// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
// app calls. Every load answers "no fill" on the main thread's queue unless a test sets
// MobileAds.fillForTests, so no ad ever shows and nothing is earned.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner of the given width (dp); its height follows the width as banners do. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
