/*
 * Binds one video item in an article: it parses the item's JSON into a Video, shows the caption
 * and thumbnail, and asks VideoPlayerController to load the Brightcove video with an ad URL chosen
 * by the item type. The controller's callbacks switch the views. A successful load puts the player
 * on screen and gives it the thumbnail as its still image. An error hides the player, and taps
 * then open the video URL in an outside app. The flags videoBlocked, hadErrorFromBrightcove and
 * shouldLogExitEvent decide what a tap does and whether a "video_exit" event is logged. The
 * EventBus subscription lasts from attach to detach, and detaching, hiding or going back pauses
 * playback.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.view.BrightcoveVideoView
import com.google.gson.Gson

import java.net.URI
import java.net.URISyntaxException

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ImageController
import net.alsatro.english.interfaces.OnVideoHandled
import net.alsatro.english.interfaces.ViewHolderLifecycle
import net.alsatro.english.model.article.Video
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.Constants
import net.alsatro.english.util.equalsIgnoreCase
import net.alsatro.english.util.subscribe
import net.alsatro.english.util.unsubscribe
import net.alsatro.english.util.VideoPlayerController

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import timber.log.Timber

/**
 * dataObject is only passed to AnalyticsController.recordVideoPlayback when a tap starts playback.
 */
class VideoViewHolder(view: View, private val dataObject: JSONObject?) : ViewHolderParent(view), ViewHolderLifecycle {
    private var thumbImageView: ImageView? = null
    private var captionTextView: TextView? = null
    private var mGradiantForThumb: LinearLayout? = null
    private var playVideoIcon: ImageView? = null
    private var brightcoveVideoView: BrightcoveVideoView? = null
    private val mVideoPlayerController: VideoPlayerController
    private var mVideoData: Video? = null
    private var mVideoId: String? = null
    private var mVideoTitle: String? = null
    private var mVideoAdUrl: String? = null
    /**
     * Updated from the player's "progress" events in setData and passed to the fullscreen launch
     * so playback resumes there.
     */
    private var mCurrentPlayheadPosition: Int = 0
    /**
     * Set by the controller's adCompleted callback; once true, the fullscreen button sends source
     * NONE instead of SHOWS or VOD.
     */
    private var adCompleted = false
    /**
     * Three states: null means undecided, and a tap plays only when this is exactly false, so taps
     * do nothing until blockVideo(false) has been called.
     */
    private var videoBlocked: Boolean? = null
    /**
     * Set when inline playback starts from a tap, and cleared once handleVideoPauseState has
     * logged the matching "video_exit" event.
     */
    private var shouldLogExitEvent = false
    private var hadErrorFromBrightcove = false

    /**
     * Returns null when the settings response, its data or its ads are missing.
     */
    private fun getVideoAds(): SettingsResponseModel.Advertisement.VideoAds? {
        AlJazeeraApplication.instance.settingResponse?.data?.ads?.let {
            return it.videoAds
        } ?: return null
    }

    init {
        thumbImageView = view.findViewById(R.id.thumbnail_image_view)
        captionTextView = view.findViewById(R.id.titleImageTextView)
        mGradiantForThumb = view.findViewById(R.id.thumb_gradiant)
        playVideoIcon = view.findViewById(R.id.video_play_icon)
        brightcoveVideoView = view.findViewById(net.alsatro.arabic.R.id.brightcove_video_view)

        // The non-null assertion means the layout must contain the Brightcove view, or
        // construction throws.
        mVideoPlayerController = VideoPlayerController(brightcoveVideoView!!, guid, articleTitle)

        brightcoveVideoView?.setMediaController(BrightcoveMediaController(brightcoveVideoView, R.layout.my_media_controller))

        // Shows the play icon again when playback finishes, so the item can be started again.
        brightcoveVideoView?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                playVideoIcon?.visibility = View.VISIBLE
            }
        })
    }


    internal fun blockVideo(shallBlock: Boolean) {
        // Only the first call takes effect; later calls are ignored even if they pass a different
        // value.
        if (videoBlocked == null) {
            videoBlocked = shallBlock
            playVideoIcon?.visibility = if (shallBlock) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun setVideoUrl(videoUrl: String?) {
        // Replaces the item's click listener on each call; setVideoThumbUrl calls this on bind, on
        // load and on error, so the latest URL is the one used.
        itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Taps during playback are ignored so they don't restart it or log a second click.
                if (mVideoPlayerController.isPlaying) {
                    return
                }
                if (videoBlocked == false) {
                    AnalyticsController.recordVideoPlayback(dataObject)
                    if (hadErrorFromBrightcove) {
                        // Brightcove failed, fall back to an external player
                        intentToVideo(videoUrl)
                    } else {
                        thumbImageView?.visibility = View.GONE
                        playVideoIcon?.visibility = View.INVISIBLE
                        brightcoveVideoView?.start()
                        shouldLogExitEvent = true
                        AnalyticsController.logVideoEvent("video_clicked", guid, articleTitle, mVideoId,
                                mVideoTitle, source, "")
                    }
                }
            }
        })
    }

    private fun intentToVideo(videoUrl: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(videoUrl), "video/*")
            itemView.context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(itemView.context, R.string.message_error_detail, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Without a Brightcove video, the thumbnail is loaded into the ImageView; with one, the URL is
     * set as the video's "stillImageUri" instead. A malformed URL is only logged.
     */
    private fun setThumbUrl(bcVideo: com.brightcove.player.model.Video?, thumbnail_url: String?) {
        if (bcVideo == null) {
            if (thumbnail_url != null) {
                ImageController.loadImage(thumbnail_url, R.drawable.default_image_loader, thumbImageView!!)
            }
            return
        }

        try {
            bcVideo.properties.put("stillImageUri", URI(thumbnail_url))
        } catch (e: URISyntaxException) {
            Timber.tag(TAG).e(e)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UIEvent.OnFragmentChange) = mVideoPlayerController.pauseContent()


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UIEvent.OnExitFullScreen) {
        // Only the holder whose video ID matches the fullscreen one seeks, so other video items
        // keep their position.
        if (event.videoId.equals(mVideoId)) {
            brightcoveVideoView?.seekTo(event.playheadPosition)
        }
    }

    /**
     * Order matters: the ad URL must be set before setupPlayer sends it to the controller, and
     * setVideoThumbUrl installs the tap handler before any player callback arrives.
     */
    override fun setData(jsonObject: JSONObject): Any? {
        val gson = Gson()
        mVideoData = gson.fromJson(jsonObject.toString(), Video::class.java)

        mVideoId = mVideoData?.videoId

        // Track the playhead so fullscreen playback can resume from the same position
        brightcoveVideoView?.eventEmitter?.on("progress", object : EventListener {
            override fun processEvent(event: Event) {
                mCurrentPlayheadPosition = event.properties["playheadPosition"] as Int
            }
        })
        // Type "PROGRAMMES", in any case, picks the shows ad URL and any other type picks vod; the
        // value is null when settings have no ads.
        mVideoAdUrl = getVideoAds()?.let { videoAd ->
            if ("PROGRAMMES".equalsIgnoreCase(type)) videoAd.shows else videoAd.vod
        }




        val fullScreenBtn = brightcoveVideoView?.findViewById<View>(R.id.full_screen)
        fullScreenBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mVideoPlayerController.pauseContent()
                // Here "PROGRAMMES" must match exactly. For example, type "programmes" gets the
                // shows ad above but VOD as its fullscreen source.
                val source = if (adCompleted) {
                    Constants.FULL_SCREEN_VIDEO_SOURCE.NONE.ordinal
                } else {
                    if ("PROGRAMMES" == type) Constants.FULL_SCREEN_VIDEO_SOURCE.SHOWS.ordinal else Constants.FULL_SCREEN_VIDEO_SOURCE.VOD.ordinal
                }
                // Pauses inline playback and logs any pending exit event before fullscreen starts
                // from mCurrentPlayheadPosition.
                handleVideoPauseState()
                ActivityLaunchHelper.launchFullscreenLiveVideo(ActivityLaunchHelper.getVideoBundle(mVideoData?.videoId, mVideoData?.url, mVideoTitle), guid, articleTitle, source, "ARTICLE", "", mCurrentPlayheadPosition)
            }
        })

        playVideoIcon?.visibility = View.INVISIBLE

        setCaption(mVideoData?.caption)
        setCaptionStyle()
        // With no Brightcove video yet, this shows the plain thumbnail image and sets the tap
        // handler.
        setVideoThumbUrl(mVideoData, null)
        setupPlayer()
        return mVideoData
    }

    /**
     * Puts the thumbnail and gradient back in place of the player; after this, taps go to
     * intentToVideo.
     */
    private fun onBrightcoveError(videoData: Video?) {
        brightcoveVideoView?.visibility = View.GONE
        thumbImageView?.visibility = View.VISIBLE
        mGradiantForThumb?.visibility = View.VISIBLE

        hadErrorFromBrightcove = true
        setVideoThumbUrl(videoData, null)
    }

    /**
     * Prefers largeThumbnail over thumbnail, and sets nothing if both are null; any exception is
     * logged rather than thrown.
     */
    private fun setVideoThumbUrl(videoData: Video?, bcVideo: com.brightcove.player.model.Video?) {
        try {
            setVideoUrl(videoData?.url)
            if (videoData?.largeThumbnail != null) {
                setThumbUrl(bcVideo, videoData.largeThumbnail)
            } else if (videoData?.thumbnail != null) {
                setThumbUrl(bcVideo, videoData.thumbnail)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

    }

    private fun setCaption(caption: String?) {
        // A null or empty caption hides the caption view so it takes no space.
        if (caption == null || caption.length == 0) {
            captionTextView?.visibility = View.GONE
        } else {
            captionTextView?.visibility = View.VISIBLE
            captionTextView?.setText(caption)
        }
    }

    private fun setCaptionStyle() {
        captionTextView?.applyPlainStyle()
        captionTextView?.setTextColor(AlJazeeraApplication.instance.resources.getColor(R.color.slide_menu_text_color))
    }

    private fun setupPlayer() {
        // The loaded, error and adCompleted callbacks update the views and flags that the tap and
        // fullscreen handlers read.
        mVideoPlayerController.setupPlayer(mVideoData?.videoId, mVideoData?.url, mVideoAdUrl, source, "", object : OnVideoHandled {
            override fun loaded(bcVideo: com.brightcove.player.model.Video) {
                mVideoTitle = bcVideo.getName()
                if (brightcoveVideoView != null) {
                    brightcoveVideoView?.setVisibility(View.VISIBLE)
                    brightcoveVideoView?.clear()
                    brightcoveVideoView?.add(bcVideo)
                    // The player is brought to the front only when the play icon is hidden.
                    if (playVideoIcon != null && playVideoIcon!!.getVisibility() == View.INVISIBLE) {
                        brightcoveVideoView?.bringToFront()
                    }
                }
                thumbImageView?.visibility = View.GONE
                mGradiantForThumb?.visibility = View.GONE
                // Passing bcVideo makes the thumbnail the player's still image instead of loading
                // it into the hidden ImageView.
                setVideoThumbUrl(mVideoData, bcVideo)
            }

            override fun error() {
                onBrightcoveError(mVideoData)

            }

            override fun adCompleted() {
                adCompleted = true

            }
        })
    }

    /**
     * Subscribing only while attached keeps events for fragment changes and fullscreen exits away
     * from off-screen holders.
     */
    fun onViewAttachedToWindow() {
        EventBus.getDefault().subscribe(this)
    }

    fun onViewDetachedFromWindow() {
        EventBus.getDefault().unsubscribe(this)
        handleVideoPauseState()
    }

    override fun onHidden(hidden: Boolean) {
        // Playback is paused only when the screen is hidden.
        if (hidden) {
            handleVideoPauseState()
        }
    }

    override fun onBackPressed() {
        handleVideoPauseState()
    }

    private fun handleVideoPauseState() {
        // Pauses both the controller and the view when content is playing.
        if (mVideoPlayerController.isPlaying) {
            mVideoPlayerController.pauseContent()
            brightcoveVideoView?.pause()
        }
        // Logs at most one "video_exit" per tap-started playback because the flag is cleared here.
        if (shouldLogExitEvent) {
            AnalyticsController.logVideoEvent("video_exit", guid, articleTitle, mVideoId, mVideoTitle, source, "")
            shouldLogExitEvent = false
        }
    }

    companion object {
        private val TAG = VideoViewHolder::class.java.simpleName
    }

}
