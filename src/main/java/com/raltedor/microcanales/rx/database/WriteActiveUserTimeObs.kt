/*
 * Stores the given time as the "lastPlay" field of the user's document in the Firestore
 * "active_users" collection, wrapped as an RxJava Observable. Each subscription performs one
 * set(). It emits a single Unit on success, or passes the exception to onError on failure.
 */
package com.raltedor.microcanales.rx.database

import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class WriteActiveUserTimeObs(private val userId: String, private val time: Long) : ObservableOnSubscribe<Unit> {

    companion object {
        /**
         * Writes the given time as "lastPlay" into the user's document of the "active_users" collection.
         * @return Observable<Unit>
         */
        fun create(userId: String, time: Long): Observable<Unit> {
            return Observable.create(WriteActiveUserTimeObs(userId, time))
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | programKey: $userId | time: $time")
        val timeObj = HashMap<String, Any>().apply {
            put("lastPlay", time)
        }
        FirebaseFirestore.getInstance()
                .collection("active_users")
                .document(userId)
                .set(timeObj)
                .addOnSuccessListener {
                    Timber.d("onSuccess")
                    subscriber.onNext(Unit)
                    subscriber.onComplete()
                }.addOnFailureListener {
                    Timber.d("onFailure: " + it.message)
                    subscriber.onError(it)
                    // The emitter is already terminated by onError, so this call is ignored.
                    subscriber.onComplete()
                }
    }
}
