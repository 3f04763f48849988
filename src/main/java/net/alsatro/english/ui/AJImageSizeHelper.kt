/*
 * Maps a numeric view type to one of several fixed image dimensions, so each kind of item can ask
 * for its own image size. The size constants are shared values, and getImageSizeForViewType
 * chooses among three of them.
 */
package net.alsatro.english.ui

import net.alsatro.english.util.AJImageSize

object AJImageSizeHelper {
    val EXTRA_LARGE_IMAGE_SIZE_16_9: AJImageSize = AJImageSize(1280, 720)
    val EXTRA_LARGE_IMAGE_SIZE_4_3: AJImageSize = AJImageSize(1280, 960)
    val LARGE_IMAGE_SIZE: AJImageSize = AJImageSize(640, 360)
    val MEDIUM_IMAGE_SIZE: AJImageSize = AJImageSize(320, 240)
    val SMALL_IMAGE_SIZE: AJImageSize = AJImageSize(200, 200)
    val SMALL_IMAGE_SIZE_320_180: AJImageSize = AJImageSize(320, 180)

    /**
     * Any type not listed, for example 0 or 99, falls through to else and also gets 320x240.
     */
    fun getImageSizeForViewType(viewType: Int): AJImageSize {
        return when (viewType) {
            1,
            4,
            14,
            36,
            37 -> MEDIUM_IMAGE_SIZE

            2,
            5,
            9,
            12,
            15,
            16,
            17,
            18,
            23,
            28,
            30,
            31 -> EXTRA_LARGE_IMAGE_SIZE_16_9

            3, 6, 7,
            10, 19, 20,
            32 -> EXTRA_LARGE_IMAGE_SIZE_4_3
            else -> MEDIUM_IMAGE_SIZE
        }
    }
}
