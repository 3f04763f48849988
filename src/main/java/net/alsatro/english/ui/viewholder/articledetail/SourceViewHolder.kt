/*
 * Shows the source attribution of an article. setData parses the JSON into a Source, puts its
 * content in the source text view, hides the whole item when there is no content, and styles the
 * label and the source text the same way.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.model.article.Source

import org.json.JSONObject

class SourceViewHolder(private val view: View) : ViewHolderParent(view) {
    private val titleTextView = view.findViewById<TextView?>(R.id.sourceLabelTextView)
    private val sourceTextView = view.findViewById<TextView?>(R.id.sourceTextView)

    private fun configureTextView(textView: TextView?) {
        textView?.textSize = 14f
        textView?.applyLightStyle()
        // Both text views get the same 14sp light grey styling.
        textView?.setTextColor(Color.parseColor("#9B9B9B"))
    }

    override fun setData(jsonObject: JSONObject): Any? {
        val source: Source? = Gson().fromJson<Source>(jsonObject.toString(), Source::class.java)
        sourceTextView?.text = source?.content
        // Missing content and the literal string "null" are both treated as absent and collapse
        // the row with GONE.
        view.visibility =
            if (source?.content == null || source.content == "null") View.GONE else View.VISIBLE
        configureTextView(sourceTextView)
        configureTextView(titleTextView)
        // Returns the parsed Source, which may be null.
        return source
    }
}
