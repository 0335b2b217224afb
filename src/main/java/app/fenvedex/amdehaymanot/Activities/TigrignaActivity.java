package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import app.fenvedex.amdehaymanot.databinding.ActivityTigrignaBinding;
import app.fenvedex.amdehaymanot.models.Section;

/**
 * Tigrigna home: the sections of assets/tigrigna.json with a banner; a tap opens LyricActivity.
 */
public class TigrignaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTigrignaBinding binding = ActivityTigrignaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        MobileAds.initialize(this, initializationStatus -> {});
        binding.adView.loadAd(new AdRequest.Builder().build());

        List<Section> sections = JSONHelper.loadJSONFromAsset(this, "tigrigna.json");
        if (sections == null) sections = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Section section : sections) titles.add(section.getTitle());
        binding.listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        List<Section> shown = sections;
        binding.listview.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, LyricActivity.class);
            intent.putExtra("song_title", shown.get(position).getTitle());
            intent.putExtra("song_lyric", shown.get(position).getDescription());
            startActivity(intent);
        });
    }
}
