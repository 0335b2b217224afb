/*
 * Drives a single rewarded ad for one activity and forwards each load and display event to an
 * OnAdEventListener. loadRewardedAd fills a one-ad slot, and showRewardedAd empties it before
 * showing, so the caller must load again to have another ad ready. The rewardEarned flag is reset
 * on every show, set by the reward callback, and handed to onAdDismissed.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows the chat's rewarded ad and reports every ad event to its listener. One ad is
 * kept at a time; showing with none loaded reports onAdShowFailed, and a dismissal reports
 * whether a reward was earned while the ad was up.
 */
public class RewardedAdManager {
    private static final String TAG = "RewardedAdManager";
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Load results arrive through onRewardedAdLoaded or onAdFailedToLoad. The other five methods
     * fire during or around a show; onAdShowFailed also fires when nothing is loaded.
     */
    public interface OnAdEventListener {
        void onRewardedAdLoaded();
        void onAdFailedToLoad(String error);
        void onUserEarnedReward(RewardItem rewardItem);
        void onAdShowFailed(String error);
        void onAdDismissed(boolean rewardEarned);
        void onAdClicked();
        void onAdImpression();
    }

    private final Activity activity;
    private final OnAdEventListener listener;
    private RewardedAd rewardedAd;
    /**
     * isLoading blocks a second request while one is in flight, and both load callbacks clear it.
     */
    private boolean isLoading = false;
    /**
     * Set only by the reward callback of the current show, and read when that show is dismissed.
     */
    private boolean rewardEarned = false;

    public RewardedAdManager(Activity activity, OnAdEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Requests an ad unless one is loaded or loading. */
    public void loadRewardedAd() {
        if (rewardedAd != null || isLoading) return;
        isLoading = true;
        RewardedAd.load(activity, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                isLoading = false;
                rewardedAd = ad;
                listener.onRewardedAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                isLoading = false;
                // On failure the slot is left empty, so the next loadRewardedAd call starts a
                // fresh request.
                rewardedAd = null;
                listener.onAdFailedToLoad(loadAdError.getMessage());
            }
        });
    }

    public void showRewardedAd() {
        if (rewardedAd == null) {
            Log.d(TAG, "No rewarded ad loaded.");
            listener.onAdShowFailed("The rewarded ad is not ready yet.");
            return;
        }
        // Cleared before each show, so a reward from an earlier ad cannot leak into this
        // dismissal's report.
        rewardEarned = false;
        // Keeping a local reference lets the field be cleared before show, so a loadRewardedAd
        // call made during the show can already fetch the next ad.
        RewardedAd ad = rewardedAd;
        rewardedAd = null; // an ad is shown once
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A failed show does not reload; the slot is already empty, so loadRewardedAd must
                // be called again.
                listener.onAdShowFailed(adError.getMessage());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Reports the flag as it stands at dismissal, so the value is true only if the
                // reward callback ran during this show.
                listener.onAdDismissed(rewardEarned);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression();
            }
        });
        // The reward callback sets the flag before notifying, so the listener and the later
        // dismissal agree that a reward was earned.
        ad.show(activity, rewardItem -> {
            rewardEarned = true;
            listener.onUserEarnedReward(rewardItem);
        });
    }
}
