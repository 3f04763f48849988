package net.alsatro.english.interfaces

/**
 * Every callback defaults to a no-op, so implementers override only the events they need.
 */
interface AppDelegate {

    fun onMediaBrowserConnected() {
        // Do nothing
    }

    fun onMediaBrowserConnectionFailed() {
        // Do nothing
    }

    fun onMediaBrowserSuspended() {
        // Do nothing
    }

    fun onPlaybackStateChanged(state: Int) {
        // Do nothing
    }

    fun onProgramsLoaded() {
        // Do nothing
    }
}
