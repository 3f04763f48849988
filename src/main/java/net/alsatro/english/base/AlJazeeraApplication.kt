/*
 * Sets up process-wide services at startup, follows network connectivity while the app is in the
 * foreground, and connects media playback to the registered AppDelegate listeners. onCreate stores
 * the singleton before anything reads it, then configures networking, ads, analytics, fonts and
 * SDKs, and observes the process lifecycle so the connectivity receiver is registered on start and
 * unregistered on stop. registerMediaSession connects a MediaBrowserCompat to
 * BackgroundAudioService; once connected, a MediaControllerCompat is built whose callback maps
 * session states into the shared playerState, and a stop releases the session.
 * setupMediaController adds a listener and, once per process, loads the program schedule into the
 * shared mRenderedPrograms and notifies every listener.
 */
package net.alsatro.english.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.format.DateUtils
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDexApplication

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.lanlenor.volley.base.VolleyClient
import com.squareup.picasso.Picasso

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.base.log.CrashReportingTree
import net.alsatro.english.config.ArabicEndPoint
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.SettingsController
import net.alsatro.english.interfaces.AppDelegate
import net.alsatro.english.model.NavigationTracker
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.notification.AljazeeraNotificationReceiver
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.repository.ProgramRepository
import net.alsatro.english.service.BackgroundAudioService
import net.alsatro.english.ui.dialogs.FeaturePopupDialog
import net.alsatro.english.util.LruBitmapCache
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

open class AlJazeeraApplication : MultiDexApplication(),
    LifecycleObserver, CoroutineScope {

    companion object {
        private val TAG = AlJazeeraApplication::class.java.simpleName
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException
         * because it is lateinit.
         */
        @get:JvmName("instance") lateinit var instance: AlJazeeraApplication
        fun getInstance() = instance

        /**
         * Process-wide state shared by all screens: renderPrograms refills mRenderedPrograms, and
         * the controller callback updates playerState, which starts as STATE_UNSPECIFIED.
         */
        var mRenderedPrograms: MutableList<Program> = mutableListOf()
        var mCurrentProgramTitle = ""
        var mCurrentProgramRemainingTime = ""
        var playerState = AlJazeeraApplication.STATE_UNSPECIFIED

        /**
         * Set to true right after the schedule load is launched, and never reset here, so the load
         * in setupMediaController runs at most once per process.
         */
        private var mIsSchedularStarted = false
        /**
         * A single browser exists per process; null means not yet created or already released,
         * which lets registerMediaSession build a new one.
         */
        private var mMediaBrowserCompat: MediaBrowserCompat? = null

        /**
         * Only the generic request-error text can raise a toast; any other message is ignored.
         */
        fun showMessage(activity: Activity?, message: String) {
            val errorMessage = instance.resources?.getString(R.string.error_request)
            // A toast appears only for the generic request error, and only while the connectivity
            // popup is not showing: online, or offline once the popup was dismissed.
            if (errorMessage == message) {
                //show popup in case of no internet connectivity popup is hidden.
                if (Utils.isNetworkConnected(instance) || PreferenceHelper.getBooleanPreference(
                        "NETWORK_CONNECTIVITY_POPUP_HDDEN",
                        instance
                    )
                ) {
                    // The toast is posted to the activity's UI thread, so a null activity means no
                    // toast is shown.
                    activity?.runOnUiThread {
                        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        /**
         * value holds the last sync time in epoch milliseconds. A null or empty value always
         * allows the update, and a non-numeric value makes toLong throw NumberFormatException.
         */
        fun allowUpdate(value: String?, minute: Int): Boolean {
            if (value != null && value.isNotEmpty()) {
                val lastSync = value.toLong()
                // elapsed minutes since the last sync
                val elapsedMinutes = (Date().time - lastSync) / DateUtils.MINUTE_IN_MILLIS
                // The division truncates and the comparison is strict: with minute = 5, a sync 5.9
                // minutes ago gives 5 and returns false, while 6 minutes returns true.
                return elapsedMinutes > minute
            }
            return true
        }

        /**
         * sAnalytics is set in onCreate, and sTracker is created from it on first use.
         */
        private var sAnalytics: GoogleAnalytics? = null
        private var sTracker: Tracker? = null

        /**
         * App-level player states, separate from the PlaybackStateCompat values;
         * mMediaControllerCompatCallback maps one to the other.
         */
        const val STATE_UNSPECIFIED = -1
        const val STATE_PAUSED = 0
        const val STATE_PLAYING = 1
        const val STATE_STOPPED = 2
    }

    private var mRequestQueue: RequestQueue? = null
    private var mImageLoader: ImageLoader? = null
    /**
     * Written only in onConnected; releaseMediaSession reads it to stop playback.
     */
    var mediaControllerCompat: MediaControllerCompat? = null
        private set
    private val mNavigationTracker: NavigationTracker = NavigationTracker()

    /**
     * Duplicates are allowed, so a delegate registered twice is notified twice, and unregistering
     * removes only one entry.
     */
    private val mAppDelegates: MutableList<AppDelegate?> = mutableListOf()
    var popupDialog: FeaturePopupDialog? = null
    /**
     * Updated only by mConnectivityChangeReceiver, so it stays false until the first broadcast
     * arrives.
     */
    var isConnectedToInternet: Boolean = false

    /**
     * Synchronized so concurrent callers create only one tracker. If it is called before onCreate
     * sets sAnalytics, sTracker stays null and the !! throws.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (sTracker == null) {
            sTracker = sAnalytics?.newTracker(R.xml.global_tracker)
        }
        return sTracker!!
    }

    /*
    * Get image loader
    * **/
    val imageLoader: ImageLoader
        get() {
            // The queue and the loader are both created lazily and reused, and decoded bitmaps are
            // cached in LruBitmapCache.
            if (mImageLoader == null) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(this)
                }
                mImageLoader = ImageLoader(mRequestQueue!!, LruBitmapCache())
            }

            return mImageLoader!!
        }

    /**
     *  return the grid item size stored by setAspectRadio
     */
    val gridItemSize: Float get() {
        // Reads the value stored by setAspectRadio; returns 0f when nothing is stored, and a
        // non-numeric value would throw.
        val itemSize =
            PreferenceHelper.getStringPreference("APP_SETTINGS_ASPECT_RADIO", applicationContext)
        return itemSize?.toFloat() ?: 0f
    }

    /**
     * The cached JSON is parsed again on every access. A missing string makes Gson return null,
     * and a null model or null data also marks the settings as expired before the model is
     * returned.
     */
    val settingResponse: SettingsResponseModel? get() {
        val strResponse =
            PreferenceHelper.getStringPreference("APP_SETTINGS_GRID", applicationContext)
        val settingsResponseModel = Gson().fromJson(
            strResponse?.toString(),
            SettingsResponseModel::class.java
        )
        if (settingsResponseModel == null || settingsResponseModel.data == null)
            PreferenceHelper.saveBooleanPreference(
                "APP_SETTING_STATUS_EXPIRED",
                true,
                applicationContext
            )
        return settingsResponseModel
    }

    /**
     * When connectivity drops, a hidden connectivity popup is re-enabled so it can show again;
     * every change is then posted on EventBus for the UI.
     */
    private var mConnectivityChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            isConnectedToInternet = Utils.isNetworkConnected(context)
            //enable showing popup In case of no network
            if (!isConnectedToInternet && PreferenceHelper.getBooleanPreference(
                    "NETWORK_CONNECTIVITY_POPUP_HDDEN",
                    instance
                )
            ) {
                PreferenceHelper.saveBooleanPreference(
                    "NETWORK_CONNECTIVITY_POPUP_HDDEN",
                    false,
                    instance
                )
            }

            EventBus.getDefault().post(UIEvent.OnNetworkConnectivityChange())
            Timber.tag(TAG)
                .d("Switching to " + (if (isConnectedToInternet) "ONLINE" else "OFFLINE") + " mode")
        }
    }

    /**
     * Coroutines started with launch in this scope run on the main thread; no Job is part of the
     * context.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main


    /**
     * ProcessLifecycleOwner sends ON_START when the app's first activity starts, so the receiver
     * is registered only while the app is visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Timber.tag(TAG).d("onEnterForeground")
        registerReceiver(
            mConnectivityChangeReceiver, IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION
            )
        )
    }

    /**
     * ON_STOP pairs with onEnterForeground. The catch covers unregistering a receiver that is not
     * registered, which throws IllegalArgumentException.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        try {
            Timber.tag(TAG).d("onEnterBackground")
            unregisterReceiver(mConnectivityChangeReceiver)
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first: configurationVolley, the SDK setup and the receivers all read instance.
        instance = this
        FirebaseApp.initializeApp(this)
        // Initializes Timber.
        Timber.plant(CrashReportingTree())


        configurationVolley()

        //initialize ads
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        //initialize GA
        sAnalytics = GoogleAnalytics.getInstance(this)

        // Views inflated through ViewPump get the Calligraphy default font unless they set
        // fontPath.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/Al-Jazeera-Arabic-Regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        // Uses the services string cached by earlier runs; on a first launch it may be null.
        val settingsInfo = PreferenceHelper.getStringPreference("APP_SERVICES", instance)
        SettingsController.initializeSDKs(instance, settingsInfo)

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                AljazeeraNotificationReceiver,
                IntentFilter("user_message")
            )
        // Adding this observer is what drives onEnterForeground and onEnterBackground.
        val processLifecycleOwner = ProcessLifecycleOwner.get()
        processLifecycleOwner.lifecycle.addObserver(this)

        //Init Picasso
        Picasso.setSingletonInstance(Picasso.Builder(this).build())

        setBuildNumberAsUserId()
    }

    /**
     * Points VolleyClient at an https base of domain plus the endpoint class; it reads instance,
     * so it runs after that is set.
     */
    private fun configurationVolley() {
        VolleyClient.setApplication(instance)
        VolleyClient.setProtocol("https")
        VolleyClient.setApiDomain("sapi.newsapp.example/")
        VolleyClient.setEndPoint(ArabicEndPoint::class.java)
    }

    private fun setBuildNumberAsUserId() {
        try {
            val packageInfo = instance.packageManager.getPackageInfo(this.packageName, 0)
            // On API 28 and newer, longVersionCode is read, since versionCode is deprecated there.
            // Any failure is logged and leaves the user id unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                FirebaseAnalytics.getInstance(instance).setUserId(
                    packageInfo.longVersionCode.toString()
                )
            } else {
                FirebaseAnalytics.getInstance(instance).setUserId(
                    packageInfo.versionCode.toString()
                )
            }
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
        }

    }

    open fun setNavigationTracker(
        screenId: String?,
        screenTitle: String?,
        screenClass: String?,
        timeSpent: Long,
        scrollPercentage: Double
    ) {
        // Shifts the current screen into the previous slots before storing the new one. First call
        // with screen A: previousScreenTitle becomes "NEW_SESSION" and the item becomes A. Next
        // call with B: previous becomes A and the item becomes B. A null current ID or class
        // leaves the previous value unchanged.
        mNavigationTracker.apply {
            itemID?.let { previousScreenID = it }
            previousScreenTitle = itemTitle ?: "NEW_SESSION"
            itemClass?.let { previousScreenClass = it }
            itemID = screenId
            itemTitle = screenTitle
            itemClass = screenClass
        }

        with(mNavigationTracker) {
            this.scrollPercentage = scrollPercentage
            this.timeSpent = timeSpent
        }

        //set it to analytics controller
        AnalyticsController.setNavigationItem(mNavigationTracker)
    }

    /**
     * Parses "W:H" and stores screenWidth / columns / (W/H). Example: widthPixels 1080, columns 2,
     * "16:9" gives 540 (integer division) / 1.778 = 303.75. A height of 0 makes the ratio Infinity
     * and stores 0.0. Zero columns or a malformed string throws, and the exception is only logged.
     */
    fun setAspectRadio(aspectRationString: String, columns: Int) {
        try {
            val delimiter = ":".toRegex()
            val array = aspectRationString.split(delimiter).dropLastWhile { it.isEmpty() }.toTypedArray()
            val width = Integer.valueOf(array[0])
            val height = Integer.valueOf(array[1])
            val ratio = width.toFloat() / height
            val itemSize = resources.displayMetrics.widthPixels / columns / ratio
            PreferenceHelper.saveStringPreference(
                "APP_SETTINGS_ASPECT_RADIO",
                itemSize.toDouble().toString(),
                applicationContext
            )
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
        }


    }

    /**
     * A failure in the base context attach is rethrown unless Robolectric is on the classpath, in
     * which case it is only logged.
     */
    override fun attachBaseContext(base: Context) {
        try {
            super.attachBaseContext(base)
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
            var isRobolectricPresent = false

            try {
                Class.forName("org.robolectric.Robolectric")
                isRobolectricPresent = true
            } catch (e: ClassNotFoundException) {
                Timber.tag(TAG).e(e)
            }

            if (!isRobolectricPresent) {
                throw ex
            }
        }
    }

    /**
     * Registers the delegate on every call. The flag is set synchronously, before the launched
     * body runs, so a second call cannot start another schedule load.
     */
    fun setupMediaController(appDelegate: AppDelegate) {
        registerListener(appDelegate)
        if (!mIsSchedularStarted) {
            launch {
                val programs = ProgramRepository.getScheduledPrograms()
                renderPrograms(programs)
            }
            mIsSchedularStarted = true
        }

    }

    /**
     * connect is asynchronous, and the result arrives in mMediaBrowserCompatConnectionCallback. An
     * existing browser is reused without reconnecting.
     */
    fun registerMediaSession() {
        if (mMediaBrowserCompat == null) {
            mMediaBrowserCompat = MediaBrowserCompat(
                this,
                ComponentName(this, BackgroundAudioService::class.java),
                mMediaBrowserCompatConnectionCallback,
                null
            )
            mMediaBrowserCompat?.connect()
        }
    }

    fun releaseMediaSession() {
        val controller = mediaControllerCompat
        if (controller != null) {
            // Only an active session, playing or paused, is stopped before the callback is
            // unregistered.
            if (controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
                || controller.playbackState?.state == PlaybackStateCompat.STATE_PAUSED
            ) {
                controller.transportControls?.stop()
            }
            controller.unregisterCallback(mMediaControllerCompatCallback)
        }

        // Disconnect the media browser, also while it is still connecting
        if (mMediaBrowserCompat != null) {
            mMediaBrowserCompat?.disconnect()
        }
        // Clearing the browser lets a later registerMediaSession create a fresh connection.
        mMediaBrowserCompat = null
    }

    private val mMediaBrowserCompatConnectionCallback = object :
        MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            Timber.tag(TAG).d("onConnected")
            // resetting share dialog state
            PreferenceHelper.saveBooleanPreference(
                "SHARE_DIALOG_KEY",
                false,
                applicationContext
            )
            // On tablets no controller is created and no delegate is told about the connection.
            if (ScreenController.isTablet())
                return

            try {
                // Uses the session token of the connected browser. Any failure is logged, and then
                // the delegates are not notified.
                mediaControllerCompat =
                    MediaControllerCompat(
                        applicationContext,
                        mMediaBrowserCompat!!.sessionToken
                    )
                mediaControllerCompat?.registerCallback(mMediaControllerCompatCallback)
                for (appDelegate in mAppDelegates) {
                    appDelegate?.onMediaBrowserConnected()
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }

        override fun onConnectionSuspended() {
            Timber.tag(TAG).d("onConnectionSuspended")
            for (appDelegate in mAppDelegates) {
                appDelegate?.onMediaBrowserSuspended()
            }
        }

        override fun onConnectionFailed() {
            Timber.tag(TAG).d("onConnectionFailed")
            for (appDelegate in mAppDelegates) {
                appDelegate?.onMediaBrowserConnectionFailed()
            }
        }
    }

    private val mMediaControllerCompatCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
                Timber.tag(TAG).d("onPlaybackStateChanged $playbackState")
                // Only the playing, paused and stopped states are mapped; others leave playerState
                // unchanged. On stop the session is released first, which also unregisters this
                // callback.
                when (playbackState?.state) {
                    PlaybackStateCompat.STATE_PLAYING -> playerState = STATE_PLAYING
                    PlaybackStateCompat.STATE_PAUSED -> playerState = STATE_PAUSED
                    PlaybackStateCompat.STATE_STOPPED -> {
                        releaseMediaSession()
                        playerState = STATE_STOPPED
                    }
                }

            }
        }

    fun registerListener(appDelegate: AppDelegate): Boolean {
        return mAppDelegates.add(appDelegate)
    }

    fun unregisterProgramRendererListener(appDelegate: AppDelegate): Boolean {
        return mAppDelegates.remove(appDelegate)
    }


    /**
     * Forwards the given state to every registered delegate, skipping null entries.
     */
    fun onPlaybackStateChanged(state: Int) {
        for (appDelegate in mAppDelegates) {
            appDelegate?.onPlaybackStateChanged(state)
        }
    }

    /**
     * Refills the shared list in place, so holders of the list see the new programs, and then
     * notifies the delegates.
     */
    private fun renderPrograms(programs: List<Program>) {
        mRenderedPrograms.clear()
        mRenderedPrograms.addAll(programs)
        for (appDelegate in mAppDelegates) {
            appDelegate?.onProgramsLoaded()
        }
    }

}
