/*
 * Sends a completed Play purchase to the Parse cloud function "purchaseCreateSubscription". The
 * purchase JSON goes with a pointer to the current Site object, and the result goes to the
 * callback.
 */
package com.raltedor.microcanales.ui.activities.subscription

import android.util.Base64

import com.raltedor.microcanales.general.AppCtrl
import com.android.billingclient.api.Purchase
import com.parse.FunctionCallback
import com.parse.ParseCloud

import timber.log.Timber

object PaymentUtilities {
    /**
     * The callback defaults to a no-op.
     */
    fun sendPayment(purchase: Purchase?, functionCallback: FunctionCallback<Any> = FunctionCallback { _, _ ->
    }){
        // With a null purchase, nothing is sent and the callback is never called.
        if(purchase == null) return
            Timber.d("=====Compra realizada: ${purchase?.originalJson}")
                    val local = Base64.encodeToString(purchase.originalJson.toByteArray(), Base64.DEFAULT)
                    // Parse pointer form, using the objectId of AppCtrl.siteObject.
                    val site = hashMapOf<String, Any>(
                            "__type" to "Pointer",
                            "className" to "Site",
                            "objectId" to AppCtrl.siteObject.objectId
                    )
                    val params = hashMapOf<String, Any>(
                            "local" to purchase.originalJson,
                            "source" to "google_play",
                            "site" to site
                    )

                    ParseCloud.callFunctionInBackground<Any>("purchaseCreateSubscription", params, functionCallback)
}
}
