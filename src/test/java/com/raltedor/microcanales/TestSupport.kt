/*
 * Shared helpers for Robolectric tests that talk to a live test backend over HTTPS. waitFor is the
 * core: it idles the main looper in real time until a condition holds. nextStarted, start and
 * assertRestartsAtSplash build on it to follow the activities a screen launches. asMaster sends
 * master-key requests, which standIn, parse, find and deleteAll wrap for setup, checks and
 * cleanup, and releaseParse tears Parse down after each test.
 */
package com.raltedor.microcanales

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.parse.Parse
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Base of the tests that run against the backend stand-in (stubs/backend): Robolectric starts a new
 * Application for each test, so Parse is let go after each one.
 */
abstract class StandInTest {

	/**
	 * Parse builds its command cache in the background; without the network-state permission granted (as under
	 * Robolectric) it gets no connectivity notifier and Parse.destroy fails on it. Such a cache never started, so it is dropped first.
	 */
	@After
	fun releaseParse() {
		// Reads Parse's private static eventuallyQueue field by reflection; the safe calls below
		// cover a queue that was never built.
		val cache = Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }
		val notifier = cache.get(null)?.javaClass?.declaredFields?.firstOrNull { it.name == "notifier" }?.apply { isAccessible = true }
		// The queue is dropped only when its notifier field exists and holds null; a queue that
		// has a notifier is left for destroy to release.
		if (notifier != null && notifier.get(cache.get(null)) == null) cache.set(null, null)
		Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
	}

	/** Runs the main looper, with real time passing for network answers, until [done] holds. */
	fun waitFor(what: String = "condition", timeoutMs: Long = 20_000, done: () -> Boolean) {
		val end = System.currentTimeMillis() + timeoutMs
		while (true) {
			shadowOf(Looper.getMainLooper()).idle()
			if (done()) return
			// done is tested before the deadline, so a condition met on the last pass still
			// succeeds; once past the deadline the assertion fails with the given label.
			assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
			Thread.sleep(50)
		}
	}

	/** The next activity [from] started, waiting for it. */
	fun nextStarted(from: Activity, timeoutMs: Long = 20_000): Intent {
		var intent: Intent? = null
		waitFor("an activity started by ${from.javaClass.simpleName}", timeoutMs) {
			intent = shadowOf(from).nextStartedActivity
			intent != null
		}
		// waitFor returns only after the lambda has stored a non-null intent and fails otherwise,
		// so this line never meets a null.
		return intent!!
	}

	/** Opens the activity that [intent] names, as the system would. */
	@Suppress("UNCHECKED_CAST")
	fun <T : Activity> open(intent: Intent): T =
		Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

	/** Starts a screen as its caller does: [navigate] from a plain screen, then opens what that started. */
	fun <T : Activity> start(navigate: (AppCompatActivity) -> Unit): T {
		// A bare AppCompatActivity gives navigate a real context to start from, and the activity
		// it starts is opened and returned.
		val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
		navigate(host)
		return open(nextStarted(host))
	}

	/** [from] restarted the app at the splash, clearing the task, as after a login or a logout. */
	fun assertRestartsAtSplash(from: Activity) {
		val splash = nextStarted(from)
		assertEquals(ActivitySplash::class.java.name, splash.component!!.className)
		// The flags must equal exactly these two, so any extra flag fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.flags)
	}

	/** Calls the stand-in with the master key over HTTPS, as the app reaches it: the status and the answer. */
	private fun asMaster(method: String, path: String, body: String?): Pair<Int, String> {
		val connection = URL("https://ws.streamhub.example$path").openConnection() as HttpURLConnection
		connection.requestMethod = method
		connection.setRequestProperty("X-Parse-Application-Id", "microcanales")
		connection.setRequestProperty("X-Parse-Master-Key", "microcanales-master-key")
		connection.setRequestProperty("Content-Type", "application/json")
		if (body != null) {
			connection.doOutput = true
			connection.outputStream.use { it.write(body.toByteArray()) }
		}
		val status = connection.responseCode
		// HttpURLConnection throws when inputStream is read on an error status, so statuses of 400
		// and above read errorStream and return Parse's error answer.
		return status to (if (status < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
	}

	/** Calls the stand-in's admin routes. */
	fun standIn(method: String, path: String, body: String? = null): String {
		val (status, text) = asMaster(method, path, body)
		assertEquals("$method $path", 200, status)
		return text
	}

	/** Parse REST with the master key: the stored data a job left (or Parse's error answer). */
	fun parseAsMaster(method: String, path: String, body: String? = null) = JSONObject(asMaster(method, "/parse$path", body).second)

	/** [parseAsMaster] for a call that must succeed. */
	fun parse(method: String, path: String, body: String? = null): JSONObject =
		parseAsMaster(method, path, body).also { check(!it.has("error")) { "$method $path: $it" } }

	/** The rows of [className] whose [where] holds. */
	fun find(className: String, where: String) =
		parse("GET", "/classes/$className?where=" + URLEncoder.encode(where, "UTF-8")).getJSONArray("results")

	/**
	 * Deletes each matching row by its objectId, one request per row; when nothing matches, no
	 * request is sent.
	 */
	fun deleteAll(className: String, where: String) = find(className, where).let { rows ->
		(0 until rows.length()).forEach { parse("DELETE", "/classes/$className/" + rows.getJSONObject(it).getString("objectId")) }
	}
}
