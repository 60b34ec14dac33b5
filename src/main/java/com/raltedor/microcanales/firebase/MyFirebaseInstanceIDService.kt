/*
 * Reacts to Firebase token refreshes by starting RegistrationIntentService. The platform callback
 * and the companion function share one path, so other services can trigger the same registration
 * with just a Context.
 */
package com.raltedor.microcanales.firebase

import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceIdService
import timber.log.Timber

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() = onTokenRefresh(this)

    companion object {
        /**
         * Also where MyFirebaseMessagingService.onNewToken hands on: the messaging library announces new tokens there.
         */
        fun onTokenRefresh(context: Context) {
            Timber.d("device | onTokenRefresh")
            val intent = Intent(context, RegistrationIntentService::class.java)
            context.startService(intent)
        }
    }
}
