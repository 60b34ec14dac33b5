/*
 * Deletes the user's document from the Firestore "active_users" collection, wrapped as an RxJava
 * Observable. create() builds the source, and each subscription issues one delete(). It then
 * either emits a single Unit and completes, or forwards the failure as an error.
 */
package com.raltedor.microcanales.rx.database

import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class DeleteActiveUserTimeObs(private val userId: String, private val time: Long) : ObservableOnSubscribe<Unit> {

    companion object {
        /**
         * Deletes the user's document from the "active_users" collection.
         * @return Observable
         */
        fun create(userId: String, time: Long): Observable<Unit> {
            return Observable.create(DeleteActiveUserTimeObs(userId, time))
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | programKey: $userId | time: $time")
        HashMap<String, Any>().put("lastPlay", time)
        FirebaseFirestore.getInstance()
                .collection("active_users")
                .document(userId)
                .delete()
                .addOnSuccessListener {
                    Timber.d("onSuccess")
                    // A single Unit is emitted so that subscribers get an onNext signal before
                    // completion.
                    subscriber.onNext(Unit)
                    subscriber.onComplete()
                }.addOnFailureListener {
                    Timber.d("onFailure: " + it.message)
                    subscriber.onError(it)
                    // The emitter is already terminated by onError, so this call has no effect.
                    subscriber.onComplete()
                }
    }
}
