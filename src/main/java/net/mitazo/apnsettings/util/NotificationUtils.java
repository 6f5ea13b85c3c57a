/*
 * Posts push messages as system notifications. Both public methods share createBuilder for the
 * title, text, time and tap action, add their own style, then pass through notify, which makes
 * sure the channel exists before posting. Posting again with the same id replaces the earlier
 * notification.
 */
package net.mitazo.apnsettings.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.mitazo.apnsettings.R;

/**
 * Posts push messages as system notifications that open the given intent.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "messages";

    /**
     * Used for the system service, the resources and the pending intent, so it must stay usable
     * while notifications are being posted.
     */
    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void showNotification(int id, String title, String message, String timeStamp, Intent intent) {
        notify(id, createBuilder(id, title, message, timeStamp, intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)));
    }

    public void showBigPictureNotification(int id, String title, String message, String timeStamp, Intent intent,
            Bitmap bitmap) {
        // The same bitmap serves as the collapsed large icon and the expanded picture, with the
        // message as the summary under it.
        notify(id, createBuilder(id, title, message, timeStamp, intent)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bitmap)));
    }

    private NotificationCompat.Builder createBuilder(int id, String title, String message, String timeStamp,
            Intent intent) {
        // one request code per notification, so each keeps its own extras
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A tap opens the intent and, through auto cancel, removes the notification. The time
        // shown comes from the message's time stamp, not from when it was posted.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    private void notify(int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating one that already exists is allowed, so
        // doing it before every post means the channel is in place even for the first one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time stamp in milliseconds; now when it can't be parsed.
     */
    private static long getTimeMilliSec(String timeStamp) {
        try {
            // Parsed in the device's default time zone. The pattern is read from the start and any
            // trailing text is ignored; text that doesn't match, such as "yesterday", throws
            // ParseException and falls back to the current time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
