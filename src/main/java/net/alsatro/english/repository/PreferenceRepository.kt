package net.alsatro.english.repository

import android.content.Context
import com.google.gson.Gson
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.util.AESCrypt
import net.alsatro.english.util.Constants
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.PrivateKey
import timber.log.Timber

object PreferenceRepository {

    private val TAG = PreferenceRepository::class.java.simpleName

    /**
     * Stores the key of the services payload in the shifted form PrivateKey.decrypt reads back.
     * It is written on every start, so a changed key replaces the old one.
     */
    fun setDefaultPreferences(context: Context) {
        PrivateKey.saveKeys("[6, 3, 4]", "es-2026reader-servic")
    }

    /**
     * The services configuration stored encrypted under "APP_SERVICES". Null when nothing is
     * stored or it can't be decrypted or parsed.
     */
    fun getSettingPreferences(): SettingsResponseModel? {
        return try {
            val data = PreferenceHelper.getStringPreference("APP_SERVICES", AlJazeeraApplication.instance)
            Gson().fromJson(AESCrypt.decrypt(PrivateKey.decrypt(), data), SettingsResponseModel::class.java)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }

    /**
     * The ":apikey" path segment of the API requests, in the "apikey=<key>" form of the host
     * entries. Null until the services configuration holds an api key.
     */
    fun getRequestKey(): String? {
        return getSettingPreferences()?.data?.services?.api?.api_key?.let { "${Constants.REQUEST_API_KEY}=$it" }
    }
}
