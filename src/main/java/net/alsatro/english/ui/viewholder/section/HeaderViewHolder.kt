/*
 * Binds a section header row from a Bundle: the section name, an upper-cased topic title, a header
 * image and the favorites tag drawn on the button. setInformation styles the two text views,
 * copies the bundle values into the views, loads the image through the application's shared image
 * loader, then hands the article guid to setUserFavorites. That second step reads the favorites
 * list kept in internal storage and chooses the button background from it.
 */
package net.alsatro.english.ui.viewholder.section

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.services.simpledb.model.Item
import com.android.volley.toolbox.NetworkImageView

import java.util.Locale

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.UserController
import net.alsatro.english.service.simpledb.AmazonSimpleDBHelper
import net.alsatro.english.util.InternalStorage

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val sectionImageView: NetworkImageView = view.findViewById(R.id.sectionImageView)
    private val sectionTextView: TextView? = view.findViewById(R.id.sectionText)
    private val topicTextView: TextView? = view.findViewById(R.id.topicTextView)
    var favoritesButton: Button? = view.findViewById(R.id.favoritesButton)

    /**
     * Styles are applied even when the bundle is null, but then the texts, the image and the
     * favorites background keep whatever a recycled holder last showed.
     */
    fun setInformation(bundle: Bundle?) {
        sectionTextView?.applyLightStyle()
        topicTextView?.applyBoldStyle()
        bundle?.apply {
            sectionTextView?.text = getString("category")
            // A missing key gives null text; otherwise the title is upper-cased with the device's
            // default locale.
            topicTextView?.text = getString("TOPIC_TITLE")?.uppercase(Locale.getDefault())

            // The resize uses the image view's measured width and height at the moment of binding.
            val imageUrl = ImageUrlController.resizeImage(
                getString("images"),
                sectionImageView.measuredWidth,
                sectionImageView.measuredHeight
            )

            sectionImageView.setImageUrl(
                imageUrl,
                AlJazeeraApplication.instance.imageLoader
            )
            val guid = getString("guid")
            setUserFavorites(guid)
        }
    }

    /**
     * Starts from the grey tag and switches to the filled one only when user info exists, the
     * stored object is a list and existUser returns true for this guid.
     */
    private fun setUserFavorites(guid: String?) {
        var resFavoritesBg = R.drawable.ic_tag_grey
        if (UserController.hasUserInfo(itemView.context)) {
            // The cast gives null for any stored object that is not a list, which then keeps the
            // grey tag.
            val favoritesList =
                InternalStorage.readObject(itemView.context, "APP_USER_FAVORITES_ARTICLE") as? List<Item>

            if (favoritesList != null && AmazonSimpleDBHelper.existUser(guid, favoritesList)) {
                resFavoritesBg = R.drawable.icon_tag
            }
        }

        // The background is set on every call, so a recycled row never keeps the previous
        // article's tag.
        favoritesButton?.setBackgroundResource(resFavoritesBg)
    }
}
