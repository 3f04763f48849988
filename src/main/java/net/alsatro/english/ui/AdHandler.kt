/*
 * Runs a callback once on a Handler after a delay, unless destroy is called first. The constructor
 * posts a single empty message using the delay in effect at that moment. When the message arrives,
 * the callback runs only if destroy has not yet been called.
 */
package net.alsatro.english.ui

import android.os.Handler
import android.os.Message

import timber.log.Timber

class AdHandler(callback: () -> Unit) {
    private var adHandler: Handler?

    private var delayMillis: Long = DEFAULT_DELAY

    private var running = true

    init {
        adHandler = Handler(
            Handler.Callback { message: Message? ->
                if (running) {
                    try {
                        callback()
                    } catch (ex: Exception) {
                        Timber.tag(TAG).e(ex)
                    }
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // this plain Handler does not override.
                false
            }
        )
        adHandler?.sendEmptyMessageDelayed(0, delayMillis)
    }


    fun getDelayMillis(): Long {
        return delayMillis
    }

    fun setDelayMillis(delayMillis: Long) {
        this.delayMillis = delayMillis
    }

    fun destroy() {
        running = false
        adHandler?.removeCallbacksAndMessages(null)
        adHandler = null
    }

    companion object {
        private const val DEFAULT_DELAY = 1000L

        private val TAG: String = AdHandler::class.java.simpleName
    }
}
