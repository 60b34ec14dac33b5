/*
 * Wraps one Firestore write of a user's playback time for a program as an RxJava Observable, and
 * each subscription performs the write again. subscribe sets
 * users_videos_last_times/{userId}/videos/{programId} to a map holding time under "timestamp". The
 * task's success listener emits a single Unit and completes, and the failure listener passes the
 * exception on as an error.
 */
package com.raltedor.microcanales.rx.database

import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class WriteUserVideoTimeObs(private val userId: String,
                            private val programId: String,
                            private val time: Double) : ObservableOnSubscribe<Unit> {
    companion object {
        fun create(userId: String,
                   programId: String,
                   time: Double): Observable<Unit> {
            return Observable.create(WriteUserVideoTimeObs(userId, programId, time))
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | programKey: $programId | time: $time")

        val newUserVideoTime = hashMapOf(Pair("timestamp", time))

        FirebaseFirestore.getInstance()
                .collection("users_videos_last_times")
                .document(userId)
                .collection("videos")
                .document(programId)
                .set(newUserVideoTime)
                .addOnSuccessListener {
                    Timber.d("onSuccess")
                    subscriber.onNext(Unit)
                    subscriber.onComplete()
                }
                .addOnFailureListener { e ->
                    Timber.d("onFailure: ${e.message}")
                    subscriber.onError(e)
                    subscriber.onComplete()
                }
    }


}
