/*
 * Checks with the server whether the app may be used and sends the splash activity to the main,
 * welcome or forbidden screen. A timer and the access request are joined, so navigation waits for
 * both. The subscription is added to the inherited disposables.
 */
package com.raltedor.microcanales.ui.activities.splash

import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.general.SharedPrefMngr
import com.raltedor.microcanales.general.UrlLogic
import com.raltedor.microcanales.rx.common.extensions.retryWithDelay
import com.raltedor.microcanales.rx.common.network.CustomResponseObs
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.forbidden.ForbiddenAct
import com.raltedor.microcanales.ui.activities.main.MainAct
import com.raltedor.microcanales.ui.activities.welcome.WelcomeAct
import com.libraries.inlacou.volleycontroller.VcResponse

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import timber.log.Timber

class SplashActCtrl(val view: ActivitySplash, val model: SplashActMdl) : BaseActCtrl(view, model) {


    /**
     * delay true means the timer waits 5000 ms; false means 0 ms.
     */
    fun exec(delay: Boolean) {

        Timber.d("delay $delay")

            val access = CustomResponseObs.create(UrlLogic.getAccess())
                    .retryWithDelay()

        // The timer emits once, so combineLatest emits a single value once both the timer and the
        // response have arrived.
        Observable.combineLatest(
                Observable.timer( if (delay) 5000 else 0, TimeUnit.MILLISECONDS),
                access,
                BiFunction<Long, VcResponse, Boolean>
                { _, response: VcResponse ->
                    Timber.d("access: ${response.data}")
                    // The ip is saved even when "is-ok" turns out false. A missing key or bad JSON
                    // throws here, which ends in onError.
                    SharedPrefMngr.IP = JSONObject(response.data).getString("ip")
                    JSONObject(response.data).getBoolean("is-ok")
                }
                ).subscribe(object : Observer<Boolean> {
            override fun onComplete() {
                Timber.d("onComplete")
            }

            // Network failures after the retries and JSON parse errors all lead to the forbidden
            // screen.
            override fun onError(e: Throwable) {
                Timber.d("error: $e")
                    ForbiddenAct.navigate(view)
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(accessOk: Boolean) {
                Timber.d("accessOk: $accessOk")
                if (accessOk) {
                    // The "WELCOME" flag picks the main screen. Without it, the welcome screen
                    // opens with a request code whose result returns to ActivitySplash.
                    if (GenericSharedPrefMngr.getBooleanValue(view, "WELCOME")) {
                        MainAct.navigate(view, code = RequestCode.REQUEST_CODE_OTHER.value)
                    }else
                        WelcomeAct.navigate(view, requestCode = RequestCode.WELCOME)
                } else {
                    ForbiddenAct.navigate(view)
                }
            }


        })
    }


}
