/*
 * Carries one congress's status change as an immutable value, with the congress id, a status code
 * and a progress value.
 */
package pl.bramevex.myconf.congress;

/** A congress's status changed: 1 default, 2 downloading (progress in %), 3 stored, 4 removed. */
public class CongressEvent {

    private final int congressId;
    private final int status;
    /**
     * CongressDownloadTask posts 0 here when a congress is stored.
     */
    private final int progress;

    public CongressEvent(int congressId, int status, int progress) {
        this.congressId = congressId;
        this.status = status;
        this.progress = progress;
    }

    public int getCongressId() {
        return congressId;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
