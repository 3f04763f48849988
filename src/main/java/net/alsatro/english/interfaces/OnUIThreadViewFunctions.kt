package net.alsatro.english.interfaces

import android.view.View
import android.widget.ImageView

import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.widget.BottomNavigation
import net.alsatro.english.util.AJImageSize

/**
 * Every method here must be implemented because none has a default. newsItem may be null in the
 * click handlers, so implementations need to handle a missing story. populateImage also accepts a
 * null imageView.
 */
interface OnUIThreadViewFunctions {
    /**
     * Populate image to a view.
     *
     * @param imageView the image view.
     * @param imageUrl  the url of the image.
     * @param imageSize the size of the imaged to be resized to.
     */
    fun populateImage(imageView: ImageView?, imageUrl: String?, imageSize: AJImageSize?)

    /**
     * Open news detail.
     *
     * @param clickableView the clickable view.
     * @param newsItem      the object associated with the clicked object on screen.
     * @param viewType      the view type - used for image population and UI stuff.
     */
    fun viewOpenNewsDetail(clickableView: View?, newsItem: BlockContent?, viewType: Int)

    /**
     * Show full screen view of picture of the news detail.
     *
     * @param clickableView the clickable view.
     * @param newsItem      the object associated with the clicked view object on screen.
     * @param pictureIndex  the picture index to display.
     * @param isStoryImage  whether this is a story image.
     */
    fun viewPictureGallery(clickableView: View?, newsItem: BlockContent?, pictureIndex: Int, isStoryImage: Boolean)

    /**
     * Share news story click.
     *
     * @param clickableView the clickable view.
     * @param newsItem      the news object.
     */
    fun shareStoryClick(clickableView: View?, newsItem: BlockContent?)

    /**
     * Save news story click.
     *
     * @param clickableView the clickable view.
     * @param newsItem      the news object.
     */
    fun saveStoryClick(clickableView: View?, newsItem: BlockContent?)

    /**
     * Go to live stream.
     */
    fun viewFullScreenLiveStream()

    /**
     * Handles a tap on a bottom navigation button; the button value identifies which one.
     */
    fun doNavigationButtonClick(button: BottomNavigation.BottomNavigationButtons)
}
