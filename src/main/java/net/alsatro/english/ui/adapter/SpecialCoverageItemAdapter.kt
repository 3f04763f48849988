/*
 * Binds a fixed list of BlockContent entries into special-coverage rows, each with a title and an
 * image. The ViewHolder looks up both views once when the row is inflated, and onBindViewHolder
 * fills them for each position. Image loading and opening the detail screen are both handed to the
 * optional OnUIThreadViewFunctions, so with a null handler rows show only text and clicks do
 * nothing.
 */
package net.alsatro.english.ui.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.ui.widget.TextViewWithImages

/**
 * The viewType passed to the constructor is what every click forwards, not the one RecyclerView
 * passes to onCreateViewHolder, so all rows of one adapter report the same type.
 */
class SpecialCoverageItemAdapter(
    private val items: List<BlockContent>,
    private val typefaceTitle: Typeface?,
    private val onUIThreadViewFunctions: OnUIThreadViewFunctions?,
    private val viewType: Int
): RecyclerView.Adapter<SpecialCoverageItemAdapter.ViewHolder>()  {
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        internal val tvTitle = view.findViewById<TextViewWithImages>(R.id.tv_title)
        internal val ivStory = view.findViewById<ImageView>(net.alsatro.arabic.R.id.image_url)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_special_coverage_news, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // With a null typeface the view keeps the typeface it already has, which on a recycled
        // holder may come from an earlier bind.
        typefaceTitle?.let {
            holder.tvTitle.typeface = it
        }
        holder.tvTitle.text = item.title.contentColumn
        onUIThreadViewFunctions?.populateImage(
            holder.ivStory,
            item.image,
            AJImageSizeHelper.getImageSizeForViewType(36)
        )

        holder.itemView.setOnClickListener{
            onUIThreadViewFunctions?.viewOpenNewsDetail(holder.itemView, item, viewType)
        }
    }

    override fun getItemCount(): Int = items.size
}
