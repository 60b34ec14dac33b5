package com.raltedor.microcanales.firebase

import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceIdService
import timber.log.Timber

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    /**
     * Registration for the new token is handed to RegistrationIntentService.
     */
    override fun onTokenRefresh() {
        Timber.d("device | onTokenRefresh")
        val intent = Intent(this, RegistrationIntentService::class.java)
        startService(intent)
    }
}
