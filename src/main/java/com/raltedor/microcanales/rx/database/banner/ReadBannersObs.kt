/*
 * Loads every banner from the Firestore "banners" collection, keeps those active now, and attaches
 * each one's program before emitting the list once. Each document is decoded through JSON into
 * Banner and then filtered by dateStart and dateEnd. For each remaining banner, programRef becomes
 * a DocRefToProgramObs stream. combineLatest joins these streams, and its combiner copies each
 * result back into the banner at the same position. A failed query is passed on as onError.
 */
package com.raltedor.microcanales.rx.database.banner

import com.raltedor.microcanales.business.Banner
import com.raltedor.microcanales.common.extensions.fromJson
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.firestore.toDocRef
import com.raltedor.microcanales.rx.database.docreference.DocRefToProgramObs
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ReadBannersObs() : ObservableOnSubscribe<List<Banner>> {
    companion object {
        fun create(): Observable<List<Banner>> {
            return Observable.create(ReadBannersObs())
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<List<Banner>>) {
        val db = FirebaseFirestore.getInstance()
        val ref = db.collection("banners")

        ref.get()
                .addOnSuccessListener {
                    // The Firestore document id replaces any key carried in the stored fields.
                    val banners = it.map { doc -> doc.data.toJson().fromJson<Banner>().copy(key = doc.id) }
                    val filtered = banners
                            .filter {
                                // A missing dateStart or dateEnd leaves that side unbounded, and
                                // both checks are strict. For example, with dateStart 1000, no
                                // dateEnd and now 2000 the banner is kept, but with dateStart
                                // equal to now it is dropped.
                                val notExpired = (it.dateStart ?: Long.MIN_VALUE) < System.currentTimeMillis() && (it.dateEnd
                                        ?: Long.MAX_VALUE) > System.currentTimeMillis()
                                notExpired
                            }

                    // combineLatest over no sources never emits, so answer an empty list directly
                    if (filtered.isEmpty()) {
                        subscriber.onNext(filtered)
                        subscriber.onComplete()
                        return@addOnSuccessListener
                    }

                    filtered
                            .map { DocRefToProgramObs.create(it.programRef?.toDocRef()) }
                            .let {
                                // The combiner runs only after every program stream has emitted at
                                // least once. Its array holds the latest values in source order,
                                // so index i matches the i-th filtered banner.
                                Observable.combineLatest(it) {
                                    filtered
                                            .mapIndexed { i, banner ->
                                                banner.copy(program = (it[i] as DocRefToProgramObs.Item).program)
                                            }
                                            .let {
                                                subscriber.onNext(it)
                                                subscriber.onComplete()
                                            }
                                }.subscribe()
                            }
                }
                .addOnFailureListener {
                    subscriber.onError(it)
                }
    }
}
