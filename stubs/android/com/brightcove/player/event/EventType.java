// Stand-in for the Brightcove player SDK's EventType (not served by any registry): the event
// names this player stand-in and the app emit and listen for.
package com.brightcove.player.event;

public final class EventType {
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String PLAY = "play";
    public static final String DID_PLAY = "didPlay";
    public static final String PAUSE = "pause";
    public static final String DID_PAUSE = "didPause";
    public static final String SEEK_TO = "seekTo";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String PROGRESS = "progress";
    public static final String COMPLETED = "completed";
    public static final String SET_VOLUME = "setVolume";
    public static final String ERROR = "error";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String EXIT_FULL_SCREEN = "exitFullScreen";
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    public static final String DID_FAIL_TO_PLAY_AD = "didFailToPlayAd";

    private EventType() {
        throw new AssertionError("constants only");
    }
}
