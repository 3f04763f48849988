package net.alsatro.english.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import net.alsatro.english.activity.FullscreenLiveVideo
import net.alsatro.english.activity.GalleryActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.article.Image
import net.alsatro.english.model.article.SocialEmbed

/**
 * The one place that builds the intents of the gallery and full screen video screens, and that
 * opens the store and social posts outside the app.
 */
object ActivityLaunchHelper {

    /**
     * The gallery shows the images from position; a null list gives an empty gallery.
     */
    fun galleryIntent(context: Context, images: List<Image?>?, position: Int): Intent {
        val intent = Intent(context, GalleryActivity::class.java)
        intent.putExtra(Constants.IMAGE_VIEW_URLS, ArrayList(images.orEmpty().filterNotNull()))
        intent.putExtra(Constants.IMAGE_VIEW_POSITION, position)
        return intent
    }

    fun getVideoBundle(videoId: String?, videoUrl: String?, title: String?): Bundle {
        val bundle = Bundle()
        bundle.putString(Constants.INTENT_KEY_VIDEO_ID, videoId)
        bundle.putString(Constants.INTENT_KEY_VIDEO_URL, videoUrl)
        bundle.putString(Constants.INTENT_KEY_VIDEO_TITLE, title)
        return bundle
    }

    /**
     * Opens the video of bundle full screen from the application, so it needs a new task.
     * source is the ordinal of a Constants.FULL_SCREEN_VIDEO_SOURCE and position the playhead
     * to start from.
     */
    fun launchFullscreenLiveVideo(bundle: Bundle, articleId: String?, articleTitle: String?, source: Int,
                                  sourceType: String?, sourceId: String?, position: Int = 0) {
        val context = AlJazeeraApplication.instance
        val intent = Intent(context, FullscreenLiveVideo::class.java)
        intent.putExtras(bundle)
        intent.putExtra(Constants.INTENT_KEY_ARTICLE_ID, articleId)
        intent.putExtra(Constants.INTENT_KEY_ARTICLE_TITLE, articleTitle)
        intent.putExtra("source", source)
        intent.putExtra(Constants.ARTICLE_SOURCE_TYPE, sourceType)
        intent.putExtra(Constants.ARTICLE_SOURCE_ID, sourceId)
        intent.putExtra("position", position)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * The store app when there is one, else the store web page.
     */
    fun openGooglePlay(context: Context?, packageName: String?) {
        if (context == null || packageName == null) return
        openWithFallback(context, "market://details?id=$packageName",
                "https://play.google.com/store/apps/details?id=$packageName")
    }

    fun openTweeter(context: Context, tweetId: String?) {
        if (tweetId.isNullOrBlank()) return
        openWithFallback(context, "twitter://status?status_id=$tweetId",
                "https://twitter.com/i/web/status/$tweetId")
    }

    /**
     * The embed's id is the post's address, or its path on facebook.com.
     */
    fun openFacebook(context: Context, socialEmbed: SocialEmbed?) {
        val id = socialEmbed?.id
        if (id.isNullOrBlank()) return
        val url = if (id.startsWith("http")) id else "https://www.facebook.com/$id"
        openWithFallback(context, "fb://facewebmodal/f?href=$url", url)
    }

    private fun openWithFallback(context: Context, appUri: String, webUri: String) {
        try {
            context.startActivity(viewIntent(context, appUri))
        } catch (e: ActivityNotFoundException) {
            context.safeStartActivity(viewIntent(context, webUri))
        }
    }

    private fun viewIntent(context: Context, uri: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // A view holder may hold the application context, which can only start a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
