package pl.bramevex.myconf.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.sync.NotificationHelper;

/** App-wide preferences: the master server in use and the app's version against a congress's. */
public class PrefsUtils {

    private static final String PREFS = "app_prefs";
    private static final String MASTER_SERVER = "master_server";

    /** The first of the master servers that answers (else the last one), or null when there is none. */
    public static String pickMasterServer(String[] servers) {
        return servers.length == 0 ? null : HttpConnector.findWorkingHost("", servers);
    }

    public static String getSavedServer(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(MASTER_SERVER, null);
    }

    /** True when the current master server differs from the saved one, which it then replaces. */
    public static boolean isNewerServer(Context context, String last, String current) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        preferences.edit().putString(MASTER_SERVER, current).apply();
        return !last.equals(current);
    }

    public static void showNotification(String message, String title, String subMessage, int iconId, int notificationId,
            Context context, NotificationManager notificationManager) {
        NotificationHelper.showChannelNotification(new ChannelConfig(), title, message, subMessage, iconId, BaseActivity.class,
                notificationId, context, notificationManager, null, null, null, null, null);
    }

    /** This app's version name, which a congress's required app version is compared with. */
    public static String getDeviceToken(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when the app's version (dotted numbers) is older than the congress's required one. */
    public static boolean needsUpdate(Context context, String appVersion, String requiredVersion) {
        if (appVersion == null || requiredVersion == null || requiredVersion.trim().isEmpty()) {
            return false;
        }
        String[] have = appVersion.trim().split("\\.");
        String[] need = requiredVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? parse(have[i]) : 0;
            int n = i < need.length ? parse(need[i]) : 0;
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
