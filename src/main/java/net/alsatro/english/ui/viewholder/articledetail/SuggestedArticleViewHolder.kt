/*
 * Looks up the four views of one suggested-article card and styles them once in the constructor,
 * so SuggestedArticleHolder only sets text and images afterwards.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyPlainStyle

class SuggestedArticleViewHolder(view: View) {
    val titleTextView = view.findViewById<TextView>(R.id.titleSuggestText)
    val dateTextView = view.findViewById<TextView>(R.id.dateTextView)
    val sectionTextView = view.findViewById<TextView>(R.id.sectionTextView)
    val imageSuggested = view.findViewById<ImageView>(R.id.imageSuggested)


    init {
        dateTextView?.textSize = 14.0f
        // Every view is used through safe calls, so a layout lacking one of these ids still builds
        // the holder; the date colour comes from the application's resources, not the card's
        // context.
        dateTextView?.setTextColor(AlJazeeraApplication.getInstance().resources.getColor(R.color.slide_menu_text_color))
        titleTextView?.setTextColor(Color.BLACK)
        titleTextView?.textSize = 16.0f
        sectionTextView?.textSize = 14.0f
        dateTextView?.applyPlainStyle()
        titleTextView?.applyBoldStyle()
        sectionTextView?.applyBoldStyle()
    }
}
