/*
 * Drives the app's first-run screens under Robolectric and saves a PNG of each. The splash is
 * built from a launcher intent. A polling loop then idles the main looper until the splash or the
 * current screen starts an activity for result, builds that activity, lets it settle and shoots
 * it. A welcome screen is clicked through and its result is handed back to the splash so it can go
 * on. Any other screen ends the run, as does the 60-second deadline.
 */
package com.raltedor.microcanales

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.raltedor.microcanales.ui.activities.welcome.WelcomeAct
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (build-tools/start.sh): runs the manifest's launcher activity under Robolectric
 * through the real Application class, follows each screen the app opens on a first run, and writes a
 * PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

	/**
	 * Emptied and recreated each time the class is constructed, so the numbering in shoot starts
	 * at 1 on every run.
	 */
	private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }

	@Test
	fun start() {
		val splash = Robolectric.buildActivity(ActivitySplash::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
		shoot(splash)
		var current: Activity = splash
		val deadline = System.currentTimeMillis() + 60_000
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(100)
			shadowOf(Looper.getMainLooper()).idle()
			// The splash is asked first, since it receives the welcome screen's result and starts
			// the next screen. When nothing was started, continue keeps polling.
			val started = shadowOf(splash).nextStartedActivityForResult ?: shadowOf(current).nextStartedActivityForResult ?: continue
			current = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
			settle()
			shoot(current)
			if (current is WelcomeAct) {
				current.findViewById<Button>(R.id.btnContinue)!!.performClick()
				shadowOf(splash).receiveResult(started.intent, shadowOf(current).resultCode, null)
			} else break
		}
		println("Screens reached: " + screens.list()!!.sorted().joinToString())
	}

	/** Lets the screen's own loading (network, timers) run for a few seconds. */
	private fun settle() {
		repeat(50) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
	}

	private fun shoot(activity: Activity) {
		val root: View = activity.window.decorView
		val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
		root.draw(Canvas(bitmap))
		// The count of files already written gives the next index, so the third shot is named 03-
		// followed by the activity's class name and .png.
		val index = screens.list()!!.size + 1
		File(screens, "%02d-%s.png".format(index, activity.javaClass.simpleName)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
	}
}
