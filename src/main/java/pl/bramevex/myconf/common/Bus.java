package pl.bramevex.myconf.common;

/** The app's one event bus: every screen posts to and subscribes on the same Otto bus. */
public class Bus {

    private static final com.squareup.otto.Bus BUS = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getInstance() {
        return BUS;
    }

    public static com.squareup.otto.Bus getEventBus() {
        return BUS;
    }
}
