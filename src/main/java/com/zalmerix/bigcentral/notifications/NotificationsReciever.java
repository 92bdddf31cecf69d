/*
 * Receives incoming push broadcasts and turns regular messages into a status-bar notification. A
 * broadcast is handled only when BigCentralAuth reports a signed-in user. For a regular message,
 * the "message" extra is posted as a notification, and the shared JSON disk cache is emptied so
 * that later reads fetch fresh data. Every broadcast ends with RESULT_OK, whether it was handled
 * or not.
 */
package com.zalmerix.bigcentral.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.services.JSONDiskCache;

public class NotificationsReciever extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = NotificationsReciever.class.getSimpleName(); // $NON-NLS
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Notifications; recieved");

        // Check that the user is logged in.
        if (BigCentralAuth.hasUser(context)) {

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);
            // Only ordinary data messages are acted on; every other message type is ignored.
            if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
                sendNotification(context, intent.getExtras().getString("message"));
                // With the cache files deleted, later getCachedResponse calls return null until
                // responses are saved again.
                JSONDiskCache.getInstance().clearCache();
            }
        }
        // Reached on every path, including when no user is signed in or the type is not a message.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Put the message into a notification and post it.
     *
     * @param context
     * @param msg The message received.
     */
    private void sendNotification(Context context, String msg) {
        // The manager is looked up again on each call, so the field holds no state between
        // broadcasts.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // PendingIntent to launch the app.
        Intent intent = new Intent(context, ContentActivity.class);
        // ContentActivity can read this flag to tell that it was opened from a notification.
        intent.putExtra("ExtraNotification", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.setContentText(msg);
        // Tapping the notification both opens the activity and dismisses it.
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        // Every post uses the same id 1, so a new message replaces the shown notification instead
        // of adding a second one.
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

}
