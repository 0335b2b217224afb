package app.fenvedex.amdehaymanot.models;

/**
 * An article row shown in the article lists: its title and image URL.
 */
public class Blog {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
