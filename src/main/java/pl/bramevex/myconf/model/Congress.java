/*
 * Holds a congress's fixed listing data in final fields, plus extras that are set after
 * construction: the parsed JSON, the parameters, and the icon and banner URLs. The database name
 * is the path. copy produces an instance whose parameter map can change without affecting the
 * original.
 */
package pl.bramevex.myconf.model;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** A congress as the congress server lists it; its database is named by its path. */
public class Congress {

    private final Date startDate;
    private final Date endDate;
    private final String path;
    private final int id;
    private final int localId;
    private final String name;
    private final String longname;
    private final String place;
    private final String version;
    /**
     * transient keeps Gson from writing or reading this field, so a Congress restored from JSON
     * has json null until setJson is called.
     */
    private transient JSONObject json;
    private HashMap<String, String> params;
    private String icon;
    private String banner;

    public Congress(Date startDate, Date endDate, String path, int id, int localId, String name, String longname, String place, String version) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.path = path;
        this.id = id;
        this.localId = localId;
        this.name = name;
        this.longname = longname;
        this.place = place;
        this.version = version;
    }

    public Congress(Date startDate, Date endDate, String path, int id, int localId, String name, String longname, String place) {
        // Without a version argument, getVersion returns null.
        this(startDate, endDate, path, id, localId, name, longname, place, null);
    }

    /** A copy with the same data, for a list row to keep while the original changes. */
    public static Congress copy(Congress other) {
        Congress copy = new Congress(other.startDate, other.endDate, other.path, other.id, other.localId, other.name, other.longname,
                other.place, other.version);
        // The JSONObject and the Date objects are shared with the original, so changes to them
        // show in both. Only params gets its own map.
        copy.json = other.json;
        // A null map stays null rather than becoming an empty one.
        copy.params = other.params == null ? null : new HashMap<>(other.params);
        copy.icon = other.icon;
        copy.banner = other.banner;
        return copy;
    }

    public int getId() {
        return id;
    }

    public int getConferenceId() {
        return localId;
    }

    public String getDatabaseName() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return longname;
    }

    public String getPlace() {
        return place;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getVersion() {
        return version;
    }

    public String getLogoUrl() {
        return icon;
    }

    public Map<String, String> getParams() {
        // Returns the live map, or null until setParams is called; edits made through it change
        // this congress.
        return params;
    }

    public JSONObject getData() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
