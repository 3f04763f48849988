/*
 * Stores the current user as one JSON string in preferences under USER_INFORMATION and reads it
 * back with Gson. setUserInformation overwrites that entry. getUserPreference falls back to a
 * default User when the entry is missing or empty. hasUserInfo only checks whether the key exists.
 */
package net.alsatro.english.controller

import android.content.Context

import com.google.gson.Gson

import net.alsatro.english.model.User
import net.alsatro.english.model.toJson
import net.alsatro.english.util.PreferenceHelper

import timber.log.Timber

object UserController {
    private val TAG = UserController::class.java.simpleName

    fun setUserInformation(context: Context, user: User) {
        Timber.tag(TAG).d("setUserInformation " + user.uid + " " + user.nickname)
        PreferenceHelper.saveStringPreference("USER_INFORMATION", user.toJson(), context)
    }

    fun getUserPreference(context: Context): User {
        val user = PreferenceHelper.getStringPreference("USER_INFORMATION", context).let {
            if (it != null && it.isNotEmpty()) {
                Gson().fromJson(it, User::class.java)
            } else {
                null
            }
        } ?: User()

        Timber.tag(TAG).d("getUserPreference " + user.uid + " " + user.nickname)
        return user
    }

    fun hasUserInfo(context: Context): Boolean {
        return PreferenceHelper.contains("USER_INFORMATION", context)
    }
}
