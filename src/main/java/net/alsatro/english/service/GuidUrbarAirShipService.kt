/*
 * Handles one push message delivered as an Intent. It reads the push type and guid extras, fetches
 * the article on a background coroutine, and rewrites the Intent's image, title and label extras
 * from the response, or from the push's own alert and label when no article comes back. Every path
 * ends in verifyStateApp, including a missing guid, a null response and an exception. That step
 * asks Airship analytics whether the app is in the foreground: if so it opens a special report
 * screen or sends a local broadcast, and otherwise it posts a system notification.
 */
package net.alsatro.english.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.urbanairship.UAirship
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.activity.SpecialReportActivity
import net.alsatro.english.api.AJApiService
import net.alsatro.english.notification.PushNotificationController
import net.alsatro.english.repository.ArticleRepository
import net.alsatro.english.util.Constants
import net.alsatro.english.util.Constants.KEYS_URBAN_AIRSHIP
import net.alsatro.english.util.Constants.TYPE_NOTIFICATION_URBAN_AIRSHIP
import net.alsatro.english.util.equalsIgnoreCase
import org.json.JSONObject
import timber.log.Timber

/**
 * An unbound service whose start commands return START_NOT_STICKY, so the system does not recreate
 * it after its process is killed unless new start intents are pending.
 */
class GuidUrbarAirShipService : Service(), CoroutineScope {

    companion object {
        private val TAG = GuidUrbarAirShipService::class.java.simpleName
    }

    /**
     * Set on each onStartCommand and read by every later step, including the coroutine after
     * onStartCommand has returned.
     */
    private var intent: Intent? = null

    private val isSpecialReport: Boolean
        get() = TYPE_NOTIFICATION_URBAN_AIRSHIP.SPECIAL_REPORT equalsIgnoreCase intent?.getStringExtra(KEYS_URBAN_AIRSHIP.TYPE)

    private val isExternalUrl: Boolean
        get() = TYPE_NOTIFICATION_URBAN_AIRSHIP.LINK equalsIgnoreCase intent?.getStringExtra(KEYS_URBAN_AIRSHIP.TYPE)

    private val isBreakingNews: Boolean
        get() = TYPE_NOTIFICATION_URBAN_AIRSHIP.BREAKING_NEWS equalsIgnoreCase intent?.getStringExtra(KEYS_URBAN_AIRSHIP.TYPE)

    /**
     * Coroutines launched from this scope run on Dispatchers.Default, so the network call in
     * getArticleDetail stays off the main thread.
     */
    override val coroutineContext: CoroutineDispatcher
        get() = Dispatchers.Default

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.intent = intent
        // Link pushes skip the fetch and go straight to display with their extras unchanged.
        if (isExternalUrl) {
            verifyStateApp()
        } else {
            getArticleDetail()
        }
        return START_NOT_STICKY
    }

    private fun getArticleDetail() {
        val articleGuid = intent?.getStringExtra(KEYS_URBAN_AIRSHIP.GUID)
        // A null or empty guid takes the fallback path without any network call.
        if (articleGuid.isNullOrEmpty()) {
            showEmptyNews(intent)
            return
        }

        launch {
            try {
                // A null response and any thrown Exception both end in showEmptyNews.
                val response = AJApiService.getArticleDetails(articleGuid)
                if (response == null) {
                    showEmptyNews(intent)
                } else {
                    showNews(response)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                showEmptyNews(intent)
            }
        }
    }

    /**
     * Fallback content: when an intent exists, it clears the image URL to an empty string, copies
     * the alert text into TITLE and writes the label back with null replaced by an empty string,
     * so the display side finds all three extras set.
     */
    private fun showEmptyNews(intent: Intent?) {
        if (intent != null) {
            val alertSnippet = intent.getStringExtra(KEYS_URBAN_AIRSHIP.ALERT)
            val sectionTitle = intent.getStringExtra(KEYS_URBAN_AIRSHIP.LABEL)
            intent.putExtra(KEYS_URBAN_AIRSHIP.URL_IMAGE, "")
            intent.putExtra(KEYS_URBAN_AIRSHIP.TITLE, alertSnippet ?: "")
            intent.putExtra(KEYS_URBAN_AIRSHIP.LABEL, sectionTitle ?: "")
        }
        verifyStateApp()
    }

    private fun showNews(responseData: JSONObject) {
        val data = responseData.optJSONObject("data")
        // A response without an article falls back to the push-only content too.
        val responseArticle = data?.optJSONObject("article") ?: return showEmptyNews(intent)
        // The full article JSON is stored through ArticleRepository before the extras are
        // rewritten.
        ArticleRepository.saveArticle(responseArticle)
        intent?.apply {
            putExtra(KEYS_URBAN_AIRSHIP.URL_IMAGE, getImageUrlFromArticle(responseArticle))
            putExtra(KEYS_URBAN_AIRSHIP.TITLE, getTitleFromArticle(responseArticle))
            // A label sent with the push is kept unless it is null or blank; for example, a label
            // of "  " is replaced by the article's section, while "World" stays.
            if (getStringExtra(KEYS_URBAN_AIRSHIP.LABEL) == null) {
                putExtra(KEYS_URBAN_AIRSHIP.LABEL, getSectionFromArticle(responseArticle))
            } else {
                val label = getStringExtra(KEYS_URBAN_AIRSHIP.LABEL)
                if (label?.trim()?.isEmpty() == true) {
                    putExtra(KEYS_URBAN_AIRSHIP.LABEL, getSectionFromArticle(responseArticle))
                }
            }
        }
        verifyStateApp()
    }

    private fun verifyStateApp() {
        val airship = UAirship.shared()
        val analytics = airship.analytics
        // The foreground check decides between in-app handling and a system notification.
        if (analytics.isAppInForeground) {
            notificationViewWithActiveApp()
        } else {
            notificationViewWithInactiveApp(this, intent?.extras)
        }
    }

    private fun getSectionFromArticle(article: JSONObject): String? {
        // Breaking-news and special-report pushes get the fixed breaking_news string whatever the
        // article's section; other types use the "section" field, which optString returns as an
        // empty string when it is absent.
        return if (isBreakingNews || isSpecialReport) {
            getString(R.string.breaking_news)
        } else {
            article.optString("section")
        }
    }

    private fun getTitleFromArticle(responseArticle: JSONObject): String? {
        val body = responseArticle.optJSONArray("body") ?: return null
        (0 until body.length()).forEach { position ->
            val itemBody = body.optJSONObject(position)
            // The first body item whose type is "title" (any case) wins. Its text is under content
            // "#cdata-section". No body gives null; no title item gives the article's own title.
            if ("title" equalsIgnoreCase itemBody?.optString("type")) {
                return itemBody?.optJSONObject("content")?.optString("#cdata-section")
            }
        }
        return responseArticle.optJSONObject("title")?.optString("#cdata-section")
    }

    private fun getImageUrlFromArticle(article: JSONObject): String? {
        val header = article.optJSONObject("header") ?: return null
        // Picks the header picture by its lowercased type: image uses url, video uses thumbnail,
        // and gallery uses the url of the first entry in images. Any other type gives an empty
        // string, while a missing header gives null.
        return when (header.optString("type")?.toLowerCase()) {
            "image" -> header.optString("url")
            "video" -> header.optString("thumbnail")
            "gallery" -> header.optJSONArray("images")?.optJSONObject(0)?.optString("url")
            else -> ""
        }
    }

    private fun notificationViewWithActiveApp() {
        // With the app open, special reports start SpecialReportActivity directly; every other
        // type goes out as a local broadcast built by PushNotificationController from the current
        // extras.
        if (isSpecialReport) {
            intentToSpecialReport()
        } else {
            val context = this@GuidUrbarAirShipService
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(PushNotificationController.getIntent(context, intent?.extras))
        }
    }

    private fun intentToSpecialReport() {
        Intent(this, SpecialReportActivity::class.java).apply {
            // NEW_TASK is required because the activity is started from a Service context rather
            // than from an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Copies every extra of the stored push intent, including the rewritten title, image
            // and label.
            putExtras(this@GuidUrbarAirShipService.intent!!)
            startActivity(this)
        }
    }

    private fun notificationViewWithInactiveApp(context: Context, bundle: Bundle?) {
        val intent = PushNotificationController.getIntent(context, bundle).apply {
            // Assignment replaces all flags with SINGLE_TOP, so an instance of the target activity
            // already on top receives the intent instead of a new one being created.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a new push whose intent matches the earlier
        // one updates that PendingIntent's extras rather than creating another.
        val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Before Lollipop the launcher icon is used; from Lollipop on, the dedicated notification
        // icon is used.
        val smallIcon = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            R.drawable.aj_launcher
        else
            R.drawable.ic_notification_urban

        // The body text is the push alert read from the built intent, and posting under id 0 makes
        // each new push replace the previous notification instead of stacking.
        val builder = NotificationCompat.Builder(context, Constants.PUSH_NOTIFICATION_CHANNEL_URBAN_AIRSHIP)
                .setSmallIcon(smallIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setContentText(intent.getStringExtra(KEYS_URBAN_AIRSHIP.ALERT))
                .setColor(context.resources.getColor(R.color.navigation_bar_text_color))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(0, builder.build())
    }
}
