/*
 * Builds an in-app share chooser for an article. configureShare turns the Share into a plain-text
 * send intent, asks the package manager which activities accept it, and shows their labels and
 * icons in an AlertDialog. A tap runs dialogOnClickListener, which reads the same activities list
 * by row position, so configureShare must run before any click. A few packages get their own path
 * (clipboard copy, tweet composer, Facebook link dialog, URL-only send), and the rest reuse the
 * stored intent pinned to the chosen package. Image loads run as coroutines on the main
 * dispatcher, and the dialog's visibility is mirrored in a boolean preference.
 */
package net.alsatro.english.controller

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView

import androidx.core.app.ShareCompat

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.twitter.sdk.android.tweetcomposer.TweetComposer

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.Share
import net.alsatro.english.ui.adapter.ArrayAdapterShare
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.safeStartActivity

import timber.log.Timber

/**
 * textView is optional and only has its background reset when the dialog closes; the secondary
 * constructor passes null for it.
 */
class ShareController(private val textView: TextView?, private val activity: Activity?, internal val share: Share) : CoroutineScope {

    /**
     * Every launch in this class resumes on the main thread, so code after an image load,
     * including starting activities, runs there.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main


    /**
     * Built once per configureShare call and reused by shareIntentDefault, which adds extras and a
     * target package to this same instance.
     */
    private var intentDefault: Intent? = null
    /**
     * Index i matches dialog row i, because appNames and appIcons are filled in one pass over this
     * list.
     */
    private var activities: List<ResolveInfo>? = null

    constructor(
        context: Activity?,
        share: Share
    ) : this(null, context, share)

    /**
     * Returns an empty string when there is no description; a description longer than
     * MAX_TEXT_TWEET characters is cut and followed by " @" and a string resource, so a
     * 120-character description becomes its first 90 characters plus that suffix.
     */
    private fun getTextForTwitter(): String {
        var text = ""
        if (share.contentDescription != null) {
            text = share.contentDescription!!
            if (text.length > MAX_TEXT_TWEET) {
                text = text.substring(0, MAX_TEXT_TWEET) + " @" + activity?.getString(R.string.twitterAlJazeera)
            }
        }
        return text
    }

    /**
     * Logs the tap first; with a null activity nothing else happens and no dialog appears.
     */
    fun configureShare() {
        AnalyticsController.trackerEvent("OnClick_Share")
        if (activity != null) {
            val intentShareBuilder = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(share.contentDescription)
                .setSubject(share.contentTitle)
                .setStream(share.imageURL)
            intentDefault = intentShareBuilder.intent
            val packageManager = activity.packageManager
            // The query uses the intent with text, subject and stream set, so listed apps are
            // those that accept a text/plain send.
            activities = packageManager?.queryIntentActivities(intentDefault!!, 0)

            val appNames = ArrayList<String>()
            val appIcons = ArrayList<Drawable>()
            // Preload the image so it is ready when an app is picked.
            share.imageURL?.let {
                launch {
                    ImageController.loadImage(it.toString())
                }
            }
            activities?.let {
                for (info in it) {
                    appNames.add(
                        info.loadLabel(
                            activity.packageManager
                        ).toString()
                    )
                    appIcons.add(
                        info.loadIcon(
                            activity.packageManager
                        )
                    )
                }
            }
            // The dialog is shown even when no activity matched, in which case it has no rows.
            showDialog(appIcons, appNames)
        }
    }


    /**
     * The adapter is built on the application instance, while the dialog itself is built on the
     * activity.
     */
    private fun showDialog(appIcons: List<Drawable>, appNames: List<String>) {
        val application = AlJazeeraApplication.instance
        // Create the adapter that will be used to populate the ListView with our apps.
        val appChooserAdapter = ArrayAdapterShare(application, appNames, appIcons)
        // Create the AlertDialog and set its properties
        val shareDialog = AlertDialog.Builder(activity)
            .setTitle(application.resources.getString(R.string.title_share))
            .setAdapter(appChooserAdapter) { dialogInterface, pos ->
                dialogOnClickListener.invoke(
                    dialogInterface,
                    pos
                )
            }.create()
        shareDialog.setOnShowListener {
            // Set to true on show and false on dismiss, so the stored value tracks whether this
            // dialog is open.
            PreferenceHelper.saveBooleanPreference(
                "SHARE_DIALOG_KEY",
                true,
                application
            )
        }
        shareDialog.setOnDismissListener {
            // Dismiss also covers cancel, because the dialog is cancelable.
            textView?.setBackgroundColor(Color.TRANSPARENT)
            PreferenceHelper.saveBooleanPreference(
                "SHARE_DIALOG_KEY",
                false,
                application
            )
        }

        shareDialog.setCancelable(true)
        if (activity is ArticleDetailActivity) {
            // Keeps a reference in ArticleDetailActivity so that screen can reach the open dialog.
            activity.shareAlert = shareDialog
        }
        shareDialog.show()
    }

    /**
     * Click to share.
     */
    private val dialogOnClickListener: (DialogInterface, Int) -> Unit =
        onClick@{ _, pos ->
            val currentResolveInfo = activities!![pos]
            // Each matched branch logs the same article event and returns, so the generic send
            // below runs only for packages not listed here.
            when (currentResolveInfo.activityInfo.packageName) {
                "com.google.android.apps.docs" -> {
                    // This package gets a clipboard copy of the description and URL instead of an
                    // intent.
                    copyToClipboard()
                    AnalyticsController.logArticleEvent("event_article", "shared", false, share.guid, share.contentTitle)
                    return@onClick
                }
                "com.twitter.android" -> {
                    shareTwitter()
                    AnalyticsController.logArticleEvent("event_article", "shared", false, share.guid, share.contentTitle)
                    return@onClick
                }
                "com.facebook.katana" -> {
                    shareFacebook()
                    AnalyticsController.logArticleEvent("event_article", "shared", false, share.guid, share.contentTitle)
                    return@onClick
                }
                "com.ideashower.readitlater.pro" -> {
                    // Sends only the full article URL, with no description or image, straight to
                    // this package through a fresh intent.
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    val urlShare = share.fullURL
                    shareIntent.putExtra(Intent.EXTRA_TEXT, urlShare?.toString())
                    shareIntent.setPackage(currentResolveInfo.activityInfo.packageName)
                    activity?.startActivity(shareIntent)
                    AnalyticsController.logArticleEvent("event_article", "shared", false, share.guid, share.contentTitle)
                    return@onClick
                }
            }
            // Any other package gets the stored intent, completed by shareIntentDefault.
            shareIntentDefault(currentResolveInfo.activityInfo.packageName)
            AnalyticsController.logArticleEvent("event_article", "shared", false, share.guid, share.contentTitle)
        }

    /**
     * Replaces the text extra with the description plus share URL. Without an image it also sets
     * the subject and starts at once; with one, the start waits for ImageController.loadImage
     * inside a coroutine.
     */
    private fun shareIntentDefault(packageName: String) {
        intentDefault?.putExtra(Intent.EXTRA_TEXT, getContentDescription(share))
        intentDefault?.setPackage(packageName)
        if (share.imageURL == null) {
            intentDefault?.putExtra(Intent.EXTRA_SUBJECT, share.contentTitle)
            if (activity != null) {
                activity.safeStartActivity(
                    intentDefault
                )
            }
        } else {
            launch {
                val uri = ImageController.loadImage(share.imageURL.toString())
                intentDefault?.putExtra(Intent.EXTRA_STREAM, uri)
                // The receiver reads the image through a granted ClipData of the same Uri.
                intentDefault?.clipData = uri?.let { ClipData.newRawUri(null, it) }
                // Lets the target app read the loaded image Uri without holding its own
                // permission.
                intentDefault?.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (activity != null) {
                    activity.safeStartActivity(
                        intentDefault
                    )
                }
            }
        }
    }

    /**
     * fullURL is applied after shareURL, so when both are set the full URL is the one shared.
     */
    private fun shareFacebook() {
        val shareDialogFB = ShareDialog(activity)
        val params = ShareLinkContent.Builder()
        share.shareURL?.run {
            params.setContentUrl(this)
        }
        share.fullURL?.run {
            params.setContentUrl(this)
        }
        // If the Facebook dialog cannot show link content, the tap does nothing beyond the logged
        // event.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            shareDialogFB.show(params.build())
        }

    }

    /**
     * Runs only when imageURL is set; without an image no tweet composer opens.
     */
    private fun shareTwitter() {
        share.imageURL?.run {
            val builder = TweetComposer.Builder(activity).text(getTextForTwitter())
            launch {
                val uri = ImageController.loadImage(this@run.toString())
                builder.image(uri)
                try {
                    // A null or malformed shareURL makes URL throw; the error is logged and the
                    // tweet is still shown without a link.
                    val url = URL(share.shareURL?.toString())
                    builder.url(url)
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
                builder.show()
            }
        }
    }

    private fun copyToClipboard() {
        // The safe cast leaves clipboard null when the activity is null, so nothing is copied.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("label", getContentDescription(share))
        clipboard?.setPrimaryClip(clip)
    }

    companion object {
        internal val TAG = ShareController::class.java.simpleName
        /**
         * Character limit applied to the description in getTextForTwitter before the handle is
         * appended.
         */
        private const val MAX_TEXT_TWEET = 90
        const val SHARE_IMAGE = "share_image.jpg"


        /**
         * Builds the shared text as the description, a line break, then the share URL; a
         * description "Read this" and URL string U give "Read this\nU". With no description the
         * result is just the URL string.
         */
        private fun getContentDescription(share: Share): String {
            var shareURL: String? = ""
            share.shareURL?.run {
                shareURL = this.toString()
            }
            // add line break between text and url
            val spannableCp = SpannableStringBuilder()
            try {
                share.contentDescription?.run {
                    spannableCp.append(this, "\n")
                }
                val start = spannableCp.length
                spannableCp.append(shareURL)
                spannableCp.setSpan(
                    URLSpan(shareURL),
                    start,
                    spannableCp.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
            // toString drops the URLSpan, so callers get plain text only.
            return spannableCp.toString()
        }
    }

}
