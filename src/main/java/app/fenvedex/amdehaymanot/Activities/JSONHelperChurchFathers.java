/*
 * Builds the list of church fathers from the churchfathers_data.json asset. That file holds an
 * object with two arrays, and both are flattened into one list: "Apostolic Fathers" entries first,
 * then "Church Fathers".
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Context;

import app.fenvedex.amdehaymanot.models.ChurchFather;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelperChurchFathers {

    public static List<ChurchFather> parseJSON(Context context) {
        List<ChurchFather> churchFathersList = new ArrayList<>();
        try {
            // Load the JSON file from the assets folder
            InputStream is = context.getAssets().open("churchfathers_data.json");
            // The whole asset is read into one buffer sized by available(), then decoded as UTF-8
            // text.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);

            // Parse the JSON into a JSONObject
            JSONObject jsonObject = new JSONObject(json);

            // Extract the "Apostolic Fathers" array
            JSONArray apostolicFathersArray = jsonObject.optJSONArray("Apostolic Fathers");
            // A missing or non-array key skips that group instead of failing, so a file with only
            // "Church Fathers" still yields a list.
            if (apostolicFathersArray != null) {
                addFathers(churchFathersList, apostolicFathersArray);
            }

            // Extract the "Church Fathers" array
            JSONArray churchFathersArray = jsonObject.optJSONArray("Church Fathers");
            if (churchFathersArray != null) {
                addFathers(churchFathersList, churchFathersArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null. If reading or top-level parsing throws, whatever was added before the
        // failure is returned, which may be an empty list.
        return churchFathersList;
    }

    // Helper method to add fathers to the list
    private static void addFathers(List<ChurchFather> list, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // A non-object element throws here and only that element is skipped; the loop goes
                // on with the rest.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Missing fields fall back to defaults instead of failing: name becomes "Unknown"
                // and pdf_link becomes an empty string.
                String name = jsonObject.optString("name", "Unknown");
                String pdfLink = jsonObject.optString("pdf_link", "");

                // Add the father to the list
                ChurchFather churchFather = new ChurchFather(name, pdfLink);
                list.add(churchFather);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
