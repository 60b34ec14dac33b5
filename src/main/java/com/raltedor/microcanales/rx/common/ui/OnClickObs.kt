package com.raltedor.microcanales.rx.common.ui

import android.view.View
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the view itself on every click. Disposal sets the click listener to null, removing any
 * listener installed since.
 */
class OnClickObs(private val view: View) : ObservableOnSubscribe<View> {

    override fun subscribe(subscriber: ObservableEmitter<View>) {
        view.setOnClickListener { subscriber.onNext(view) }
        subscriber.setCancellable { view.setOnClickListener(null) }
    }
}
