/*
 * Shows a pull quote and its author. setData parses the JSON into a Quote with Gson, wraps the
 * quote text in double quotes on the quote view, and fills the author line from the
 * "#cdata-section" entry of the author map, or hides the line. The share action goes on the quote
 * view, and the parsed Quote is returned.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.model.Share
import net.alsatro.english.model.article.Quote
import org.json.JSONObject

class QuoteViewHolder(view: View) : ViewHolderParent(view) {

    private val quoteTextView: TextView? = view.findViewById(R.id.quotesTextView)
    private val authorNameTextView: TextView? = view.findViewById(R.id.authorTextView)

    init {
        authorNameTextView?.text = ""
        quoteTextView?.text = ""
        authorNameTextView?.applyBoldStyle()
        quoteTextView?.applyBoldStyle()
    }

    private fun setQuote(quoteStr: String?): String {
        val quoteText = "\"$quoteStr\""
        quoteTextView?.text = quoteText
        return quoteText
    }

    private fun setAuthorName(authorName: String) {
        if (authorName.isEmpty()) {
            authorNameTextView?.text = ""
            authorNameTextView?.visibility = View.GONE
        } else {
            // Keeps only the text before the first comma, so "Name, Role" shows "Name". An input
            // of only commas, such as ",,", leaves no parts after trailing empties are dropped, so
            // the view shows "" while still visible.
            val updatedName = authorName.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val authorNameText = updatedName.firstOrNull() ?: ""
            authorNameTextView?.text = authorNameText
            authorNameTextView?.visibility = View.VISIBLE
        }
    }

    override fun setData(activity: Activity, jsonObject: JSONObject, share: Share): Any? {
        val quote = Gson().fromJson(
            jsonObject.toString(),
            Quote::class.java
        )
        val quoteText: String? = quote?.content?.text
        // A null quote text leaves the view as it was, which on a fresh holder is blank from init.
        if (null != quoteText)
            setQuote(quoteText)
        val map = quote?.quoteAuthor
        // Author data that is not a map, or has no name, hides the author line instead of showing
        // stale text.
        if (null != map && map is Map<*, *>) {
            setAuthorName(map["#cdata-section"]?.toString().orEmpty())
        } else {
            authorNameTextView?.visibility = View.GONE
        }
        setShareAction(quoteTextView, activity, share)
        return quote
    }
}
