/*
 * Emits, once, the programs airing right now that are linked from a named subcollection under a
 * Firestore document. Subscribing reads every document in that subcollection and turns each one's
 * field map into a ProgramStub through JSON and Gson. It then keeps the stubs whose time window
 * holds the current moment and sorts them by order. Each kept stub's programRef is resolved
 * through DocRefToProgramObs, and the combined results go out through end. A null reference, an
 * empty result, no airing stubs or a failed read each emit an empty list and complete.
 */
package com.raltedor.microcanales.rx.database.docreference

import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.stubs.ProgramStub
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.firestore.toDocRef
import com.github.salomonbrys.kotson.fromJson
import com.google.firebase.firestore.DocumentReference
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class DocRefToProgramsObs(val docRef: DocumentReference?, val collectionName: String): ObservableOnSubscribe<List<Program>> {

    companion object {
        fun create(docRef: DocumentReference?, collectionName: String): Observable<List<Program>> = Observable.create(DocRefToProgramsObs(docRef, collectionName))
    }

    override fun subscribe(subscriber: ObservableEmitter<List<Program>>) {

        Timber.d("RXDB | subscribe | id: ${docRef?.id} | path: ${docRef?.path} | collection: $collectionName")
        // When docRef is null the safe-call chain yields null, so the trailing elvis emits an
        // empty list instead of leaving the subscriber waiting.
        docRef?.collection(collectionName)?.get()?.addOnSuccessListener { documents ->
            if (documents != null && !documents.isEmpty) {

                val programStubs: MutableList<ProgramStub> = mutableListOf()
                documents.forEach {
                    val data = it.data
                    val stubJson = data.toJson()
                    val programStub = Gson().fromJson<ProgramStub>(stubJson)
                    programStubs.add(programStub)
                }

                // Keep only programs airing right now, highest order first
                val programStubsFiltered = programStubs
                    .filter {
                        // Both bounds are strict: with dateStart 1000 and dateEnd 2000, a stub is
                        // kept at 1500 but dropped at exactly 1000 or 2000.
                        it.dateStart < System.currentTimeMillis() && it.dateEnd > System.currentTimeMillis()
                    }
                    .sortedByDescending {
                        // A larger order comes first, so order 5 is placed before order 2.
                        it.order
                    }

                Timber.d("RXDB | subscribe | id: ${docRef?.id} | programStubs: ${programStubsFiltered.size}")

                if (programStubsFiltered.isNotEmpty()) {
                    val obs = programStubsFiltered.map {
                        DocRefToProgramObs.create(it.programRef.toDocRef())
                    }
                    // combineLatest calls the combiner only after every inner observable has
                    // emitted, and it passes values in the order of obs, so the sort is kept.
                    Observable.combineLatest(obs) {

                        // The combiner receives an untyped array, so each element is cast back to
                        // the item type.
                        val res = it.map {
                            (it as DocRefToProgramObs.Item)
                        }

                        // Items whose program is null are dropped rather than failing the whole
                        // list.
                        end(subscriber, res.map {
                            it.program
                        }.filterNotNull())

                    }.subscribe()

                } else end(subscriber, listOf())

            } else end(subscriber, listOf())
        }?.addOnFailureListener {
            end(subscriber, listOf())
        } ?: end(subscriber, listOf())
    }

    /**
     * Emits exactly one value and then completes, so subscribers get a result instead of an error.
     */
    fun end(subscriber: ObservableEmitter<List<Program>>, item: List<Program>) {
        subscriber.onNext(item)
        subscriber.onComplete()
    }

}
