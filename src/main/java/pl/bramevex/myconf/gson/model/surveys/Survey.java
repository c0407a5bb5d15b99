package pl.bramevex.myconf.gson.model.surveys;

/** A survey of a congress as the surveys server lists it (Gson): id, title and the address of its form. */
public class Survey {

    /**
     * Gson maps these fields by name, so they must match the server's JSON keys.
     */
    private int id;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
