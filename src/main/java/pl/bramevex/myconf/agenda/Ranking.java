package pl.bramevex.myconf.agenda;

/** A conference (track) of the congress: its id, which orders it, and its name. */
public class Ranking {

    private final int rank;
    private final String text;

    public Ranking(int rank, String text) {
        this.rank = rank;
        this.text = text;
    }

    public int getRank() {
        return rank;
    }

    public String getText() {
        return text;
    }
}
