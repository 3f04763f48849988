/*
 * Binds a NewsCover into a collection tile in a RecyclerView. setData sizes the tile's inner
 * container from the width and height it is given, capitalises the name for the label, and queues
 * the cover image load.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.model.NewsCover
import net.alsatro.english.ui.widget.FadeInNetworkImageView

class RightSectionWatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Assigning this forwards the listener to the whole item view.
     */
    var onClickListener: View.OnClickListener? = null
        set(value) {
            itemView.setOnClickListener(value)
        }

    private val collectionImage: FadeInNetworkImageView? = view.findViewById(R.id.collection_image)
    private val collectionText: TextView? = view.findViewById(R.id.collection_text)

    private fun setMarginToView(widthContainer: Int, heightContainer: Int) {
        val view = itemView.findViewById<View>(R.id.container)

        // The tile height is the container height divided by 4.5, so a height of 900 gives 200.
        val params = RelativeLayout.LayoutParams(
            widthContainer,
            (heightContainer / 4.5).toInt()
        )
        // The side margins are 5% of the width, and the top and bottom margins are half that: a
        // width of 1080 gives 54 and 27.
        val marginForAdapterLateral = getMarginForAdapterLateral(widthContainer)

        params.setMargins(
            marginForAdapterLateral,
            marginForAdapterLateral / 2,
            marginForAdapterLateral,
            marginForAdapterLateral / 2
        )
        view.layoutParams = params
    }

    private fun getMarginForAdapterLateral(widthContainer: Int): Int {
        return (widthContainer * 0.05).toInt()
    }

    fun setData(newsCover: NewsCover, widthContainer: Int, heightContainer: Int) {
        setMarginToView(widthContainer, heightContainer)
        val nameCDataSection = newsCover.nameCDataSection
        // Only the first character is capitalised, and only for names longer than two characters,
        // so "news" becomes "News". Shorter names show a single space.
        val text = if (nameCDataSection.length > 2) {
            nameCDataSection.take(1)
                .toUpperCase() + nameCDataSection.substring(1)
        } else " "

        collectionText?.text = text

        collectionText?.applyBoldStyle()
        // The image URL is set from a posted runnable, so it runs later on the UI thread instead
        // of during binding.
        collectionImage?.post {
            collectionImage.setImageUrl(
                newsCover.imageUrl
            )
        }
    }
}
