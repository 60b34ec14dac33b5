/*
 * Loads one Firestore document as a Program and resolves its linked video before emitting it. The
 * document map goes through JSON to become a Program, then its video reference is looked up
 * through DocRefToVideoObs. On success, the emitted Item holds a Program copy with the document id
 * as key and the fetched video. A missing reference, an empty document, a failed read or a failed
 * video lookup each produce an empty Item, not an error.
 */
package com.raltedor.microcanales.rx.database.docreference

import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.common.extensions.fromJson
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.firestore.toDocRef
import com.google.firebase.firestore.DocumentReference
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class DocRefToProgramObs (val docRef: DocumentReference?): ObservableOnSubscribe<DocRefToProgramObs.Item> {

    companion object {
        fun create(docRef: DocumentReference?): Observable<Item> {
            return Observable.create(DocRefToProgramObs(docRef))
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<Item>) {
        Timber.d("RXDB | subscribe | id: ${docRef?.id} | path: ${docRef?.path}")
        // With a null docRef, the whole safe-call chain yields null and control falls to the final
        // run block.
        docRef?.get()
            ?.addOnSuccessListener { document ->
                val data = document.data
                val program: Program? = data?.toJson()?.fromJson()
                program?.videoRef?.let {
                    // If the video stream errors, an empty Item is emitted, so a program is never
                    // returned without its video.
                    DocRefToVideoObs.create(it.toDocRef()).subscribe({ item ->
                        end(subscriber, Item(program?.copy(
                            key = document.id, video = item.video
                        )))
                    }, {
                        end(subscriber, Item())
                    }, {}, {})
                } ?: end(subscriber, Item())
            }
            ?.addOnFailureListener {
                end(subscriber, Item())
            }
            ?: run {
                end(subscriber, Item())
            }
    }

    /**
     * Emits exactly one value and then completes, so each subscriber receives a single result.
     */
    fun end(subscriber: ObservableEmitter<Item>,
                        item: Item) {
        subscriber.onNext(item)
        subscriber.onComplete()
    }

    /**
     * A null program marks a not-found or failed load.
     */
    data class Item(val program: Program? = null)

}
