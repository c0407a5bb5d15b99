package pl.bramevex.myconf.gson.model.ratings;

/** The ratings of one session or presentation as the ratings server gives them (Gson): number of votes and average. */
public class RateStatModel {

    /**
     * Gson fills these from the item's "nov" and "avg" keys. A missing key leaves the field at 0.
     */
    private int nov;
    private float avg;

    public int getNov() {
        return nov;
    }

    public float getAvg() {
        return avg;
    }
}
