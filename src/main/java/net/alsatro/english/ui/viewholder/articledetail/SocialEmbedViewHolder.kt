/*
 * Shows one social embed from an article in a WebView that is created on first use and added to
 * the container. setData parses the JSON into a SocialEmbed with Gson and picks a path. YouTube
 * items get an iframe sized to the item's width. Other items load their HTML content directly, and
 * Twitter and Facebook items also get a touch listener that opens the post outside the app. Once
 * the WebView exists, later setData calls do nothing, and onHidden and onBackPressed pause or
 * resume it.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.annotation.SuppressLint
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.google.gson.Gson

import kotlin.math.round

import net.alsatro.english.R
import net.alsatro.english.interfaces.ViewHolderLifecycle
import net.alsatro.english.model.article.SocialEmbed
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.equalsIgnoreCase

import org.json.JSONObject

import timber.log.Timber

class SocialEmbedViewHolder(view: View) : ViewHolderParent(view), ViewHolderLifecycle {

    companion object {
        private val TAG = SocialEmbedViewHolder::class.java.simpleName
    }

    private val mContainer: ViewGroup? = view.findViewById(R.id.container)

    private var mWebView: WebView? = null

    private var isWebviewLoadedWithData = false

    override fun setData(jsonObject: JSONObject): Any? {
        // A holder keeps its first embed: after the WebView is created, new data is ignored and
        // null is returned.
        if (mWebView != null) return null

        try {
            val socialEmbed: SocialEmbed? = Gson().fromJson(jsonObject.toString(), SocialEmbed::class.java)

            // The iframe is built inside itemView.post, so itemView.width is read on a later pass
            // of the UI queue rather than during binding.
            if (jsonObject.has("YoutubeVideoID") && equalsIgnoreCase("YTvideo", jsonObject.optString("type")) && !isWebviewLoadedWithData) {
                createWebView()
                itemView.post {
                    val str: String? = getYoutubeiFrameFromID(socialEmbed?.youtubeVideoId)
                    if (str != null && str.isNotEmpty()) {
                        mWebView?.loadData(str, "text/html", null)
                    }
                }
            }else{
                // This branch also handles a "YTvideo" object without a "YoutubeVideoID" key,
                // which then goes through the social check below.
                loadWebView(socialEmbed)
            }
        } catch (e: Exception) {
            // A Gson parse failure or a WebView error is only logged; the method still returns
            // null.
            Timber.tag(TAG).e(e)
        }

        // Always returns null, even after a successful parse.
        return null
    }

    private fun loadWebView(socialEmbed: SocialEmbed?) {
        createWebView()
        val social = socialEmbed?.social
        if (equalsIgnoreCase("YOUTUBE", social) && !isWebviewLoadedWithData) {
            itemView.post {
                val str: String? = getYoutubeiFrameFromID(socialEmbed?.youtubeVideoId)
                if (str != null && str.isNotEmpty()) {
                    mWebView?.loadData(str, "text/html", null)
                }
            }
        } else {
            if (mWebView != null) {
                val embeddedContent = socialEmbed?.content?.embeddedContent
                // Loads the embed's own HTML unchanged; the null encoding is passed straight to
                // loadData.
                mWebView!!.loadData(embeddedContent, "text/html", null)
            }
            if (equalsIgnoreCase("TWITTER", social) || equalsIgnoreCase("FACEBOOK", social)) {
                // The listener returns true for every event, so the WebView never receives touches
                // itself. Only ACTION_UP opens the post: Twitter gets just the id, Facebook gets
                // the whole embed.
                mWebView?.setOnTouchListener { _: View, event: MotionEvent ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (equalsIgnoreCase("TWITTER", social)) {
                            ActivityLaunchHelper.openTweeter(itemView.context, socialEmbed?.id)
                        } else if (equalsIgnoreCase("FACEBOOK", social)) {
                            ActivityLaunchHelper.openFacebook(itemView.context, socialEmbed)
                        }
                    }
                    true
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        // This guard keeps one WebView per holder and adds it to the container only once.
        if (mWebView == null) {
            mWebView = WebView(itemView.context)

            mWebView?.isScrollContainer = false
            mWebView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mWebView?.webViewClient = object : WebViewClient() {
                // Set after any page finishes loading; it is checked only before the two YouTube
                // paths.
                override fun onPageFinished(view: WebView, url: String) {
                    isWebviewLoadedWithData = true
                }
            }
            mWebView?.settings?.loadsImagesAutomatically = true
            mWebView?.settings?.javaScriptEnabled = true
            mWebView?.settings?.setAppCacheEnabled(false)
            mWebView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

            mContainer?.addView(mWebView)
        }
    }

    private fun getYoutubeiFrameFromID(id: String?): String? {
        // {width} and {height} are placeholders filled in by resizeYoutubeVideo. The id is
        // concatenated as is, so a null id puts "null" into the URL.
        return ("<iframe width=\"{width}\" height=\"{height}\" \n" +
                "                                src=\"https://www.youtube.com/embed/" + id + "\" frameborder=\"0\" allow=\"accelerometer; \n" +
                "                                autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen=\"allowfullscreen\">\n" +
                "                        </iframe>").resizeYoutubeVideo()
    }

    private fun String.resizeYoutubeVideo(): String? {
        // Get the width and calculate the height
        val width = round(((itemView.width - (itemView.context.resources.getDimensionPixelSize(R.dimen.article_detail_padding_left) + itemView.context.resources.getDimensionPixelSize(R.dimen.article_detail_padding_right))).toFloat() / (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))).toInt()
        // 1.778 is roughly 16:9, so a width of 375 gives 210.9, truncated to 210.
        val height = (width / 1.778).toInt()

        return this.replace("{width}", width.toString()).replace("{height}", height.toString())
    }

    override fun onHidden(hidden: Boolean) {
        if (hidden)
            mWebView?.onPause()
        else
            mWebView?.onResume()
    }

    override fun onBackPressed() {
        mWebView?.onPause()
    }
}
