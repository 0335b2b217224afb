package app.fenvedex.amdehaymanot.models;

/**
 * One section of a language home's asset file (english.json, oromo.json, tigrigna.json), read by
 * JSONHelper with Gson: [{"title":…,"description":…}].
 */
public class Section {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
