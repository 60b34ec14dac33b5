/*
 * Logs a banner open. Each subscription writes one document to log_banner_opens, under a generated
 * id, holding the banner id, the user id and the current time. The result of the Firestore write
 * goes to the emitter as a single Unit followed by completion, or as an error.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toDateHr
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Calendar
import timber.log.Timber

class WriteUserBannerOpenObs(
    private val userId: String,
    private val bannerId: String
) : ObservableOnSubscribe<Unit> {

    companion object {
        fun create(userId: String, bannerId: String): Observable<Unit> = Observable.create(
            WriteUserBannerOpenObs(userId, bannerId)
        )
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | userId: $userId")
        val item = hashMapOf<String, Any>().apply {
            put("banner_id", bannerId)
            put("date", System.currentTimeMillis())
            put("user_id", userId)

            // Stores the current time again, as formatted by toDateHr. It is read separately from
            // the millisecond value above, so the two describe nearly the same moment.
            put("date_hr", Calendar.getInstance().toDateHr())
        }

        FirebaseFirestore
            .getInstance()
            .collection("log_banner_opens")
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
