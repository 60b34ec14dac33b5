/*
 * Reads the "tags_programs" Firestore collection once per subscription and emits lists of tags,
 * each carrying its programs. Each document is turned into a TagsPrograms through JSON, kept only
 * while the current time lies strictly inside its date range, and sorted by its order field. For
 * each kept entry, a tag observable and a programs observable are combined, and all those
 * per-entry results are combined again into one list. Each emission of that list reaches the
 * emitter as tags copied with their programs, and errors and completion are forwarded too.
 */
package com.raltedor.microcanales.rx.database.tagsprograms

import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.Tag
import com.raltedor.microcanales.business.stubs.TagsPrograms
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.firestore.toDocRef
import com.raltedor.microcanales.rx.database.docreference.DocRefToProgramsObs
import com.raltedor.microcanales.rx.database.docreference.DocRefToTagObs
import com.github.salomonbrys.kotson.fromJson
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import timber.log.Timber

class ReadTagsProgramsObs: ObservableOnSubscribe<List<Tag>>{

    override fun subscribe(subscriber: ObservableEmitter<List<Tag>>) {

        Timber.d("subscribe")

        val query: Task<QuerySnapshot> = FirebaseFirestore.getInstance()
                .collection("tags_programs")
                .get()

        query.addOnSuccessListener { tagsProgramsQuerySnapshot ->

            Timber.d("final final number: ${tagsProgramsQuerySnapshot.count()}")

            // Each parsed record is kept with its own document reference, which is later passed
            // with "programs" to DocRefToProgramsObs.
            val tagsProgramsRefs = tagsProgramsQuerySnapshot.map { tagsProgramsDocSnapshot ->
                Timber.d("map1")
                val raw: Map<String, Any> = tagsProgramsDocSnapshot.data

                // The untyped data map goes through JSON so that Gson can build a TagsPrograms
                // from it.
                val json = raw.toJson()

                val tagsPrograms = Gson().fromJson<TagsPrograms>(json)

                Pair(tagsPrograms, tagsProgramsDocSnapshot.reference)

            }
                    .filter { (tagsPrograms) ->
                        Timber.d("filter")
                        val dateStart = tagsPrograms.dateStart
                        val dateEnd = tagsPrograms.dateEnd
                        // Both bounds are exclusive. For example, with dateStart 100 and dateEnd
                        // 200, an entry is kept when now is 150 and dropped when now is 100 or
                        // 200.
                        val now = System.currentTimeMillis()

                        // keep only entries whose date range contains the current time
                        now > dateStart && now < dateEnd

                    }
                    .sortedBy { (tagsPrograms) ->
                        Timber.d("sortedBy")
                        // sortedBy is stable, so entries with equal order keep the order they had
                        // in the query result.
                        tagsPrograms.order
                    }

            val tagsProgramsRefsMapped = tagsProgramsRefs.map { (tagsPrograms, docRef) ->

                Timber.d("map2")
                // The stored tag reference is converted into a document reference before it is
                // observed.
                val tagDocRefObs = DocRefToTagObs.create(tagsPrograms.tagRef.toDocRef())

                val programsDocRefObs = DocRefToProgramsObs.create(docRef, "programs")

                // List position matters: objects[0] must be the tag result and objects[1] the
                // programs result, or the JSON conversions below build the wrong types.
                listOf(tagDocRefObs, programsDocRefObs)

                        .let { observables ->
                            Observable.combineLatest(observables)  { objects ->

                                Timber.d("BBBBBBBBB")

                                // The untyped combineLatest values go through JSON to become typed
                                // objects. Item's tag can be null, as the safe call below allows.
                                val itemJson = objects[0].toJson()
                                val item = Gson().fromJson<DocRefToTagObs.Item>(itemJson)

                                val tag = item.tag

                                Timber.d("tag: ${tag?.toJson()}")

                                val programsJson = objects[1].toJson()

                                val listOfPrograms: List<Program> = Gson().fromJson(programsJson)

                                Pair(tag, listOfPrograms)

                            }
                        }
            }


            // Emits only after every entry's observable has emitted at least once. Each later
            // emission from any of them re-emits the whole list, still in sorted order. If no
            // entry passes the filter, the list is empty and the stream completes with no emission.
            val tagProgramPairsObs = Observable.combineLatest(tagsProgramsRefsMapped) { objects ->

                Timber.d("final final map")
                // Each element is the Pair built by the inner combineLatest, so this cast only
                // restores its type.
                objects.map { any ->
                    any as Pair<Tag, List<Program>>
                }

            }


            // This subscription is made inside the Firestore success callback, so nothing
            // downstream starts until the query returns.
            tagProgramPairsObs.subscribe(object : Consumer<List<Pair<Tag, List<Program>>>> {

                @Throws(Exception::class)
                override fun accept(pairs: List<Pair<Tag, List<Program>>>) {

                    Timber.d("final final2: ${pairs.size}")

                    pairs.forEach {
                        Timber.d("final final: Pair | ${it.toJson()}")
                    }

                    // copy builds new Tag instances with programs replaced by the paired list, and
                    // the Tag objects built from Item are left as they were.
                    subscriber.onNext(pairs.map { anyPair ->
                        anyPair.first.copy(programs = anyPair.second)
                    })

                }

            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    Timber.d("final final2: error ${throwable.message}")
                    // An error from any tag or programs observable ends the whole stream.
                    subscriber.onError(throwable)
                }
            }, object : Action {
                @Throws(Exception::class)
                override fun run() {
                    Timber.d("final final2: complete")
                    subscriber.onComplete()
                }
            }, object : Consumer<Disposable> {
                @Throws(Exception::class)
                override fun accept(d: Disposable) {
                    Timber.d("final final2: subscribe")
                }
            })


        }.addOnFailureListener { e ->
            subscriber.onError(e)
        }

    }


    companion object {

        /**
         * Observable.create runs subscribe separately for each subscriber, so each subscriber
         * triggers its own Firestore query.
         */
        fun create(): Observable<List<Tag>> = Observable.create<List<Tag>>(ReadTagsProgramsObs())

    }
}
