// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
// app calls. Every load answers "no fill" on the main thread's queue unless a test sets
// MobileAds.fillForTests, so no ad ever shows and nothing is earned.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Only test code sets this: loads then succeed, shows report shown/dismissed and rewards. */
    public static boolean fillForTests = false;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Answers a load later on the main thread: the ad on fill, else a no-fill error. */
    public static <T> void load(AdLoadCallback<T> callback, java.util.function.Supplier<T> ad) {
        MAIN.post(() -> {
            if (fillForTests) {
                callback.onAdLoaded(ad.get());
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }
}
