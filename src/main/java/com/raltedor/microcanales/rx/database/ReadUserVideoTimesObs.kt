/*
 * Reads every document under users_videos_last_times/{userId}/videos in one query. It emits them
 * as a single list of (document id, timestamp) pairs and then completes. Each document's data is
 * converted to JSON and its "timestamp" is read as a Long. A query failure is forwarded to
 * onError.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toJson
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject
import timber.log.Timber

class ReadUserVideoTimesObs(private val userId: String) : ObservableOnSubscribe<List<Pair<String, Long>>> {

    companion object {
        fun create(userId: String): Observable<List<Pair<String, Long>>> {
            return Observable.create(ReadUserVideoTimesObs(userId))
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<List<Pair<String, Long>>>) {
        Timber.d("subscribe")
        FirebaseFirestore.getInstance()
                .collection("users_videos_last_times")
                .document(userId)
                .collection("videos")
                .get()
                .addOnSuccessListener {
                    // An empty collection maps to an empty list, which is still emitted once.
                    it
                            .map {
                                Timber.d("ReadUserVideoTimesObs: ${it.id} ${it.data.toJson()}")
                                // getLong truncates fractional values, so 12.7 becomes 12. A
                                // document without a numeric "timestamp" makes this call throw.
                                Pair(it.id, it.data.toJson().run { JSONObject(this).getLong("timestamp") })
                            }.run {
                                subscriber.onNext(this)
                                subscriber.onComplete()
                            }
                }.addOnFailureListener {
                    subscriber.onError(it)
                }

    }
}
