/*
 * Airship push callbacks that mostly log, plus two paths that act. A push received while the app
 * is in the foreground, and carrying a type, is handed to
 * PushNotificationController.showNotificationView. An opened notification is turned into a
 * type-routed intent, then either navigates to the article or starts that intent.
 */
package net.alsatro.english.notification

import android.content.Context
import android.content.Intent

import com.urbanairship.AirshipReceiver
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage

import net.alsatro.english.activity.BaseActivity
import net.alsatro.english.util.Constants.KEYS_URBAN_AIRSHIP

import timber.log.Timber

class IntentReceiver : AirshipReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        // The flag is added only after super.onReceive returns, so the base handling runs without
        // it.
        intent?.putExtra(PUSH_INTENT_KEY, true)
    }

    override fun onChannelUpdated(context: Context, channelId: String) {
        Timber.tag(TAG).d("Push channel registration updated. Channel Id:$channelId")
        try {
            UAirship.shared().pushManager
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    override fun onChannelRegistrationFailed(context: Context) {
        Timber.tag(TAG).d("Push channel registration failed.")
    }

    override fun onPushReceived(context: Context, message: PushMessage, notificationPosted: Boolean) {
        val pushBundle = message.pushBundle
        // Copying the alert into the bundle lets the intent built from it carry the alert.
        pushBundle.putString(KEYS_URBAN_AIRSHIP.ALERT, message.alert)
        // With the default inApp value, a foreground app gets the in-app broadcast intent; only
        // its extras, a copy of the bundle, are used below.
        val intent = PushNotificationController.getIntent(context, pushBundle)
        val type = intent.getStringExtra(KEYS_URBAN_AIRSHIP.TYPE)
        val airship = UAirship.shared()
        val analytics = airship.analytics
        // In the background nothing is done here, and a push with a null or empty type is also
        // ignored.
        if (analytics.isAppInForeground) {
            if (type != null && type.isNotEmpty()) {
                PushNotificationController.showNotificationView(context, intent)
            }

        }

    }

    override fun onNotificationPosted(context: Context, notificationInfo: AirshipReceiver.NotificationInfo) {
        Timber.tag(TAG).d("Received onBackgroundPushReceived. Alert : " + notificationInfo.message.alert)
    }

    /**
     * Called when a notification is opened.
     *
     * @param context The application context.
     * @param notificationInfo The notification info.
     * @return `false` if the default notification action should be performed, otherwise `true`.
     */
    override fun onNotificationOpened(context: Context, notificationInfo: AirshipReceiver.NotificationInfo): Boolean {
        Timber.tag(TAG).d("User clicked push notification. Alert: " + notificationInfo.message.alert)

        // This also writes the alert into the message's own push bundle and adds the title to the
        // intent.
        val currentArticleIntent = getCurrentArticleIntent(context, notificationInfo.message)
        val extras = currentArticleIntent.extras
        try {
            val airship = UAirship.shared()
            val analytics = airship.analytics
            // getIntent picks the target activity from the push type.
            val target = PushNotificationController.getIntent(context, extras, false)
            if (analytics.isAppInForeground && target.getBooleanExtra(PushNotificationController.FORWARD_TO_ARTICLE, false)) {
                // In the foreground an article push opens the article directly.
                BaseActivity.navigateToArticleDetail(context, extras!!)
            } else {
                context.startActivity(target)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        // True is returned even when the try block failed.
        return true
    }

    override fun onNotificationOpened(context: Context, notificationInfo: AirshipReceiver.NotificationInfo, actionButtonInfo: AirshipReceiver.ActionButtonInfo): Boolean {
        Timber.tag(TAG).d("User clicked push notification button. Button ID: " + actionButtonInfo.buttonId + " Alert: " + notificationInfo.message.alert)
        // False lets the default action run for button taps.
        return false
    }

    override fun onNotificationDismissed(context: Context, notificationInfo: AirshipReceiver.NotificationInfo) {
        Timber.tag(TAG).d("Push notification dismissed. Alert: " + notificationInfo.message.alert + ". Notification ID:"
                + notificationInfo.notificationId)
    }

    /**
     * The title goes only on the returned intent, not into the push bundle.
     */
    private fun getCurrentArticleIntent(context: Context, message: PushMessage): Intent {
        message.pushBundle.putString(KEYS_URBAN_AIRSHIP.ALERT, message.alert)

        return PushNotificationController.getIntent(context, message.pushBundle).putExtra(KEYS_URBAN_AIRSHIP.TITLE, message.title)
    }

    companion object {
        private val PUSH_INTENT_KEY = "notificationPush"
        private val TAG = IntentReceiver::class.java.simpleName
    }

}
