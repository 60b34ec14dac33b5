/*
 * Registers the current device. Each subscription writes one new document to user_devices, under a
 * generated id, with the user, the stored device id and register date, the form factor, the build
 * brand and model, the Android release and the default language. Values are read from
 * SharedPrefMngr, app resources and android.os.Build when subscribed. The Firestore result reaches
 * the emitter as one Unit plus completion, or as an error.
 */
package com.raltedor.microcanales.rx.database

import android.os.Build
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.toDateHr
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.SharedPrefMngr
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Locale
import timber.log.Timber

class WriteUserDeviceObs(
    private val userId: String?
) : ObservableOnSubscribe<Unit> {

    companion object {
        fun create(userId: String?) = Observable.create(WriteUserDeviceObs(userId))
    }

    override fun subscribe(subscriber: ObservableEmitter<Unit>) {
        Timber.d("subscribe | userId: $userId")
        val item = hashMapOf<String, Any>().apply {
            // A null userId is stored as an empty string, because the map only accepts non-null
            // values.
            put("user_id", userId ?: "")
            put("device_id", SharedPrefMngr.UUID)
            put("register_date", SharedPrefMngr.registerDate.timeInMillis)

            put("register_date_hr", SharedPrefMngr.registerDate.toDateHr())

            // The isTablet boolean resource picks the category: true yields tablet, and false
            // yields mobile.
            val category = if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) "tablet" else "mobile"
            put("category", category)

            put("brand_name", Build.BRAND)

            put("model_name", Build.MODEL)

            put("operating_system", "android")

            put("operating_system_version", Build.VERSION.RELEASE)

            put("language", Locale.getDefault().language)
        }

        Timber.d("subscribe | item: $item")

        FirebaseFirestore
            .getInstance()
            .collection("user_devices")
            .document()
            .set(item)
            .addOnSuccessListener {

                Timber.d("onSuccess")
                subscriber.onNext(Unit)
                subscriber.onComplete()
            }
            .addOnFailureListener {

                Timber.d("onFailure: ${it.message}")
                subscriber.onError(it)
                subscriber.onComplete()
            }
    }

}
