/*
 * Reads one Firestore document once and emits it as a Tag wrapped in Item. On success the
 * snapshot's field map is turned into JSON and parsed with Gson. A missing document, a failed read
 * or a null reference emits an Item with no tag. Every path goes through end, which emits a single
 * Item and then completes.
 */
package com.raltedor.microcanales.rx.database.docreference

import com.raltedor.microcanales.business.Tag
import com.raltedor.microcanales.common.extensions.toJson
import com.github.salomonbrys.kotson.fromJson
import com.google.firebase.firestore.DocumentReference
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class DocRefToTagObs(val docRef: DocumentReference?): ObservableOnSubscribe<DocRefToTagObs.Item> {

    companion object {
        fun create(docRef: DocumentReference?): Observable<Item> = Observable.create(DocRefToTagObs(docRef))
    }

    override fun subscribe(subscriber: ObservableEmitter<Item>) {

        Timber.d("RXDB | subscribe | id: ${docRef?.id} | path: ${docRef?.path}")

        // A null docRef makes this chain null, and the trailing elvis emits an empty Item.
        docRef?.get()?.addOnSuccessListener { snapshot ->

            Timber.d("tag: ${snapshot.data?.toJson()}")

            // Data is null when the document does not exist, which leaves tag null.
            val tag = snapshot.data?.toJson()?.let {
                Gson().fromJson<Tag>(it)
            }?.let {
                // The snapshot id replaces any key stored in the document fields.
                it.copy(key = snapshot.id)
            }

            end(subscriber, Item(tag))

        }?.addOnFailureListener {
            end(subscriber, Item())
        } ?: end(subscriber, Item())

    }

    fun end(subscriber: ObservableEmitter<Item>, item: Item) {
        subscriber.onNext(item)
        subscriber.onComplete()
    }

    /**
     * RxJava 2 rejects null in onNext, so an absent tag travels as an Item holding null.
     */
    data class Item(
        val tag: Tag? = null
    )

}
