/*
 * Loads remote app settings and encrypted third-party service keys, falling back to bundled asset
 * JSON when the network gives nothing or fails, and persists the results in preferences.
 * loadConfiguration runs the steps in order: it fetches service keys, decrypts them to start
 * analytics and push, and then loads settings, which sets the grid aspect ratio and stores
 * live-stream URLs. The object acts as its own coroutine scope, so work such as
 * reloadConfigSettings and the push tag update runs in the background.
 */
package net.alsatro.english.controller

import android.content.Context

import androidx.core.content.res.ResourcesCompat

import com.chartbeat.androidsdk.Tracker
import com.google.gson.Gson
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.activity.util.AJUAirshipNotificationFactory
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.model.settings.Services
import net.alsatro.english.util.AESCrypt
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.PrivateKey

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object SettingsController : CoroutineScope {
    /**
     * The scope's context holds only the Default dispatcher and no Job, so coroutines launched
     * from this object are not tied to any lifecycle and run until they finish.
     */
    override val coroutineContext: CoroutineDispatcher
        get() = Dispatchers.Default
    private val TAG: String? = SettingsController::class.java.simpleName

    /**
     * Settings from the API are parsed and persisted first. If the call gives nothing or throws,
     * the bundled configs/settings.json is persisted and returned instead.
     */
    suspend fun loadSettings(): String? {
        var settingsResponseData: String? = null
        val mContext = AlJazeeraApplication.instance
        try {
            settingsResponseData = AJApiService.getApiSettings()
            if (settingsResponseData == null) {
                // A null API response is replaced by the bundled file, which loadLocalApiSettings
                // also persists.
                settingsResponseData = loadLocalApiSettings(mContext)
            } else {
                // If parsing or saving throws, for example on a missing grid entry, control goes
                // to the catch below and the bundled settings are used instead.
                saveAppSettings(mContext, settingsResponseData)
            }
            return settingsResponseData
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            return loadLocalApiSettings(mContext)
        }
    }

    /**
     * Fire-and-forget: the caller is not told whether either step succeeded.
     */
    fun reloadConfigSettings() {
        launch {
            loadSettings()
            getServicesKeys()
        }
    }

    private fun loadLocalApiSettings(context: Context): String? {
        var localApiSettings: String? = null
        val data = loadConfigurationFromLocalFile(context, "configs/settings.json")
        try {
            // Data is null when the asset is missing or is not valid JSON; in that case nothing is
            // saved and null is returned.
            if (data != null) {
                val config = data.toString()
                saveAppSettings(context, config)
                localApiSettings = config
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        return localApiSettings
    }

    private fun loadConfigurationFromLocalFile(context: Context, file: String): JSONObject? =
        try {
            val text = BufferedReader(InputStreamReader(context.assets.open(file))).use { it.readText() }
            JSONObject(text)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }

    /**
     * Returns the "data" field of the bundled services file; a missing field makes getString
     * throw.
     */
    private fun loadLocalServiceKeys(): String? =
        loadConfigurationFromLocalFile(AlJazeeraApplication.instance, "configs/services.json")
            ?.getString("data")

    private fun saveAppSettings(
        applicationContext: Context,
        data: String?
    ): SettingsResponseModel? {
        val gson = Gson()
        // Gson returns null for null input, so a null string skips all saving and yields null.
        val responseModel = gson.fromJson(data, SettingsResponseModel::class.java)
        responseModel?.let {
            // Only a status of exactly 200 with a data block is persisted; any other status still
            // returns the parsed model unsaved.
            if (it.data != null && it.status == 200) {

                // The !! calls throw if the grid section for this device type is missing, and that
                // happens before any preference is written.
                if (ScreenController.isTablet()) {
                    AlJazeeraApplication.instance.setAspectRadio(
                        it.data.grids!!.news!!.tablet!!.aspectRatio!!,
                        it.data.grids!!.news!!.tablet!!.columns
                    )
                } else {
                    AlJazeeraApplication.instance.setAspectRadio(
                        it.data.grids!!.news!!.phone!!.aspectRatio!!,
                        it.data.grids!!.news!!.phone!!.columns
                    )
                }
                saveSettingsStringPreference(applicationContext, data)
                PreferenceHelper.saveStringPreference(
                    "PREF_LIVE_STREAMING", it.data.urls?.liveStreaming,
                    applicationContext
                )
                PreferenceHelper.saveStringPreference(
                    "PREF_LIVE_STREAMING_ID",
                    it.data.urls?.liveStreamingId, applicationContext
                )
                // A successful save clears the expired flag, so the stored settings count as
                // current again.
                PreferenceHelper.saveBooleanPreference(
                    "APP_SETTING_STATUS_EXPIRED",
                    false, applicationContext
                )

            }
        }
        return responseModel
    }

    /**
     * Each step needs the previous one to give a non-null result: keys, then SDK setup, then
     * settings. Any null along the way makes the result false.
     */
    suspend fun loadConfiguration(): Boolean {
        val servicesSettings = getServicesKeys()

        servicesSettings?.let {
            val sdks = initializeSDKs(AlJazeeraApplication.instance, it)
            sdks?.let {
                val settings = loadSettings()
                settings?.let { return true }
            }
        }

        return false
    }

    fun initializeSDKs(context: Context, data: String?): Unit? {

        // Null or empty input returns null before any decryption is tried.
        if (data.isNullOrEmpty()) return null

        val settings = setAppServicesKeys(context, data)
        settings?.let {
            // A parsed model with a non-200 status still returns Unit, yet neither SDK is started.
            if (settings.data != null) {
                if (settings.status == 200) {
                    activeAnalytics(context, settings.data.services!!)
                    activeNotificationPushUrban(context, settings.data.services!!)
                }
                return Unit
            }

            return null
        }
        return null
    }

    private fun activeNotificationPushUrban(
        applicationContext: Context,
        services: Services
    ) {
        // takeOff can happen once per process, so a later call leaves the existing push setup
        // unchanged.
        if (UAirship.isFlying()) {
            return
        } else {
            val urbanAirship = services.urbanAirship!!
            // The same key and secret are used for development and production, with production
            // mode forced on.
            val options = AirshipConfigOptions.Builder()
                .setDevelopmentAppKey(urbanAirship.appKey)
                .setDevelopmentAppSecret(urbanAirship.appSecret)
                .setProductionAppKey(urbanAirship.appKey)
                .setProductionAppSecret(urbanAirship.appSecret)
                .setInProduction(true)
                .setNotificationIcon(R.drawable.ic_notification_urban)
                .setNotificationAccentColor(
                    ResourcesCompat.getColor(
                        applicationContext.resources,
                        R.color.princeton_orange, null
                    )
                )
                .setFcmSenderId(services.google!!.gcmSender)
                .setNotificationChannel("notification_channel_ua")
                .build()

            UAirship.takeOff(
                AlJazeeraApplication.instance, options
            ) { airship ->
                Timber.tag(TAG).d("Push Notification Channel ID " + airship.getPushManager().getChannelId())
                airship.getPushManager().setUserNotificationsEnabled(true)

                // When no location is known yet, the tags are set in a background coroutine after
                // getLocationIP has been awaited, so the tag set is built only after that call
                // returns.
                if (GeoBlockController.getLocation() != null) {
                    UAirship.shared().pushManager.tags = getApplicationTags()
                } else {
                    launch {
                        val countryCode= GeoBlockController.getLocationIP()
                        Timber.tag(TAG).d("countryCode "+ countryCode)

                        UAirship.shared().pushManager.tags = getApplicationTags()
                    }
                }

                // The factory is built from the same options, so custom notifications use the
                // configured icon and accent colour.
                UAirship.shared().pushManager.notificationFactory =
                    AJUAirshipNotificationFactory.newFactory(UAirship.getApplicationContext(), options)
                UAirship.shared().pushManager.isUserNotificationsEnabled = true
            }

        }
    }

    /**
     * Two fixed tags, plus the location string when one is known. With a location of "QA", the set
     * holds three entries.
     */
    internal fun getApplicationTags(): Set<String> {
        val set = mutableSetOf(
            "aljazeera",
            "options.productionAppKey"
        )
        val location = GeoBlockController.getLocation()
        location?.let {
            set.add(it)
        }
        return set
    }

    // The service keys arrive encrypted; the raw payload is stored, the decrypted one parsed.
    private fun setAppServicesKeys(applicationContext: Context, data: String?): SettingsResponseModel? {
        var settings: SettingsResponseModel? = null
        try {
            // The key from PrivateKey.decrypt() decrypts the payload, and Gson parses the result.
            // Any failure in either step is logged and gives null.
            val decryptData = AESCrypt.decrypt(PrivateKey.decrypt(), data)
            val parsed =
                Gson().fromJson(decryptData, SettingsResponseModel::class.java)
            // This line runs only after a successful parse, so a payload that cannot be decrypted
            // is never stored.
            PreferenceHelper.saveStringPreference(
                "APP_SERVICES", data,
                applicationContext
            )
            settings = parsed
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        return settings
    }

    private fun activeAnalytics(applicationContext: Context, services: Services) {
        try {
            // Null Chartbeat fields are passed as they are, and any exception from setup is logged
            // and does not stop push initialization.
            Tracker.setupTracker(
                services.chartbeat?.trackerAPIKey,
                services.chartbeat?.trackerAPIDomain, applicationContext
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    internal suspend fun getServicesKeys(): String? {
        var text: String? = null
        try {
            // The API is tried first. A null result or an exception falls back to the bundled
            // services file.
            text = AJApiService.getServicesKeys()

            if (text == null) {
                text = loadLocalServiceKeys()
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            return loadLocalServiceKeys()
        }

        return text
    }


    private fun saveSettingsStringPreference(
        applicationContext: Context,
        data: String?
    ) {
        try {
            PreferenceHelper.saveStringPreference(
                "APP_SETTINGS_GRID",
                data, applicationContext
            )

            // Records when the settings were last saved, as epoch milliseconds.
            val lastDate = DateTime.now()
            PreferenceHelper.saveLongPreference(
                "LAST_DATE_SETTING",
                lastDate.millis, applicationContext
            )
        } catch (e: JSONException) {
            Timber.tag(TAG).e(e)
        }
    }


}
