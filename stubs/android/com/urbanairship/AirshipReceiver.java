// Stand-in for the Urban Airship SDK's AirshipReceiver (SDK 8/9 API; not served by any registry):
// a BroadcastReceiver that reads a push intent's action and hands the push to the matching
// callback. The push intent's extras are the push bundle (see PushMessage for its keys); the
// EXTRA_* keys below are the receiver's own and are taken out before the bundle becomes the
// PushMessage. Intents are ignored while Airship has not taken off.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    /** int: the id of the push's posted notification. A received push without it is posted here. */
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    /** String: the tapped action button (OPENED only). */
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.NOTIFICATION_BUTTON_ID";
    /** String: the channel id (CHANNEL_UPDATED); the shared instance's channel when absent. */
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";
    /** boolean: the channel registration failed (CHANNEL_UPDATED). */
    public static final String EXTRA_ERROR = "com.urbanairship.push.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null || !UAirship.isFlying()) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        int notificationId = extras.getInt(EXTRA_NOTIFICATION_ID, PushManager.NO_NOTIFICATION);
        String buttonId = extras.getString(EXTRA_NOTIFICATION_BUTTON_ID);
        for (String key : new String[]{EXTRA_NOTIFICATION_ID, EXTRA_NOTIFICATION_BUTTON_ID, EXTRA_CHANNEL_ID, EXTRA_ERROR}) {
            extras.remove(key);
        }
        PushMessage message = new PushMessage(extras);

        switch (intent.getAction()) {
            case ACTION_PUSH_RECEIVED:
                if (notificationId == PushManager.NO_NOTIFICATION) {
                    notificationId = UAirship.shared().getPushManager().postNotification(context, message);
                }
                boolean posted = notificationId != PushManager.NO_NOTIFICATION;
                onPushReceived(context, message, posted);
                if (posted) {
                    onNotificationPosted(context, new NotificationInfo(message, notificationId));
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                NotificationInfo info = new NotificationInfo(message, notificationId);
                boolean handled = buttonId != null
                        ? onNotificationOpened(context, info, new ActionButtonInfo(buttonId))
                        : onNotificationOpened(context, info);
                if (!handled) {
                    launchApp(context);
                }
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, new NotificationInfo(message, notificationId));
                break;
            case ACTION_CHANNEL_UPDATED:
                String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
                if (channelId == null) {
                    channelId = UAirship.shared().getPushManager().getChannelId();
                }
                if (intent.getBooleanExtra(EXTRA_ERROR, false) || channelId == null) {
                    onChannelRegistrationFailed(context);
                } else {
                    onChannelUpdated(context, channelId);
                }
                break;
            default:
                break;
        }
    }

    /** The default action of an opened notification: bring up the app's launcher activity. */
    private static void launchApp(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launch);
        }
    }

    protected abstract void onChannelUpdated(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, boolean notificationPosted);

    protected abstract void onNotificationPosted(Context context, NotificationInfo notificationInfo);

    /** Returns true when the app handled the tap itself; false runs the default action. */
    protected abstract boolean onNotificationOpened(Context context, NotificationInfo notificationInfo);

    protected abstract boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
                                                    ActionButtonInfo actionButtonInfo);

    protected abstract void onNotificationDismissed(Context context, NotificationInfo notificationInfo);

    /** A push and the id of its notification. */
    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        public NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    /** The action button a notification was opened with. */
    public static class ActionButtonInfo {
        private final String buttonId;

        public ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
