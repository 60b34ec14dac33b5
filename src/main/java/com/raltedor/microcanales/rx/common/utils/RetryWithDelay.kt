package com.raltedor.microcanales.rx.common.utils

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Helper class for automatic retries of failed operations. Retries the operation maxRetries
 * times with retryDelayMillis delay between retries.
 *
 * IMPORTANT: The object should use a new instance for each use.
 */
class RetryWithDelay(private val maxRetries: Int, private val retryDelayMillis: Int) :
    io.reactivex.functions.Function<Observable<out Throwable>, Observable<*>> {
    /**
     * The count lives on the instance and is never reset, so a shared instance carries earlier
     * failures into the next use.
     */
    private var retryCount: Int = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        // With maxRetries = 3, failures one and two each wait retryDelayMillis and resubscribe;
        // the third failure is emitted as the error.
        return attempts
            .flatMap { throwable ->
                return@flatMap if (++retryCount < maxRetries) {
                    // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed).
                    Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                } else Observable.error(throwable)
            }
    }
}
