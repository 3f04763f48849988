/*
 * Collects dialog settings in a Builder and applies them all at once, when build constructs the
 * dialog. The layout is inflated, each registered HTML text and click listener is bound to its
 * view by id, and then the window flags are set. Builder changes made after build do not reach a
 * dialog already built. HTML links are rewritten so that a tap starts an activity instead of
 * opening the URL.
 */
package net.alsatro.common.component.widgets

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * A dialog built from a layout: texts with HTML links and click listeners are bound to the
 * layout's views by id.
 */
class AJCustomDialog private constructor(builder: Builder) : Dialog(builder.context, builder.styleRes) {

    /**
     * Binding runs before setContentView. An id that is missing from the layout is skipped
     * silently, because findViewById returns null for it.
     */
    init {
        val view = LayoutInflater.from(context).inflate(builder.layoutRes, null)
        builder.htmlTexts.forEach { html ->
            view.findViewById<TextView>(html.textViewId)?.let { bindHtml(it, html) }
        }
        builder.clickListeners.forEach { (viewId, listener) ->
            view.findViewById<View>(viewId)?.setOnClickListener(listener)
        }
        setContentView(view)
        setCanceledOnTouchOutside(builder.cancelTouchOutside)
        // Without fullscreen, the window's layout is left as the dialog theme sets it.
        if (builder.fullscreen) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Each link of the HTML opens the target activity with the link's URL in the extra.
     */
    private fun bindHtml(textView: TextView, html: HtmlText) {
        // Legacy mode parses the HTML. Copying the result into a SpannableStringBuilder makes its
        // spans editable, so each URLSpan can be replaced.
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html.html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            // The URLSpan is removed so that a tap reaches the ClickableSpan, which covers the
            // same start and end, instead of opening the URL.
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(widget.context, html.target)
                    // The span's url is the raw href, so <a href="x/1"> puts "x/1" under extraKey
                    // for the target activity.
                    intent.putExtra(html.extraKey, span.url)
                    widget.context.startActivity(intent)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        // Without LinkMovementMethod, the spans would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    internal class HtmlText(val textViewId: Int, val html: String, val extraKey: String, val target: Class<*>)

    class Builder(internal val context: Context) {
        internal var cancelTouchOutside = true
        internal var layoutRes = 0
        /**
         * A value of 0 gives Dialog no explicit theme, so it uses the context's default dialog
         * theme.
         */
        internal var styleRes = 0
        internal var fullscreen = false
        /**
         * Entries keep their order. Two entries for the same TextView both bind, and the text of
         * the last one stays.
         */
        internal val htmlTexts = ArrayList<HtmlText>()
        /**
         * Keyed by view id, so a second listener for the same id replaces the first.
         */
        internal val clickListeners = LinkedHashMap<Int, View.OnClickListener>()

        fun cancelTouchout(cancel: Boolean): Builder {
            cancelTouchOutside = cancel
            return this
        }

        fun view(layoutRes: Int): Builder {
            this.layoutRes = layoutRes
            return this
        }

        fun style(styleRes: Int): Builder {
            this.styleRes = styleRes
            return this
        }

        fun fullscreen(): Builder {
            fullscreen = true
            return this
        }

        fun setClickableTextViewWithHTML(textViewId: Int, html: String, extraKey: String, target: Class<*>): Builder {
            htmlTexts.add(HtmlText(textViewId, html, extraKey, target))
            return this
        }

        fun addViewOnclick(viewId: Int, listener: View.OnClickListener): Builder {
            clickListeners[viewId] = listener
            return this
        }

        fun build(): AJCustomDialog = AJCustomDialog(this)
    }
}
