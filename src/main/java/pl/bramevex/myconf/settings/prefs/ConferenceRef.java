package pl.bramevex.myconf.settings.prefs;

/** A saved conference (track) of a congress; its rank is the conference id and orders the list. */
public class ConferenceRef implements Comparable<ConferenceRef> {

    private int rank;
    private String text;

    /**
     * Id and rank are the same field, so setRank also changes the id.
     */
    public int getId() {
        return rank;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Ascending by rank; Integer.compare avoids the overflow that subtracting ranks could hit.
     */
    @Override
    public int compareTo(ConferenceRef other) {
        return Integer.compare(rank, other.rank);
    }
}
