/*
 * Posts app notifications built from an AppNotificationDto and keeps a last-alert timestamp in the
 * notif_read preferences. show registers the channel on Android 8+ and returns early on Android
 * 13+ when POST_NOTIFICATIONS is not granted. Otherwise it builds a notification that opens
 * MainActivity when tapped. lastShown and setLastShown read and write the timestamp, and show
 * never touches it.
 */
package com.example.presentation.support

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.data.models.AppNotificationDto

object NotificationAlerts {
    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * stay equal.
     */
    private const val CHANNEL = "app_notifications"

    /**
     * Returns 0 when no timestamp has been stored yet.
     */
    fun lastShown(ctx: Context): Long =
        ctx.getSharedPreferences("notif_read", Context.MODE_PRIVATE).getLong("last_alert", 0L)

    fun setLastShown(ctx: Context, time: Long) {
        // apply updates the in-memory value at once but writes to disk asynchronously.
        ctx.getSharedPreferences("notif_read", Context.MODE_PRIVATE).edit().putLong("last_alert", time).apply()
    }

    fun show(ctx: Context, notification: AppNotificationDto) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is recreated on every call, and creating an existing channel does not
            // change its importance.
            val ch = NotificationChannel(CHANNEL, "App Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(ch)
        }
        // When the permission is missing, the notification is dropped rather than queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Request code 7300 is fixed and FLAG_UPDATE_CURRENT is set, so every notification shares
        // and refreshes one PendingIntent.
        val open = PendingIntent.getActivity(
            ctx, 7300, Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notif = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(notification.notificationId.hashCode(), notif)
    }
}
