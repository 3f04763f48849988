/*
 * Bitmap memory cache keyed by URL that Volley's ImageLoader reaches through getBitmap and
 * putBitmap. It evicts the least recently used entries once their total size passes the limit.
 */
package net.alsatro.english.util

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.android.volley.toolbox.ImageLoader

class LruBitmapCache : LruCache<String, Bitmap>(defaultLruCacheSize), ImageLoader.ImageCache {

    override fun sizeOf(key: String, value: Bitmap): Int {
        // Size is counted in kilobytes to match the limit: a bitmap with 100 rows of 4096 bytes
        // counts as 400.
        return value.rowBytes * value.height / 1024
    }

    override fun getBitmap(url: String): Bitmap? {
        return get(url)
    }

    override fun putBitmap(url: String, bitmap: Bitmap) {
        put(url, bitmap)
    }

    companion object {

        private val defaultLruCacheSize: Int
            get() {
                // This is read each time a cache is constructed. A 256 MB heap gives 262144 KB, so
                // the limit is 32768.
                val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

                // Use 1/8th of the available memory for this memory cache.
                return maxMemory / 8
            }
    }
}
