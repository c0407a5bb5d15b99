package pl.bramevex.myconf.events;

/** A congress was opened: the browser screens close. */
public class CongressesChangedEvent {
}
