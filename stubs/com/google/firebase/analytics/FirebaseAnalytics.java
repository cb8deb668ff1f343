/* Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): a plain stand-in
 * that sends nothing anywhere. One instance per process; it keeps what it is given (events, user id,
 * user properties, current screen, the collection switch) and tests read it back with the getters
 * marked "for tests" (they are not in the real library). */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }

    /** For tests: one logged event, with a copy of its parameters and whether collection was on. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;
        public final boolean collected;

        LoggedEvent(String name, Bundle params, boolean collected) {
            this.name = name;
            this.params = params;
            this.collected = collected;
        }

        @Override
        public String toString() {
            return name + (collected ? "" : " (not collected)") + " " + params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private boolean collectionEnabled = true;
    private String userId;
    private String currentScreenName;
    private String currentScreenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params), collectionEnabled));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreenName = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride
                : activity != null ? activity.getClass().getSimpleName() : null;
    }

    /** For tests: every event logged so far, in order. */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** For tests. */
    public synchronized boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    /** For tests. */
    public synchronized String getUserId() {
        return userId;
    }

    /** For tests. */
    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
    }

    /** For tests. */
    public synchronized String getCurrentScreenName() {
        return currentScreenName;
    }

    /** For tests. */
    public synchronized String getCurrentScreenClass() {
        return currentScreenClass;
    }

    /** For tests: forgets everything kept so far (the instance lives as long as the process). */
    public synchronized void clearForTests() {
        events.clear();
        userProperties.clear();
        collectionEnabled = true;
        userId = null;
        currentScreenName = null;
        currentScreenClass = null;
    }
}
