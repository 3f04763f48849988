// Stand-in for the Brightcove player SDK's BrightcoveMediaController (not served by any registry):
// inflates the given controls layout into the player view (so the layout's buttons, e.g. a
// full-screen button, are found in the player view), hides them on hide() and shows them again
// when playback pauses.
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;
import android.view.View;

import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveVideoView;

public class BrightcoveMediaController {
    private final View controlsView;

    public BrightcoveMediaController(BrightcoveVideoView videoView, int layoutRes) {
        controlsView = LayoutInflater.from(videoView.getContext()).inflate(layoutRes, videoView, false);
        videoView.addView(controlsView);
        videoView.getEventEmitter().on(EventType.DID_PAUSE, event -> show());
    }

    public void show() {
        controlsView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        controlsView.setVisibility(View.GONE);
    }
}
