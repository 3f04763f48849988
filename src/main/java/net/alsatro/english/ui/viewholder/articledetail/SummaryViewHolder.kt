/*
 * Shows an article's summary as plain-styled text with HTML entities decoded. When it is given an
 * Activity and a Share, it also puts the same decoded text into the share's content description
 * before setShareAction wires the view.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.view.View
import android.widget.TextView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.model.Share

import org.apache.commons.text.StringEscapeUtils
import org.json.JSONObject

class SummaryViewHolder(view: View) : ViewHolderParent(view) {

    private val summaryTextView = view.findViewById<TextView>(R.id.summaryTextView)
    override fun setData(jsonObject: JSONObject): Any? {
        // HTML entities are decoded before display, e.g. "&amp;" shows as "&".
        summaryTextView?.text = StringEscapeUtils.unescapeHtml4(getContent(jsonObject))
        summaryTextView?.applyPlainStyle()
        return StringEscapeUtils.unescapeHtml4(getContent(jsonObject))
    }

    /**
     * Display is delegated to the one-argument setData so both paths render the same, and that
     * call's result is returned.
     */
    override fun setData(activity: Activity, jsonObject: JSONObject, share: Share): Any? {
        val data = setData(jsonObject)
        share.contentDescription =
            StringEscapeUtils.unescapeHtml4(getContent(jsonObject))
        setShareAction(summaryTextView, activity, share)
        return data
    }
}
