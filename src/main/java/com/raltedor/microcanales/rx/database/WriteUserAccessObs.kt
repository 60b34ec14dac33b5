/*
 * Records one access event per subscription. Subscribing builds a map with the current time, the
 * stored device and IP values and the user id, then adds it to log_access as a new document with a
 * generated id. The Firestore task's listeners pass the outcome to the emitter, so the Observable
 * emits one Unit and completes on success, or errors on failure.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toDateHr
import com.raltedor.microcanales.general.SharedPrefMngr
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Calendar
import timber.log.Timber

class WriteUserAccessObs(
    private val userId: String
) : ObservableOnSubscribe<Unit> {

    companion object {
        fun create(userId: String): Observable<Unit> = Observable.create(WriteUserAccessObs(userId))
    }

    /**
     * Runs again for every subscriber, so subscribing twice writes two separate documents.
     */
    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | userId: $userId")
        val item = hashMapOf<String, Any>().apply {
            put("date", System.currentTimeMillis())
            put("device_id", SharedPrefMngr.UUID)
            put("ip", SharedPrefMngr.IP)
            put("user_id", userId)

            put("date_hr", Calendar.getInstance().toDateHr())
        }

        FirebaseFirestore
            .getInstance()
            .collection("log_access")
            .document()
            .set(item)
            .addOnSuccessListener {
                Timber.d("onSuccess")
                subscriber.onNext(Unit)
                subscriber.onComplete()
            }
            .addOnFailureListener {

                Timber.d("onFailure: ${it.message}")
                subscriber.onError(it)
                subscriber.onComplete()
            }
    }

}
