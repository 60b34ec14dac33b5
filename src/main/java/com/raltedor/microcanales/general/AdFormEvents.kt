/*
 * Logs a named event with no parameters through Firebase Analytics. It takes the context from the
 * application instance, so it can be called from anywhere.
 */
package com.raltedor.microcanales.general

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Conversion events (e.g. a subscription purchase), recorded in Firebase Analytics like the
 * screens' own events.
 */
object AdFormEvents {

    fun sendEvent(name: String) {
        FirebaseAnalytics.getInstance(AppCtrl.instance).logEvent(name, null)
    }
}
