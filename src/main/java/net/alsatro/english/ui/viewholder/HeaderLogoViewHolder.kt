/*
 * Header row showing a logo: at construction, if the layout has the logo view, its background is
 * set to one of two drawables chosen by ScreenController.isTablet.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.controller.ScreenController

class HeaderLogoViewHolder(view: View): RecyclerView.ViewHolder(view) {
    init {
        view.findViewById<ImageView>(R.id.image_logo)?.let { ivLogo ->
            ivLogo.setBackgroundResource(if (ScreenController.isTablet) R.drawable.splash_screen_icon else R.drawable.icon_about)
        }
    }
}
