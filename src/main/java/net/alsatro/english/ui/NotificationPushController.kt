package net.alsatro.english.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import net.alsatro.english.R
import net.alsatro.english.activity.BaseActivity
import net.alsatro.english.activity.InAppBrowserActivity

/**
 * Shows a push that arrives while a screen is in front (the "notificationPushBrodcast" extras:
 * type, guid, url, alert, title, label) as an in-app dialog whose button opens its content.
 */
object NotificationPushController {

    fun showNotificationPush(activity: Activity, intent: Intent) {
        val extras = intent.extras ?: return
        if (activity.isFinishing) {
            return
        }
        val title = extras.getString("title")
        val label = extras.getString("label")
        val type = extras.getString("type")

        val builder = AlertDialog.Builder(activity)
                .setTitle(if (label.isNullOrEmpty()) activity.getString(R.string.breaking_news) else label)
                .setMessage(if (title.isNullOrEmpty()) extras.getString("alert") else title)

        when {
            // A link push opens the in-app browser with its "url".
            "external-url".equals(type, ignoreCase = true) && !extras.getString("url").isNullOrEmpty() ->
                builder.setPositiveButton(android.R.string.ok) { _, _ ->
                    activity.startActivity(Intent(activity, InAppBrowserActivity::class.java).putExtras(extras))
                }.setNegativeButton(android.R.string.cancel, null)
            // An article push opens the article by its "guid".
            !"alert-info".equals(type, ignoreCase = true) && !extras.getString("guid").isNullOrEmpty() ->
                builder.setPositiveButton(android.R.string.ok) { _, _ ->
                    BaseActivity.navigateToArticleDetail(activity, extras)
                }.setNegativeButton(android.R.string.cancel, null)
            // An information push is only shown.
            else -> builder.setPositiveButton(android.R.string.ok, null)
        }
        builder.show()
    }
}
