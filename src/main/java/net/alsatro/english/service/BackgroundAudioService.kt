/*
 * Plays one audio stream in the background behind a media session, so media buttons, the
 * notification and a bound browser client all drive the same MediaPlayer. Commands reach the
 * session callback from onStartCommand's media-button intents, from the noisy-audio receiver or
 * from clients. Each command moves the player and then reports the result in three places: the
 * session's playback state, the application's own state value and a play or pause notification.
 * Three flags are shared across these paths: mIsPrepared gates start and stop, mIsPausedManually
 * keeps focus gain and async preparation from resuming a user's pause, and mServiceInStartedState
 * makes the foreground start happen once per run. onCreate must build the player and session
 * before any command arrives, and destroyService tears them down.
 */
package net.alsatro.english.service

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import net.alsatro.english.R
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.util.Constants

import timber.log.Timber

/**
 * The service is its own focus listener: successfullyRetrievedAudioFocus passes this to
 * requestAudioFocus, so focus changes arrive in onAudioFocusChange.
 */
class BackgroundAudioService : MediaBrowserServiceCompat(), MediaPlayer.OnCompletionListener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned in initMediaSession from onCreate, which the lifecycle runs before onStartCommand
     * or any receiver reads it.
     */
    private lateinit var mMediaSessionCompat: MediaSessionCompat
    /**
     * Replaced with a new instance by initMediaPlayer when onPlayFromUri fails, so later commands
     * act on the new player.
     */
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Set by onPause and onStop, cleared by onPlay and onPlayFromUri. Focus losses leave it
     * unchanged, so a later focus gain resumes playback after a focus loss but not after a user's
     * pause.
     */
    private var mIsPausedManually = false
    /** Whether the player holds a prepared stream, which start and stop need. */
    private var mIsPrepared = false
    /**
     * Cleared only in onStop, so later playing notifications within one run call startForeground
     * without starting the service again.
     */
    private var mServiceInStartedState = false

    /**
     * Built each time it is read, but read only by initMediaSession, so the reorder flag reflects
     * MainActivity.isActive at the moment the session is created.
     */
    private val pendingIntent: PendingIntent
        get() {
            val intent = Intent(this@BackgroundAudioService, MainActivity::class.java)
            if (MainActivity.isActive) {
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            return PendingIntent.getActivity(this@BackgroundAudioService, 0, intent, 0)
        }

    /**
     * Fires when audio output becomes noisy, for example when headphones are unplugged. Playback
     * is paused as a user's pause is: the session state, flag and notification follow.
     */
    private val mNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // isPlaying throws IllegalStateException on a released player, which the catch
                // logs; a player that is not playing is left alone.
                if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                    mMediaSessionCallback.onPause()
                }
            } catch (ex: Exception) {
                Timber.tag(TAG).e(ex)
            }
        }
    }

    private val mMediaSessionCallback = object : MediaSessionCompat.Callback() {
        // The "update" command lets a client redraw the notification after the program title or
        // remaining time changes, because each show method rebuilds the metadata from the
        // application's current values. Any other command is ignored.
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            if ("update" == command) {
                try {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        showPlayingNotification()
                    } else {
                        showPausedNotification()
                    }
                } catch (ex: Exception) {
                    Timber.tag(TAG).e(ex)
                }
            }
        }

        override fun onPlay() {
            // Without a prepared stream, or without granted focus, nothing changes: the player,
            // session, flag and notification stay as they were. The prepared listener plays a
            // stream that is still preparing.
            if (!mIsPrepared) return
            // When focus is denied, onPlay returns without changing anything, and
            // mIsPausedManually keeps its value.
            if (successfullyRetrievedAudioFocus()) {
                try {
                    mMediaPlayer?.start()
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                    // Returning here keeps a failed start from being reported as playing in the
                    // session, the application or the notification.
                    return
                }

                mIsPausedManually = false
                mMediaSessionCompat.isActive = true
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING)
                (application as AlJazeeraApplication).onPlaybackStateChanged(AlJazeeraApplication.STATE_PLAYING)
                showPlayingNotification()
            }
        }

        // The state is reported as paused even when the player was not playing. For example, a
        // pause during prepareAsync sets mIsPausedManually, so the prepared listener then skips
        // onPlay.
        override fun onPause() {
            try {
                if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                    mMediaPlayer?.pause()
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }

            mIsPausedManually = true
            mMediaSessionCompat.isActive = false
            (application as AlJazeeraApplication).onPlaybackStateChanged(AlJazeeraApplication.STATE_PAUSED)
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED)
            showPausedNotification()
        }

        override fun onStop() {
            // The player is stopped too: a client still bound keeps the service alive.
            try {
                if (mIsPrepared) mMediaPlayer?.stop()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
            mIsPrepared = false
            mIsPausedManually = true
            mMediaSessionCompat.isActive = false
            (application as AlJazeeraApplication).onPlaybackStateChanged(AlJazeeraApplication.STATE_STOPPED)
            setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED)
            // Removing the notification and clearing mServiceInStartedState means the next playing
            // notification starts the service in the foreground again.
            stopForeground(true)
            stopSelf()
            mServiceInStartedState = false
        }

        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            try {
                // A player given an earlier stream is reset first. The stream is prepared off the
                // main thread; once prepared it plays unless the user paused or stopped meanwhile.
                // A null uri or a failed data source lands in the catch, which logs it and
                // replaces the released player with a new one.
                mIsPrepared = false
                mIsPausedManually = false
                mMediaPlayer?.reset()
                mMediaPlayer?.setDataSource(this@BackgroundAudioService, uri!!)
                // A new listener is set on every call. It marks the stream prepared before calling
                // onPlay, because onPlay returns early unless mIsPrepared is set.
                mMediaPlayer?.setOnPreparedListener {
                    mIsPrepared = true
                    if (!mIsPausedManually) onPlay()
                }
                // prepareAsync returns at once. Until the prepared listener runs, onPlay returns
                // early and onStop skips the player's stop.
                mMediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                mMediaPlayer?.release()
                initMediaPlayer()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The player and session are built before the receiver is registered, because its callback
        // reaches both.
        initMediaPlayer()
        initMediaSession()

        registerReceiver(mNoisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onDestroy() {
        super.onDestroy()

        destroyService()
    }

    /**
     * Runs from onDestroy and also from onTaskRemoved. Each step that can throw is wrapped, and
     * the failure is logged so that the remaining teardown still runs.
     */
    private fun destroyService() {
        try {
            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                mMediaPlayer?.stop()
            }
            mMediaPlayer?.release()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        (this.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.abandonAudioFocus(this)
        try {
            unregisterReceiver(mNoisyReceiver)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        mMediaSessionCompat.release()
        stopForeground(true)
    }

    /**
     * Full volume is the level that focus gain restores after ducking to 0.3. The partial wake
     * lock keeps the CPU running while the screen is off and the stream plays.
     */
    private fun initMediaPlayer() {
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
        mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mMediaPlayer?.setVolume(1.0f, 1.0f)
    }

    /**
     * The metadata is refreshed first, because buildNotification reads it back through the session
     * controller.
     */
    private fun showPlayingNotification() {
        initMediaSessionMetadata()
        val mediaButtonPendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(
            this,
            PlaybackStateCompat.ACTION_PAUSE
        )

        val notificationCompat = this.createNotification(
            android.R.drawable.ic_media_pause,
            "Pause",
            mediaButtonPendingIntent
        )

        // startForegroundService keeps the service running after clients unbind; startForeground
        // then promotes it and posts the notification under NOTIFICATION_ID.
        if (!mServiceInStartedState) {
            ContextCompat.startForegroundService(
                this,
                Intent(this@BackgroundAudioService, BackgroundAudioService::class.java)
            )
            mServiceInStartedState = true
        }

        startForeground(NOTIFICATION_ID, notificationCompat)
    }

    private fun showPausedNotification() {
        // Passing false leaves the notification posted, and notify then replaces it under the same
        // id with the Play action. The paused notification can be dismissed while the service is
        // not in the foreground.
        stopForeground(false)

        initMediaSessionMetadata()
        val mediaButtonPendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(
            this,
            PlaybackStateCompat.ACTION_PLAY
        )

        val notificationCompat = this.createNotification(
            android.R.drawable.ic_media_play,
            "Play",
            mediaButtonPendingIntent
        )

        val notificationManager = NotificationManagerCompat.from(this@BackgroundAudioService)
        notificationManager.notify(NOTIFICATION_ID, notificationCompat)
    }

    /**
     * Each notification carries one action, either pause or play, added to the builder from
     * buildNotification.
     */
    private fun createNotification(
        icon: Int,
        title: String,
        intent: PendingIntent
    ): Notification {
        val notificationBuilder = this.buildNotification(this)

        return notificationBuilder.addAction(icon, title, intent)
            .setSmallIcon(R.drawable.ic_notification)
            .build()
    }

    /**
     * Media-button presses reach MediaButtonReceiver, which forwards them to this service;
     * onStartCommand then passes them to the session callback.
     */
    private fun initMediaSession() {
        val mediaButtonReceiver = ComponentName(applicationContext, MediaButtonReceiver::class.java)
        mMediaSessionCompat = MediaSessionCompat(this, TAG, mediaButtonReceiver, null)

        mMediaSessionCompat.setSessionActivity(pendingIntent)
        mMediaSessionCompat.setCallback(mMediaSessionCallback)
        mMediaSessionCompat.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                    MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
        )

        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this@BackgroundAudioService, MediaButtonReceiver::class.java)
        val mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0)

        mMediaSessionCompat.setMediaButtonReceiver(mediaPendingIntent)
        // Publishing the token lets MediaBrowser clients that onGetRoot accepts connect to this
        // session.
        sessionToken = mMediaSessionCompat.sessionToken
    }

    /**
     * Only STATE_PLAYING offers MEDIA_PLAY_ACTIONS; STATE_PAUSED and STATE_STOPPED both offer
     * MEDIA_PAUSE_ACTIONS. No position is reported, and the speed is 0.
     */
    private fun setMediaPlaybackState(state: Int) {
        val playbackStateBuilder =
            PlaybackStateCompat.Builder().setActions(if (state == PlaybackStateCompat.STATE_PLAYING) MEDIA_PLAY_ACTIONS else MEDIA_PAUSE_ACTIONS)
        playbackStateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0F)

        mMediaSessionCompat.setPlaybackState(playbackStateBuilder.build())
    }

    /**
     * The title and subtitle are whatever the application's static fields hold at call time. The
     * stream is presented as track 1 of 1, and the launcher bitmap is decoded again on every call.
     */
    private fun initMediaSessionMetadata() {
        val metadataBuilder = MediaMetadataCompat.Builder()

        val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, largeIcon)
            .putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                AlJazeeraApplication.mCurrentProgramTitle
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                AlJazeeraApplication.mCurrentProgramRemainingTime
            )
            .putLong(
                MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
                1
            )
            .putLong(
                MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                1
            )

        mMediaSessionCompat.setMetadata(metadataBuilder.build())
    }

    /**
     * Returns false when no AudioManager is available or when the request is not granted. Either
     * way, onPlay then does nothing.
     */
    private fun successfullyRetrievedAudioFocus(): Boolean {
        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        val result = audioManager?.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )

        return result != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Only this app's own package gets a root; any other package gets null, which refuses its
     * connection.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return if ((clientPackageName == packageName)) {
            BrowserRoot(getString(R.string.app_name), null)
        } else null
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Null is sent because the service offers no browsable items.
        result.sendResult(null)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // A transient loss and a full loss both pause without setting mIsPausedManually. For
        // example, a playing stream loses focus transiently, shows the paused notification, and
        // resumes with the playing notification when GAIN arrives.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                try {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        mMediaPlayer?.pause()
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }

                mMediaSessionCompat.isActive = false
                (application as AlJazeeraApplication).onPlaybackStateChanged(AlJazeeraApplication.STATE_PAUSED)
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED)
                showPausedNotification()
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                try {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        mMediaPlayer?.pause()
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }

                mMediaSessionCompat.isActive = false
                (application as AlJazeeraApplication).onPlaybackStateChanged(AlJazeeraApplication.STATE_PAUSED)
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED)
                showPausedNotification()
            }

            // Ducking only lowers the volume, and only while playing; the session and notification
            // stay as they are.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                try {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        mMediaPlayer?.setVolume(0.3f, 0.3f)
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
            }

            AudioManager.AUDIOFOCUS_GAIN -> {
                // This check skips resuming after onPause or onStop, since both set
                // mIsPausedManually.
                if (!mIsPausedManually) {
                    try {
                        if (mMediaPlayer != null && !mMediaPlayer!!.isPlaying) {
                            mMediaPlayer?.start()
                        }
                        mMediaPlayer?.setVolume(1.0f, 1.0f)
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }

                    mMediaSessionCompat.isActive = true
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING)
                    (application as AlJazeeraApplication).onPlaybackStateChanged(AlJazeeraApplication.STATE_PLAYING)
                    showPlayingNotification()
                }
            }
        }
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mMediaPlayer?.release()
    }

    /**
     * MediaButtonReceiver.handleIntent dispatches media-button intents to the session callback.
     * Other intents, such as the one from startForegroundService, are started normally.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Runs when the app's task is removed. The application's session is released, and the service
     * tears itself down here instead of waiting for onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        // The stopped state, matching what onStop reports.
        AlJazeeraApplication.playerState = AlJazeeraApplication.STATE_STOPPED
        AlJazeeraApplication.getInstance().releaseMediaSession()

        stopSelf()
        destroyService()
    }

    /**
     * Must run after initMediaSessionMetadata, as both show methods ensure; the controller's
     * metadata is null until metadata has been set. Swiping the notification away sends
     * ACTION_STOP, which reaches onStop.
     */
    private fun buildNotification(context: Context): NotificationCompat.Builder {
        val mediaController = mMediaSessionCompat.controller
        val mediaMetadata = mediaController.metadata
        val description = mediaMetadata.description

        val builder = NotificationCompat.Builder(context, Constants.PUSH_NOTIFICATION_CHANNEL_BACKGROUND_AUDIO)
        builder.setContentTitle(description.title)
            .setContentText(description.subtitle)
            .setSubText(description.description)
            .setLargeIcon(description.iconBitmap)
            .setContentIntent(mediaController.sessionActivity)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_STOP
                )
            )
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        return builder
    }

    companion object {
        private val TAG = BackgroundAudioService::class.java.simpleName

        /**
         * startForeground and notify share this id, so the playing and paused notifications
         * replace each other rather than stacking.
         */
        private const val NOTIFICATION_ID = 1

        // Actions offered while playing
        private const val MEDIA_PLAY_ACTIONS =
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP

        // Actions offered while paused or stopped
        private const val MEDIA_PAUSE_ACTIONS =
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_STOP
    }
}
