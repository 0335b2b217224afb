package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Shows the text passed in "song_title" and "song_lyric", with a banner ad.
 */
public class LyricActivity extends AppCompatActivity {

    private ListView subTopicsListView;
    private String[] subTopics;
    private String[] descriptions;

    private static final String TAG = "English";
    private static final String APP_URL = "https://play.google.com/store/apps/details?id=app.fenvedex.amdehaymanot";
    AdRequest adRequest;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric);

        // The empty listener means nothing waits for initialization. The banner request is issued
        // immediately after.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        // This local variable, not the adRequest field, is the request passed to loadAd below. The
        // field is never assigned.
        AdRequest adRequest = new AdRequest.Builder().build(); // Create the AdRequest
        mAdView = findViewById(R.id.adView);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        // Set the custom view for the Action Bar
        TextView customTitle = new TextView(this);
        customTitle.setText("ኦርቶዶክሳዊ ትምህርታት");
        customTitle.setTextSize(28); // Adjust the size of the text as needed
        customTitle.setTextColor(Color.WHITE); // Set the text color to white

        // Set the typeface for the custom title
        Typeface customFont = Typeface.createFromAsset(getAssets(), "jiret.ttf");
        customTitle.setTypeface(customFont);
        // The second call takes the font set just above and adds bold to it.
        customTitle.setTypeface(customTitle.getTypeface(), Typeface.BOLD); // Set it to bold

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customTitle);
            // The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles.
            actionBar.setDisplayHomeAsUpEnabled(true); // Enable the back button
        }
        // Fetch the data passed with the intent
        Intent intent = getIntent();
        String songTitle = intent.getStringExtra("song_title");
        String songLyric = intent.getStringExtra("song_lyric");

        // R.id.textView receives the lyric and R.id.textView2 receives the title, the same
        // assignment LyricActivity2 makes.
        TextView songTitleTextView = findViewById(R.id.textView);
        songTitleTextView.setText(songLyric); // Set the song lyrics

        TextView songLyricTextView = findViewById(R.id.textView2);
        songLyricTextView.setText(songTitle); // Set the song title

        // Start loading the ad in the background.
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
