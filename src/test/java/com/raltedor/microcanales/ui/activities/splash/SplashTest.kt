/*
 * Runs the splash activity end to end: the welcome flag, the access check and any opened link
 * decide which screen comes next. Each test launches the splash with an intent as the system
 * would, then polls for the screen it starts, since the splash waits on a timer and on the network
 * check. The last test swaps VolleyController's request queue by reflection for one that always
 * fails, counts the attempts, and restores the original afterwards.
 */
package com.raltedor.microcanales.ui.activities.splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import com.android.volley.Network
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.NoCache
import com.libraries.inlacou.volleycontroller.VolleyController
import com.raltedor.microcanales.R
import com.raltedor.microcanales.StandInTest
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.general.SharedPrefMngr
import com.raltedor.microcanales.ui.activities.forbidden.ForbiddenAct
import com.raltedor.microcanales.ui.activities.main.MainAct
import com.raltedor.microcanales.ui.activities.welcome.WelcomeAct
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SplashTest : StandInTest() {

	private val app get() = RuntimeEnvironment.getApplication()

	/** Launches the splash as the system does, with [intent]. */
	private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
		Robolectric.buildActivity(ActivitySplash::class.java, intent).setup().get()

	/** The next screen [from] opened for a result, waiting for the splash's timer and check. */
	private fun nextForResult(from: Activity): ShadowActivity.IntentForResult {
		// The shadow returns each started intent only once, so the polled value is kept in
		// started; the 30-second limit covers the splash timer and check.
		var started: ShadowActivity.IntentForResult? = null
		waitFor("a screen opened by ${from.javaClass.simpleName}", 30_000) {
			started = shadowOf(from).nextStartedActivityForResult
			started != null
		}
		return started!!
	}

	@Test
	fun firstRunOpensWelcomeThenHomeKeepingTheIpAndTheLinkedSlug() {
		val ip = JSONObject(standIn("GET", "/allow-access/")).getString("ip")
		val splash = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://videoportal.example/programs/el-ultimo-faro")))
		// The programme slug from the opened link is stored at once, before any screen opens.
		assertEquals("el-ultimo-faro", GenericSharedPrefMngr.getStringValue(app, "videoSlug"))

		val welcome = nextForResult(splash)
		assertEquals(WelcomeAct::class.java.name, welcome.intent.component!!.className)
		assertEquals(RequestCode.WELCOME.value, welcome.requestCode)
		// By the time welcome opens, the address the access endpoint reported is stored.
		assertEquals(ip, SharedPrefMngr.IP)

		val screen = Robolectric.buildActivity(WelcomeAct::class.java, welcome.intent).setup().get()
		screen.findViewById<Button>(R.id.btnContinue)!!.performClick()
		// receiveResult hands welcome's result code back to the splash, as the system does when
		// welcome finishes; the splash then opens MainAct.
		shadowOf(splash).receiveResult(welcome.intent, shadowOf(screen).resultCode, null)

		assertEquals(MainAct::class.java.name, nextForResult(splash).intent.component!!.className)
	}

	@Test
	fun withTheWelcomeFlagHomeOpensDirectly() {
		GenericSharedPrefMngr.setBooleanValue(app, "WELCOME", true)
		val home = nextForResult(launch())
		assertEquals(MainAct::class.java.name, home.intent.component!!.className)
		// With the flag set, home opens directly under REQUEST_CODE_OTHER instead of WELCOME.
		assertEquals(RequestCode.REQUEST_CODE_OTHER.value, home.requestCode)
	}

	@Test
	fun aRefusedAddressOrACheckThatKeepsFailingOpensForbidden() {
		GenericSharedPrefMngr.setBooleanValue(app, "WELCOME", true)
		try {
			// An empty allow-list refuses this client, and the splash opens ForbiddenAct with a
			// plain start, not one for result.
			standIn("PUT", "/_standin/allow-list", "[]")
			assertEquals(ForbiddenAct::class.java.name, nextStarted(launch(), 30_000).component!!.className)
		} finally {
			standIn("POST", "/_standin/reseed")
		}

		// No answer at all: the check is tried three times, then Forbidden opens.
		val attempts = AtomicInteger()
		// queue is a private static field, hence isAccessible and get(null).
		val queueField = VolleyController::class.java.getDeclaredField("queue").apply { isAccessible = true }
		val queue = queueField.get(null)
		// No cache, and a network that counts each request and throws NoConnectionError, so
		// nothing reaches a server; start launches the dispatcher threads.
		val failing = RequestQueue(NoCache(), Network { _: Request<*> -> attempts.incrementAndGet(); throw NoConnectionError() }).apply { start() }
		queueField.set(null, failing)
		try {
			assertEquals(ForbiddenAct::class.java.name, nextStarted(launch(), 30_000).component!!.className)
			// attempts counts every request sent through the swapped queue, so 3 means three sends
			// in all before Forbidden opened.
			assertEquals(3, attempts.get())
		} finally {
			queueField.set(null, queue)
			// Once the original queue is back, stopping the failing one ends its threads.
			failing.stop()
		}
	}
}
