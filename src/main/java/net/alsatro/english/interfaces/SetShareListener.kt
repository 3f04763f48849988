package net.alsatro.english.interfaces

/**
 * Receives the share data of an article as its rows are bound.
 */
interface SetShareListener {
    fun setContentDescription(content: String?)

    fun setContentTitle(title: String?)

    fun setContentGUID(guid: String?)

    fun setImageURL(imageURL: String?)

    fun setShareURL(shareURL: String?)

    fun setFullURL(fullURL: String?)
}
