/*
 * Holds what a session's detail view needs: name, short abstract, full description, map image
 * location, map coordinates and place, with start and end times kept by Times. The ten-argument
 * constructor delegates to the eight-argument one and then sets UTC times, so sessions built
 * without them return null UTC times. Only the short abstract and the full description can change
 * after construction.
 */
package pl.bramevex.myconf.agenda;

/** A session's details: name, short abstract, description, map image and region, times and place. */
public class SessionDetails extends Times {

    private final String name;
    private String shortAbstract;
    private String description;
    private final String imageLocation;
    private final String coordinates;
    private final String place;

    public SessionDetails(String name, String shortAbstract, String description, String imageLocation,
            String coordinates, String startTime, String endTime, String place) {
        super(startTime, endTime);
        this.name = name;
        this.shortAbstract = shortAbstract;
        this.description = description;
        this.imageLocation = imageLocation;
        this.coordinates = coordinates;
        this.place = place;
    }

    public SessionDetails(String name, String shortAbstract, String description, String imageLocation,
            String coordinates, String startTime, String endTime, String place, String startTimeUtc, String endTimeUtc) {
        // Delegates first so that every field is set before the UTC times are added.
        this(name, shortAbstract, description, imageLocation, coordinates, startTime, endTime, place);
        setUtc(startTimeUtc, endTimeUtc);
    }

    public String getName() {
        return name;
    }

    public String getShortAbstract() {
        return shortAbstract;
    }

    public void setShortAbstract(String shortAbstract) {
        this.shortAbstract = shortAbstract;
    }

    /** The full description. */
    public String getAbstract() {
        return description;
    }

    /**
     * Replaces the full description field, not shortAbstract; getAbstract reads the same field.
     */
    public void setAbstract(String description) {
        this.description = description;
    }

    /**
     * Returns the place string, not the coordinates or the image location.
     */
    public String getLocation() {
        return place;
    }
}
