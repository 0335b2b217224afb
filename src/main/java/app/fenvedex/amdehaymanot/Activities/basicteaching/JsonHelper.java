/*
 * Parses the course chapters from the bundled JSON into immutable Chapter objects. The whole asset
 * is read into one byte array, decoded as UTF-8, and walked in array order. A title is required,
 * while a missing description becomes an empty string. Any IO or JSON failure discards the
 * chapters already parsed, so callers get either every chapter or none.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the course chapters from assets/basic_teaching.json, the same file the study plan reads:
 * {"chapters":[{"title":…,"description":…}]}. A missing or broken file gives an empty list.
 */
public class JsonHelper {

    /**
     * Holds one chapter's title and description, both fixed when it is constructed.
     */
    public static class Chapter {
        private final String title;
        private final String description;

        public Chapter(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    public static List<Chapter> loadChaptersFromJson(Context context) {
        List<Chapter> chapters = new ArrayList<>();
        // A null context, as getContext gives for a detached fragment, yields the empty list
        // instead of an exception.
        if (context == null) return chapters;
        try (InputStream is = context.getAssets().open("basic_teaching.json")) {
            // The buffer is sized from available(), which is taken as the asset's full length so
            // the file is read in one go.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            JSONArray array = new JSONObject(new String(buffer, StandardCharsets.UTF_8)).getJSONArray("chapters");
            for (int i = 0; i < array.length(); i++) {
                JSONObject chapter = array.getJSONObject(i);
                // getString throws when a title is missing, which empties the whole result;
                // optString turns a missing description into "".
                chapters.add(new Chapter(chapter.getString("title"), chapter.optString("description", "")));
            }
        } catch (IOException | JSONException e) {
            chapters.clear();
        }
        return chapters;
    }
}
