/*
 * Handles clicks on the offline banner's close button. It stores a flag that keeps the banner
 * hidden on later offline checks and hides the layout at once.
 */
package net.alsatro.english.activity

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import net.alsatro.english.util.PreferenceHelper

internal class OfflineAlertCloseListener(private val context: Context, private val layout: LinearLayout) : View.OnClickListener {

    override fun onClick(v: View) {
        PreferenceHelper.saveBooleanPreference("NETWORK_CONNECTIVITY_POPUP_HDDEN", true, context)
        layout.visibility = View.GONE
    }
}
