/*
 * An id and text pair; both values are fixed at construction and only read afterwards.
 */
package pl.bramevex.myconf.agenda;

/** A person role: its id and description. */
public class IndexedLabel {

    private final int index;
    private final String name;

    public IndexedLabel(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
