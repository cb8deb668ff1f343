/* Stand-in for Crashlytics of the old Fabric SDK (com.crashlytics.android.Crashlytics): a plain stand-in
 * that reports nothing. log and logException write to logcat and keep the entries, which tests may read
 * with getLoggedMessages / getLoggedExceptions (not in the real library). */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final List<String> messages = new ArrayList<>();
    private static final List<Throwable> exceptions = new ArrayList<>();

    public static void log(String message) {
        log(Log.DEBUG, TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
        synchronized (messages) {
            messages.add(tag + ": " + message);
        }
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
        synchronized (exceptions) {
            exceptions.add(throwable);
        }
    }

    /** For tests: the messages logged so far, each as "tag: message". */
    public static List<String> getLoggedMessages() {
        synchronized (messages) {
            return Collections.unmodifiableList(new ArrayList<>(messages));
        }
    }

    /** For tests: the exceptions logged so far. */
    public static List<Throwable> getLoggedExceptions() {
        synchronized (exceptions) {
            return Collections.unmodifiableList(new ArrayList<>(exceptions));
        }
    }
}
