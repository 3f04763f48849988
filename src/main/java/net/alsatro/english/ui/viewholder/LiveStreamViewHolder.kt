/*
 * Shows the live-stream card in a news list: a muted Brightcove preview with its controls hidden,
 * the current program's title and remaining time, and buttons that open the full-screen stream or
 * post a listen request. The constructor wires the buttons, loads the bold typeface and fills the
 * text once. The owner calls onViewAttachedToWindow on each attach, which re-registers the player
 * listeners and asks VideoPlayerController to load the stream. A loaded video replaces the
 * fallback container with the video view, and an error swaps them back.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveVideoView

import net.alsatro.arabic.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.interfaces.OnVideoHandled
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.util.FontCache
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.VideoPlayerController

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class LiveStreamViewHolder(view: View, fragment: NewsFragment, private val onUIThreadViewFunctions: OnUIThreadViewFunctions?) : RecyclerView.ViewHolder(view) {
    private var mVideoId: String? = null
    private var mVideoTitle: String? = null
    /**
     * The `!!` throws when the fragment has no context, so the holder must be built while the
     * fragment is attached.
     */
    private val mContext: Context = fragment.getContext()!!
    private val tvTitle: TextView = view.findViewById(R.id.news_title_field)
    private val tvTime: TextView = view.findViewById(net.alsatro.english.R.id.dateTextView)
    private val tvCaption: TextView = view.findViewById(net.alsatro.english.R.id.story_caption)
    private val mProgressBar: ProgressBar = view.findViewById(net.alsatro.english.R.id.load_progress)
    private val brightcoveVideoView: BrightcoveVideoView = view.findViewById(R.id.brightcove_video_view)
    private val mVideoContainer: FrameLayout = view.findViewById(net.alsatro.english.R.id.VideoLiveStreamCard)
    // The listeners of the last attach, taken off before the next attach adds them again.
    private var mDidSetVideoToken = -1
    private var mPlayToken = -1
    /**
     * Assigned in init, which runs after every property initializer above it, so the fillView call
     * at the end of init already sees the typeface.
     */
    private val mTypefaceTitle: Typeface?

    private fun openFullScreenLiveVideo() {
        AnalyticsController.logVideoEvent(
            "video_clicked",
            "",
            "Live Stream",
            mVideoId,
            mVideoTitle,
            "TOP_STORIES",
            "20001"
        )

        AnalyticsController.trackerView(
            mContext,
            "http://news.example/broadcastschedule",
            "\u0627\u0644\u0628\u062b \u0627\u0644\u062d\u064a"
        )

        onUIThreadViewFunctions?.viewFullScreenLiveStream()
    }

    /**
     * Reads program data from shared application fields rather than from this holder, so calling
     * it again refreshes the card with the latest values.
     */
    fun fillView() {
        // The `!!` throws if the title was never set. An empty title shows the spinner and leaves
        // the old title and time text as they were. A non-empty one hides the spinner and shows
        // both.
        if (AlJazeeraApplication.mCurrentProgramTitle!!.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE)
        } else {
            mProgressBar.setVisibility(View.GONE)
            tvTitle.setText(AlJazeeraApplication.mCurrentProgramTitle)
            tvTime.setText(AlJazeeraApplication.mCurrentProgramRemainingTime)
        }
        if (mTypefaceTitle != null) {
            tvTime.setTypeface(mTypefaceTitle)
            tvTitle.setTypeface(mTypefaceTitle)
            tvCaption.setTypeface(mTypefaceTitle)
        }
    }

    /**
     * Reads the stream id and URL from preferences, then registers the listeners and starts
     * loading. Any exception during this setup is logged and dropped, and the card stays as it
     * was.
     */
    fun onViewAttachedToWindow() {
        try {
            mVideoId = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING_ID", AlJazeeraApplication.instance)
            val videoUrl = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING", AlJazeeraApplication.instance)
            val eventEmitter: EventEmitter = brightcoveVideoView.getEventEmitter()
            eventEmitter.off(EventType.DID_SET_VIDEO, mDidSetVideoToken)
            eventEmitter.off(EventType.PLAY, mPlayToken)
            // Each time a video is set, the controls are hidden and the volume is set to zero, so
            // the preview starts muted.
            mDidSetVideoToken = eventEmitter.on(EventType.DID_SET_VIDEO) { event: Event? ->
                val mediaController: BrightcoveMediaController? =
                    brightcoveVideoView.getBrightcoveMediaController()
                if (mediaController != null) {
                    // Keep the media controller hidden
                    mediaController.hide()
                }
                setMute()
            }
            mPlayToken = eventEmitter.on(EventType.PLAY) { event: Event? ->
                val mediaController: BrightcoveMediaController? =
                    brightcoveVideoView.getBrightcoveMediaController()
                if (mediaController != null) {
                    // Keep the media controller hidden
                    mediaController.hide()
                }
            }
            // A new controller is made on every attach. It is given the same "Live Stream"
            // category that the click analytics log.
            val player = VideoPlayerController(brightcoveVideoView, "", "Live Stream")
            player.setupPlayer(
                mVideoId,
                videoUrl,
                null,
                "TOP_STORIES",
                "20001",
                object : OnVideoHandled {
                    // Saves the title to preferences and keeps it for the click analytics, then
                    // hides the fallback container and shows the video view. The view is cleared
                    // before the add, so it holds this one video rather than adding to those from
                    // earlier attaches.
                    override fun loaded(video: Video) {
                        try {
                            mVideoTitle = video.getName()
                            PreferenceHelper.saveStringPreference(
                                "PREF_LIVE_STREAMING_TITLE",
                                mVideoTitle,
                                itemView.getContext()
                            )
                            mVideoContainer.setVisibility(View.GONE)
                            brightcoveVideoView.setVisibility(View.VISIBLE)
                            brightcoveVideoView.clear()
                            brightcoveVideoView.add(video)
                        } catch (ex: Exception) {
                            Timber.tag(TAG).e(ex)
                        }
                    }

                    override fun error() {
                        onBrightcoveError()
                    }
                })
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
        }
    }

    /**
     * Undoes what loaded shows: it hides and empties the video view and brings back the fallback
     * container.
     */
    private fun onBrightcoveError() {
        try {
            brightcoveVideoView.setVisibility(View.GONE)
            brightcoveVideoView.clear()
            mVideoContainer.setVisibility(View.VISIBLE)
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
        }
    }

    /**
     * All three volume keys are set to 0.0, so the player is muted whichever key it reads.
     */
    private fun setMute() {
        val volume: MutableMap<String, Float> = HashMap()
        val LEVEL_MUTE = 0.0f
        volume["leftVolume"] = LEVEL_MUTE
        volume["rightVolume"] = LEVEL_MUTE
        volume["volume"] = LEVEL_MUTE
        brightcoveVideoView.getEventEmitter()
            .emit(EventType.SET_VOLUME, volume)
    }

    companion object {
        private val TAG: String = LiveStreamViewHolder::class.java.getSimpleName()
    }

    /**
     * The watch button and the image area both open the full-screen stream. The listen button only
     * posts a LISTEN message on the default EventBus for a subscriber to handle.
     */
    init {
        val watchImageButton: ImageButton = view.findViewById(net.alsatro.english.R.id.imageButtonWatch)
        watchImageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openFullScreenLiveVideo()
            }
        })

        val listenImageButton: ImageButton = view.findViewById(net.alsatro.english.R.id.imageButtonListen)
        listenImageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventBus.getDefault().post(
                    UIEvent.MessageEvent(
                        UIEvent.MessageEvent.MessageType.LISTEN
                    )
                )
            }
        })

        val mVideoImage: LinearLayout = view.findViewById(R.id.image_url)
        mVideoImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openFullScreenLiveVideo()
            }
        })
        mTypefaceTitle = FontCache.getTypeface(
            mContext.getResources().getString(net.alsatro.english.R.string.font_style_bold),
            mContext
        )
        fillView()
    }
}
