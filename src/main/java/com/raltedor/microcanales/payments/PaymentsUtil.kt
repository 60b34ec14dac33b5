/*
 * Two unrelated payment paths share this object. On the Google Pay side, baseRequest supplies the
 * API version and baseCardPaymentMethod the accepted cards. isReadyToPayRequest combines them for
 * use with a client made by createPaymentsClient. verifyReceipt opens a short-lived Play Billing
 * connection, queries subscriptions and forwards each purchase for this package to
 * PaymentUtilities.sendPayment. It ends the connection after either outcome of setup.
 */
package com.raltedor.microcanales.payments

import android.app.Activity
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.subscription.PaymentUtilities
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Google Pay requests, and the re-check of the Play subscription with the server.
 */
object PaymentsUtil {

    /**
     * Google Pay API version 2.0, the base of every request.
     */
    private fun baseRequest(): JSONObject = JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)

    /**
     * Cards of the usual networks, with or without a device token.
     */
    private fun baseCardPaymentMethod(): JSONObject = JSONObject()
        .put("type", "CARD")
        .put("parameters", JSONObject()
            .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
            .put("allowedCardNetworks", JSONArray().put("AMEX").put("DISCOVER").put("JCB").put("MASTERCARD").put("VISA")))

    /**
     * Test environment: no real card is charged.
     */
    fun createPaymentsClient(activity: Activity): PaymentsClient {
        // Builds a new client on every call, bound to the given activity.
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
            .build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    /**
     * The IsReadyToPayRequest JSON, or null if it cannot be built.
     */
    fun isReadyToPayRequest(): JSONObject? = try {
        // The JSON objects are rebuilt on every call, so changing the returned object does not
        // affect later requests.
        baseRequest().put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod()))
    } catch (e: JSONException) {
        null
    }

    /**
     * Sends this app's Play subscriptions to the server again (PaymentUtilities.sendPayment), so it
     * re-verifies the receipts and renews the membership. Without Play billing nothing is sent.
     */
    fun verifyReceipt() {
        // Builds a new client on every call. The billing library requires enablePendingPurchases
        // before build. The purchases listener does nothing, because this path only queries
        // existing purchases and never starts a purchase flow.
        val billingClient = BillingClient.newBuilder(AppCtrl.instance)
            .enablePendingPurchases()
            .setListener { _, _ -> }
            .build()
        // startConnection is asynchronous, so verifyReceipt returns at once and the work happens
        // in the callbacks.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Timber.d("verifyReceipt | billing not ready: ${billingResult.responseCode}")
                    billingClient.endConnection()
                    return
                }
                val request = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                // Each purchase whose packageName matches this app is sent, and an empty list
                // sends nothing. The connection is ended only after the loop, once the result has
                // arrived.
                billingClient.queryPurchasesAsync(request) { _, purchases ->
                    purchases.filter { it.packageName == AppCtrl.instance.packageName }
                        .forEach { PaymentUtilities.sendPayment(it) }
                    billingClient.endConnection()
                }
            }

            // A dropped connection is not retried, and the call ends without sending anything.
            override fun onBillingServiceDisconnected() {
            }
        })
    }
}
