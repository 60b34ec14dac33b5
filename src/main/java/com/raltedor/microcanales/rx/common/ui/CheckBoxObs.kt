package com.raltedor.microcanales.rx.common.ui

import android.widget.CheckBox
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the new checked state on each change, not the state at subscription. Disposal removes the
 * listener, and a later subscription replaces an earlier one's.
 */
class CheckBoxObs(private val checkBox: CheckBox) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(subscriber: ObservableEmitter<Boolean>) {
        checkBox.setOnCheckedChangeListener { _, isChecked -> subscriber.onNext(isChecked) }
        subscriber.setCancellable { checkBox.setOnCheckedChangeListener(null) }
    }
}
