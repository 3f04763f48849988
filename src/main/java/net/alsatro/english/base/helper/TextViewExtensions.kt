/*
 * These extension functions set a TextView's typeface to one of several named fonts, loading it
 * through FontCache with the application as context.
 */
package net.alsatro.english.base.helper

import android.widget.TextView

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.util.FontCache

/**
 * This is read once when this file's functions are first used, so the application instance must
 * exist by then.
 */
private val CONTEXT : AlJazeeraApplication = AlJazeeraApplication.getInstance()

fun TextView.applyBoldStyle(): Unit {
    applyCustomStyle(CONTEXT.getString(R.string.HELVETICA_NEUE_BOLD))
}

fun TextView.applyPlainStyle(): Unit {
    applyCustomStyle(CONTEXT.getString(R.string.HELVETICA_NEUE))
}

fun TextView.applyThinStyle(): Unit {
    applyCustomStyle(CONTEXT.getString(R.string.HELVETICA_NEUE_THIN))
}

fun TextView.applyLightStyle(): Unit {
    applyCustomStyle(CONTEXT.getString(R.string.HELVETICA_NEUE_LIGH))
}

fun TextView.applyCustomStyle(fontName: String): Unit {
   typeface = FontCache.getTypeface(fontName, CONTEXT)
}
