package pl.bramevex.myconf.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;

/** Loads whether the screen's congress is stored on the device, i.e. its configuration is usable. */
public class ConfigLoader extends AsyncTaskLoader<Boolean> {

    private final ChannelConfig config;

    public ConfigLoader(Context context, ChannelConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept, so every start, including a return to the screen, reloads in the
        // background.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        // The result is false when the config has no congress. Otherwise the congress needs both
        // its preferences entry and its database file.
        return config.getCongress() != null && AccountUtils.isStored(getContext(), config.getCongress());
    }
}
