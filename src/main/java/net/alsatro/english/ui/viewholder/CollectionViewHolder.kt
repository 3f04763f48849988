/*
 * Holds one collection tile: setImage loads a resized image into it, and setText writes its label
 * in bold.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.ui.AJImageSizeHelper

class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var collectionImage: ImageView? = view.findViewById(R.id.collection_image)
    private var collectionText: TextView? = view.findViewById(R.id.collection_text)
    fun setImage(url: String?) {
        // The URL is resized to the large size. A null result skips loading, and a layout without
        // the image view throws.
        val newImageUrl = ImageUrlController.resizeImage(url, AJImageSizeHelper.LARGE_IMAGE_SIZE)
        newImageUrl?.let {
            ImageController.loadImage(it, R.drawable.default_image_loader, collectionImage ?: throw NullPointerException())
        }
    }

    fun setText(value: String) {
        // Only the first character is upper-cased; for example, "sports news" becomes "Sports
        // news".
        collectionText?.text = value.capitalize()
        collectionText?.applyBoldStyle()
    }
}
