package app.fenvedex.amdehaymanot.models;

/**
 * One entry of assets/churchfathers_data.json: a father's name and the link to his writings.
 */
public class ChurchFather {
    private final String name;
    private final String pdfLink;

    public ChurchFather(String name, String pdfLink) {
        this.name = name;
        this.pdfLink = pdfLink;
    }

    public String getName() {
        return name;
    }

    public String getPdfLink() {
        return pdfLink;
    }
}
