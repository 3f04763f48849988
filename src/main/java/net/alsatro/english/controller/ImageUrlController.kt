package net.alsatro.english.controller

import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.AJImageSize

/**
 * Image URLs from the API carry "{width}" and "{height}" placeholders for the size to fetch.
 */
object ImageUrlController {

    fun resizeImage(url: String?, size: AJImageSize): String? {
        return resizeImage(url, size.width, size.height)
    }

    /**
     * Fills the size placeholders; other URLs come back unchanged. A view that is not laid out
     * yet (size 0) gets the large size. A null or blank url gives null.
     */
    fun resizeImage(url: String?, width: Int, height: Int): String? {
        if (url.isNullOrBlank()) {
            return null
        }
        val size = if (width > 0 && height > 0) AJImageSize(width, height) else AJImageSizeHelper.LARGE_IMAGE_SIZE
        return url.replace("{width}", size.width.toString())
                .replace("{height}", size.height.toString())
    }
}
