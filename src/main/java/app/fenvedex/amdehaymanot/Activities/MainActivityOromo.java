package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Section;

/**
 * Afaan Oromoo home: the sections of assets/oromo.json; a tap opens LyricActivity2 on it.
 */
public class MainActivityOromo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_oromo);
        List<Section> sections = JSONHelper.loadJSONFromAsset(this, "oromo.json");
        if (sections == null) sections = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Section section : sections) titles.add(section.getTitle());

        ListView listView = findViewById(R.id.mainListView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        List<Section> shown = sections;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, LyricActivity2.class);
            intent.putExtra("song_title", shown.get(position).getTitle());
            intent.putExtra("song_lyric", shown.get(position).getDescription());
            startActivity(intent);
        });
    }
}
