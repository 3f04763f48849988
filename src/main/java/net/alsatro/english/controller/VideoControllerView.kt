package net.alsatro.english.controller

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import net.alsatro.english.R

/**
 * The live player's controls inside the video screen root: the pauseButton toggles play/pause,
 * and a bar added to video_controller shows how much of the current programme has passed.
 */
class VideoControllerView(context: Context, root: View) : FrameLayout(context) {

    private var player: MediaController.MediaPlayerControl? = null
    private val pauseButton: ImageButton? = root.findViewById(R.id.pauseButton)
    private val programProgress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        programProgress.max = 100
        addView(programProgress, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.findViewById<LinearLayout>(R.id.video_controller)
                ?.addView(this, 0, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        pauseButton?.setOnClickListener {
            player?.let { if (it.isPlaying) it.pause() else it.start() }
            updatePausePlay()
        }
    }

    fun setMediaPlayer(player: MediaController.MediaPlayerControl) {
        this.player = player
        updatePausePlay()
    }

    /**
     * The share of the current programme already elapsed, 0..100.
     */
    fun setProgress(percent: Int) {
        programProgress.progress = percent.coerceIn(0, 100)
    }

    /**
     * Shows pause while the player plays, play otherwise.
     */
    fun updatePausePlay() {
        pauseButton?.setImageResource(if (player?.isPlaying == true) android.R.drawable.ic_media_pause
                else android.R.drawable.ic_media_play)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        pauseButton?.isEnabled = enabled
    }
}
