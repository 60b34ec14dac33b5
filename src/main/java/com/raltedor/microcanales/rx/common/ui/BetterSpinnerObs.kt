package com.raltedor.microcanales.rx.common.ui

import com.weiwangcn.betterspinner.library.BetterSpinner
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the clicked item's position for each click while subscribed. It never completes on its
 * own, and on disposal it clears the spinner's item click listener to null.
 */
class BetterSpinnerObs(private val betterSpinner: BetterSpinner) : ObservableOnSubscribe<Int> {

    override fun subscribe(subscriber: ObservableEmitter<Int>) {
        betterSpinner.setOnItemClickListener{ _, _, position, _ ->
            subscriber.onNext(position)
        }
        subscriber.setCancellable { betterSpinner.setOnItemClickListener(null) }
    }
}
