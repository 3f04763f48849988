/*
 * Shows an article's main picture. setData reads the "url" field and setImageUrl asks
 * ImageUrlController for a large-size variant, which ImageController loads with a placeholder
 * drawable. setData returns the url string.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.view.View
import com.android.volley.toolbox.NetworkImageView
import net.alsatro.english.R
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.ui.AJImageSizeHelper
import org.json.JSONObject

class MainImageViewHolder(view: View) : ViewHolderParent(view) {

    private val articleImageView: NetworkImageView? = view.findViewById(R.id.pictureMain)
    
    private fun setImageUrl(absoluteUrl: String?) {
        val imageUrl: String? = ImageUrlController.resizeImage(absoluteUrl, AJImageSizeHelper.LARGE_IMAGE_SIZE)
        // When resizeImage gives null, no load starts and the view keeps whatever it showed
        // before.
        if (imageUrl != null) {
            ImageController.loadImage(imageUrl, R.drawable.default_image_loader, articleImageView!!)
        }
    }

    override fun setData(jsonObject: JSONObject): Any? {
        val url = jsonObject.optString("url", null)
        setImageUrl(url)
        return jsonObject.optString("url")
    }
}
