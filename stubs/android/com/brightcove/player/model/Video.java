// Stand-in for the Brightcove player SDK's Video (not served by any registry): a video as a
// mutable properties map (id, name, url, optional duration in ms, and whatever the app adds).
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Video {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String URL = "url";
    /** Number, milliseconds: the player reports completion when playback reaches it. */
    public static final String DURATION = "duration";

    private final Map<String, Object> properties = new HashMap<>();

    public Video(Map<String, ?> properties) {
        this.properties.putAll(properties);
    }

    public static Video createVideo(String url) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(URL, url);
        return new Video(properties);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        Object id = properties.get(ID);
        return id != null ? id.toString() : null;
    }

    public String getName() {
        Object name = properties.get(NAME);
        return name != null ? name.toString() : null;
    }

    /** The duration in ms, or 0 when unknown (a live stream). */
    public int getDuration() {
        Object duration = properties.get(DURATION);
        return duration instanceof Number ? ((Number) duration).intValue() : 0;
    }
}
