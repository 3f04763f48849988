/*
 * Starts the app: it applies preference defaults, initializes SDKs and Joda-Time, creates
 * notification channels, then loads remote configuration and settings before opening MainActivity.
 * Loads run as coroutines on the main thread, and each result either continues the chain or shows
 * a retry dialog that restarts the failed step. The usual path is loadConfiguration, then
 * launchDelayedThread, which either loads the home news and calls intentToNews or first calls
 * loadSettings, which returns to launchDelayedThread on success. Cancelling the scope in onDestroy
 * stops any pending step.
 */
package net.alsatro.english.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.CacheExpirationController
import net.alsatro.english.controller.ConfigurationAppController
import net.alsatro.english.controller.SettingsController
import net.alsatro.english.controller.UserController
import net.alsatro.english.model.User
import net.alsatro.english.repository.PreferenceRepository
import net.alsatro.english.util.Constants
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.danlew.android.joda.JodaTimeAndroid
import timber.log.Timber

class SplashScreenActivity : Activity(), CoroutineScope {

    /**
     * Launched coroutines run on the main thread, so they can show dialogs and start activities
     * directly. Their job is cancelled when the screen is destroyed.
     */
    override val coroutineContext = Dispatchers.Main + Job()

    /**
     * Time of the last onResume in milliseconds; onPause turns it into seconds spent on this
     * screen for the navigation tracker.
     */
    private var timestamp = 0L

    /**
     * True once the APP_SETTINGS_GRID preference holds any value, which launchDelayedThread needs,
     * along with an unexpired cache, to skip loading settings.
     */
    private fun isSettingAvailable(): Boolean {
        return PreferenceHelper.getStringPreference("APP_SETTINGS_GRID", this@SplashScreenActivity) != null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // The layout extends behind the system bars while the bars stay visible.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = uiOptions

        setContentView(R.layout.activity_splash_screen)
        PreferenceRepository.setDefaultPreferences(this)

        val serviceCsv = PreferenceHelper.getStringPreference("APP_SERVICES", this)
        SettingsController.initializeSDKs(AlJazeeraApplication.getInstance(), serviceCsv)
        JodaTimeAndroid.init(AlJazeeraApplication.getInstance())
        loadConfiguration()

        initChannels(this)

    }

    override fun onPause() {
        super.onPause()
        AlJazeeraApplication.getInstance().setNavigationTracker(Constants.EVENTS.SCREEN_IDS.SPLASH, "SPLASH", "SPLASH",
                Utils.getTimeSpentInSeconds(timestamp), 0.0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched by this screen, so a load that finishes afterward stops
        // at ensureActive.
        cancel()
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
        AnalyticsController.recordScreenName(this, "Splash-10006", "SPLASH")
    }

    private fun loadSettings() {
        launch {
            val success = SettingsController.loadSettings() != null
            // The loads catch every exception, cancellation too, so a destroyed screen stops here.
            ensureActive()
            if (!success) {
                showAlertDialog(SETTINGS)
            } else {
                launchDelayedThread()
            }
        }
    }

    /**
     * Configuration is fetched unless APP_SERVICES is stored and APP_SETTING_STATUS_EXPIRED is
     * stored as false: e.g. services present with the flag false goes straight to
     * launchDelayedThread, while a missing or true flag fetches again.
     */
    private fun loadConfiguration() {
        val serviceCsv = PreferenceHelper.getStringPreference("APP_SERVICES", this)
        val expired = PreferenceHelper.contains("APP_SETTING_STATUS_EXPIRED", this)
                && !PreferenceHelper.getBooleanPreference("APP_SETTING_STATUS_EXPIRED", this)
        if (serviceCsv == null || !expired) {
            launch {
                val success = SettingsController.loadConfiguration()
                ensureActive()
                if (success) launchDelayedThread()
                else showAlertDialog(KEYS)
            }
        } else {
            launchDelayedThread()
        }
    }

    private fun showAlertDialog(option: Int) {
        // Skipped once the screen is finishing; the catch covers a window token that is already
        // gone when show is called.
        if (isFinishing) return
        try {
            AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(getString(R.string.notLoadKeys))
                    .setPositiveButton(getString(R.string.tryAgain)) { _, _ ->
                        if (option == KEYS) {
                            loadConfiguration()
                        } else {
                            loadSettings()
                        }
                    }.show()
        } catch (e: WindowManager.BadTokenException) {
            Timber.tag(TAG).e(e)
        }

    }

    private fun intentToNews() {
        // A splash that the user has left opens nothing, even before it is destroyed.
        if (isFinishing) return
        val mainIntent = Intent(this, MainActivity::class.java)

        // The user is identified by the device's ANDROID_ID and named after the app.
        val user = User(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID), null, getString(R.string.app_name))
        UserController.setUserInformation(this, user)

        val bundle = intent.extras
        if (bundle != null) {
            mainIntent.putExtras(bundle)
        }

        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(mainIntent)
        // Finishing removes the splash, so going back from MainActivity does not return to it.
        finish()
    }

    private fun launchDelayedThread() {
        // On success loadSettings calls this method again, so the cache and grid checks run once
        // more after settings load.
        if (!CacheExpirationController.cacheSettingHasExpired() && isSettingAvailable()) {
            ConfigurationAppController.loadHomeNews { intentToNews() }
        } else loadSettings()
    }

    private fun initChannels(context: Context) {
        // NotificationChannel exists only from Android 8.0 (API 26), so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        // Two channels are created: one with low importance for the audio player and one with
        // default importance.
        notificationManager?.createNotificationChannel(NotificationChannel(
                "notification_channel_audio_player",
                "AJAudioPlayer",
                NotificationManager.IMPORTANCE_LOW
        ))
        notificationManager?.createNotificationChannel(NotificationChannel(
                "notification_channel_ua",
                "UrbanAirship",
                NotificationManager.IMPORTANCE_DEFAULT
        ))
    }

    companion object {
        private val TAG = SplashScreenActivity::class.java.simpleName
        /**
         * Values for showAlertDialog's option, telling the retry button which load to repeat.
         */
        private const val SETTINGS = 0
        private const val KEYS = 1
    }
}
