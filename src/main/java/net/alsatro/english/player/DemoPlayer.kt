/*
 * Wraps one MediaPlayer for a single stream and turns its callbacks into a small state machine of
 * STATE_IDLE, STATE_PREPARING, STATE_READY and STATE_ENDED. The order is: set a surface if there
 * is one, call prepare(), and then control playback through playWhenReady or playerControl.
 * prepare() resets the player, lets the RendererBuilder set the source, and starts an asynchronous
 * prepare. onPrepared then moves to READY and starts playback if playWhenReady is set. Listeners
 * receive the pair (playWhenReady, playbackState) on every reported change. Errors move the state
 * back to IDLE and reach listeners as an Exception.
 */
package net.alsatro.english.player

import android.media.MediaPlayer
import android.view.Surface
import android.widget.MediaController
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays one stream with Android's MediaPlayer. The RendererBuilder gives the player its source;
 * listeners get the playback state (STATE_* values), errors and the video size.
 */
class DemoPlayer(private val rendererBuilder: RendererBuilder) : MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Sets the source (and its request headers) on the player before it is prepared.
     */
    interface RendererBuilder {
        fun buildRenderers(mediaPlayer: MediaPlayer)
    }

    /**
     * Callbacks of the player. These run on whatever thread the MediaPlayer or the caller uses.
     */
    interface Listener {
        fun onStateChanged(playWhenReady: Boolean, playbackState: Int)

        fun onError(e: Exception)

        /**
         * MediaPlayer only reports width and height, so this player always passes 0 for the
         * rotation and 1f for the pixel ratio.
         */
        fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float)
    }

    private val mediaPlayer = MediaPlayer()
    /**
     * A copy-on-write list, so a listener may add another listener while a dispatch is looping
     * over the list.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()
    private var playbackState = STATE_IDLE
    private var surface: Surface? = null

    /**
     * Playback starts as soon as the stream is ready while this is true.
     */
    var playWhenReady: Boolean = false
        set(value) {
            // Setting the same value again neither touches the player nor reports a state.
            if (field == value) return
            field = value
            // Only a READY player is started or paused here. If the flag turns true while
            // PREPARING, onPrepared starts the player later. In ENDED or IDLE only the flag
            // changes.
            if (playbackState == STATE_READY) {
                if (value) mediaPlayer.start() else mediaPlayer.pause()
            }
            reportState()
        }

    val playerControl: MediaController.MediaPlayerControl = PlayerControl()

    init {
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnVideoSizeChangedListener(this)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * Loads the source from the renderer builder and prepares it asynchronously.
     */
    fun prepare() {
        try {
            // The reset lets a player that was already prepared, ended or failed take a new
            // source.
            mediaPlayer.reset()
            rendererBuilder.buildRenderers(mediaPlayer)
            // Re-applies the stored surface, since the source is set again on the reset player.
            mediaPlayer.setSurface(surface)
            playbackState = STATE_PREPARING
            reportState()
            // Returns at once; the outcome arrives through onPrepared or onError.
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // When the builder or the player throws, prepareAsync is never reached and no
            // PREPARING state was reported. Listeners only get onError.
            playbackState = STATE_IDLE
            listeners.forEach { it.onError(e) }
        }
    }

    fun setSurface(surface: Surface?) {
        this.surface = surface
        mediaPlayer.setSurface(surface)
    }

    fun blockingClearSurface() {
        // Stores null, so a later prepare() also runs without a surface.
        setSurface(null)
    }

    fun setMute(mute: Boolean) {
        val volume = if (mute) 0f else 1f
        mediaPlayer.setVolume(volume, volume)
    }

    fun release() {
        // Listeners are not told of this IDLE state, and the player cannot be used after the
        // release.
        playbackState = STATE_IDLE
        surface = null
        mediaPlayer.release()
    }

    override fun onPrepared(mp: MediaPlayer) {
        playbackState = STATE_READY
        if (playWhenReady) mediaPlayer.start()
        reportState()
    }

    override fun onCompletion(mp: MediaPlayer) {
        playbackState = STATE_ENDED
        reportState()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        playbackState = STATE_IDLE
        val error = Exception("MediaPlayer error $what ($extra)")
        listeners.forEach { it.onError(error) }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        listeners.forEach { it.onVideoSizeChanged(width, height, 0, 1f) }
    }

    private fun reportState() {
        listeners.forEach { it.onStateChanged(playWhenReady, playbackState) }
    }

    private inner class PlayerControl : MediaController.MediaPlayerControl {
        override fun start() {
            playWhenReady = true
        }

        override fun pause() {
            playWhenReady = false
        }

        /**
         * Reads 0 unless READY, so a preparing, ended or failed stream shows no duration.
         */
        override fun getDuration(): Int = if (playbackState == STATE_READY) mediaPlayer.duration else 0

        override fun getCurrentPosition(): Int = if (playbackState == STATE_READY) mediaPlayer.currentPosition else 0

        override fun seekTo(pos: Int) {
            if (playbackState == STATE_READY) mediaPlayer.seekTo(pos)
        }

        // Counts a stream that is still preparing and will start by itself.
        override fun isPlaying(): Boolean =
                playWhenReady && (playbackState == STATE_PREPARING || playbackState == STATE_READY)

        /**
         * There is no buffering progress to report, so a READY stream reads as fully buffered.
         */
        override fun getBufferPercentage(): Int = if (playbackState == STATE_READY) 100 else 0

        override fun canPause(): Boolean = true

        // A live stream has no duration to seek in.
        override fun canSeekBackward(): Boolean = getDuration() > 0

        override fun canSeekForward(): Boolean = getDuration() > 0

        override fun getAudioSessionId(): Int = mediaPlayer.audioSessionId
    }

    companion object {
        /**
         * These are plain Ints that listeners compare against; order is not used.
         */
        const val STATE_IDLE = 1
        const val STATE_PREPARING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}
