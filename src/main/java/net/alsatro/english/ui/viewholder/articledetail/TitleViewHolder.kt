/*
 * Shows an article's headline in bold and registers it for sharing. The three-argument setData
 * parses a Title with Gson, caches it, displays the trimmed titleColumn and passes the view to
 * setShareAction. The one-argument setData only returns that cache, so it yields null until the
 * other has run.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.Share
import net.alsatro.english.model.article.Title
import net.alsatro.english.util.Utils

import org.json.JSONObject

class TitleViewHolder(view: View) : ViewHolderParent(view) {
    /**
     * Cached by the three-argument setData so the one-argument setData can return it.
     */
    private var title: Title? = null
    private val titleView = view.findViewById<TextView>(R.id.titleDetailText)

    private fun setTitleStyle() {
        // The size depends on device class: Utils.dpToPx turns its dp into pixels, set as pixels.
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            Utils.dpToPx(if (ScreenController.isTablet()) 18 else 12, itemView.context).toFloat())
        titleView?.applyBoldStyle()
    }

    override fun setData(activity: Activity, jsonObject: JSONObject, share: Share): Any? {
        val content = jsonObject.toString()
        val gson = Gson()
        val title = gson.fromJson(content, Title::class.java)
        this.title = title
        // Trim the title to remove any leading or trailing spaces.
        val contentColumn = title?.content?.titleColumn
        titleView?.text = contentColumn?.trim()
        // The share description gets the untrimmed text, so any surrounding spaces are kept there.
        share.contentDescription = contentColumn
        setShareAction(titleView, activity, share)
        setTitleStyle()
        return this.title!!
    }

    override fun setData(jsonObject: JSONObject): Title? {
        return title
    }
}
