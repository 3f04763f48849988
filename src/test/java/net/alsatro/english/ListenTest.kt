/*
 * Robolectric test of live-radio playback through the app's background audio service, with the
 * media-session plumbing supplied by three shadows. RelaySession records the session's callback
 * and metadata in SessionRelay's companion. Transport controls, and RelayController's media
 * buttons and commands, post calls to that callback on the main looper, so they run only once the
 * test settles. ListenTest binds the service by hand and delivers every intent the app starts to
 * it in settle. It reads the playback state from the app's media controller, and playing status
 * from the MediaPlayers that ShadowMediaPlayer hands out.
 */
package net.alsatro.english

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.MediaPlayer
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.KeyEvent
import android.service.media.MediaBrowserService
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import net.alsatro.english.activity.BaseActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.service.BackgroundAudioService
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/**
 * The system's part of media sessions, which Robolectric leaves out: a controller's transport
 * controls, media buttons and commands reach the session's callback on its looper.
 */
@Implements(MediaController.TransportControls::class)
class SessionRelay {
    /**
     * Each control posts rather than calls, so the callback runs on a later looper pass and not
     * inside the caller.
     */
    @Implementation fun play() = relay { it.onPlay() }
    @Implementation fun pause() = relay { it.onPause() }
    @Implementation fun stop() = relay { it.onStop() }
    @Implementation fun playFromUri(uri: Uri, extras: Bundle?) = relay { it.onPlayFromUri(uri, extras) }

    companion object {
        /**
         * The callback from the latest setCallback; while it is null, relayed calls are dropped.
         */
        var callback: MediaSession.Callback? = null
        var metadata: MediaMetadata? = null
        fun relay(call: (MediaSession.Callback) -> Unit) {
            // callback is read when the posted block runs, not when it is queued, so a callback
            // replaced in between gets the call.
            Handler(Looper.getMainLooper()).post { callback?.let(call) }
        }
    }
}

@Implements(MediaSession::class)
class RelaySession : ShadowMediaSession() {
    /**
     * The handler argument is ignored; relayed calls always arrive on the main looper.
     */
    @Implementation fun setCallback(callback: MediaSession.Callback?, handler: Handler?) { SessionRelay.callback = callback }
    @Implementation fun setMetadata(metadata: MediaMetadata?) { SessionRelay.metadata = metadata }
}

@Implements(MediaController::class)
class RelayController : ShadowMediaController() {
    @Implementation fun dispatchMediaButtonEvent(event: KeyEvent): Boolean {
        // Only key-down events act, and up events return false, so a down/up pair triggers one
        // call.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> SessionRelay.relay { it.onPlay() }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> SessionRelay.relay { it.onPause() }
            KeyEvent.KEYCODE_MEDIA_STOP -> SessionRelay.relay { it.onStop() }
            else -> return false
        }
        return true
    }
    /**
     * The controller sees whatever metadata the session last set through RelaySession.
     */
    @Implementation override fun getMetadata(): MediaMetadata? = SessionRelay.metadata
    /**
     * The command, its arguments and the result receiver pass to onCommand unchanged.
     */
    @Implementation fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) = SessionRelay.relay { it.onCommand(command, args, cb) }
}

/**
 * The three shadows replace the framework classes for the app code under test as well, so its
 * sessions and controllers use the relay.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionRelay::class, RelaySession::class, RelayController::class])
class ListenTest : ServedAppTest() {
    /**
     * Every MediaPlayer the app creates, in creation order; last() is the newest.
     */
    private val players = mutableListOf<MediaPlayer>()
    private lateinit var service: ServiceController<BackgroundAudioService>

    /** The device's part: a bind to the audio service creates it; started intents reach it. */
    private fun serviceOnBind(host: AppHost) {
        // create() runs onCreate on a fresh service instance; each call replaces the controller
        // held in service.
        service = Robolectric.buildService(BackgroundAudioService::class.java).create()
        val intent = Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(ComponentName(host.app, BackgroundAudioService::class.java))
        // Registers this instance's binder for the component, so the app's bind to the media
        // browser interface connects to it.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))
    }

    private fun settle(host: AppHost) {
        host.settle()
        // Hands each started intent to the service with flags 0 and startId 1, settling after
        // each, until none are left. Intents that handlers start in turn are picked up too.
        while (true) {
            val intent = shadowOf(host.app).nextStartedService ?: break
            service.get().onStartCommand(intent, 0, 1)
            host.settle()
        }
    }

    /**
     * Null when the app has no controller or no state yet; the asserts compare it with
     * PlaybackStateCompat constants.
     */
    private fun state() = AlJazeeraApplication.instance.mediaControllerCompat?.playbackState?.state
    /**
     * The newest notification, read again before each send, so the action used is the current one.
     */
    private fun notification(): Notification = shadowOf(host.app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.last()
    private lateinit var host: AppHost

    @Test
    fun listenPauseAndClose() {
        host = AppHost()
        // Records each player as it is created, for the isPlaying checks.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // Gives the stream URL a 600000 ms duration and zero preparation delay, so preparing that
        // source succeeds in the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl + "/media/radio.m3u8"), ShadowMediaPlayer.MediaInfo(600000, 0))
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()

        /** Listen on the home screen: the service plays the radio. */
        fun listen() {
            // The binding is set up before the tap, so the app's connection reaches this service
            // instance.
            serviceOnBind(host)
            host.top!!.findViewById<View>(R.id.imageButtonListen).performClick()
            settle(host)
            assertEquals(PlaybackStateCompat.STATE_PLAYING, state())
            assertTrue(players.last().isPlaying)
        }
        listen()
        val programme = AlJazeeraApplication.mCurrentProgramTitle
        assertTrue(programme.isNotEmpty())
        // The service's foreground notification must be titled with the same programme the app
        // reports.
        assertEquals(programme, shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        val widget = host.top!!.findViewById<View>(R.id.live_news_widget)
        assertTrue(widget.isShown)
        assertEquals(programme, widget.findViewById<TextView>(R.id.program_name).text.toString())

        // A second screen asks for the stream too: it plays on. Unplugged headphones pause it as
        // the pause button does.
        (host.top as BaseActivity).onMediaBrowserConnected()
        settle(host)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state())
        assertTrue(players.last().isPlaying)
        // ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when headphones are unplugged.
        host.app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        settle(host)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
        assertFalse(players.last().isPlaying)
        // Resumes so the mini-player step starts from playing.
        widget.findViewById<View>(R.id.play_button).performClick()
        settle(host)

        // Pause and play on the mini player, then on the notification.
        widget.findViewById<View>(R.id.play_pause_button).performClick()
        settle(host)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
        assertFalse(players.last().isPlaying)
        widget.findViewById<View>(R.id.play_button).performClick()
        settle(host)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state())
        // The first action toggles: this send pauses, and the next send resumes.
        notification().actions[0].actionIntent.send()
        settle(host)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
        assertTrue(widget.findViewById<View>(R.id.play_button).isShown)
        notification().actions[0].actionIntent.send()
        settle(host)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state())
        assertTrue(players.last().isPlaying)

        // Close stops the service; listen again plays again.
        widget.findViewById<View>(R.id.close_button).performClick()
        settle(host)
        // isStoppedBySelf means the service called stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(players.last().isPlaying)
        assertFalse(widget.isShown)
        // The stopped instance is destroyed before listen() builds and binds a fresh one.
        service.destroy()
        listen()

        // A stream that can't be opened is not shown playing.
        widget.findViewById<View>(R.id.close_button).performClick()
        settle(host)
        service.destroy()
        // From here on, setting that URL as a player's source throws IOException, so the new
        // service can't open the stream.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl + "/media/radio.m3u8"), IOException("unreachable"))
        serviceOnBind(host)
        host.top!!.findViewById<View>(R.id.imageButtonListen).performClick()
        settle(host)
        // Only rules out playing: paused, stopped, error or no state at all pass.
        assertNotEquals(PlaybackStateCompat.STATE_PLAYING, state())
    }
}
