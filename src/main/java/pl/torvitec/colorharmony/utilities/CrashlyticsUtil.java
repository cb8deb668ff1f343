package pl.torvitec.colorharmony.utilities;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import pl.torvitec.core.Torvitec;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class CrashlyticsUtil {

    private static final String TAG = "Torvitec";

    private CrashlyticsUtil() {
    }

    /**
     * Writes the state of the given Torvitec (core version, app version, install or update) into
     * the crash log, so reports of the screens built on it tell which set-up they ran with.
     */
    public static void setupCrashlytics(Torvitec torvitec) {
        Crashlytics.log(Log.INFO, TAG, "core " + torvitec.getVersion()
                + ", app version " + torvitec.getAppVersion()
                + (torvitec.isFirstInstall() ? ", first install" : "")
                + (torvitec.isUpdated() ? ", updated from " + torvitec.getOldAppVersion() : ""));
    }
}
