package app.fenvedex.amdehaymanot.Activities;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.fenvedex.amdehaymanot.models.Section;

/**
 * What the language homes share: the titles of an asset's sections in a ListView, and a tap that
 * hands the tapped section on. A missing or broken asset shows an empty list.
 */
final class SectionList {
    private SectionList() {}

    static void show(Context context, ListView listView, String asset, Consumer<Section> open) {
        List<Section> sections = JSONHelper.loadJSONFromAsset(context, asset);
        List<Section> shown = sections == null ? new ArrayList<>() : sections;
        List<String> titles = new ArrayList<>();
        for (Section section : shown) titles.add(section.getTitle());
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> open.accept(shown.get(position)));
    }
}
