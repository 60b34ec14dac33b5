/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is logged and passed to
 * handleMessage, which posts a local notification from the message's notification title and body.
 * New tokens go through the instance-ID service's refresh path.
 */
package com.raltedor.microcanales.firebase

import android.content.Context
import com.raltedor.microcanales.common.extensions.toJson
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.d("FCMessage: ${message.data?.toJson()}")
        handleMessage(this, message)
    }

    override fun onNewToken(token: String) = MyFirebaseInstanceIDService.onTokenRefresh(this)

    companion object {
        // Lives in the companion so it can be called with any Context; a message without a
        // notification payload still posts, with null title and body passed to the builder.
        fun handleMessage(context: Context, message: RemoteMessage) {
            Timber.d("fcm | handleFCMessage | from: ${message.from}")

            Timber.d("fcm | handleFCMessage | data: ${message.data.toJson()}")

            Timber.d("fcm | handleFCMessage | notification: ${message.notification?.toJson()}")
            Timber.d("fcm | handleFCMessage | notification.title: ${message.notification?.title?.toJson()}")
            Timber.d("fcm | handleFCMessage | notification.body: ${message.notification?.body?.toJson()}")

            message.let {
                // topic messages get no local notification
                if (it.from?.startsWith("/topics/") == true) return
                NotificationBuilder.buildSimpleNotification(
                    context,
                    message.notification?.title,
                    message.notification?.body
                )
            }
        }
    }
}
