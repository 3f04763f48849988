/*
 * A ScrollView that passes each change of its scroll position to an optional callback.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class NotifyingScrollView : ScrollView {

    /**
     * Gets this view with the new and old horizontal and vertical offsets, after the superclass
     * has handled the change; null means no callback.
     */
    var onScrollChangedListener: ((source: ScrollView, l: Int, t: Int, oldl: Int, oldt: Int) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedListener?.invoke(this, l, t, oldl, oldt)
    }
}
