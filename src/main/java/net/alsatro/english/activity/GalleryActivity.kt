/*
 * Shows a list of images full screen in a swipeable pager, opening on the image the caller picked.
 * The list is reversed before use, so the starting page is mirrored to land on the same image. The
 * adapter drives the close button through OnClickFullScreen, and both the button and a swipe down
 * act as back. onResume stamps the time and records the screen name, and onPause reports the time
 * spent.
 */
package net.alsatro.english.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.interfaces.OnClickFullScreen
import net.alsatro.english.model.article.Image
import net.alsatro.english.ui.adapter.FullScreenGalleryAdapter
import net.alsatro.english.util.Constants
import net.alsatro.english.util.Utils

class GalleryActivity : Activity() {
    private var mTitle: String? = null
    private var timestamp: Long = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra or one of another type gives null, which the adapter then receives.
        val urls = intent.extras?.getSerializable("urls") as? MutableList<Image>

        urls?.reverse()
        setContentView(R.layout.gallery_activity_layout)
        // For example, with 5 images and position 1 the pager opens at 5 - 1 - 1 = 3, the same
        // image after reversal; a null or empty list opens at 0.
        val startingPosition = intent.getIntExtra("position", 0)
        findViewById<ImageView>(R.id.closeButton).setOnClickListener { onBackPressed() }
        findViewById<ViewPager>(R.id.galleryPager).adapter = FullScreenGalleryAdapter(applicationContext, urls, object : OnClickFullScreen {
            override fun visible() {
                findViewById<ImageView>(R.id.closeButton).visibility = View.VISIBLE
            }

            override fun gone() {
                findViewById<ImageView>(R.id.closeButton).visibility = View.GONE
            }

            override fun swipedDown() {
                onBackPressed()
            }

        })
        // The list was reversed above, so the starting position is mirrored
        findViewById<ViewPager>(R.id.galleryPager).currentItem = if (urls?.isNotEmpty() == true) urls.size - startingPosition - 1 else 0
        // Built from the reversed list.
        mTitle = Utils.getScreenNameForImage(urls)
    }

    override fun onPause() {
        super.onPause()
        AlJazeeraApplication.instance.setNavigationTracker(Constants.EVENTS.SCREEN_IDS.GALLERY,
                mTitle, mTitle, Utils.getTimeSpentInSeconds(timestamp), 0.0)
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
        AnalyticsController.recordScreenName(this, mTitle, "IMAGE")
    }
}
