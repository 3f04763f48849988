/*
 * Shows an article's photo gallery as a swipeable ViewPager with a circle indicator. setData maps
 * the Gallery parsed by Gson into a list of Image caption and URL pairs and reverses that list. It
 * stores the list in urls and installs a new ImageGalleryAdapter that reads from it. The pager
 * then opens on the last page, which holds the first image of the JSON. Each page loads a resized
 * image with a bold black caption, and tapping it opens the full gallery at that page.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson

import me.relex.circleindicator.CircleIndicator

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.article.Arabic.Gallery
import net.alsatro.english.model.article.Image
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.ActivityLaunchHelper

import org.json.JSONObject

import timber.log.Timber

class GalleryViewHolder(view: View) : ViewHolderParent(view) {

    companion object {
        private val TAG = GalleryViewHolder::class.java.simpleName
    }

    private val pager: ViewPager = view.findViewById(R.id.pager)
    private val titleIndicator: CircleIndicator = view.findViewById(R.id.indicator)

    /**
     * Read by the adapter on every call, so it must be assigned before the adapter is set on the
     * pager, or getCount throws.
     */
    private lateinit var urls: List<Image>

    inner class ImageGalleryAdapter(private val context: Context) : PagerAdapter() {
        override fun getCount(): Int = urls.size

        // instantiateItem returns the page view itself as its key, so identity is the match.
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.article_detail_image_item, container, false)

            // Any failure while binding a page is logged. The inflated view is still returned,
            // though it is added to the container only if every step before addView succeeded.
            try {
                val url = urls[position]
                val imageView = itemView.findViewById<ImageView>(R.id.imageGallery)
                val titleTxtView: TextView = itemView.findViewById(R.id.titleImageTextView)

                //Loading image
                val link = ImageUrlController.resizeImage(url.url,
                        if (ScreenController.isTablet()) AJImageSizeHelper.EXTRA_LARGE_IMAGE_SIZE_16_9
                        else AJImageSizeHelper.LARGE_IMAGE_SIZE)
                link?.let { ImageController.loadImage(it, R.drawable.default_image_loader, imageView) }

                //Loading text
                titleTxtView.text = url.caption
                titleTxtView.textSize = 15f
                titleTxtView.applyBoldStyle()
                titleTxtView.setTextColor(Color.BLACK)

                // The copy and position are taken from the same reversed list, so the gallery
                // screen opens on the tapped image.
                itemView.setOnClickListener {
                    val list = mutableListOf<Image>()
                    list.addAll(urls)
                    val intent = ActivityLaunchHelper.galleryIntent(itemView.context, list, position)
                    // The page is inflated from the adapter's context, not necessarily an
                    // Activity, and starting an activity from a non-Activity context needs this
                    // flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    itemView.context.startActivity(intent)
                }

                container.addView(itemView)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }

            return itemView
        }

        // The cast expects the page layout's root to be a RelativeLayout; any other root type
        // would throw here.
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as RelativeLayout)
    }

    override fun setData(jsonObject: JSONObject): Any? {
        val list = mutableListOf<Image>()

        val gallery = Gson().fromJson(jsonObject.toString(), Gallery::class.java)
        gallery?.images?.forEach {
            val caption = it.caption
            // Each element and its caption may be null; a missing caption gives a null caption
            // string rather than skipping the image.
            list.add(Image(caption?.captionString, it?.url))
        }
        // Reversed so the pager, which opens on its last page, shows the first JSON image first;
        // e.g. JSON order A, B, C becomes C, B, A, starting on A at index 2.
        list.reverse()

        setImagesUrls(list)
        return gallery
    }

    private fun setImagesUrls(images: List<Image>) {
        // Assigned before the adapter is created and attached, because getCount reads it straight
        // away.
        urls = images
        val adapter = ImageGalleryAdapter(AlJazeeraApplication.getInstance())
        pager.adapter = adapter
        titleIndicator.setViewPager(pager)
        // Opens on the last page, e.g. with 3 images currentItem is 2.
        pager.currentItem = adapter.count - 1
    }

}
