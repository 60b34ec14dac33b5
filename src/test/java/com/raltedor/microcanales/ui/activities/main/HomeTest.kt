/*
 * Exercises the home screen against the Parse backend and the access check. Every test opens home
 * as the splash would, through MainAct.navigate on a host activity, then reads the RecyclerView
 * rows, the header views and the intents the screen starts. Rows and posters arrive
 * asynchronously, so the tests poll with waitFor and advance the main looper before reading views.
 * Several tests change global state (AppCtrl's page and favourites, stored preferences, the
 * backend's allow and paid-order lists) and restore it in finally blocks so later tests start from
 * the seed.
 */
package com.raltedor.microcanales.ui.activities.main

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.raltedor.microcanales.R
import com.raltedor.microcanales.StandInTest
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.SharedPrefMngr
import com.raltedor.microcanales.ui.activities.forbidden.ForbiddenAct
import com.raltedor.microcanales.ui.activities.offline.OfflineAct
import com.raltedor.microcanales.ui.activities.search.SearchAct
import com.raltedor.microcanales.ui.activities.settings.SettingsAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.views.channel.big.ChannelView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest : StandInTest() {

	private val app get() = RuntimeEnvironment.getApplication()

	/** Opens the home screen as the splash does (MainAct.navigate). */
	private fun openHome(): MainAct {
		val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
		MainAct.navigate(host, 0)
		val intent = shadowOf(host).nextStartedActivityForResult.intent
		// navigate only records the intent on the host; it is taken and the host's queue cleared
		// before the intent is handed to open.
		shadowOf(host).clearNextStartedActivities()
		return open(intent)
	}

	/** The rows of programmes the home screen shows. */
	private fun rowViews(home: MainAct): List<ChannelView> {
		// Advancing the main looper clock by 50 ms lets pending layout run, without which the list
		// can report no children yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // a frame lays the lists out
		val list = home.findViewById<RecyclerView>(R.id.rvChannels)!!
		// Only children currently attached to the list are counted, and each row's ChannelView
		// sits under R.id.view of its item layout.
		return (0 until list.childCount).map { list.getChildAt(it).findViewById<ChannelView>(R.id.view)!! }
	}

	/** Each row's name and its programmes' slugs (a video block by its type). */
	private fun rows(home: MainAct) =
		rowViews(home).map { it.model.item }.map { it.slug to it.programs.map { p -> p.slug.ifEmpty { p.programType } } }

	private fun visible(home: MainAct, id: Int) = home.findViewById<View>(id)!!.visibility == View.VISIBLE

	@Test
	fun catalogueShowsThePageRowsAndHeaderAndATapOpensTheDetail() {
		ParseUser.logIn("ana@mail.example", "ana-secret-1")
		val home = openHome()
		// rows is recomputed for each check, and both must hold, five rows and none still empty,
		// since rows are filled after the data arrives.
		waitFor("the rows") { rows(home).size == 5 && rows(home).none { it.second.isEmpty() } }

		// Pins order as well as contents: the two personal rows come first, then the page's
		// sections.
		assertEquals(listOf(
			"Mi Lista" to listOf("rio-de-noche"),
			"Seguir viendo" to listOf("el-ultimo-faro"),
			"Destacados" to listOf("el-ultimo-faro", "rio-de-noche", "barrio-alto"),
			"Series" to listOf("barrio-alto", "el-ultimo-faro"),
			"Tráiler" to listOf("videoblock")), rows(home))
		// Once rows exist, content shows and the loading and empty layouts are hidden.
		assertTrue(visible(home, R.id.content) && !visible(home, R.id.lLoading) && !visible(home, R.id.lEmpty))
		val destacados = rowViews(home)[2].findViewById<RecyclerView>(R.id.rvVideos)!!
		// A poster counts as loaded once the first tile's background has become a BitmapDrawable.
		waitFor("a poster") { destacados.getChildAt(0).findViewById<ImageView>(R.id.ivBackground)!!.drawable is BitmapDrawable }

		// The header: its video (the image only when there is no video), logo, texts and button.
		assertTrue(visible(home, R.id.header_video_bg) && !visible(home, R.id.header_image_bg) && visible(home, R.id.header_logo))
		assertEquals("Bienvenido a VideoHub", home.findViewById<TextView>(R.id.header_title)!!.text.toString())
		assertEquals("Cine, series y documentales cuando quieras.", home.findViewById<TextView>(R.id.header_description)!!.text.toString())
		// apply checks the label before the click, which must start an intent whose data is the
		// header's action URL.
		home.findViewById<Button>(R.id.header_cta)!!.apply { assertEquals("Suscríbete", text.toString()) }.performClick()
		assertEquals("https://videohub.example/suscripcion", nextStarted(home).dataString)

		// By the expected rows above, the second Destacados tile is rio-de-noche, and its click
		// must pass that programme as a VideoDetailActMdl under the extra model.
		destacados.getChildAt(1).findViewById<View>(R.id.viewBaseLayout)!!.performClick()
		val detail = nextStarted(home)
		assertEquals(VideoDetailAct::class.java.name, detail.component!!.className)
		assertEquals("rio-de-noche", (detail.getSerializableExtra("model") as VideoDetailActMdl).item.slug)

		// A "Seguir viendo" tile hands on its programme's own Brightcove video, for the player to load.
		rowViews(home)[1].findViewById<RecyclerView>(R.id.rvVideos)!!.getChildAt(0).findViewById<View>(R.id.viewBaseLayout)!!.performClick()
		val continued = (nextStarted(home).getSerializableExtra("model") as VideoDetailActMdl).item
		// Comparing pairs checks slug and video id in one assertion.
		assertEquals("el-ultimo-faro" to "6300000000011", continued.slug to continued.video!!.brightCoveInfo!!.id)
	}

	@Test
	fun headerImageWithoutVideoNoButtonWithoutUrlAndTheEmptyState() {
		// AppCtrl.pageObject is global, so the values about to be removed are saved first; the !!
		// fails at once if the seed lacks any of them.
		val page = AppCtrl.pageObject
		val header = page.getParseObject("header")!!
		val saved = listOf("backgroundVideo", "actionUrl").associateWith { header.get(it)!! } + ("sections" to page.get("sections")!!)
		header.remove("backgroundVideo")
		header.remove("actionUrl")
		page.put("sections", listOf<Any>())
		try {
			// With no sections, no header video and no action URL, home must show its empty
			// layout, the image header and no button.
			val home = openHome()
			assertTrue(visible(home, R.id.lEmpty) && !visible(home, R.id.content) && !visible(home, R.id.lLoading))
			assertTrue(visible(home, R.id.header_image_bg) && !visible(home, R.id.header_video_bg))
			assertTrue(visible(home, R.id.header_title) && !visible(home, R.id.header_cta))
		} finally {
			// sections goes back on the page and the other keys on the header, even when an
			// assertion failed.
			saved.forEach { (key, value) -> (if (key == "sections") page else header).put(key, value) }
		}
	}

	@Test
	fun aStoredSlugOfALoadedProgrammeOpensItsDetailOnceAndAnUnknownOneNothing() {
		// A stored slug of a loaded programme makes home open its detail by itself and then clear
		// the key, so the next open does not repeat it.
		GenericSharedPrefMngr.setStringValue(app, "videoSlug", "barrio-alto")
		val detail = nextStarted(openHome())
		assertEquals(VideoDetailAct::class.java.name, detail.component!!.className)
		assertEquals("barrio-alto", (detail.getSerializableExtra("model") as VideoDetailActMdl).item.slug)
		assertNull(GenericSharedPrefMngr.getStringValue(app, "videoSlug"))

		GenericSharedPrefMngr.setStringValue(app, "videoSlug", "no-such-programme")
		val home = openHome()
		assertTrue(visible(home, R.id.content))
		assertNull(shadowOf(home).nextStartedActivity)
		// An unknown slug opens nothing and stays stored.
		assertEquals("no-such-programme", GenericSharedPrefMngr.getStringValue(app, "videoSlug"))
	}

	@Test
	fun aRefusalFromTheAccessOrTheRegistryCheckOpensForbidden() {
		// Reads the address the access endpoint reports for this client, so the allow-list entry
		// can name it.
		val ip = JSONObject(standIn("GET", "/allow-access/")).getString("ip")
		try {
			for (refused in listOf("access", "registry")) {
				// Each pass refuses only one of the two checks, access and then registry, and
				// either alone must send home to ForbiddenAct.
				standIn("PUT", "/_standin/allow-list", """[{"address": "$ip", "$refused": false}]""")
				// Clearing IP before each open makes the wait below prove the address was stored
				// again during that open.
				SharedPrefMngr.IP = ""
				val home = openHome()
				assertEquals(ForbiddenAct::class.java.name, nextStarted(home).component!!.className)
				waitFor("the stored address") { SharedPrefMngr.IP == ip }
			}
		} finally {
			// Empties the allow-list and reseeds, even when an assertion failed.
			standIn("PUT", "/_standin/allow-list", "[]")
			standIn("POST", "/_standin/reseed")
		}
	}

	@Test
	fun playPurchasesAreReportedOnlyWhenHandedOn() {
		val user = ParseUser.logIn("beto@mail.example", "beto-secret-2")
		val mine = { className: String -> ParseQuery.getQuery<ParseObject>(className).whereEqualTo("user", user).find() }
		// Seeds the global favourites with content, so the test can check that home drops it for
		// this account.
		AppCtrl.favoritesArray = mutableListOf(ParseObject.createWithoutData("Content", "contSingle2")) // an earlier user's list
		val home = openHome()
		try {
			// A new account: its new Favorites starts empty, and neither "Mi Lista" nor "Seguir viendo" shows an empty row.
			waitFor("the rows and the new empty Favorites") { rows(home).size == 3 && mine("Favorites").isNotEmpty() }
			assertEquals(listOf("Destacados", "Series", "Tráiler"), rows(home).map { it.first })
			assertTrue(AppCtrl.favoritesArray.isEmpty())
			// The fixed one-second pause gives any background report time to run before checking
			// that no subscription was stored.
			Thread.sleep(1000)
			assertTrue("Play Billing is absent: nothing to report", mine("UserSubscription").isEmpty())

			// Registers the order and token of the purchase built below, which sendPayment then
			// receives directly, outside any Play flow.
			standIn("PUT", "/_standin/paid-orders", """[{"orderId": "GPA.0000-1111", "purchaseToken": "token-1"}]""")
			val purchase = Purchase("""{"orderId": "GPA.0000-1111", "packageName": "${app.packageName}", "productId": "mensual",
				"purchaseTime": ${System.currentTimeMillis()}, "purchaseState": 0, "purchaseToken": "token-1", "autoRenewing": true}""", "signature")
			(home.baseController as MainActCtrl).sendPayment(purchase)
			waitFor("the reported subscription") { mine("UserSubscription").isNotEmpty() }
			val reported = mine("UserSubscription").single()
			// The pair checks order id and product in one assertion.
			assertEquals("GPA.0000-1111" to "mensual", reported.getString("orderId") to reported.getString("idProduct"))
			assertTrue(reported.getBoolean("isActive"))
		} finally {
			standIn("PUT", "/_standin/paid-orders", "[]")
			// Back to the seed: beto has neither a subscription nor a Favorites list.
			(mine("UserSubscription") + mine("Favorites")).forEach {
				val deleted = parseAsMaster("DELETE", "/classes/${it.className}/${it.objectId}")
				assertFalse(deleted.toString(), deleted.has("error"))
			}
		}
	}

	@Test
	fun toolbarAndFooterOpenTheirScreensAndLinks() {
		val home = openHome()
		// Clicks a view and returns the next intent home started.
		val tap = { id: Int -> home.findViewById<View>(id)!!.performClick(); nextStarted(home) }
		assertEquals(SettingsAct::class.java.name, tap(R.id.ivHamburguer).component!!.className)
		assertEquals(SearchAct::class.java.name, tap(R.id.ivSearch).component!!.className)
		assertEquals(OfflineAct::class.java.name, tap(R.id.ivOffline).component!!.className)
		for (contact in listOf(R.id.ivContact, R.id.tvContact)) {
			// Both the contact icon and its text must start ACTION_SENDTO with the same mailto
			// data.
			tap(contact).apply { assertEquals(Intent.ACTION_SENDTO to "mailto:info@videohub.example", action to dataString) }
		}
		mapOf(R.id.tvHelp to "https://mediahouse.example/portal/ayuda/",
			R.id.tvTerms to "https://mediahouse.example/portal/terminos-y-condiciones",
			R.id.tvPrivacyPolicy to "https://mediahouse.example/portal/politica-de-privacidad/").forEach { (id, url) ->
			val page = open<WebviewAct>(tap(id))
			assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
		}
		// The social icons instead start ACTION_VIEW intents, which leave the app.
		mapOf(R.id.ivFacebook to "https://www.facebook.com/videohub", R.id.ivInstagram to "https://www.instagram.com/videohub/",
			R.id.ivTwitter to "https://twitter.com/channelnews").forEach { (id, url) ->
			tap(id).apply { assertEquals(Intent.ACTION_VIEW to url, action to dataString) }
		}
	}
}
