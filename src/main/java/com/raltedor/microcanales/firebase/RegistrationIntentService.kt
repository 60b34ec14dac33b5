/*
 * An IntentService handles each intent on its worker thread, one intent at a time. The sent flag
 * is cleared first, so an attempt that fails or stops partway leaves it false. The two saves then
 * run in sequence: the user_devices write starts only from the success callback of the
 * installation save.
 */
package com.raltedor.microcanales.firebase

import android.app.IntentService
import android.content.Intent
import com.raltedor.microcanales.general.SharedPrefMngr
import com.raltedor.microcanales.rx.database.WriteUserDeviceObs
import com.google.firebase.iid.FirebaseInstanceId
import com.parse.ParseInstallation
import com.parse.ParseUser
import timber.log.Timber

/**
 * Registers a refreshed FCM token: puts it on the Parse installation, then records the device in
 * user_devices. The token counts as sent (SharedPrefMngr) only once both have succeeded.
 */
class RegistrationIntentService : IntentService("RegistrationIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        SharedPrefMngr.setFirebaseTokenSent(false)
        // With no token yet, the method stops and the flag stays false.
        val token = FirebaseInstanceId.getInstance().token ?: return
        val installation = ParseInstallation.getCurrentInstallation()
        installation.deviceToken = token
        installation.pushType = "gcm"
        installation.saveInBackground { e ->
            if (e != null) {
                Timber.w("device | installation not saved: ${e.message}")
                return@saveInBackground
            }
            // With no signed-in user, the objectId is null and is passed on as null.
            WriteUserDeviceObs.create(ParseUser.getCurrentUser()?.objectId).subscribe(
                { SharedPrefMngr.setFirebaseTokenSent(true) },
                { Timber.w("device | user_devices not written: ${it.message}") }
            )
        }
    }
}
