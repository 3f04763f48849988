/*
 * Lifecycle callbacks a presenter implements for resume, start and destroy.
 */
package net.alsatro.english

interface Presenter {
    fun onResume()

    fun onStart()

    fun onDestroy()
}
