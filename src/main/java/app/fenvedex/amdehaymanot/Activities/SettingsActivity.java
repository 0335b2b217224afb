/*
 * Shows the bundled settings.html page with an adaptive anchored banner built in code beneath it.
 * The banner is sized to the screen width, added to adContainer, given a failure listener and only
 * then loaded. If the load fails, the whole container is hidden so no empty strip remains under
 * the page.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.fenvedex.amdehaymanot.databinding.ActivitySettingsBinding;

/**
 * The home's bookmark card: a bundled page with a banner below it, hidden when no ad loads.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySettingsBinding binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.webView.loadUrl("file:///android_asset/settings.html");

        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Adaptive banner sizes take a width in density-independent pixels, so the pixel width is
        // divided by density; e.g. 1080 px at density 2.75 gives 392 dp after the int cast.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density)));
        binding.adContainer.addView(adView);
        // The listener is attached before loadAd, so even an immediate failure reaches it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                binding.adContainer.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
