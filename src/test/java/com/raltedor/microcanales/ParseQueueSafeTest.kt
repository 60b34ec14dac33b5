package com.raltedor.microcanales

import com.parse.Parse
import org.junit.After

/**
 * A [StandInTest] whose Parse can be released: Robolectric grants no ACCESS_NETWORK_STATE, so the
 * command cache that Parse.initialize makes in the background has no connectivity notifier, and
 * Parse.destroy would throw on it. This drops that idle cache first (runs before releaseParse).
 */
abstract class ParseQueueSafeTest : StandInTest() {

	@After
	fun dropIdleCommandCache() {
		Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }.set(null, null)
	}
}
