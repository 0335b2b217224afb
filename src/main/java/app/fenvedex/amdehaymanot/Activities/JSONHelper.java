/*
 * Reads a named JSON asset holding an array and turns it into a list of Section objects with Gson.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Context;

import app.fenvedex.amdehaymanot.models.Section;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class JSONHelper {
    public static List<Section> loadJSONFromAsset(Context context, String filename) {
        List<Section> sections = null;
        try (InputStream is = context.getAssets().open(filename);
             InputStreamReader isr = new InputStreamReader(is)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Section>>(){}.getType();
            sections = gson.fromJson(isr, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null, not an empty list, when opening or parsing fails or the asset is empty, so
        // callers must check for null.
        return sections;
    }
}
