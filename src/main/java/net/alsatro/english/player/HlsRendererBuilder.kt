package net.alsatro.english.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Gives the player an HLS stream URL, requested with the given user agent.
 */
class HlsRendererBuilder(context: Context?, private val userAgent: String, private val url: String) :
        DemoPlayer.RendererBuilder {

    private val context: Context? = context?.applicationContext

    override fun buildRenderers(mediaPlayer: MediaPlayer) {
        val headers = mapOf("User-Agent" to userAgent)
        if (context != null) {
            mediaPlayer.setDataSource(context, Uri.parse(url), headers)
        } else {
            mediaPlayer.setDataSource(url)
        }
    }
}
