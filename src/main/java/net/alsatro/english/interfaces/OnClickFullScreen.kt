/*
 * Callbacks for a full-screen view: swiping down and visibility changes.
 */
package net.alsatro.english.interfaces

interface OnClickFullScreen {
    fun swipedDown()

    fun visible()

    fun gone()
}
