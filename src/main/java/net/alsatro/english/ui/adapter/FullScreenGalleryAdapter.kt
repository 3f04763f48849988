/*
 * Supplies one full-screen ImageView per gallery image to a ViewPager. Every page shares one
 * GestureDetector. A confirmed tap flips a single shared controlsVisible flag and calls visible()
 * or gone() on the listener, so the flag stays consistent across pages. A fast downward fling
 * calls swipedDown(). Pages are created and removed by the pager through instantiateItem and
 * destroyItem, with the view itself serving as the page key.
 */
package net.alsatro.english.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import net.alsatro.english.R
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.interfaces.OnClickFullScreen
import net.alsatro.english.model.article.Image
import net.alsatro.english.ui.AJImageSizeHelper
import kotlin.math.abs

/**
 * Full-screen pages of the gallery. A tap shows or hides the screen's controls through the
 * listener, a downward fling closes the gallery.
 */
class FullScreenGalleryAdapter(private val context: Context, images: List<Image>?,
                               private val listener: OnClickFullScreen) : PagerAdapter() {

    /**
     * A null list gives zero pages.
     */
    private val images: List<Image> = images ?: emptyList()
    /**
     * Starts true, matching controls that are shown when the gallery opens. The first tap
     * therefore calls gone().
     */
    private var controlsVisible = true

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down lets the page's touch listener return true, so the rest of the gesture
        // reaches the detector.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            controlsVisible = !controlsVisible
            if (controlsVisible) listener.visible() else listener.gone()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Only a mostly vertical, downward fling counts; sideways ones page the gallery.
            if (velocityY > abs(velocityX) && velocityY > MIN_SWIPE_DOWN_VELOCITY) {
                listener.swipedDown()
                return true
            }
            return false
        }
    })

    override fun getCount(): Int = images.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setBackgroundColor(Color.BLACK)
        imageView.contentDescription = images[position].caption
        // When no resized URL is returned, nothing is loaded and the black page stays empty.
        ImageUrlController.resizeImage(images[position].url, AJImageSizeHelper.EXTRA_LARGE_IMAGE_SIZE_16_9)?.let {
            ImageController.loadImage(it, R.drawable.default_image_loader, imageView)
        }
        imageView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * A page's key is its own ImageView, so only an identity check is needed.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    companion object {
        private const val MIN_SWIPE_DOWN_VELOCITY = 1500f
    }
}
