package pl.bramevex.myconf.events;

/** The user asked the congress lists to load again. */
public class RefreshEvent {
}
