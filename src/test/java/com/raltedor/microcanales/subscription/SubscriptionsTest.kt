/*
 * Drives the subscription screen under Robolectric and checks both what it shows and what a
 * purchase leaves in the Parse backend. Each test opens the screen through
 * SubscriptionsAct.navigate with an optional current plan. It then taps views by id, or hands a
 * purchase straight to the screen's controller through onPurchasesUpdated instead of a Play
 * purchase flow. Whether a purchase is accepted depends on the paid orders the test registers with
 * standIn, and the result is read back as UserSubscription rows of the logged-in user. That list
 * and those rows outlive a single test, so the @After method empties both.
 */
package com.raltedor.microcanales.subscription

import com.raltedor.microcanales.StandInTest
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.ui.activities.subscription.BillingClientUtilities
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsAct
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsActCtrl
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsActMdl
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest : StandInTest() {

	/** Opens the screen as its caller does, with the user's current plan. */
	private fun openScreen(productId: String? = null): SubscriptionsAct =
		start { SubscriptionsAct.navigate(it, SubscriptionsActMdl(productId = productId)) }

	/**
	 * Reads, through Robolectric's drawable shadow, the resource id the image was created from, so
	 * radio states compare as R.drawable ids; the !! makes a missing view fail with a
	 * NullPointerException.
	 */
	private fun SubscriptionsAct.drawableOf(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId

	private fun SubscriptionsAct.visibilityOf(id: Int) = findViewById<View>(id)!!.visibility

	/**
	 * A line counts as bold when the typeface style carries the BOLD bit or the paint fakes bold.
	 * The infix and binds tighter than !=, so a BOLD_ITALIC style of 3 gives 3 and 1 = 1, which is
	 * not 0.
	 */
	private fun SubscriptionsAct.isBold(id: Int) = findViewById<TextView>(id)!!.let { it.typeface.style and Typeface.BOLD != 0 || it.paint.isFakeBoldText }

	/** Hands the screen's billing listener a Play purchase, as Play Billing would after a purchase flow. */
	private fun SubscriptionsAct.purchased(productId: String, code: Int = BillingResponseCode.OK) =
		(baseController as SubscriptionsActCtrl).onPurchasesUpdated(
			BillingResult.newBuilder().setResponseCode(code).build(),
			mutableListOf(Purchase(JSONObject().put("orderId", "GPA.3300-$productId").put("packageName", packageName)
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", "token-$productId").put("autoRenewing", true).toString(), "signature")))

	/**
	 * Runs synchronously on the test thread, so a stored purchase can be checked as soon as the
	 * call returns.
	 */
	private fun userSubscriptions(): List<ParseObject> =
		ParseQuery.getQuery<ParseObject>("UserSubscription").whereEqualTo("user", ParseUser.getCurrentUser()).find()

	/** Beto has no subscription in the seed, and no order is paid: remove what the purchases made (Parse REST, master key). */
	@After
	fun dropBetoSubscriptions() {
		// Emptying the paid orders keeps the order registered in the first test from counting as
		// paid in any later one.
		standIn("PUT", "/_standin/paid-orders", "[]")
		// The where clause is a Parse pointer to one fixed _User objectId, so only that account's
		// rows are deleted.
		deleteAll("UserSubscription", """{"user":{"__type":"Pointer","className":"_User","objectId":"userBeto001"}}""")
	}

	@Test
	fun monthlyPlanIsBoughtOnlyThroughAPlayPurchaseThatTheServerVerifies() {
		ParseUser.logIn("beto@mail.example", "beto-secret-2")
		val screen = openScreen()
		// With no current plan passed, the yearly plan starts selected.
		assertEquals(R.drawable.radio_selected, screen.drawableOf(R.id.imgYearly))

		screen.findViewById<View>(R.id.llMonthly)!!.performClick()
		assertEquals(R.drawable.radio_selected, screen.drawableOf(R.id.imgMonthly))
		assertEquals(R.drawable.radio, screen.drawableOf(R.id.imgYearly))

		// Play Billing finds no Play Store here and answers unpaid: no purchase flow opens, nothing is reported
		repeat(2) {
			// Two taps show that a repeated tap still opens nothing; idling the main looper after
			// each runs whatever the click posted before the checks below.
			screen.findViewById<View>(R.id.rllActivateSubscription)!!.performClick()
			shadowOf(Looper.getMainLooper()).idle()
		}
		assertNull(shadowOf(screen).nextStartedActivity)
		assertTrue(userSubscriptions().isEmpty())

		// A purchase whose order Play has not been paid for is refused, and nothing is stored
		screen.purchased("mensual")
		// The refusal comes back asynchronously, so the test polls for a dialog titled Error; only
		// after that does the empty store prove nothing was saved.
		waitFor("the refusal") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString() == "Error" }
		assertTrue(userSubscriptions().isEmpty())

		// Registers exactly the order id and token that purchased("mensual") builds, so the same
		// purchase sent again is expected to pass.
		standIn("PUT", "/_standin/paid-orders", """[{"orderId": "GPA.3300-mensual", "purchaseToken": "token-mensual"}]""")
		screen.purchased("mensual")
		// The dialog is captured right after the call, while verification is still running. It
		// must be showing now and closed once the screen has restarted at the splash.
		val verifying = ShadowAlertDialog.getLatestAlertDialog()
		assertEquals("Verificando la compra", shadowOf(verifying).title.toString())
		assertTrue(verifying.isShowing)
		assertRestartsAtSplash(screen)
		assertFalse(verifying.isShowing)
		val subscription = userSubscriptions().single()
		assertEquals("mensual", subscription.getString("idProduct"))
		assertTrue(subscription.getBoolean("isActive"))
		// 27 × 86,400,000 ms is 2,332,800,000, more than Int's maximum of 2,147,483,647, so the L
		// keeps the product in Long where Int arithmetic would wrap to a negative number.
		assertTrue(subscription.getDate("endDate")!!.time > System.currentTimeMillis() + 27L * 86_400_000)
	}

	@Test
	fun currentPlanIsMarkedTheOtherPreselectedAndThePromoIsOver() {
		// per plan: its row, check and description, then the other plan's radio, check and description
		for ((plan, ids) in mapOf(
			"mensual" to intArrayOf(R.id.llMonthly, R.id.imgMonthlyCheck, R.id.tvMonthlySubscriptionDesc,
				R.id.imgYearly, R.id.imgYearlyCheck, R.id.tvYearlySubscriptionDesc),
			"subscripcion_anual" to intArrayOf(R.id.llYearly, R.id.imgYearlyCheck, R.id.tvYearlySubscriptionDesc,
				R.id.imgMonthly, R.id.imgMonthlyCheck, R.id.tvMonthlySubscriptionDesc))) {
			// No one logs in here; the current plan reaches the screen only through the model's
			// productId.
			val screen = openScreen(plan)
			// The current plan's row has no click listener, so it cannot be chosen again, while
			// the other plan's radio is the preselected one.
			assertFalse(plan, screen.findViewById<View>(ids[0])!!.hasOnClickListeners())
			assertEquals(plan, View.VISIBLE, screen.visibilityOf(ids[1]))
			assertTrue(plan, screen.isBold(ids[2]))
			assertEquals(plan, R.drawable.radio_selected, screen.drawableOf(ids[3]))
			assertEquals(plan, View.GONE, screen.visibilityOf(ids[4]))
			assertFalse(plan, screen.isBold(ids[5]))
		}

		val screen = openScreen()
		// the promo window was February 2020
		assertEquals(View.GONE, screen.visibilityOf(R.id.tvPromo))
		assertEquals(View.GONE, screen.visibilityOf(R.id.tvPromoVal))
		// the plan index picks the product from the stored SKU list
		val monthlyQuery = BillingClientUtilities.getProductDetailParams(1).build().toJson()
		assertTrue(monthlyQuery.contains("\"mensual\"") && !monthlyQuery.contains("subscripcion_anual"))
		assertTrue(BillingClientUtilities.getProductDetailParams(0).build().toJson().contains("\"subscripcion_anual\""))
	}

	@Test
	fun cancelledFlowsReportNothingAndARefusedPurchaseShowsTheError() {
		ParseUser.logIn("beto@mail.example", "beto-secret-2")
		val screen = openScreen()

		// A USER_CANCELED result must show no dialog; idling first lets any dialog the callback
		// posts appear before the null check.
		screen.purchased("mensual", BillingResponseCode.USER_CANCELED)
		shadowOf(Looper.getMainLooper()).idle()
		assertNull(ShadowAlertDialog.getLatestAlertDialog())

		// No paid order exists for semanal, so the purchase is refused with an error naming that
		// product, and nothing starts or is stored.
		screen.purchased("semanal")
		waitFor("the error dialog") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString() == "Error" }
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("semanal"))
		assertNull(shadowOf(screen).nextStartedActivity)
		assertTrue(userSubscriptions().isEmpty())
	}

	@Test
	fun moreInfoCloseAndNotNow() {
		val loggedOut = openScreen()
		// More info opens the terms page inside WebviewAct, checked by the URL its WebView last
		// loaded.
		loggedOut.findViewById<View>(R.id.tvMoreInfo)!!.performClick()
		val terms = open<WebviewAct>(shadowOf(loggedOut).nextStartedActivity)
		assertEquals("https://media-company.example/terminos-y-condiciones", shadowOf(terms.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
		// Logged out, both close and not now restart at the splash; the same screen object takes
		// both taps, so the second is checked after the first restart.
		loggedOut.findViewById<View>(R.id.ivClose)!!.performClick()
		assertRestartsAtSplash(loggedOut)
		loggedOut.findViewById<View>(R.id.tvNotNow)!!.performClick()
		assertRestartsAtSplash(loggedOut)

		ParseUser.logIn("beto@mail.example", "beto-secret-2")
		val loggedIn = openScreen()
		// Logged in, close only finishes the screen, while not now still restarts at the splash.
		loggedIn.findViewById<View>(R.id.ivClose)!!.performClick()
		assertTrue(loggedIn.isFinishing)
		loggedIn.findViewById<View>(R.id.tvNotNow)!!.performClick()
		assertRestartsAtSplash(loggedIn)
	}
}
