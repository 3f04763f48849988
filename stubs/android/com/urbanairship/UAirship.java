// Stand-in for the Urban Airship SDK's UAirship (SDK 8/9 API; not served by any registry): the
// process-wide Airship instance. takeOff keeps the config, makes the push manager (with a new
// channel id) and analytics, marks Airship as flying and hands the instance to the callback.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

import java.util.UUID;

public class UAirship {

    /** Called once Airship is ready, with the shared instance. */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static volatile UAirship sharedAirship;
    private static volatile Application application;

    private final AirshipConfigOptions options;
    private final PushManager pushManager;
    private final Analytics analytics;

    private UAirship(Application app, AirshipConfigOptions options) {
        this.options = options;
        this.pushManager = new PushManager(app, UUID.randomUUID().toString());
        this.analytics = new Analytics();
    }

    public static synchronized void takeOff(Application app, AirshipConfigOptions options,
                                            OnReadyCallback callback) {
        if (app == null || options == null) {
            throw new IllegalArgumentException("takeOff needs an application and config options");
        }
        if (sharedAirship == null) {
            application = app;
            sharedAirship = new UAirship(app, options);
        }
        if (callback != null) {
            callback.onAirshipReady(sharedAirship);
        }
    }

    /** Grounds Airship again (the next takeOff starts afresh), as when the process ends. */
    public static synchronized void land() {
        sharedAirship = null;
        application = null;
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("UAirship.takeOff must be called before shared()");
        }
        return airship;
    }

    public static Context getApplicationContext() {
        Application app = application;
        if (app == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return app.getApplicationContext();
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }
}
