package com.raltedor.microcanales

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.parse.Parse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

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
		val cache = Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }
		val notifier = cache.get(null)?.javaClass?.declaredFields?.firstOrNull { it.name == "notifier" }?.apply { isAccessible = true }
		if (notifier != null && notifier.get(cache.get(null)) == null) cache.set(null, null)
		Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
	}

	/** Runs the main looper, with real time passing for network answers, until [done] holds. */
	fun waitFor(what: String = "condition", timeoutMs: Long = 20_000, done: () -> Boolean) {
		val end = System.currentTimeMillis() + timeoutMs
		while (true) {
			shadowOf(Looper.getMainLooper()).idle()
			if (done()) return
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
		return intent!!
	}

	/** Opens the activity that [intent] names, as the system would. */
	@Suppress("UNCHECKED_CAST")
	fun <T : Activity> open(intent: Intent): T =
		Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

	/** Calls the stand-in's admin routes (master key) over HTTPS, as the app reaches it. */
	fun standIn(method: String, path: String, body: String? = null): String {
		val connection = URL("https://ws.streamhub.example$path").openConnection() as HttpURLConnection
		connection.requestMethod = method
		connection.setRequestProperty("X-Parse-Master-Key", "microcanales-master-key")
		connection.setRequestProperty("Content-Type", "application/json")
		if (body != null) {
			connection.doOutput = true
			connection.outputStream.use { it.write(body.toByteArray()) }
		}
		assertEquals("$method $path", 200, connection.responseCode)
		return connection.inputStream.bufferedReader().readText()
	}
}
