/*
 * Holds the links and text used to share a piece of content, turning string URLs into Uri values;
 * bad input leaves the target field null and the error is logged instead of thrown.
 */
package net.alsatro.english.model

import android.net.Uri
import android.util.Patterns
import java.net.URL
import timber.log.Timber

class Share(var fullURL: Uri? = null,
            var shareURL: Uri? = null,
            var contentTitle: String? = null,
            var imageURL: Uri? = null,
            var contentDescription: String? = null,
            var guid: String? = null) {

    companion object {
        private val TAG = Share::class.java.simpleName
    }

    fun setShareURL(url: String?) {
        this.shareURL = getUrl(url)
    }

    fun setFullURL(url: String?) {
        this.fullURL = getUrl(url)
    }

    /**
     * Stricter than the other setters: the string must match the web-URL pattern and convert
     * through URL and URI, otherwise imageURL becomes null.
     */
    fun setImageURL(url: String?) {
        var result: Uri? = null
        url?.let {
            try {
                if (Patterns.WEB_URL.matcher(it).matches()) {
                    result = Uri.parse(URL(it).toURI().toString())
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
        this.imageURL = result
    }

    private fun getUrl(url: String?): Uri? {
        var result: Uri? = null
        url?.let {
            try {
                result = Uri.parse(url)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
        return result
    }
}
