/*
 * Saves a user's consent settings. Each subscription writes a document keyed by the user id in
 * users_privacy, holding acceptance timestamps, the device id, fixed permission flags and the
 * first-registration platform. The write result reaches the emitter as one Unit and completion, or
 * as an error.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.general.SharedPrefMngr
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class WriteUserMailingObs(
    private val userId: String,
    private val wantsPubli: Boolean?
) : ObservableOnSubscribe<Unit> {

    companion object {
        fun create(userId: String, wantsPubli: Boolean?) = Observable.create(WriteUserMailingObs(userId, wantsPubli))
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe")
        val item = hashMapOf<String, Any>().apply {
            // A single timestamp is taken so that privacy and terms record the same acceptance
            // moment.
            val millis = System.currentTimeMillis()
            put("privacy", millis)
            put("terms", millis)
            put("device_id", SharedPrefMngr.UUID)
            put("allow_communications", true)
            put("allow_pushnotifications", true)
            // allow_publicity is only included when wantsPubli is non-null. Because set replaces
            // the whole document, a null leaves that field absent afterwards.
            wantsPubli?.let {
                put("allow_publicity", wantsPubli)
            }
            put("first_registry_platform", "android")
            put("first_registry_device_type", "mobile")
        }

        val db = FirebaseFirestore.getInstance()
        Timber.d("Writing user ${userId} allow_publicity as ${wantsPubli}")
        db.collection("users_privacy")
            .document(userId)
            .set(item)
            .addOnSuccessListener {
                subscriber.onNext(Unit)
                subscriber.onComplete()
            }
            .addOnFailureListener {
                subscriber.onError(it)
                subscriber.onComplete()
            }
    }

}
