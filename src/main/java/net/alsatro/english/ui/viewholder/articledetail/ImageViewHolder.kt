/*
 * Binds a single article image with an optional caption. setData parses the JSON into an Image
 * with Gson. It loads a resized copy of the URL into the view and then sets and styles the
 * caption. Tapping the image opens the gallery screen with just this image and its caption, and
 * logs an analytics event.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.article.Image
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.ActivityLaunchHelper

import org.json.JSONObject

import timber.log.Timber

class ImageViewHolder(view: View) : ViewHolderParent(view) {

    companion object {
        private val TAG = ImageViewHolder::class.java.simpleName
    }


    private val articleImageView: ImageView = view.findViewById(R.id.imageGallery)
    private val captionTextView: TextView = view.findViewById(R.id.titleImageTextView)

    private var mCaption: String? = null
    private var imageUrl: String? = null

    private fun setImageUrl(url: String?) {
        // The resized URL is kept in imageUrl, so the gallery screen gets the same resized image;
        // a null result leaves the view without a loaded image.
        imageUrl = ImageUrlController.resizeImage(url, if (ScreenController.isTablet())
            AJImageSizeHelper.EXTRA_LARGE_IMAGE_SIZE_16_9 else AJImageSizeHelper.LARGE_IMAGE_SIZE)

        imageUrl?.let {
            ImageController.loadImage(it, R.drawable.default_image_loader,
                articleImageView)
        }

        // The listener reads mCaption and imageUrl when tapped, not when set, so the caption
        // assigned later by setCaption is still used. Any failure to start the screen or log the
        // event is caught and logged.
        articleImageView.setOnClickListener {
            try {
                val imgs = mutableListOf(Image(mCaption, imageUrl))

                val intent = ActivityLaunchHelper.galleryIntent(itemView.context, imgs, 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The caption travels both inside the Image list and as a separate "caption"
                // extra.
                intent.putExtra("caption", mCaption)
                itemView.context.startActivity(intent)
                AnalyticsController.logArticleEvent("event_article", "image_clicked", false, guid,
                    articleTitle)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    override fun setData(jsonObject: JSONObject): Any? {
        val image = Gson().fromJson(jsonObject.toString(), Image::class.java)
        setImageUrl(image?.url)
        setCaption(image?.caption)
        setCaptionStyle()
        return image
    }

    private fun setCaption(caption: String?) {
        mCaption = caption
        // Null and empty captions both hide the text. The other branch sets VISIBLE again, because
        // a recycled holder may have hidden it for an earlier image.
        if (caption.isNullOrEmpty()) {
            captionTextView.visibility = View.GONE
        } else {
            captionTextView.visibility = View.VISIBLE
            captionTextView.text = caption
        }
    }

    /**
     * The size, light style and color are reapplied on every bind, whether or not the caption is
     * shown.
     */
    private fun setCaptionStyle() {
        captionTextView.textSize = 14f
        captionTextView.applyLightStyle()
        captionTextView.setTextColor(AlJazeeraApplication.getInstance().resources
            .getColor(R.color.slide_menu_text_color))
    }

}
