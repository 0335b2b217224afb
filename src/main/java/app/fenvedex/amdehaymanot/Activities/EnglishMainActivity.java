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
 * English home: the sections of assets/english.json; a tap shows the section with its title as
 * the first line.
 */
public class EnglishMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_main);
        List<Section> sections = JSONHelper.loadJSONFromAsset(this, "english.json");
        if (sections == null) sections = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Section section : sections) titles.add(section.getTitle());

        ListView listView = findViewById(R.id.sectionListView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        List<Section> shown = sections;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, EnglishDescriptionActivity.class);
            intent.putExtra("description", shown.get(position).getTitle() + "\n" + shown.get(position).getDescription());
            startActivity(intent);
        });
    }
}
