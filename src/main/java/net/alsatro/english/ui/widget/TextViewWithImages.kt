/*
 * A text view that lays a picture of a drawable resource over each inline token of the form [img
 * src=name/] and picks its font from a styleable attribute. Every setText call runs the text
 * through getTextWithImages. That method copies the text into a Spannable and lets addImages place
 * image spans over the matching tokens. The token characters stay in the text beneath the image.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import java.util.regex.Pattern

import net.alsatro.english.R
import net.alsatro.english.util.FontCache

class TextViewWithImages : AppCompatTextView {

    /**
     * Only the three-argument constructor, also reached through the two-argument one, applies the
     * custom font; this one keeps the default typeface.
     */
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyCustomFont(context, attrs)
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // The requested buffer type is ignored: the text is always stored as spannable so the
        // image spans stay on it.
        super.setText(getTextWithImages(text), TextView.BufferType.SPANNABLE)
    }

    private fun getTextWithImages(text: CharSequence): Spannable {
        val spannable = SPANNABLE_FACTORY.newSpannable(text)
        addImages(spannable)
        return spannable
    }

    // Puts an image span of the named drawable over each match, in place of the image spans
    // lying fully inside it; true if any match got one
    private fun addImages(spannable: Spannable): Boolean {
        var hasChanges = false
        val matcher = REGEX.matcher(spannable)
        while (matcher.find()) {
            // If an image span sticks out past the match, this token is left unchanged.
            var set = true
            for (span in spannable.getSpans(matcher.start(), matcher.end(), ImageSpan::class.java))
                if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end())
                    spannable.removeSpan(span)
                else {
                    set = false
                    break
                }
            if (set) {
                hasChanges = true
                val name = spannable.subSequence(matcher.start(1), matcher.end(1)).toString()
                val id = context.resources.getIdentifier(name, "drawable", context.packageName)
                // For [img src=ic_star/], group 1 is ic_star, and getIdentifier gives 0 if no
                // drawable has that name. Exclusive-exclusive keeps text inserted at the token's
                // edges out of the span.
                spannable.setSpan(ImageSpan(context, id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return hasChanges
    }

    private fun applyCustomFont(context: Context, attrs: AttributeSet) {
        val textViewAttributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithImages)
        // Reads the first attribute of the TextViewWithImages styleable as the font name.
        setTypeface(selectTypeface(context, textViewAttributes.getString(0)))
        textViewAttributes.recycle()
    }

    /**
     * Maps a font-name string resource to a bundled font file. The thin name shares the light
     * file, and a null or unknown name returns null.
     */
    private fun selectTypeface(context: Context, fontName: String?): Typeface? {
        if (fontName?.contentEquals(context.getString(R.string.HELVETICA_NEUE)) == true)
            return FontCache.getTypeface("Al-Jazeera-Arabic-Regular.ttf", context)

        if (fontName?.contentEquals(context.getString(R.string.HELVETICA_NEUE_BOLD)) == true)
            return FontCache.getTypeface("Al-Jazeera-Arabic-Bold.ttf", context)

        if (fontName?.contentEquals(context.getString(R.string.HELVETICA_NEUE_LIGH)) == true)
            return FontCache.getTypeface("Al-Jazeera-Arabic-Light.ttf", context)

        if (fontName?.contentEquals(context.getString(R.string.HELVETICA_NEUE_THIN)) == true)
            return FontCache.getTypeface("Al-Jazeera-Arabic-Light.ttf", context)

        return null
    }

    companion object {

        private val SPANNABLE_FACTORY: Spannable.Factory = Spannable.Factory.getInstance()
        /**
         * Group 1 captures the drawable name, limited to letters, digits and underscores; the
         * surrounding brackets and slash are matched literally.
         */
        private val REGEX = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E")
    }
}
