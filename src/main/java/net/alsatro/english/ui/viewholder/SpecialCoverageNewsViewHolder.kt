/*
 * Binds a special-coverage block into a card that has a title, a caption and a horizontal list of
 * related items. The constructor hides the save button, sets up the nested RecyclerView, and gives
 * its adapter a list that this holder owns. fillView sets the title and fonts, then refills that
 * same list in place and notifies the adapter.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.alsatro.arabic.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.adapter.SpecialCoverageItemAdapter
import net.alsatro.english.util.FontCache

class SpecialCoverageNewsViewHolder(
    view: View,
    context: Context,
    onUIThreadViewFunctions: OnUIThreadViewFunctions?,
    private val viewType: Int
) : DefaultViewHolder(view, context, onUIThreadViewFunctions) {

    private val tvTitle: TextView = view.findViewById(R.id.news_title_field)
    private val tvCaption: TextView = view.findViewById(net.alsatro.english.R.id.story_caption)

    private val mTypefaceTitle: Typeface? = FontCache
        .getTypeface(
            context.resources
                .getString(net.alsatro.english.R.string.font_style_bold), context
        )
    /**
     * The adapter gets this same list instance, so fillView changes its contents in place and
     * never replaces the list.
     */
    private val mNewsCoverageItems: MutableList<BlockContent> = mutableListOf()
    private val mAdapter: SpecialCoverageItemAdapter

    init {
        view.findViewById<ImageButton>(net.alsatro.english.R.id.imageButtonSave).visibility = View.GONE

        val rvCoveredNews = view.findViewById<RecyclerView>(net.alsatro.english.R.id.recyclerView)
        // The third argument turns on reverseLayout, so the horizontal list runs from the opposite
        // end.
        rvCoveredNews.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
        rvCoveredNews.setHasFixedSize(true)

        mAdapter = SpecialCoverageItemAdapter(mNewsCoverageItems, mTypefaceTitle, onUIThreadViewFunctions, viewType)
        rvCoveredNews.adapter = mAdapter
    }

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, viewType, favoriteIdsList)
        tvTitle.text = newsItem.title.contentColumn
        // The bold font is applied to both the title and the caption, and only when FontCache
        // found it.
        mTypefaceTitle?.let {
            tvTitle.typeface = it
            tvCaption.typeface = it
        }
        // Only view types 21 and 33 refill the nested list. For any other type, a recycled holder
        // keeps the items from its last bind.
        if (viewType == 21 || viewType == 33) {
            mNewsCoverageItems.clear()
            // For these view types newsCoverageItems must not be null; if it is, the non-null
            // assertion throws.
            mNewsCoverageItems.addAll(newsItem.newsCoverageItems!!)
            mAdapter.notifyDataSetChanged()
        }
    }

}
