/*
 * Shows a banner ad inside a list row and removes the ad area when it cannot be shown. Attaching
 * the row to the window builds a new AdHandler whose block picks the ad unit from guid, puts a
 * fresh AdView in the container and starts the load. Detaching destroys that handler, so attach
 * must come before detach.
 */
package net.alsatro.english.ui.viewholder.section

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

import net.alsatro.english.R
import net.alsatro.english.ui.AdHandler
import net.alsatro.english.util.Utils

class SectionAdViewHolder(view: View, private val context: Context?) : RecyclerView.ViewHolder(view) {

    private val mContainer: LinearLayout? = view.findViewById(R.id.adContainer)
    private val mParentContainer: LinearLayout? = view.findViewById(R.id.ad_area)
    /**
     * Read only when the handler's block runs, so it should be set before the row is attached.
     */
    var guid: String? = null
    private lateinit var adHandler: AdHandler

    /**
     * On a failed load the whole area is hidden and its height set to 0, so the row collapses.
     */
    private fun setAdListener(adView: AdView) {
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                mParentContainer?.also {
                    it.visibility = View.GONE
                    it.layoutParams.height = 0
                }
            }
        }
    }

    private fun loadAd() {
        // Each attach replaces the previous handler; the block does nothing without a context.
        adHandler = AdHandler {
            context?.also { ctx ->
                val adUnit = Utils.getAdUnit(guid, true)
                if (adUnit == null) {
                    mParentContainer?.visibility = View.GONE
                } else {
                    // A failed ad or a missing unit before hid the area: it shows again at the
                    // layout's height.
                    mParentContainer?.visibility = View.VISIBLE
                    mParentContainer?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    val adView = AdView(ctx).apply {
                        // Clearing first leaves only the newest AdView in the container after
                        // repeated attaches.
                        mContainer?.removeAllViews()
                        mContainer?.addView(this)
                        this@SectionAdViewHolder.setAdListener(this)
                    }
                    Utils.loadAdUnit(ctx, adView, adUnit)
                }
            }
        }
    }

    fun onViewAttachedToWindow() {
        loadAd()
    }

    fun onViewDetachedFromWindow() {
        // Throws if no attach has happened yet, since adHandler is lateinit.
        adHandler.destroy()
    }
}
