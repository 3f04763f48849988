// Stand-in for Google Analytics' Tracker (play-services-analytics; the served 8.4.0 does not run
// beside the newer play-services): holds the settings of its XML config. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> settings;

    Tracker(Map<String, String> settings) {
        this.settings = Collections.unmodifiableMap(new HashMap<>(settings));
    }

    /** The config value under {@code key} (e.g. "ga_trackingId"), or null. */
    public String get(String key) {
        return settings.get(key);
    }
}
