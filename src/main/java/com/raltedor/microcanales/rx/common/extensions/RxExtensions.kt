/*
 * Extensions adding RxJava 2 shorthands to Observable and turning widget listeners into
 * Observables. The widget extensions wrap the listener adapters in Observable.create, so each
 * subscription installs its own listener.
 */
package com.raltedor.microcanales.rx.common.extensions

import android.view.View
import android.widget.CheckBox
import com.raltedor.microcanales.rx.common.ui.BetterSpinnerObs
import com.raltedor.microcanales.rx.common.ui.CheckBoxObs
import com.raltedor.microcanales.rx.common.ui.OnClickObs
import com.raltedor.microcanales.rx.common.utils.RetryWithDelay
import com.weiwangcn.betterspinner.library.BetterSpinner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import java.util.concurrent.TimeUnit

/**
 * throttleFirst passes the first item and drops the rest of its window. With the one-second
 * default, clicks at 0, 300 and 1200 ms emit those at 0 and 1200.
 */
fun <T> Observable<T>.filterRapidClicks(windowDuration: Long = 1, timeUnit: TimeUnit = TimeUnit.SECONDS): Observable<T> {
    return throttleFirst(windowDuration, timeUnit)
}

/**
 * This takes one argument, so the call resolves to the library's two-argument debounce, not back
 * to itself.
 */
fun <T> Observable<T>.debounce(time: Long)= this.debounce(time, TimeUnit.MILLISECONDS)

/**
 * Observe result of Observable on Android UI Thread
 */
fun <T> Observable<T>.onUi(): Observable<T> = this
    .observeOn(AndroidSchedulers.mainThread())

@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T> Observable<T>.retryWithDelay(maxRetries: Int = 3, retryDelayMillis: Int = 1000): Observable<T> = retryWhen(RetryWithDelay(maxRetries, retryDelayMillis))

/**
 * The buffer closes after each quiet gap of delay, and the source is subscribed twice, once for
 * items and once for the boundary.
 */
fun <T> Observable<T>.debouncedBuffer(delay: Long, unit: TimeUnit) = buffer(this.debounce(delay, unit))
/**
 * A View holds one click listener, so a newer subscription replaces an older one's.
 */
fun View.clicks(): Observable<View> = Observable.create(OnClickObs(this))
fun CheckBox.checkedChanges(): Observable<Boolean> = Observable.create(CheckBoxObs(this))
fun BetterSpinner.itemClicks(): Observable<Int> = Observable.create(BetterSpinnerObs(this))
