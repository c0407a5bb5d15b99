package pl.bramevex.myconf.exhibitions.data;

import java.util.ArrayList;

/** An exhibition of a congress: name, description and its images. */
public class Exhibition {

    /** An image of the exhibition (its path, see ImageLoader). */
    public static class Image {
        private final String path;

        public Image(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private final int id;
    private final String name;
    private final String description;
    private final ArrayList<Image> images = new ArrayList<>();

    /**
     * Images start empty and are added through getImages(). StandQueries.getExhibitions fills them
     * after construction.
     */
    public Exhibition(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
