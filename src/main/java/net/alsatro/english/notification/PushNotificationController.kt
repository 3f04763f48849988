/*
 * Turns a push bundle into an intent by its type, and handles foreground pushes. getIntent copies
 * the bundle onto an intent chosen by verifyTypeNotification: an in-app broadcast, splash, in-app
 * browser, or MainActivity flagged to forward to an article. showNotificationView either reloads
 * config settings or passes the extras to a service through loadNews.
 */
package net.alsatro.english.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.urbanairship.UAirship

import net.alsatro.english.activity.BaseActivity
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.activity.SplashScreenActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.SettingsController
import net.alsatro.english.service.GuidUrbarAirShipService
import net.alsatro.english.util.Constants.KEYS_URBAN_AIRSHIP
import net.alsatro.english.util.Constants.TYPE_NOTIFICATION_URBAN_AIRSHIP
import net.alsatro.english.util.equalsIgnoreCase

import timber.log.Timber

object PushNotificationController {
    private val TAG = PushNotificationController::class.java.simpleName
    const val FORWARD_TO_ARTICLE = "forwardToArticle"

    /**
     * The default for inApp reads Airship's foreground state at call time, so UAirship must
     * already be set up.
     */
    fun getIntent(context: Context, pushBundle: Bundle?,
                  inApp: Boolean = UAirship.shared().analytics.isAppInForeground): Intent {
        // A missing bundle or type becomes the string "null", which matches no type and falls to
        // the splash branch.
        val pushType = pushBundle?.getString(KEYS_URBAN_AIRSHIP.TYPE) ?: "null"
        // A null bundle still yields an intent with empty extras.
        return verifyTypeNotification(pushType, context, inApp).putExtras(
                if (pushBundle == null) Bundle()
                else Bundle(pushBundle))
    }

    private fun verifyTypeNotification(type: String, context: Context, inApp: Boolean): Intent {
        // The order matters because the first true branch wins.
        return when {
            // Checked first: for the in-app view every type, update-config included, becomes the
            // in-app broadcast, so no type-specific handling here runs.
            inApp ->
                Intent(BaseActivity.NOTIFICATION_PUSH_KEY)
            type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.ALERT) -> Intent(context,
                    SplashScreenActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.LINK) ->
                Intent(context, InAppBrowserActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Deeplink, breaking-news and special-report pushes all take the same article-forward
            // path.
            type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.DEEPLINK) || type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.BREAKING_NEWS) || type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.SPECIAL_REPORT) ->
                getArticleForwardIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This branch reloads the config as a side effect and returns an intent with only an
            // action and no component.
            type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.UPDATE_CONFIG) -> {
                SettingsController.reloadConfigSettings()
                Intent(BaseActivity.NOTIFICATION_PUSH_KEY)
            }
            else -> Intent(context, SplashScreenActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun getArticleForwardIntent(context: Context): Intent {
        val i = Intent(context, MainActivity::class.java)
        // IntentReceiver checks this extra to decide whether to open the article directly.
        i.putExtra(FORWARD_TO_ARTICLE, true)
        return i
    }

    fun showNotificationView(context: Context, intent: Intent) {
        val type = intent.getStringExtra(KEYS_URBAN_AIRSHIP.TYPE)
        if (isUpdateConfig(type)) {
            SettingsController.reloadConfigSettings()
        } else if (isExternalUrl(type) || !isUpdateConfig(type)) {
            loadNews(context, intent.extras ?: Bundle())
        }

    }

    private fun isExternalUrl(type: String?): Boolean {
        return type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.LINK)
    }

    private fun isUpdateConfig(type: String?): Boolean {
        return type.equalsIgnoreCase(TYPE_NOTIFICATION_URBAN_AIRSHIP.UPDATE_CONFIG)
    }

    private fun loadNews(context: Context, bundle: Bundle) {
        try {
            val serviceIntent = Intent(context.applicationContext, GuidUrbarAirShipService::class.java)
            serviceIntent.putExtras(bundle)
            // The service is started from the application instance, and any exception is logged so
            // the push is dropped.
            AlJazeeraApplication.getInstance().startService(serviceIntent)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "error loading news")
        }

    }
}
