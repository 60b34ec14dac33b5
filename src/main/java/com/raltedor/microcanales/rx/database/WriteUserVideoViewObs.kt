/*
 * Records one video view as a new Firestore document in log_video_views, wrapped as an
 * Observable<Unit>. subscribe builds a map of the program slug, user id, current time in millis
 * and in the form toDateHr gives, duration, the device UUID and IP read from SharedPrefMngr, and
 * fixed "es" language preferences, then writes it. Success emits one Unit and completes, and
 * failure passes the exception on as an error. Every subscription adds another document.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toDateHr
import com.raltedor.microcanales.general.SharedPrefMngr
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber
import java.util.Calendar

class WriteUserVideoViewObs(private val userId: String,
                            private val programSlug: String,
                            private val duration: Double) : ObservableOnSubscribe<Unit> {
    companion object {
        fun create(userId: String,
                   programSlug: String,
                   duration: Double): Observable<Unit> {
            return Observable.create(WriteUserVideoViewObs(userId, programSlug, duration))
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | userId: $userId | programSlug: $programSlug | duration: $duration")

        val hashMap = hashMapOf<String, Any>()

        // A single Calendar instance feeds both "date" and "date_hr", so the two fields describe
        // the same moment.
        Calendar.getInstance().let {
            hashMap["program_slug"] = programSlug
            hashMap["user_id"] = userId
            hashMap["date"] = it.timeInMillis
            hashMap["date_hr"] = it.toDateHr()
            hashMap["duration"] = duration
            // These are read when subscribe runs, so the log holds whatever SharedPrefMngr has at
            // that time, not at create time.
            hashMap["device_id"] = SharedPrefMngr.UUID
            hashMap["ip"] = SharedPrefMngr.IP
            hashMap["prefered_language_audio"] = "es"
            hashMap["prefered_language_subtitulos"] = "es"
        }

        FirebaseFirestore.getInstance()
                .collection("log_video_views")
                .document()
                .set(hashMap)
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
