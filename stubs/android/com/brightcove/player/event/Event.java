// Stand-in for the Brightcove player SDK's Event (not served by any registry): a type and a
// mutable properties map. An event emitted as a request carries the listener that respond()
// hands it back to.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    public final Map<String, Object> properties = new HashMap<>();
    private final String type;
    EventListener responder;

    public Event(String type, Map<String, ?> properties) {
        this.type = type;
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    public String getType() {
        return type;
    }
}
