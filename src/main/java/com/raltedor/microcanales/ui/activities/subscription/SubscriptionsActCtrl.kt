/*
 * Drives the subscription screen. It connects a Play Billing client, checks for subscriptions the
 * user already owns, launches the purchase or plan-change flow for the chosen plan, and reports
 * completed purchases to the backend through PaymentUtilities before restarting at the splash
 * screen. Construction starts the billing connection. The first purchase query after setup only
 * marks the controller as initialized, while later queries triggered by the activate button go on
 * to launch the billing flow. previousToken is filled from owned purchases and turns a new
 * purchase into a replacement of the old subscription. A separate Google Pay path checks readiness
 * and handles the payment-data activity result, and one dialog field is shared by the progress and
 * error dialogs.
 */
package com.raltedor.microcanales.ui.activities.subscription

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.general.AdFormEvents
import com.raltedor.microcanales.payments.PaymentsUtil
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.activities.webview.WebviewActMdl
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.google.firebase.functions.FirebaseFunctions
import com.inlacou.pripple.RippleLinearLayout
import com.parse.FunctionCallback
import com.parse.ParseUser

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Registered as the Play Billing purchase listener, so onPurchasesUpdated receives the results of
 * flows launched by requestPayment.
 */
class SubscriptionsActCtrl(val view: SubscriptionsAct, val model: SubscriptionsActMdl): BaseActCtrl(view, model), PurchasesUpdatedListener {

    private var functions: FirebaseFunctions? = null
    /**
     * Holds whichever dialog was shown last, progress or error. It is lateinit, so readers must
     * check isInitialized before touching it, as sendPayment does.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Purchase token of an owned subscription found by checkAlreadyPurchased. When set,
     * requestPayment launches a replacement of that subscription instead of a fresh purchase.
     */
    private var previousToken: String? = null
    private val skuList = listOf<String>(
        "subscripcion_anual",
        "mensual",
    )
    private lateinit var billingClient: BillingClient
    /**
     * False until the first purchase query finishes. This lets the startup query skip the billing
     * flow while later queries launch it.
     */
    private var initialized = false
    /**
     * 0 selects the yearly plan and 1 the monthly plan. The value is passed to
     * BillingClientUtilities.getProductDetailParams when querying product details.
     */
    private var selectedSubscription: Int = 0 // [0,1]

    /**
     * Request code matched in onActivityResult to recognise the Google Pay result.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    private var paymentsClient: PaymentsClient = PaymentsUtil.createPaymentsClient(view)
    private val price: Long = 90000000;

    /**
     * Runs at construction, so the billing connection starts and the promo check reads views as
     * soon as the controller exists.
     */
    init {
        setupBillingClient();
        setupPromo();
    }

    /**
     * Only records the choice; the plan is read later, when requestPayment builds its product
     * query.
     */
    fun setYearlySubscription() {
        selectedSubscription = 0;
    }

    fun setMonthlySubscription() {
        selectedSubscription = 1;
    }

    /**
     * Goes through the purchase query rather than straight to requestPayment, so previousToken is
     * refreshed first. Once initialized, that query then launches the billing flow.
     */
    fun onActivateSubscriptionClick() {
        checkAlreadyPurchased();
    }

    fun onActivateMoreInfoClick() {
        WebviewAct.navigate(view, WebviewActMdl("https://media-company.example/terminos-y-condiciones"));
    }

    /**
     * Signed-in users simply go back. Without a user, the splash screen is started with the task
     * cleared, so no earlier screen stays on the back stack.
     */
    fun onCloseClick() {
        val currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {
            view.onBackPressed();
        }
        else {
            val intent = Intent(
                view,
                ActivitySplash::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
            view.startActivity(intent)
        }
    }

    /**
     * Null purchases are ignored. On backend success, a showing dialog is dismissed; if no dialog
     * is showing and no earlier subscription token is known, the billing flow is requested again
     * instead. Either way the app then restarts at the splash screen with the task cleared. On
     * failure the error message is shown in a dialog, and e.message is asserted non-null.
     */
    fun sendPayment(purchase: Purchase?) {
        purchase ?: return;
        Timber.d("=====Compra realizada: ${purchase.originalJson}");
        PaymentUtilities.sendPayment(purchase, FunctionCallback<Any> { _, e ->
            if (e == null) {
                if (::dialog.isInitialized && dialog.isShowing) dialog.dismiss()
                else if (previousToken.isNullOrEmpty()) requestPayment()

                val intent = Intent(
                    view,
                    ActivitySplash::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
                view.startActivity(intent)
            } else {
                showErrorDialog(e.message!!)
            }
        })
    }

    /**
     * Builds the client with pending purchases enabled and this controller as listener, then
     * connects. Only an OK setup result leads to the first purchase query; other result codes and
     * disconnects are only printed.
     */
    private fun setupBillingClient() {
        initialized = false
        billingClient = BillingClient.newBuilder(view)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: BillingResult) {
                if (billingResponseCode.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    println("BILLING | startConnection | RESULT OK 1")
                    checkAlreadyPurchased();
                } else {
                    println("BILLING | startConnection | RESULT 2: $billingResponseCode");
                }
            }

            override fun onBillingServiceDisconnected() {
                println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }
        })
    }

    /**
     * Queries owned subscriptions. Each purchase from this app's package stores its token in
     * previousToken, so the last one in the list wins, and unacknowledged ones are acknowledged
     * and sent to the backend. Example: at startup initialized is false, so the query just sets it
     * to true; on a later button tap it is already true and requestPayment runs.
     */
    private fun checkAlreadyPurchased() {
        val request = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

        billingClient.queryPurchasesAsync(request){ billingResult, purchaseList ->
            if(purchaseList.isNotEmpty()){
                purchaseList.forEach { purchase ->
                    if(view.packageName == purchase.packageName){
                        previousToken = purchase.purchaseToken
                        if (!purchase.isAcknowledged) {
                            acknowledgePurchase(purchase)
                            sendPayment(purchase)
                        }
                    }
                }
            }

            if(!initialized)  initialized = true
            else{
                requestPayment()
            }
        }
    }

    /**
     * Acknowledges any unacknowledged subscription whose package name contains the yearly product
     * id text. It is called after a Google Pay success.
     */
    private fun checkPurchaseAcknowledged() {
        val request = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

        billingClient.queryPurchasesAsync(request){ billingResult, purchaseList ->
            if (purchaseList.isNotEmpty()) {
                purchaseList.forEach { purchase ->
                    val packageName = purchase.packageName

                    if (packageName.contains("subscripcion_anual", true) && !purchase.isAcknowledged) {
                        acknowledgePurchase(purchase)
                    }
                }
            }
        }
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged get acknowledged, so
     * pending purchases are left alone until they complete.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged){
            val aknParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(aknParams){ it.responseCode }
        }
    }

    /**
     * Only prints a message when the client is not connected. Otherwise it fetches details for the
     * selected plan and, if any come back, launches the billing flow for them.
     */
    private fun requestPayment(){
        if (billingClient.isReady) {
            billingClient.queryProductDetailsAsync(BillingClientUtilities.getProductDetailParams(selectedSubscription).build()) { billingResult, skuDetailsList ->
                // check skuDetailsResult is Ok or not
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {

                    println("querySkuDetailsAsync, responseCode: ${billingResult.toJson()}")

                    Timber.d("====skuDetailsList: ${skuDetailsList.size}");
                    Timber.d("billing | querySkuDetailsAsync | Process the result.");
                    Timber.d("billing | querySkuDetailsAsync | responseCode: ${billingResult.responseCode}");
                    Timber.d("billing | querySkuDetailsAsync | skuDetailsList: ${skuDetailsList.toJson()}");

                    if (skuDetailsList.isNotEmpty()) {
                        // Each product uses the offer token of its first subscription offer. The
                        // !! throws if a product has no offer details.
                        val subscriptionAnualDetails = skuDetailsList.map { productDetail ->
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetail)
                                .setOfferToken(productDetail.subscriptionOfferDetails!![0].offerToken)
                                .build()
                        }

                        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(subscriptionAnualDetails)
                        // With a known old token the flow becomes a plan change, and DEFERRED
                        // makes the new plan start only when the current one ends.
                        previousToken?.let { oldToken ->
                            billingFlowParamsBuilder.setSubscriptionUpdateParams(
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(oldToken)
                                    .setReplaceProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                                    .build()
                            )
                        }

                        // The launch result is only logged; the actual outcome arrives later in
                        // onPurchasesUpdated.
                        val billingResult = billingClient.launchBillingFlow(view, billingFlowParamsBuilder.build())
                        Timber.d("billing | querySkuDetailsAsync | billingResult: ${billingResult.toJson()}");
                    }
                } else {
                    println("Can't querySkuDetailsAsync, responseCode: ${billingResult.responseCode}")
                }
            }
        }
        else{
            println("Billing Client not ready")
        }
    }

    // PAYMENT Update Listener
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed results are ignored. Each returned purchase is reported to the
        // backend, and the progress dialog opens only if the list held at least one purchase;
        // sendPayment's success callback then dismisses it.
        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK && purchases != null) {

            AdFormEvents.sendEvent("SUSCRIPCIÓN");

            var result = false;
            for (purchase in purchases) {
                sendPayment(purchase)
                result = true
            }

            if(result) showDialog()
        }
    }

    //region REST dialogs
    private fun showDialog() {
        // Builds a non-cancelable progress dialog with a red title and stores it in dialog, so the
        // success callback in sendPayment can close it.
        val builder = AlertDialog.Builder(view)
        val str = "Verificando la compra"
        val spannable = SpannableStringBuilder(str)
        spannable.setSpan(
            ForegroundColorSpan(view.resources.getColor(R.color.red_text)),
            0,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setView(view.layoutInflater.inflate(R.layout.view_progress, null))
        builder.setTitle(spannable)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog.show()
    }

    /**
     * Replaces the shared dialog reference, so a later sendPayment success dismisses this error
     * dialog if it is still showing.
     */
    private fun showErrorDialog(text: String) {
        val builder = AlertDialog.Builder(view)
        val str = "Error"
        val spannable = SpannableStringBuilder(str)
        spannable.setSpan(
            ForegroundColorSpan(view.resources.getColor(R.color.red_text)),
            0,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setTitle(spannable)
        builder.setMessage(text)
        builder.setCancelable(false)
        builder.setPositiveButton("Entendido") { dialog, _ ->
            dialog.dismiss()
        }
        dialog = builder.create()
        dialog.show()
    }
    //endregion

    //region Google Pay

    /**
     * Determine the viewer's ability to pay with a payment method supported by your app and display a
     * Google Pay payment button.
     */
    private fun possiblyShowPayButton() {
        // If either builder returns null, the check stops silently and the button keeps its
        // current visibility.
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest() ?: return
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString()) ?: return

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        val task: Task<Boolean> = paymentsClient.isReadyToPay(request)
        task.addOnCompleteListener(
            OnCompleteListener { task ->
                try {
                    // getResult rethrows a failure as ApiException, which is caught and logged
                    // below; a null result changes nothing.
                    val result = task.getResult(ApiException::class.java)
                    if (result != null) {
                        setGooglePayAvailable(result)
                    }
                } catch (exception: ApiException) {
                    // Process error
                    Log.w("isReadyToPay failed", exception)
                }
            }
        )
    }

    /**
     * If isReadyToPay returned `true`, show the subscription button. Otherwise,
     * notify the user that Google Pay is not available.
     *
     * @param available isReadyToPay API response.
     */
    private fun setGooglePayAvailable(available: Boolean) {
        // A true result reveals the activate button; false shows a toast instead.
        if (available) {
            view.findViewById<RippleLinearLayout>(R.id.rllActivateSubscription).visibility = View.VISIBLE
        } else {
            Toast.makeText(
                view,
                "Unfortunately, Google Pay is not available on this device",
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Google Pay request code is handled here; any other code just reaches the
        // superclass.
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A missing intent or payment data that cannot be read is skipped without
                        // feedback.
                        data?.let { intent ->
                            PaymentData.getFromIntent(intent)?.let(::handlePaymentSuccess)
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        // The user cancelled the payment attempt
                    }
                    AutoResolveHelper.RESULT_ERROR -> {
                        // Only a status extracted from the intent is logged; a missing status is
                        // ignored.
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                        }
                    }
                }
                // Re-enables the Google Pay payment button.
                view.findViewById<RippleLinearLayout>(R.id.rllActivateSubscription).isClickable = true
            }
        }
    }

    /**
     * CUANDO SE COMPLETA EL PAGO
     * PaymentData response object contains the payment information, as well as any additional
     * requested information, such as billing and shipping address.
     *
     * @param paymentData A response object returned by Google after a payer approves payment.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        // A null JSON form stops handling. Any key missing below throws JSONException, which skips
        // the remaining steps and is only logged.
        val paymentInformation = paymentData.toJson() ?: return

        try {
            val paymentMethodData = JSONObject(paymentInformation).getJSONObject("paymentMethodData")

            // A specific gateway type and token pair shows an informational dialog, and processing
            // continues regardless.
            if (
                paymentMethodData.getJSONObject("tokenizationData").getString("type") == "PAYMENT_GATEWAY" &&
                paymentMethodData.getJSONObject("tokenizationData").getString("token") == "examplePaymentMethodToken"
            ) {
                AlertDialog.Builder(view)
                    .setTitle("Warning")
                    .setMessage("Gateway name set to \"example\" - please modify Constants.java and replace it with your own gateway.")
                    .setPositiveButton("OK", null)
                    .create()
                    .show()
            }

            // Runs before the billing-address lookup, so acknowledgement is attempted even when
            // that lookup throws.
            checkPurchaseAcknowledged();

            val billingName = paymentMethodData.getJSONObject("info")
                .getJSONObject("billingAddress").getString("name")
            Log.d("BillingName", billingName)

            Toast.makeText(view,
                "Premio",
                Toast.LENGTH_LONG).show()

            // The token itself is not written to the log.
            val paymentToken = paymentMethodData
                .getJSONObject("tokenizationData")
                .getString("token")
            Log.d("GooglePaymentToken", "Payment token received (${paymentToken.length} chars)")

        } catch (e: JSONException) {
            Log.e("handlePaymentSuccess", "Error: $e")
        }
    }

    /**
     * Logs the status code of a failed payment data request.
     *
     * @param statusCode status code taken from the result intent.
     */
    private fun handleError(statusCode: Int) {
        Log.w("loadPaymentData failed", String.format("Error code: %d", statusCode))
    }
    //endregion

    // region Others
    private fun setupPromo() {
        // Reads the current local date. Calendar months are zero-based, which is why the month is
        // compared with Calendar.FEBRUARY rather than a number.
        val c = Calendar.getInstance()
        val day = c[Calendar.DATE]
        val month = c[Calendar.MONTH]
        val year = c[Calendar.YEAR]

        // Only days 7 to 21 inclusive of the hard-coded month and year show the promo texts and
        // strike through the yearly price. On any other date the views stay as the layout defines
        // them.
        if (day in 7..21 && month == Calendar.FEBRUARY && year == 2020) {
            view.findViewById<TextView>(R.id.tvPromo).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvPromoVal).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvYearlySubscriptionPrice).setPaintFlags(view.findViewById<TextView>(R.id.tvYearlySubscriptionPrice).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        }
    }
    // endregion
}
