/*
 * Cache settings mapped by Gson, with an optional expiration given in days and minutes.
 */
package net.alsatro.english.model

import com.google.gson.annotations.SerializedName

class Cache(
    @field:SerializedName("expiration") var expiration: Expiration? = null
) {
    /**
     * Both values default to one when they are not passed to the constructor.
     */
    class Expiration(
        @field:SerializedName("days") var days: Int = DEFAULTS_DAYS_FOR_EXPIRY,
        @field:SerializedName("minutes") var minutes: Int = DEFAULTS_MINUTES_FOR_EXPIRY
    )

    companion object {
        const val DEFAULTS_DAYS_FOR_EXPIRY = 1
        const val DEFAULTS_MINUTES_FOR_EXPIRY = 1
    }
}
