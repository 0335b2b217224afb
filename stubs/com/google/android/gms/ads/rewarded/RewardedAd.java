// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
// app calls. Every load answers "no fill" on the main thread's queue unless a test sets
// MobileAds.fillForTests, so no ad ever shows and nothing is earned.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.load(callback, RewardedAd::new);
    }

    /** Shows the ad; watched to its end, it earns one reward before it is dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showThen(() -> listener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() { return 1; }

            @Override
            public String getType() { return "reward"; }
        }));
    }
}
