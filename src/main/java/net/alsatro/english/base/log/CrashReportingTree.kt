package net.alsatro.english.base.log

import android.util.Log
import timber.log.Timber

/**
 * Release logging: verbose and debug messages are dropped; the rest, with their throwables, go to
 * the system log at their own priority.
 */
class CrashReportingTree : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return priority != Log.VERBOSE && priority != Log.DEBUG
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: TAG, message)
    }

    companion object {
        private const val TAG = "AJ"
    }
}
