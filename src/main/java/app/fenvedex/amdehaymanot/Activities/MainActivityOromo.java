/*
 * Builds the Afaan Oromoo home screen. SectionList fills mainListView from oromo.json, and a
 * tapped section's title and description travel to LyricActivity2 as song_title and song_lyric.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

/**
 * Afaan Oromoo home: the sections of assets/oromo.json; a tap opens LyricActivity2 on it.
 */
public class MainActivityOromo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_oromo);
        // These extra keys are the same ones the Tigrigna home sends to LyricActivity, so both
        // readers take a section the same way.
        SectionList.show(this, findViewById(R.id.mainListView), "oromo.json", section ->
                startActivity(new Intent(this, LyricActivity2.class)
                        .putExtra("song_title", section.getTitle()).putExtra("song_lyric", section.getDescription())));
    }
}
