package net.alsatro.english.controller

import java.util.Date
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.util.PreferenceHelper
import timber.log.Timber

/**
 * The user's country (ISO code from the geocoder) is kept in preferences under "USER_LOCATION",
 * with the time it was saved under "USER_LOCATION_SAVE" (read by CacheExpirationController).
 * Blocked countries come from the settings.
 */
object GeoBlockController {

    private val TAG: String = GeoBlockController::class.java.simpleName

    /**
     * The cached country code, or null when no lookup has succeeded yet.
     */
    fun getLocation(): String? {
        return PreferenceHelper.getStringPreference("USER_LOCATION", AlJazeeraApplication.instance)
    }

    /**
     * Asks the geocoder for the country and caches it with the current time. Returns null on any
     * failure, leaving the previous cache as it was.
     */
    suspend fun getLocationIP(): String? {
        return try {
            val countryCode = AJApiService.getCountryCode()
            if (countryCode != null) {
                val context = AlJazeeraApplication.instance
                PreferenceHelper.saveStringPreference("USER_LOCATION", countryCode, context)
                PreferenceHelper.saveLongPreference("USER_LOCATION_SAVE", Date().time, context)
            }
            countryCode
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    /**
     * True when the cached country is in the given list (case-insensitive). An unknown location
     * or a null list is not blocked.
     */
    fun isVideoBlocked(blocked: List<String>?): Boolean {
        val location = getLocation() ?: return false
        return blocked?.any { it.equals(location, ignoreCase = true) } ?: false
    }

    /**
     * True when the cached country has an entry in the settings' geoBlockedCountries.
     */
    fun isCountryBlocked(): Boolean {
        return getBlockedCountryEntry() != null
    }

    /**
     * The alternative watch path configured for the cached country, or null when it is not
     * blocked.
     */
    fun getBlockedCountryUrl(): String? {
        return getBlockedCountryEntry()?.value?.toString()
    }

    private fun getBlockedCountryEntry(): Map.Entry<*, *>? {
        val location = getLocation() ?: return null
        val countries = AlJazeeraApplication.instance.settingResponse?.data?.access?.video?.geoBlockedCountries
        return countries?.entries?.firstOrNull { it.key?.toString().equals(location, ignoreCase = true) }
    }
}
