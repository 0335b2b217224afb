package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

/**
 * English home: the sections of assets/english.json; a tap shows the section with its title as
 * the first line.
 */
public class EnglishMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_main);
        SectionList.show(this, findViewById(R.id.sectionListView), "english.json", section ->
                startActivity(new Intent(this, EnglishDescriptionActivity.class)
                        .putExtra("description", section.getTitle() + "\n" + section.getDescription())));
    }
}
