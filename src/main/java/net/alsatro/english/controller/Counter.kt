package net.alsatro.english.controller

/**
 * Counter to track a loaded count.
 */
internal class Counter(
        /**
         * loaded count.
         */
        var loadedCount: Int = 0
)
