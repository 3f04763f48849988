/*
 * Renders an article paragraph, made of typed text segments, into one styled, clickable TextView.
 * setData parses the JSON into a Paragraph with Gson. If parsing throws, it uses a one-segment
 * paragraph holding the empty_paragraph string instead. setParagraphText rebuilds the holder's own
 * SpannableStringBuilder, covering each segment with a bold, italic, normal or link span chosen by
 * its type, then sets the text and the share action. Tapping a link segment goes through
 * ParagraphClickableSpan, which can open the in-app browser and logs an analytics event.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import net.alsatro.english.R
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.model.Share
import net.alsatro.english.model.article.Paragraph
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import org.json.JSONObject
import timber.log.Timber
import java.util.regex.Pattern

class ParagraphViewHolder(view: View) : ViewHolderParent(view) {

    private val linkEnabledTextView: TextView = view.findViewById(R.id.linkEnabledTextView)

    init {
        itemView.resources.getDrawable(R.drawable.ic_launcher).setBounds(0, 0, 50, 50)
        linkEnabledTextView.applyPlainStyle()
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // link spans draw but never fire.
        linkEnabledTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    // Each read gives a new span, so every segment keeps its own style: setting an attached span
    // again would move it.
    private val boldSpan get() = StyleSpan(Typeface.BOLD)
    private val italicSpan get() = StyleSpan(Typeface.ITALIC)
    private val plainSpan get() = StyleSpan(Typeface.NORMAL)
    private val normalSpan get() = StyleSpan(Typeface.NORMAL)
    private val spannableBuilder = SpannableStringBuilder()

    /**
     * A new link span for each link entry, so every link stays clickable with its own target.
     */
    private val linkSpan get() = ParagraphClickableSpan()

    /**
     * Holds the segment and holder it was built for, so a tap knows its url and which article to
     * report. setContent must run before the span can be tapped, since both fields are lateinit.
     */
    private class ParagraphClickableSpan : ClickableSpan() {
        lateinit var content: Paragraph.Content
        lateinit var viewholder: ParagraphViewHolder
        
        fun setContent(viewholder: ParagraphViewHolder, content: Paragraph.Content) {
            this.viewholder = viewholder
            this.content = content
        }

        override fun onClick(widget: View) {
            // When the SHARE_DIALOG_KEY preference is true, a tap does nothing, not even
            // analytics.
            if (PreferenceHelper.getBooleanPreference(
                    "SHARE_DIALOG_KEY",
                    AlJazeeraApplication.getInstance()
                )
            ) {
                return
            }

            val urlPattern = Pattern.compile(Pattern.quote(""), Pattern.CASE_INSENSITIVE)
            val matcher = urlPattern.matcher(content.url)
            if (matcher.find()) {
                openBrowser(content.url)
            }
            AnalyticsController.logArticleEvent(
                "event_article",
                "link_clicked",
                false,
                viewholder.guid,
                viewholder.articleTitle
            )
        }

        // Removes the underline and sets one colour, so links show as coloured text only.
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color =
                AlJazeeraApplication.getInstance().resources.getColor(R.color.personal_type_bg_color)
        }
    }

    fun setParagraphText(activity: Activity, share: Share, contents: List<Paragraph.Content>?) {

        Utils.clearTextLineCache()

        // The builder is the holder's own: a bind starts it anew, so a rebound holder shows only
        // the paragraph it is given.
        spannableBuilder.clear()
        spannableBuilder.clearSpans()

        var span: CharacterStyle
        var start = 0
        var end: Int
        if (null != contents) {
            for (content in contents) {
                try {
                    val contentStr = content.content
                    // Unknown or missing types fall to a normal-weight span, styled the same as
                    // text.
                    span = when (content.type) {
                        ITALIC -> italicSpan
                        BOLD -> boldSpan
                        TEXT -> normalSpan
                        LINK -> linkSpan.also { it.setContent(this, content) }
                        else -> plainSpan
                    }
                    // Example: segments "Hi " (text) and "there" (link) get spans 0–3 and 3–8, and
                    // start moves to the builder's length, 8. A null content throws here before
                    // anything is appended, so the catch logs it and the segment is skipped
                    // without shifting later offsets.
                    end = start + contentStr!!.length
                    spannableBuilder.append(contentStr)
                    spannableBuilder.setSpan(span, start, end, Spanned.SPAN_INTERMEDIATE)
                    start = spannableBuilder.length
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
            }
        }

        linkEnabledTextView.text = spannableBuilder
        setShareAction(linkEnabledTextView,activity, share)

    }

    /**
     * Returns the Paragraph whose content was rendered, whether it was parsed or is the fallback.
     */
    override fun setData(activity: Activity, jsonObject: JSONObject, share: Share): Any? {
        var paragraph: Paragraph?
        try {
            val gson = Gson()
            val jsonObjectString: String = jsonObject.toString()
            paragraph = gson.fromJson(jsonObjectString, Paragraph::class.java)
        } catch (e: Exception) {
            // A parse failure is reported with the holder's guid and title before the fallback
            // text stands in for the paragraph.
            AnalyticsController.logErrorEvent(
                "event_error",
                "event_article",
                "invalid_paragraph",
                guid,
                articleTitle
            )
            Timber.tag(TAG).e(e)
            val emptyPara = ArrayList<Paragraph.Content>()
            val emptyContent = Paragraph.Content()
            emptyContent.content = activity.getString(R.string.empty_paragraph)
            emptyPara.add(emptyContent)
            paragraph = Paragraph("paragraph",emptyPara)
        }

        setParagraphText(activity, share, paragraph?.content)
        return paragraph
    }

    companion object {
        private val TAG =
            ParagraphViewHolder::class.java.simpleName
        private const val LINK = "link"
        private const val BOLD = "bold"
        private const val ITALIC = "italic"
        private const val TEXT = "text"

        /**
         * Starts from the application context rather than an activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is needed. The url travels as the "url" extra.
         */
        private fun openBrowser(url: String?) {
            val intent = Intent(AlJazeeraApplication.getInstance(), InAppBrowserActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url", url)
            AlJazeeraApplication.getInstance().startActivity(intent)
        }
    }
}
