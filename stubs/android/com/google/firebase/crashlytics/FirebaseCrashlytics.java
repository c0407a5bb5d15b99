/*
 * Stand-in for Firebase Crashlytics (an outside crash-reporting service that needs Google's servers and a
 * google-services configuration). It keeps the app's calls and writes the reports to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        // Only logs here; Firebase keeps these for the next crash report.
        Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "recorded", throwable);
    }
}
