package net.alsatro.english.util

import android.content.Context
import android.graphics.Typeface
import timber.log.Timber

object FontCache {


    private val TAG = FontCache::class.java.simpleName

    /**
     * Entries live for the process, keyed by file name.
     */
    private val FONT_CACHE = mutableMapOf<String, Typeface?>()

    /**
     * Get Typeface from the "fonts" directory in assets with the given name <br></br>
     * Save Typeface in [FONT_CACHE]
     *
     * @param fontName The font file name inside assets/fonts
     * @param context  The [Context]
     * @return The Typeface, or null if the name is null or the font can't be loaded
     */

    fun getTypeface(fontName: String?, context: Context): Typeface? {
        // A null name returns null without touching the cache.
        if (fontName == null) return null else {
            var typeface = FONT_CACHE[fontName]
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.assets, "fonts/$fontName")
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                    // A failed load is not cached, so the next call for that name tries again.
                    return null
                }

                FONT_CACHE[fontName] = typeface
            }
            return typeface
        }
    }
}
