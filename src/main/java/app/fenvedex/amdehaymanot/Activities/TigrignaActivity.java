/*
 * Builds the Tigrigna home screen. It starts the Mobile Ads SDK, loads the layout's banner, and
 * fills listview from tigrigna.json through SectionList; a tap sends the section's title and
 * description to LyricActivity.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import app.fenvedex.amdehaymanot.databinding.ActivityTigrignaBinding;

/**
 * Tigrigna home: the sections of assets/tigrigna.json with a banner; a tap opens LyricActivity.
 */
public class TigrignaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTigrignaBinding binding = ActivityTigrignaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The initialization callback is empty, and the banner request on the next line does not
        // wait for it to finish.
        MobileAds.initialize(this, initializationStatus -> {});
        binding.adView.loadAd(new AdRequest.Builder().build());
        SectionList.show(this, binding.listview, "tigrigna.json", section ->
                startActivity(new Intent(this, LyricActivity.class)
                        .putExtra("song_title", section.getTitle()).putExtra("song_lyric", section.getDescription())));
    }
}
