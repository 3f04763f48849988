// Stand-in for the Brightcove player SDK's BrightcoveVideoView (not served by any registry). A
// player is a device here: this FrameLayout keeps the added videos, the current one, the play
// state and the playhead, and emits through its EventEmitter what a player emits:
// add() -> didSetVideo {video} (for the first video); start() -> play, then didPlay {video,
// playheadPosition}; pause() -> pause, then didPause and progress {playheadPosition};
// seekTo(ms) -> seekTo {seekPosition} (the request), then (posted to the main looper, as a seek
// completes later) the playhead moves, didSeekTo and progress {playheadPosition}; reaching a video's known
// duration -> progress, completed {video} and the completion listener. Nothing is decoded or drawn.
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout {
    public static final String VIDEO = "video";
    public static final String PLAYHEAD_POSITION = "playheadPosition";
    public static final String SEEK_POSITION = "seekPosition";

    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> videos = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private Video currentVideo;
    private boolean playing;
    private int position;
    private long playStartedAt;
    private BrightcoveMediaController mediaController;
    private MediaPlayer.OnCompletionListener completionListener;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        videos.add(video);
        if (currentVideo == null) {
            currentVideo = video;
            position = 0;
            eventEmitter.emit(EventType.DID_SET_VIDEO, props(VIDEO, video));
        }
    }

    /** Stops playback and removes every video. */
    public void clear() {
        handler.removeCallbacks(completion);
        playing = false;
        position = 0;
        currentVideo = null;
        videos.clear();
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void start() {
        eventEmitter.emit(EventType.PLAY, props(VIDEO, currentVideo));
        if (currentVideo == null || playing) {
            return;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        Map<String, Object> properties = props(VIDEO, currentVideo);
        properties.put(PLAYHEAD_POSITION, position);
        eventEmitter.emit(EventType.DID_PLAY, properties);
    }

    public void pause() {
        eventEmitter.emit(EventType.PAUSE, props(VIDEO, currentVideo));
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
        eventEmitter.emit(EventType.DID_PAUSE, props(PLAYHEAD_POSITION, position));
        eventEmitter.emit(EventType.PROGRESS, props(PLAYHEAD_POSITION, position));
    }

    public void seekTo(int msec) {
        eventEmitter.emit(EventType.SEEK_TO, props(SEEK_POSITION, msec));
        handler.post(() -> {
            int duration = currentVideo != null ? currentVideo.getDuration() : 0;
            position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
            playStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            eventEmitter.emit(EventType.DID_SEEK_TO, props(PLAYHEAD_POSITION, position));
            eventEmitter.emit(EventType.PROGRESS, props(PLAYHEAD_POSITION, position));
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The playhead in ms: where it stopped, or where it has run to since start(). */
    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + (SystemClock.uptimeMillis() - playStartedAt);
        int duration = currentVideo.getDuration();
        return (int) (duration > 0 ? Math.min(now, duration) : Math.min(now, Integer.MAX_VALUE));
    }

    public void setMediaController(BrightcoveMediaController controller) {
        mediaController = controller;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return mediaController;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        int duration = currentVideo != null ? currentVideo.getDuration() : 0;
        if (playing && duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    private void complete() {
        position = currentVideo.getDuration();
        playing = false;
        eventEmitter.emit(EventType.PROGRESS, props(PLAYHEAD_POSITION, position));
        eventEmitter.emit(EventType.COMPLETED, props(VIDEO, currentVideo));
        if (completionListener != null) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                completionListener.onCompletion(mediaPlayer);
            } finally {
                mediaPlayer.release();
            }
        }
    }

    private static Map<String, Object> props(String key, Object value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(key, value);
        return properties;
    }
}
