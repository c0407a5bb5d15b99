package pl.bramevex.myconf.common;

import pl.bramevex.myconf.settings.prefs.ChannelConfig;

/** A screen that knows which congress it shows. */
public interface CongressProvider {

    ChannelConfig getCongressParams();
}
