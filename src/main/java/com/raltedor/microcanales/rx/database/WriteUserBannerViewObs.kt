/*
 * Logs a banner view in the same way as banner opens, but into log_banner_views. Every
 * subscription adds one document, under a generated id, holding the banner id, the user id and
 * timestamps.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toDateHr
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Calendar
import timber.log.Timber

class WriteUserBannerViewObs(
    private val userId: String,
    private val bannerId: String
) : ObservableOnSubscribe<Unit> {

    companion object {
        /**
         * Returns a cold Observable: nothing is written until it is subscribed, and each
         * subscription writes again.
         */
        fun create(userId: String, bannerId: String) = Observable.create(
            WriteUserBannerViewObs(userId, bannerId)
        )
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | userId: $userId")
        val item = hashMapOf<String, Any>().apply {
            put("banner_id", bannerId)
            put("date", System.currentTimeMillis())
            put("user_id", userId)

            put("date_hr", Calendar.getInstance().toDateHr())
        }

        FirebaseFirestore
            .getInstance()
            .collection("log_banner_views")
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
