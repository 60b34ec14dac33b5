/*
 * Checks the welcome and forbidden screens on their own, each opened from a bare host activity
 * just as a caller asks for it. openFromHost lets the caller's navigate call record an intent on
 * the host, checks its target class and builds that activity from the same intent, so extras and
 * request code are the ones real callers send. The tests then drive the screen and read its
 * finishing state, its result code and the WELCOME flag in default shared preferences.
 */
package com.raltedor.microcanales.ui.activities

import android.app.Activity
import android.preference.PreferenceManager
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.ui.activities.forbidden.ForbiddenAct
import com.raltedor.microcanales.ui.activities.welcome.WelcomeAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstScreensTest {

	/**
	 * A getter, so each read fetches preferences from the current application, which Robolectric
	 * creates anew for every test.
	 */
	private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

	/** Opens the screen the way [navigate] asked the host to, and returns it. */
	private fun <T : Activity> openFromHost(type: Class<T>, navigate: (Activity) -> Unit): Pair<T, Int> {
		val host = Robolectric.buildActivity(Activity::class.java).setup().get()
		navigate(host)
		// Only startActivityForResult records an entry here; a caller using startActivity would
		// fail on the null.
		val started = shadowOf(host).nextStartedActivityForResult
		// The !! fails the test if the caller sent an implicit intent.
		assertEquals(type.name, started.intent.component!!.className)
		return Robolectric.buildActivity(type, started.intent).setup().get() to started.requestCode
	}

	@Test
	fun welcomeContinueStoresTheFlagAndReturnsOk() {
		val (welcome, requestCode) = openFromHost(WelcomeAct::class.java) { WelcomeAct.navigate(it, RequestCode.WELCOME) }
		assertEquals(RequestCode.WELCOME.value, requestCode)

		welcome.findViewById<Button>(R.id.btnContinue)!!.performClick()

		assertTrue(welcome.isFinishing)
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).resultCode)
		assertTrue(prefs.getBoolean("WELCOME", false))
	}

	@Test
	fun welcomeUpReturnsCanceledWithoutTheFlag() {
		val (welcome, _) = openFromHost(WelcomeAct::class.java) { WelcomeAct.navigate(it, RequestCode.WELCOME) }

		// Acts as the toolbar's up button, and returns true only when the activity handled it.
		assertTrue(shadowOf(welcome).clickMenuItem(android.R.id.home))

		assertTrue(welcome.isFinishing)
		assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).resultCode)
		// Leaving by up stores no flag, so the default false comes back.
		assertFalse(prefs.getBoolean("WELCOME", false))
	}

	@Test
	fun forbiddenShowsItsToolbarAndUpCloses() {
		val (forbidden, _) = openFromHost(ForbiddenAct::class.java) { ForbiddenAct.navigate(it) }
		assertNotNull(forbidden.supportActionBar)
		// The toolbar is set as the support action bar, so both report the same title.
		assertEquals(forbidden.findViewById<Toolbar>(R.id.toolbar)!!.title, forbidden.supportActionBar!!.title)

		assertTrue(shadowOf(forbidden).clickMenuItem(android.R.id.home))

		assertTrue(forbidden.isFinishing)
	}
}
