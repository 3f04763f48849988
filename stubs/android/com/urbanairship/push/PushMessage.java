// Stand-in for the Urban Airship SDK's PushMessage (SDK 8/9 API; not served by any registry): one
// push, held as its Bundle (the push intent's extras). The alert and title sit under the keys
// below; every other entry is the push's own payload (type, guid, url, ...).
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_TITLE = "com.urbanairship.title";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle != null ? pushBundle : new Bundle();
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    /** The push's own bundle (not a copy). */
    public Bundle getPushBundle() {
        return pushBundle;
    }
}
