/*
 * Wraps a one-shot Firestore document read in an Observable: subscribing starts the fetch, and the
 * result arrives later on the task's listener. The document's data map is converted through JSON
 * into a Video and wrapped in an Item. Every path emits one Item and then completes, so
 * subscribers never receive onError.
 */
package com.raltedor.microcanales.rx.database.docreference

import com.raltedor.microcanales.business.Video
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.common.extensions.fromJson
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class DocRefToVideoObs(val docRef: DocumentReference?) : ObservableOnSubscribe<DocRefToVideoObs.Item> {

    data class Item(
        val video: Video? = null
    )

    companion object {

        fun create(docRef: DocumentReference?): Observable<Item> = Observable.create(DocRefToVideoObs(docRef))

    }

    override fun subscribe(subscriber: ObservableEmitter<Item>) {

        Timber.d("RXDB | subscribe | id: " +
                "${docRef?.id} | " +
                "path: ${docRef?.path}")

        val task: Task<DocumentSnapshot>? = docRef?.get()
            ?.addOnSuccessListener { docSnapshot ->//success

                val video: Video? = docSnapshot.data?.toJson()?.fromJson()

                // Firestore keeps the document id outside its data map, so it is copied in here; a
                // missing document leaves video null.
                end(subscriber, Item(video?.copy(id = docSnapshot.id)))

            }?.addOnFailureListener {//failure
                // A failed read emits an empty Item, so subscribers see a null video instead of an
                // error.
                end(subscriber, Item())
            }

        //no reference or no task to listen on
        if(task == null) {
            end(subscriber, Item())
        }

    }

    fun end(subscriber: ObservableEmitter<Item>, item: Item) {
        subscriber.onNext(item)
        subscriber.onComplete()
    }

}
