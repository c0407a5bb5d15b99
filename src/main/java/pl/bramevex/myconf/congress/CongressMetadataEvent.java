package pl.bramevex.myconf.congress;

import java.util.ArrayList;

import pl.bramevex.myconf.fragments.CongressesFragment;

/** Fresh congress data loaded by one list, for the other lists to update their rows. */
public class CongressMetadataEvent {

    private final ArrayList<CongressesFragment.CongressEntry> entries;
    private final int senderId;

    /**
     * The sender id lets the posting list recognise its own event. The entries list is kept as
     * given and shared with every receiver.
     */
    public CongressMetadataEvent(ArrayList<CongressesFragment.CongressEntry> entries, int senderId) {
        this.entries = entries;
        this.senderId = senderId;
    }

    public ArrayList<CongressesFragment.CongressEntry> getEntries() {
        return entries;
    }

    public int getSenderId() {
        return senderId;
    }
}
