/*
 * Binds a live-stream card and embeds a video player in it. Construction applies cached typefaces,
 * then waits for the card's first layout pass. At that point it swaps any tagged
 * VideoScreenFragment in the host NewsFragment's child fragment manager for a new one placed in
 * the card container. When that fragment reports back, the player's own controls are hidden and
 * tapping the video surface asks for full-screen live streaming. fillView sets the title and
 * summary on each bind.
 */
package net.alsatro.english.ui.viewholder

import android.graphics.Typeface
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import net.alsatro.arabic.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.fragment.VideoScreenFragment
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.util.FontCache

import timber.log.Timber

class LiveStreamQIDViewHolder(view: View, fragment: NewsFragment, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int): DefaultViewHolder(view, fragment.context, onUIThreadViewFunctions){

    private val tvTitle: TextView = view.findViewById(R.id.news_title_field)
    private val tvSummary: TextView = view.findViewById(R.id.news_summary_field)
    private val layout: FrameLayout = view.findViewById(R.id.VideoLiveStreamCardQID)
    /**
     * Kept as a field, unlike the title typeface, because fillView reapplies it to the summary on
     * every bind.
     */
    private val mTypefaceSummary:Typeface?

    init {
        val tvCaption = view.findViewById<TextView>(R.id.story_caption)
        val tvMubashir = view.findViewById<TextView>(R.id.textViewMubashir)
        // fragment.context!! throws if the fragment has no context when this holder is created.
        val mTypefaceTitle = FontCache.getTypeface(fragment.context!!.resources.getString(R.string.font_style_bold), fragment.context!!)
        mTypefaceSummary = FontCache.getTypeface(fragment.context!!.resources.getString(R.string.font_style_normal), fragment.context!!)
        mTypefaceTitle?.let {
            tvTitle.typeface = it
            tvCaption.typeface = it
            tvMubashir.typeface = it
        }
        mTypefaceSummary?.let {
            tvSummary.typeface = it
        }
        // Attach the live stream video fragment once the card container has been laid out
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself first so the player is attached once, not on every later layout
                // pass.
                layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                try {
                    val fm = fragment.childFragmentManager
                    var transaction = fm.beginTransaction()
                    // Removing any existing player under the same tag in this transaction makes a
                    // recreated holder replace it rather than add a second one.
                    val videoFragment = fm.findFragmentByTag(VideoScreenFragment.TAG) as VideoScreenFragment?
                    if (videoFragment != null) transaction.remove(videoFragment)
                    val newFragment = VideoScreenFragment()
                    transaction.add(R.id.VideoLiveStreamCardQID, newFragment, VideoScreenFragment.TAG)
                    newFragment.onVideoFragmentLoaded = {videoFragmentLoaded(it)}
                    // commitAllowingStateLoss does not throw when the host's state is already
                    // saved, as commit would, but the change may then be lost.
                    transaction.commitAllowingStateLoss()
                } catch (e: Exception) {
                    // On failure the error is logged under TAG and the card has no player.
                    Timber.tag(TAG).e(e)
                }
            }
        })
    }

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, viewType, favoriteIdsList)
        tvTitle.text = newsItem.title.contentColumn
        if (newsItem.hasSummary) {
            tvSummary.visibility = View.VISIBLE
            tvSummary.text = newsItem.summary.contentColumn
            mTypefaceSummary?.let { tvSummary.typeface = it }
        } else {
            tvSummary.visibility = View.GONE
        }
    }

    /**
     * Hides the live-streaming button, progress bar, pause and fullscreen buttons found in the
     * given view, so the card shows only the video, and turns the whole surface into a tap target
     * for full-screen playback.
     */
    fun videoFragmentLoaded(view:View){
        var videoSurface = view.findViewById<FrameLayout>(R.id.videoSurfaceContainer)
        val liveStreamingButton: Button = view.findViewById(R.id.live_streaming_btn)
        val btnFullscreen: ImageView = view.findViewById(R.id.fullScreenButton)
        val pauseBtn: ImageButton = view.findViewById(R.id.pauseButton)
        val progressBar: ProgressBar = view.findViewById(R.id.watch_video_progressBar)
        liveStreamingButton.visibility = View.GONE
        progressBar.visibility = View.GONE
        pauseBtn.visibility = View.GONE
        btnFullscreen.visibility = View.GONE
        videoSurface.setOnClickListener {
            onUIThreadViewFunctions?.viewFullScreenLiveStream()
        }
    }

    companion object {
        internal val TAG = LiveStreamQIDViewHolder::class.java.simpleName
    }

}
