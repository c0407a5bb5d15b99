package pl.bramevex.myconf.indicator;

/** Shows the page chosen in an indicator strip. */
public interface PageSelector {

    /**
     * Receives the tapped entry's adapter position, which can be -1 when the entry has no
     * position.
     */
    void selectPage(int pageIndex);
}
