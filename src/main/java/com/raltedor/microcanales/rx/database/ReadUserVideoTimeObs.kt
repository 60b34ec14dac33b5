/*
 * Reads one user's saved playback position for one program from
 * users_videos_last_times/{userId}/videos/{programId} and exposes it as an Observable<Double>. The
 * snapshot data goes through toJson into a JSONObject, which is read for "timestamp". Three cases
 * fall back to emitting 0.0 and completing: a document with no data, an unreadable timestamp, or a
 * failure whose message contains "missing". Any other failure reaches onError.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toJson
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject
import timber.log.Timber

class ReadUserVideoTimeObs(private val userId: String, private val programId: String) : ObservableOnSubscribe<Double> {

    companion object {
        fun create(userId: String, programId: String): Observable<Double> {
            return Observable.create(ReadUserVideoTimeObs(userId, programId))
        }
    }

    /**
     * Emits one position per subscription, then completes.
     */
    override fun subscribe(subscriber: ObservableEmitter<Double>) {
        Timber.d("subscribe | programKey: $programId")
        FirebaseFirestore.getInstance()
                .collection("users_videos_last_times")
                .document(userId)
                .collection("videos")
                .document(programId)
                .get()
                .addOnSuccessListener {
                    // A document that does not exist returns null data, which is treated as
                    // position 0.0.
                    if (it.data != null) {
                        val timeJson = it.data!!.toJson()
                                .run { JSONObject(this) }
                                .apply { Timber.d("time: $this") }
                        // getDouble throws a JSONException when the key is absent or not numeric.
                        // For example, {"timestamp":"abc"} lands in the catch block and 0.0 is
                        // emitted.
                        try {
                            val timestamp = timeJson.getDouble("timestamp")
                            Timber.d("subscribe | userId: $userId | programKey: $programId | timestamp: ${timestamp}")
                            subscriber.onNext(timestamp)
                            subscriber.onComplete()
                        } catch (e: Exception) {
                            Timber.d("subscribe | userId: $userId | programKey: $programId | error retrieving timestamp, so timestamp 0.0")
                            subscriber.onNext(0.0)
                            subscriber.onComplete()
                        }
                    } else {
                        Timber.d("subscribe | userId: $userId | programKey: $programId | time: null, so timestamp 0.0")
                        subscriber.onNext(0.0)
                        subscriber.onComplete()
                    }
                }.addOnFailureListener {
                    // The match ignores case, so a message with "Missing" or "missing" counts as
                    // no saved position. A null message compares as not true and goes to onError.
                    if (it.message?.contains("missing", true) == true) {
                        subscriber.onNext(0.0)
                        subscriber.onComplete()
                    } else {
                        subscriber.onError(it)
                    }
                }
    }
}
