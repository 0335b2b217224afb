/*
 * Shows a song title and lyric passed in the intent extras "song_title" and "song_lyric", under a
 * custom action bar title with an up arrow and a banner ad. A full-screen interstitial is also
 * loaded and shown at most once per install, tracked by a boolean in the LyricActivity2AdPrefs
 * preferences. The interstitial is shown from its load callback, so it appears on its own schedule
 * after the lyric is already on screen.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class LyricActivity2 extends AppCompatActivity {

    private static final String TAG = "LyricActivity2";
    private AdView mAdView;
    /**
     * Holds the last loaded interstitial; it is reset to null when a load fails.
     */
    private InterstitialAd mInterstitialAd; // Interstitial ad object

    /**
     * This preferences file persists across launches, so once KEY_AD_SHOWN is true the
     * interstitial is never requested again unless the app's data is cleared.
     */
    private static final String PREFS_NAME = "LyricActivity2AdPrefs";
    private static final String KEY_AD_SHOWN = "AdShown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric2);

        // Initialize Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });

        // Load banner ad
        mAdView = findViewById(R.id.adView);
        // The banner and the interstitial share this single request object.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Set custom title in action bar
        TextView customTitle = new TextView(this);
        customTitle.setText("EOTC Teachings");
        customTitle.setTextSize(24);
        customTitle.setTextColor(Color.WHITE);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "robotoregular.ttf");
        customTitle.setTypeface(customFont, Typeface.BOLD);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customTitle);
            // The up arrow is handled in onOptionsItemSelected, which treats it as Back.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Retrieve intent data
        Intent intent = getIntent();
        // A missing extra gives null, which TextView shows as empty text.
        String songTitle = intent.getStringExtra("song_title");
        String songLyric = intent.getStringExtra("song_lyric");

        // Display data in TextViews
        TextView songTitleTextView = findViewById(R.id.textView2);
        // textView2 holds the title and textView holds the lyric, matching the ids LyricActivity
        // uses.
        TextView songLyricTextView = findViewById(R.id.textView);

        songTitleTextView.setText(songTitle);
        songLyricTextView.setText(songLyric);

        // Initialize SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Check if the interstitial ad has already been shown
        if (!sharedPreferences.getBoolean(KEY_AD_SHOWN, false)) {
            // Load interstitial ad
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        // Called asynchronously once loading finishes, which may be some time
                        // after onCreate has returned.
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");

                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(LyricActivity2.this);
                                // Save that the ad has been shown
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The flag is written only after show() is called. A failed load
                                // leaves it false, so the next time this screen opens it tries
                                // again.
                                editor.putBoolean(KEY_AD_SHOWN, true);
                                editor.apply();
                            } else {
                                Log.d(TAG, "The interstitial ad wasn't ready yet.");
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            // Clearing the field keeps no ad object after a failure.
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled on the action bar; it behaves exactly like the
        // Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
