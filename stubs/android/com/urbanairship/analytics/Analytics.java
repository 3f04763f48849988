// Stand-in for the Urban Airship SDK's Analytics (SDK 8/9 API; not served by any registry): only
// the foreground state, read from the process lifecycle (at least STARTED = an activity shows).
package com.urbanairship.analytics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public class Analytics {

    public boolean isAppInForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);
    }
}
