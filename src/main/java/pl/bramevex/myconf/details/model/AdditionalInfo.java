package pl.bramevex.myconf.details.model;

/** A further fact about a stand: its name, value and details. */
public class AdditionalInfo {

    private final String name;
    private final String value;
    private final String details;

    /**
     * Built from a stand_info row in column order; each value may be null.
     */
    public AdditionalInfo(String name, String value, String details) {
        this.name = name;
        this.value = value;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDetails() {
        return details;
    }
}
