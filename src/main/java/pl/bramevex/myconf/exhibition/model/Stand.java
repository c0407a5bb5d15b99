package pl.bramevex.myconf.exhibition.model;

import java.util.List;

import pl.bramevex.myconf.contact.data.ContactDetails;
import pl.bramevex.myconf.details.model.AdditionalInfo;
import pl.bramevex.myconf.exhibition.model.map.StandMap;
import pl.bramevex.myconf.speaker.data.Presenter;

/** An exhibition stand: number, name, logo, its place on a map, and, when loaded in full, its people and details. */
public class Stand {

    /**
     * Fields are package-private so StandFactory fills them directly.
     */
    int id;
    String number;
    String prefix;
    String name;
    String description;
    String logo;
    String mapPath;
    String coordinates;
    boolean visited;
    /**
     * Stays null unless the stand is loaded in full with at least one entry; the same holds for
     * additionalInfo.
     */
    List<Presenter> presenters;
    ContactDetails contact;
    List<AdditionalInfo> additionalInfo;

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The logo image's path (see ImageLoader). */
    public String getLogo() {
        return logo;
    }

    /** The image path of the map the stand is on. */
    public String getMapPath() {
        return mapPath;
    }

    public String getCoordinates() {
        return coordinates;
    }

    /** Where the stand lies on its map, or null when it is on none. */
    public StandMap getShape() {
        // The text is parsed again on every call. Null or empty coordinates mean the stand is on
        // no map.
        return coordinates == null || coordinates.isEmpty() ? null : new StandMap(coordinates);
    }

    public boolean isVisited() {
        return visited;
    }

    /**
     * A null argument throws on unboxing.
     */
    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    public List<Presenter> getPresenters() {
        return presenters;
    }

    public ContactDetails getContact() {
        return contact;
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }
}
