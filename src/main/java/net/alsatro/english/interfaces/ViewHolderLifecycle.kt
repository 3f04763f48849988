package net.alsatro.english.interfaces

/**
 * Lets a row of the article screen react when the screen is hidden, shown or left with back.
 */
interface ViewHolderLifecycle {
    fun onHidden(hidden: Boolean)

    fun onBackPressed()
}
