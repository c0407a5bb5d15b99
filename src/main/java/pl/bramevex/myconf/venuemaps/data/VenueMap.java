/*
 * Holds one venue map with its stands and carries them between components through a Parcel.
 * writeToParcel and CREATOR must keep the same field order: name, image path, standsId, selected
 * flag, stand count, then each stand's id, number, name and coordinates. The stand list starts
 * empty and is filled through getStands, which returns the list field itself, so additions change
 * this map.
 */
package pl.bramevex.myconf.venuemaps.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import pl.bramevex.myconf.exhibition.model.Stand;
import pl.bramevex.myconf.exhibition.model.StandFactory;

/** A map of a venue: its name, image, the exhibition whose stands it shows, and those stands. */
public class VenueMap implements Parcelable {

    private final String name;
    private final String imagePath;
    private final Integer standsId;
    private final ArrayList<Stand> stands = new ArrayList<>();
    private boolean selected;

    public VenueMap(String name, String imagePath, Integer standsId) {
        this.name = name;
        this.imagePath = imagePath;
        this.standsId = standsId;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The exhibition whose stands are on the map, or null for a map without stands. */
    public Integer getStandsId() {
        return standsId;
    }

    public ArrayList<Stand> getStands() {
        return stands;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imagePath);
        // Unlike writeInt, writeValue can carry a null standsId, and readValue restores it as null
        // or an Integer.
        dest.writeValue(standsId);
        // The flag is written as 1 or 0, and reading treats only 1 as true.
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(stands.size());
        for (Stand stand : stands) {
            dest.writeInt(stand.getId());
            dest.writeString(stand.getNumber());
            dest.writeString(stand.getName());
            dest.writeString(stand.getCoordinates());
        }
    }

    public static final Creator<VenueMap> CREATOR = new Creator<VenueMap>() {
        @Override
        public VenueMap createFromParcel(Parcel source) {
            VenueMap map = new VenueMap(source.readString(), source.readString(), (Integer) source.readValue(Integer.class.getClassLoader()));
            map.selected = source.readInt() == 1;
            // The stand count written earlier drives this loop; for example, n = 2 reads two
            // groups of one int followed by three strings.
            for (int n = source.readInt(); n > 0; n--) {
                map.stands.add(StandFactory.mapStand(source.readInt(), source.readString(), source.readString(), source.readString()));
            }
            return map;
        }

        @Override
        public VenueMap[] newArray(int size) {
            return new VenueMap[size];
        }
    };
}
