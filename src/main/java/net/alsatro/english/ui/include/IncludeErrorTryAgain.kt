/*
 * Wraps an error panel inside a given view. init must run first, because it finds the panel that
 * visible and gone later toggle, and it leaves the panel hidden. Pressing retry hides the panel
 * before it calls the supplied callback, so a retry that fails again can show the panel once more
 * with visible.
 */
package net.alsatro.english.ui.include

import android.view.View
import android.widget.Button
import android.widget.TextView

import net.alsatro.arabic.R
import net.alsatro.english.base.helper.applyPlainStyle

class IncludeErrorTryAgain(private val onClickTryAgain: () -> Unit) {

    /**
     * Calling visible or gone before init throws, because this lateinit field is still unset.
     */
    private lateinit var includeErrorView: View

    fun init(view: View) {
        includeErrorView = view.findViewById(R.id.include_errror)
        val tryAgainButton: Button = view.findViewById(net.alsatro.english.R.id.tryAgainButton)
        includeErrorView.visibility = View.GONE
        val errorTextView: TextView = view.findViewById(net.alsatro.english.R.id.errorTextView)
        errorTextView.text = view.context.getString(net.alsatro.english.R.string.message_error_detail)
        errorTextView.textSize = 20f
        errorTextView.visibility = View.VISIBLE
        errorTextView.applyPlainStyle()
        tryAgainButton.setOnClickListener {
            gone()
            onClickTryAgain()
        }
    }

    fun visible() {
        includeErrorView.visibility = View.VISIBLE
    }

    fun gone() {
        includeErrorView.visibility = View.GONE
    }
}
