/*
 * Exercises the account screens against the seeded test backend: settings in both session states,
 * the profile with and without a subscription, the in-app web page and the what-is screen. Each
 * test opens its screen through start or open, acts through views and dialogs, then checks the
 * intents started, the Parse session and the stored rows. Logout and deletion are accepted through
 * confirm and checked with assertLoggedOutAtSplash. The deletion test reseeds the backend
 * afterwards so later tests find its user again.
 */
package com.raltedor.microcanales.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.raltedor.microcanales.R
import com.raltedor.microcanales.StandInTest
import com.raltedor.microcanales.ui.activities.login.LoginAct
import com.raltedor.microcanales.ui.activities.profile.ActivityProfile
import com.raltedor.microcanales.ui.activities.settings.SettingsAct
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsAct
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsActMdl
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.activities.webview.WebviewActMdl
import com.raltedor.microcanales.ui.activities.whatis.WhatIsAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : StandInTest() {

	/**
	 * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; the !! throws if the
	 * layout has no such view.
	 */
	private fun Activity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

	/** Accepts the confirmation dialog the screen shows, after checking what it asks. */
	private fun confirm(question: Int) {
		// Takes the most recently shown dialog, so confirm must run right after the click that
		// opened it.
		val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
		assertEquals(dialog.context.getString(question), dialog.contentView!!.text.toString())
		dialog.getActionButton(DialogAction.POSITIVE).performClick()
	}

	/**
	 * The restart intent is checked first; the current user is then polled until it is null rather
	 * than checked once.
	 */
	private fun assertLoggedOutAtSplash(from: Activity) {
		assertRestartsAtSplash(from)
		waitFor("the session ends") { ParseUser.getCurrentUser() == null }
	}

	private fun subscriptionsModel(intent: Intent): SubscriptionsActMdl {
		assertEquals(SubscriptionsAct::class.java.name, intent.component!!.className)
		// The screen receives its model as JSON in the model extra, which is decoded here with
		// Gson.
		return Gson().fromJson(intent.getStringExtra("model"), SubscriptionsActMdl::class.java)
	}

	@Test
	fun settingsFollowTheSessionAndLogoutRestartsAtSplash() {
		val loggedOut = start<SettingsAct> { SettingsAct.navigate(it) }
		assertTrue(loggedOut.shown(R.id.tvLogin))
		assertFalse(loggedOut.shown(R.id.tvLogout) || loggedOut.shown(R.id.tvMyProfile))
		loggedOut.click(R.id.tvLogin)
		assertEquals(LoginAct::class.java.name, shadowOf(loggedOut).nextStartedActivity.component!!.className)

		// Logging in and adding the user to the installation's user field sets up the state that
		// logout must undo; installationUsers checks this at the end.
		val user = ParseUser.logIn("beto@mail.example", "beto-secret-2")
		ParseInstallation.getCurrentInstallation().apply { add("user", user) }.save()
		val settings = start<SettingsAct> { SettingsAct.navigate(it) }
		assertFalse(settings.shown(R.id.tvLogin))
		assertTrue(settings.shown(R.id.tvLogout) && settings.shown(R.id.tvMyProfile))

		settings.click(R.id.tvLogout)
		confirm(R.string.Are_you_sure_question_logout)

		assertLoggedOutAtSplash(settings)
		waitFor("the installation no longer names the user") { installationUsers().isEmpty() }
	}

	@Test
	fun settingsEntriesOpenMailAndTheirPages() {
		val settings = start<SettingsAct> { SettingsAct.navigate(it) }
		settings.click(R.id.tvContact)
		val mail = shadowOf(settings).nextStartedActivity
		assertEquals(Intent.ACTION_SENDTO to Uri.parse("mailto:info@company.example"), mail.action to mail.data)

		// Each entry must open the web screen on its own page; help and terms lead to the same
		// page.
		for ((id, url) in listOf(
			R.id.tvPrivacyPolicy to "https://www.company.example/app/politica-de-privacidad/",
			R.id.tvTerms to "https://www.company.example/app/terminos-y-condiciones",
			R.id.tvHelp to "https://www.company.example/app/terminos-y-condiciones",
			R.id.tvClubbinTermsAndConditions to "https://www.company.example/club/terminos-y-condiciones/",
			R.id.tvWhatIs to "https://www.company.example/app/que-es-la-app/",
			R.id.ivTwitter to "https://twitter.com/exampleapp",
			R.id.ivInstagram to "https://www.instagram.com/exampleapp/",
			R.id.ivFacebook to "https://www.facebook.com/exampleapp")) {
			settings.click(id)
			val page = open<WebviewAct>(shadowOf(settings).nextStartedActivity)
			assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
		}
	}

	@Test
	fun profileFromSettingsShowsTheEmailAndTheActiveSubscriptionAndLogsOut() {
		ParseUser.logIn("ana@mail.example", "ana-secret-1")
		val settings = start<SettingsAct> { SettingsAct.navigate(it) }
		settings.click(R.id.tvMyProfile)
		val profile = open<ActivityProfile>(shadowOf(settings).nextStartedActivity)
		assertEquals("ana@mail.example", profile.findViewById<TextView>(R.id.tvEmail)!!.text.toString())

		// The expected date is the stored end date of the seeded subscription, read with the
		// master key and formatted as dd MMM yyyy into the active_subscription text.
		val endDate = Date.from(Instant.parse(parseAsMaster("GET", "/classes/UserSubscription/subAna00001").getJSONObject("endDate").getString("iso")))
		val status = profile.getString(R.string.active_subscription, SimpleDateFormat("dd MMM yyyy").format(endDate))
		waitFor("the subscription status") { profile.findViewById<TextView>(R.id.txtSubscriptionStatus)!!.text.toString() == status }
		assertTrue(profile.shown(R.id.rllActiveSubscription) && profile.shown(R.id.rllEditSubscription))
		assertFalse(profile.shown(R.id.rllActivateSubscription))

		profile.click(R.id.rllEditSubscription)
		// Editing passes the current product in the subscriptions model, while activating from a
		// profile with no subscription passes a null productId.
		assertEquals("subscripcion_anual", subscriptionsModel(shadowOf(profile).nextStartedActivity).productId)

		profile.click(R.id.rllLogout)
		confirm(R.string.Are_you_sure_question_logout)
		assertLoggedOutAtSplash(profile)
	}

	@Test
	fun profileWithoutSubscriptionActivatesAndDeletesTheAccount() {
		ParseUser.logIn("dani@mail.example", "dani-secret-4")
		try {
			val profile = start<ActivityProfile> { ActivityProfile.navigate(it) }
			waitFor("the subscription status") { profile.shown(R.id.rllActivateSubscription) }
			assertEquals(profile.getString(R.string.no_active_subscription), profile.findViewById<TextView>(R.id.txtSubscriptionStatus)!!.text.toString())
			profile.click(R.id.rllActivateSubscription)
			assertNull(subscriptionsModel(shadowOf(profile).nextStartedActivity).productId)

			profile.click(R.id.tvDeleteAccount)
			confirm(R.string.Are_you_sure_question_delete_account)

			assertLoggedOutAtSplash(profile)
			// After deletion, a master-key read of the user returns Parse's error code 101 instead
			// of the row.
			assertEquals(101, parseAsMaster("GET", "/users/userDani001").getInt("code"))
		} finally {
			// Reseeding in finally brings the deleted user back even when an assertion above
			// fails.
			standIn("POST", "/_standin/reseed")
		}
	}

	@Test
	fun webviewLoadsTheModelUrlKeepsLinksInsideAndBackWalksHistoryThenCloses() {
		val url = "https://www.company.example/app/que-es-la-app/"
		val link = "https://www.company.example/app/contacto/"
		val page = start<WebviewAct> { WebviewAct.navigate(it, WebviewActMdl(url)) }
		val web = page.findViewById<WebView>(R.id.webView)!!
		val shadow = shadowOf(web)
		assertEquals(url, shadow.lastLoadedUrl)
		assertTrue(web.settings.javaScriptEnabled)
		// Pages are pushed into the shadow's history by hand, here and after the link, so that
		// back has an entry to return to.
		shadow.pushEntryToHistory(url)

		val tap = object : WebResourceRequest {
			override fun getUrl() = Uri.parse(link)
			override fun isForMainFrame() = true
			override fun isRedirect() = false
			override fun hasGesture() = true
			override fun getMethod() = "GET"
			override fun getRequestHeaders() = emptyMap<String, String>()
		}
		// True means the app's client handled the tap itself, and the link then shows as loaded in
		// the same WebView.
		assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(web, tap))
		assertEquals(link, shadow.lastLoadedUrl)
		shadow.pushEntryToHistory(link) // what the WebView records for the page it loaded

		// History holds the start page and the link, so the first back calls goBack once and keeps
		// the screen open; the second back has nothing to return to and finishes the screen.
		page.onBackPressed()
		assertEquals(1, shadow.goBackInvocations)
		assertFalse(page.isFinishing)
		page.onBackPressed()
		assertTrue(page.isFinishing)
	}

	@Test
	fun webviewWithoutAModelCloses() {
		// Built with create only and no intent extras, so the screen has no model to show.
		val page = Robolectric.buildActivity(WebviewAct::class.java).create()
		assertTrue(page.get().isFinishing)
		page.destroy() // a screen finished in onCreate goes straight to onDestroy
	}

	@Test
	fun whatIsShowsItsTitleAndUpCloses() {
		val whatIs = start<WhatIsAct> { WhatIsAct.navigate(it) }
		assertEquals(whatIs.getString(R.string.What_is), whatIs.supportActionBar!!.title)

		// The home menu item is the action bar's up button; handling it returns true and finishes
		// the screen.
		assertTrue(shadowOf(whatIs).clickMenuItem(android.R.id.home))
		assertTrue(whatIs.isFinishing)
	}
}
