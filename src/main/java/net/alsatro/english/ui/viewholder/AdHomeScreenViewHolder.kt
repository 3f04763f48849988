/*
 * Row holder for an ad slot in a list. Each attach creates a new AdHandler whose block builds a
 * new banner in the ad container, and each detach destroys that handler. The ad only shows when an
 * ad unit is configured for "TopStories"; if none is, the outer area is hidden. A failed load
 * hides the area and sets its height to zero, and the next load restores wrap-content height.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

import net.alsatro.english.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.ui.AdHandler
import net.alsatro.english.util.Utils

class AdHomeScreenViewHolder(view: View, context: Context?, uiThreadViewFunctions: OnUIThreadViewFunctions?) :
        DefaultViewHolder(view, context, uiThreadViewFunctions) {


    private val mParentAdContainer: LinearLayout?
    private val mAdContainer: LinearLayout?
    private lateinit var adHandler: AdHandler

    init {
        mParentAdContainer = itemView.findViewById(R.id.ad_area)
        mAdContainer = itemView.findViewById(R.id.adContainer)
    }

    private fun loadAd() {
        adHandler = AdHandler {
            context?.let {
                val adUnitId = Utils.getAdUnitForScreen("TopStories")

                if (adUnitId == null) {
                    mParentAdContainer?.visibility = View.GONE
                } else {
                    // Clears the banner from an earlier attach so that only one AdView sits in the
                    // container.
                    mAdContainer?.removeAllViews()

                    val adView = AdView(it)
                    mParentAdContainer?.visibility = View.VISIBLE
                    // A failed ad before set the height to 0: the layout's height comes back.
                    mParentAdContainer?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    mAdContainer?.addView(adView)
                    setAdListener(adView)

                    Utils.loadAdUnit(it, adView, adUnitId)
                }
            }
        }

    }

    /**
     * The listener only handles failure; a successful load leaves the area as loadAd set it.
     */
    private fun setAdListener(adView: AdView) {
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                mParentAdContainer?.also {
                    it.visibility = View.GONE
                    it.layoutParams.height = 0
                }
            }
        }
    }

    fun onViewAttachedToWindow() {
        loadAd()
    }

    fun onViewDetachedFromWindow() {
        // Throws if no attach has happened yet, because adHandler is only assigned in loadAd.
        adHandler.destroy()
    }
}
