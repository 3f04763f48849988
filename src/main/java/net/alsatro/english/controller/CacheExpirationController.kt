/*
 * Decides whether cached settings or cached video data are due for refresh by comparing the whole
 * days since a saved timestamp with a limit from the loaded settings response. Each public check
 * pairs a preference key holding epoch milliseconds with its own day limit, falling back to
 * Cache.DEFAULTS_DAYS_FOR_EXPIRY when settings are not loaded or lack that value.
 */
package net.alsatro.english.controller

import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.Cache
import net.alsatro.english.util.PreferenceHelper
import org.joda.time.DateTime
import org.joda.time.Days

class CacheExpirationController {

    companion object {

        private fun getDaysCacheExpirationForSetting(): Int {

            return AlJazeeraApplication.instance.settingResponse?.data
                    ?.cache?.expiration?.days ?: Cache.DEFAULTS_DAYS_FOR_EXPIRY

        }

        private fun getDaysCacheExpirationForVideo(): Int {

            return AlJazeeraApplication.instance.settingResponse?.data
                    ?.access?.video?.cache?.expiration?.days ?: Cache.DEFAULTS_DAYS_FOR_EXPIRY

        }

        /**
         * calculate need for update cache for given parameters
         */
        fun cacheHasExpired(lastDate: DateTime, maxDays: Int): Boolean {
            // daysBetween counts whole days only: a save 2.5 days ago gives 2, so with maxDays 3
            // it has not expired, and maxDays 0 or less always reports expired.
            val daysBetweenLastSaveAndNow = Days.daysBetween(lastDate, DateTime.now())

            return daysBetweenLastSaveAndNow.days >= maxDays
        }

        /**
         * cache of settings has expired.
         */
        fun cacheSettingHasExpired(): Boolean {

            val lastSave = getLastDateSaveSetting("LAST_DATE_SETTING")
            val maxDaysAllowed = getDaysCacheExpirationForSetting()

            return cacheHasExpired(lastSave, maxDaysAllowed)
        }

        /**
         * cache of video has expired.
         */
        fun cacheVideoHasExpired(): Boolean {

            val lastSave = getLastDateSaveSetting("USER_LOCATION_SAVE")
            val maxDaysAllowed = getDaysCacheExpirationForVideo()

            return cacheHasExpired(lastSave, maxDaysAllowed)
        }

        private fun getLastDateSaveSetting(parameter: String): DateTime {

            val context = AlJazeeraApplication.instance

            val lastSave = PreferenceHelper.getLongPreference(parameter, context)

            // A missing or non-positive timestamp is treated as a save one day ago, which gives a
            // day count of 1.
            var lastSaveDate = DateTime.now().minusDays(1)

            if (lastSave > 0) {
                lastSaveDate = DateTime(lastSave)
            }

            return lastSaveDate
        }
    }
}
