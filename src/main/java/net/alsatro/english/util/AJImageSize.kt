package net.alsatro.english.util

/**
 * The pixel size an image is requested at.
 */
data class AJImageSize(val width: Int, val height: Int)
