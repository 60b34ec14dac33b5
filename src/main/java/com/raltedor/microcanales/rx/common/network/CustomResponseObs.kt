/*
 * Wraps one InternetCall as an Observable of a single VcResponse. Subscribing attaches callbacks
 * and hands the call to VolleyController. Success emits the response and then completes, an error
 * terminates the stream, and disposal cancels the request by its cancel tag.
 */
package com.raltedor.microcanales.rx.common.network

import com.libraries.inlacou.volleycontroller.InternetCall
import com.libraries.inlacou.volleycontroller.VcResponse
import com.libraries.inlacou.volleycontroller.VolleyController
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CustomResponseObs(private val internetCall: InternetCall) : ObservableOnSubscribe<VcResponse> {

    companion object {
        fun create(internetCall: InternetCall) = Observable.create(CustomResponseObs(internetCall))
        /**
         * Emits the calls themselves in list order without executing them.
         */
        fun from(internetCalls: ArrayList<InternetCall>) = Observable.fromIterable(internetCalls)
    }

    override fun subscribe(subscriber: ObservableEmitter<VcResponse>) {
        VolleyController.onCall(internetCall.addSuccessCallback { response, code ->
            if(subscriber.isDisposed.not()) subscriber.onNext(response)
            if(subscriber.isDisposed.not()) subscriber.onComplete()
        }.addErrorCallback { error, code ->
            if(subscriber.isDisposed.not()) subscriber.onError(error)
        })

        // Runs on disposal and also after onComplete or onError, canceling requests that share
        // this call's tag.
        subscriber.setCancellable {
            VolleyController.cancelRequest(internetCall.cancelTag)
        }
    }
}
