package net.alsatro.english.controller

/**
 * Counter to track a loaded count.
 */
private class Counter(
        /**
         * loaded count.
         */
        var loadedCount: Int = 0
)
