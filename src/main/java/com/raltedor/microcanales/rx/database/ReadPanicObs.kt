/*
 * Reads the "android" document of the Firestore "panic" collection and delivers its contents as a
 * JSON string through an RxJava Observable. Each subscription issues one get(). On success it
 * emits the document data converted by toJson and completes; on failure it passes the exception to
 * onError.
 */
package com.raltedor.microcanales.rx.database

import com.raltedor.microcanales.common.extensions.toJson
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class ReadPanicObs : ObservableOnSubscribe<String> {

    companion object {
        /**
         * Use:
          ReadPanicObs.create()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe({ data:String ->
                      Timber.d("create | data: $data")
                  }, { error ->
                      Timber.d("create | message: ${error.message}")
                  }, {
                      Timber.d("create | onComplete")
                  })
         * @return [String]
         */
        fun create(): Observable<String> {
            return Observable.create(ReadPanicObs())
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<String>) {
        Timber.d("subscribe")
        FirebaseFirestore.getInstance()
                .collection("panic")
                .document("android")
                .get()
                .addOnSuccessListener {
                    Timber.d("it.data: ${it.data}")
                    // A document that does not exist has null data, so "{}" is emitted instead and
                    // a successful read always yields a JSON object string.
                    subscriber.onNext(it.data?.toJson() ?: "{}")
                    subscriber.onComplete()
                }.addOnFailureListener {
                    // No onComplete follows here, because onError alone ends the stream.
                    subscriber.onError(it)
                }
    }
}
