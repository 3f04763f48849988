package net.alsatro.english.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Starts the intent when some activity handles it; otherwise nothing happens.
 */
fun Context.safeStartActivity(intent: Intent?) {
    if (intent == null) return
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Timber.tag("safeStartActivity").e(e)
    }
}
