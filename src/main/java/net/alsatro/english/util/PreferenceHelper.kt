/*
 * A thin wrapper over one private SharedPreferences file with typed reads and writes. Each call
 * looks the file up again by name, and writes are committed with apply().
 */
package net.alsatro.english.util

import android.content.Context
import android.content.SharedPreferences

/**
 * All app preferences live in one file. The context comes last in every call; a missing key reads
 * as null, false or 0.
 */
object PreferenceHelper {

    /**
     * Renaming this file would make every stored value read as missing.
     */
    private const val PREFERENCES_NAME = "aj_preferences"

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getStringPreference(key: String, context: Context): String? =
        preferences(context).getString(key, null)

    /**
     * apply() writes to disk in the background, but the in-memory value is visible to reads right
     * away. A null value removes the key.
     */
    fun saveStringPreference(key: String, value: String?, context: Context) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun getBooleanPreference(key: String, context: Context): Boolean =
        preferences(context).getBoolean(key, false)

    fun saveBooleanPreference(key: String, value: Boolean, context: Context) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun getLongPreference(key: String, context: Context): Long =
        preferences(context).getLong(key, 0L)

    fun saveLongPreference(key: String, value: Long, context: Context) {
        preferences(context).edit().putLong(key, value).apply()
    }

    /**
     * This distinguishes a stored false, 0 or null from a key that was never saved.
     */
    fun contains(key: String, context: Context): Boolean =
        preferences(context).contains(key)
}
