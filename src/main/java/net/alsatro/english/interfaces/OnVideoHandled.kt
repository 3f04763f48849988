package net.alsatro.english.interfaces

import com.brightcove.player.model.Video

/**
 * All three callbacks are optional no-ops; override only those needed.
 */
interface OnVideoHandled {

    fun loaded(video: Video) {
        // Implement this method as needed
    }

    fun error() {
        // Implement this method as needed
    }

    fun adCompleted() {
        // Implement this method as needed
    }
}
