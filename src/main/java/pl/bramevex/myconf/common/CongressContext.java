package pl.bramevex.myconf.common;

import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;

/** The congress a fragment shows, taken from its host screen. */
public class CongressContext {

    private final ChannelConfig config;

    public CongressContext(ChannelConfig config) {
        this.config = config;
    }

    /** The congress id, which also keys the user's planner and ratings. */
    public int getId() {
        return config.getCongressId();
    }

    public Congress getCongress() {
        return config.getCongress();
    }

    public ChannelConfig getConfig() {
        return config;
    }
}
