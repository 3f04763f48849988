// Stand-in for Google Analytics for Firebase's FirebaseAnalytics: the served SDK (17.4.0) hands
// its events to the measurement of Google Play services, which a JVM does not have, and records
// none there. One instance per process keeps what the app tells it (the current screen, each
// event with a copy of its parameters, the user id); the getters let a test read it. Nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();
    private String screenName;
    private String screenClass;
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params == null ? new Bundle() : new Bundle(params));
    }

    public synchronized void setCurrentScreen(Activity activity, String name, String classOverride) {
        screenName = name;
        screenClass = classOverride != null ? classOverride : activity.getClass().getSimpleName();
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /** The parameters of the latest event of that name, or null when none was logged. */
    public synchronized Bundle getLastEvent(String name) {
        int index = eventNames.lastIndexOf(name);
        return index < 0 ? null : eventParams.get(index);
    }

    public synchronized List<String> getEventNames() { return new ArrayList<>(eventNames); }
    public synchronized String getScreenName() { return screenName; }
    public synchronized String getScreenClass() { return screenClass; }
    public synchronized String getUserId() { return userId; }
}
