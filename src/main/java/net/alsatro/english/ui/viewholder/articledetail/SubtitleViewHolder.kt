/*
 * Shows an article subtitle as trimmed, bold, black 15sp text. The three-argument setData fills
 * the text through the one-argument version, then attaches a share action to the same text view
 * through the parent's setShareAction.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.model.Share
import net.alsatro.english.model.article.SubTitle

import org.json.JSONObject

class SubtitleViewHolder(view: View) : ViewHolderParent(view) {
    private val subtitleTextView = view.findViewById<TextView?>(R.id.subtitle_text_view)
    override fun setData(jsonObject: JSONObject): Any? {
        val title: SubTitle? = Gson().fromJson<SubTitle>(jsonObject.toString(), SubTitle::class.java)
        // trim strips surrounding whitespace; if the content is null, the text is set to null.
        subtitleTextView?.text = title?.content?.trim()
        subtitleTextView?.textSize = 15f
        subtitleTextView?.applyBoldStyle()
        subtitleTextView?.setTextColor(Color.BLACK)
        return title
    }

    public override fun setData(activity: Activity, jsonObject: JSONObject, share: Share): Any? {
        // Returns the same parsed SubTitle as the one-argument overload, after applying the
        // styling there.
        val result: Any? = setData(jsonObject)
        setShareAction(subtitleTextView, activity, share)
        return result
    }
}
