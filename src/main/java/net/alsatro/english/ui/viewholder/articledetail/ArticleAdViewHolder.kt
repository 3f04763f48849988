/*
 * Shows a banner ad inside an article detail row. setData stores the story title. Each attach
 * builds an AdHandler whose block puts a new AdView for that title's ad unit into the story_ad
 * container, and each detach destroys the handler. A failed load or a closed ad collapses the
 * area.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

import net.alsatro.english.R
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.ui.AdHandler
import net.alsatro.english.util.Utils

import org.json.JSONObject

class ArticleAdViewHolder(itemView: View, private val context: Context?) : ViewHolderParent(itemView) {
    private var title: String? = null
    private val mContainer: LinearLayout? = itemView.findViewById(R.id.ad_area)
    private val mAdContainer: LinearLayout? = itemView.findViewById(R.id.story_ad)
    private var adHandler: AdHandler? = null

    /**
     * Both a load failure and the ad being closed collapse the row, so no empty ad space stays on
     * screen.
     */
    private fun setAdListener(adView: AdView) {
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                hideAd()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                hideAd()
            }
        }
    }

    /**
     * On tablets the area is left untouched; elsewhere it is hidden and its height set to 0 so it
     * takes no room.
     */
    private fun hideAd() {
        if (mContainer != null && !ScreenController.isTablet()) {
            mContainer.visibility = View.GONE
            mContainer.layoutParams.height = 0
        }
    }

    /**
     * Only the title is kept, and the ad unit is later chosen from it; the JSON is returned
     * unchanged.
     */
    override fun setData(jsonObject: JSONObject): Any? {
        title = jsonObject.optString("title")
        return jsonObject
    }

    private fun loadAd() {
        // The block reads title when it runs, so it uses whatever setData stored last; with a null
        // context it does nothing.
        adHandler = AdHandler {
            context?.let { ctx ->
                val adUnit = Utils.getAdUnit(title, false)
                // With no ad unit for this title the whole ad area is hidden, whatever the device
                // type.
                if (adUnit == null) {
                    mContainer?.visibility = View.GONE
                } else {
                    val adView = AdView(ctx)
                    // Any AdView from an earlier attach is removed first, so the container holds
                    // one ad at a time.
                    mAdContainer?.removeAllViews()
                    mAdContainer?.addView(adView)
                    setAdListener(adView)
                    Utils.loadAdUnit(ctx, adView, adUnit)
                }
            }
        }
    }

    fun onViewAttachedToWindow() = loadAd()

    fun onViewDetachedFromWindow() = adHandler?.destroy()
}
