/*
 * Posts one local notification that opens ActivitySplash when tapped. It builds a back-stack
 * pending intent and combines the default sound and vibration flags. On Android O and later it
 * creates the notification channel, then posts under a fixed id.
 */
package com.raltedor.microcanales.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.getColorCompat
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import timber.log.Timber

object NotificationBuilder {

    fun buildSimpleNotification(context: Context, title: String? = "", body: String? = "") {
        // Because the id is fixed, each new notification replaces the previous one instead of
        // stacking.
        val id = Int.MAX_VALUE

        val stackBuilder = TaskStackBuilder.create(context)

        val resultIntent = Intent(context, ActivitySplash::class.java)

        // The activity's declared parents are added before the result intent so that Back walks
        // through them.
        stackBuilder.addParentStack(ActivitySplash::class.java)
        stackBuilder.addNextIntent(resultIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_ONE_SHOT
        )

        // A throwaway Notification used only to OR together the default flags passed to
        // setDefaults.
        var notification = Notification()
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


        // This channel id must match the one registered below, or the notification is not shown on
        // Android O and later.
        var mBuilder = NotificationCompat.Builder(context, "AMC")// smallIcon is required
            .setSmallIcon(R.drawable.noti_icon)
            .setColor(context.getColorCompat(R.color.colorPrimary))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setSound(uri)
            .setDefaults(notification.defaults)
            .setContentIntent(resultPendingIntent)


        // Channels exist only from API 26, and this registers the same id again on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            val notificationChannel = NotificationChannel("AMC", "AMC network notification channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel)
        }

        Timber.d("creating notification with id $id")
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(id, mBuilder.build())
    }
}
