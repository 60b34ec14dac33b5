// Stand-in for the inlacou ExInput library (not served by any registry): the Rx operator filterRapidClicks.
package com.inlacou.exinput.rx

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** Lets the first item through and drops the rest for one second (double taps become one). */
fun <T> Observable<T>.filterRapidClicks(): Observable<T> = throttleFirst(1, TimeUnit.SECONDS)
