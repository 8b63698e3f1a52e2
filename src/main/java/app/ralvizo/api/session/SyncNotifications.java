/*
 * Builds the ongoing status notification for syncing and creates the channel it posts to. Both use
 * the channel id "sync_notification", so on API 26 and above createChannel must have run before a
 * notification built here can show. Tapping the notification opens Main.
 */
package app.ralvizo.api.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galnerex.android.toodledoaddon.Main;
import com.galnerex.android.toodledoaddon.R;

public class SyncNotifications {

    /**
     * Only createChannel sets this, and only on API 26 or above. On older systems it stays false.
     */
    public static boolean channelCreated = false;

    public static NotificationCompat.Builder buildNotification(Context context, String msg) {

        NotificationCompat.Builder nBuilder;
        // This channel id must match the id in createChannel.
        nBuilder = new NotificationCompat.Builder(context, "sync_notification");

        nBuilder.setContentTitle(context.getString(R.string.app_name));
        nBuilder.setContentText(msg);
        nBuilder.setTicker(msg);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        nBuilder.setStyle(bigTextStyle);

        nBuilder.setCategory(Notification.CATEGORY_SERVICE);
        nBuilder.setSubText("ToDo Auto Sync");

        // An ongoing notification cannot be swiped away by the user.
        nBuilder.setOngoing(true);

        Intent notificationIntent = new Intent(context, Main.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        nBuilder.setContentIntent(contentIntent);

        int sdkVer = Build.VERSION.SDK_INT;
        // Icons depend on the API level. Below 21 there is only the launcher icon, returned early
        // with no color. At 21 and 22 there is a large task icon plus the small icon and color.
        // From 23 up there is just the small icon and color.
        if (sdkVer < 23) {
            if (sdkVer < 21) {
                // Older versions only get the launcher icon.
                nBuilder.setSmallIcon(R.mipmap.ic_launcher);
                return nBuilder;
            }
            nBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_task_manager));
        }

        nBuilder.setSmallIcon(R.drawable.notification_small_icon);
        nBuilder.setColor(context.getResources().getColor(R.color.blue));

        return nBuilder;
    }


    public static void createChannel(Context context) {

        if (Build.VERSION.SDK_INT >= 26) {

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("sync_notification", context.getString(R.string.autosync_chan_desc), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);

            channelCreated = true;

        }

    }

}
