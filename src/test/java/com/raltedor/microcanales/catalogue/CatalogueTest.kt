/*
 * Sets up the catalogue tests. Screens are started from a bare host activity, followed with the
 * looper and clock running, and fed programmes built to match the seeded rows. Each installation
 * the Application saves is awaited and recorded, then deleted with the master key after the test.
 * For that cleanup to happen, awaitInstallation must run, directly or through logIn, before the
 * test ends. tiles gathers the programme tiles of a view tree depth-first, in child order.
 */
package com.raltedor.microcanales.catalogue

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.raltedor.microcanales.StandInTest
import com.raltedor.microcanales.business.BrightcoveInfo
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.Video
import com.raltedor.microcanales.ui.views.video.VideoView
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Base of the catalogue tests: a host screen, the installation saved at start, Parse REST with the master key. */
abstract class CatalogueTest : StandInTest() {

	private val installations = mutableListOf<String>()

	/** Waits for the Parse installation that the Application class saves at start; it is dropped after the test. */
	fun awaitInstallation() {
		// Polls until the installation has an objectId, since only then does a backend row exist
		// to delete.
		waitFor("the installation saved at start") { ParseInstallation.getCurrentInstallation().objectId != null }
		installations += ParseInstallation.getCurrentInstallation().objectId
	}

	fun logIn(email: String, password: String): ParseUser = ParseUser.logIn(email, password).also { awaitInstallation() }

	@After
	fun dropInstallations() {
		// Uses parse, so a deletion that returns an error fails the test.
		installations.forEach { parse("DELETE", "/installations/$it") }
	}

	/** A plain screen to start others from, as their callers do. */
	fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

	/** The next activity [from] starts, with the clock running (for the screens' delayed steps). */
	fun startedAsTimePasses(from: Activity): Intent {
		var intent: Intent? = null
		waitFor("an activity started by ${from.javaClass.simpleName}") {
			// Unlike nextStarted, each poll advances the looper clock by 100 ms, so messages
			// posted with a delay run and can start the next screen.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
			intent = shadowOf(from).nextStartedActivity
			intent != null
		}
		return intent!!
	}

	/** Opens the screen that [from] started last. */
	fun <T : Activity> openNext(from: Activity): T = open(nextStarted(from))

	/**
	 * A Parse pointer to a _User row, as JSON text for a REST body.
	 */
	fun userPointer(id: String) = """{"__type":"Pointer","className":"_User","objectId":"$id"}"""

	/** A seeded programme as the home screen and search hand it to the detail screen. */
	fun program(objectId: String, title: String, slug: String, videoId: String?, brightcoveId: String?, type: String = "single") = Program(
		slug = slug, title = title, image = "https://ws.streamhub.example/parse/files/microcanales/seed-faro-v.png",
		description = "<p>Un farero y su última noche de guardia en la costa.</p>", duration = "95'", starring = "Ana Torres, Luis Gil",
		genre = "Drama", direction = "Raltedor Films", isNew = true, rating_eu = "rating_12", programType = "video", type = type, objectId = objectId,
		video = videoId?.let { Video(objectId = it, dash = "https://edge.api.brightcove.com/media/x/manifest.mpd", access = "public",
			brightCoveInfo = BrightcoveInfo(id = brightcoveId)) })

	/**
	 * These getters build a new Program on every read, so no two reads share an instance.
	 */
	val faro get() = program("contSingle1", "El último faro", "el-ultimo-faro", "videoSingle1", "6300000000011")
	val rio get() = program("contSingle2", "Río de noche", "rio-de-noche", "videoSingle2", "6300000000012")
	/**
	 * The series has no video id, so its video is null.
	 */
	val barrioAlto get() = program("contSerie01", "Barrio Alto", "barrio-alto", null, null, type = "serie")

	/**
	 * performClick returns false when no listener is set, and check then fails with the view
	 * named.
	 */
	fun View.click() = check(performClick()) { "no click listener on $this" }
}

/** The programme tiles shown under [root]. */
fun tiles(root: View): List<VideoView> = when (root) {
	is VideoView -> listOf(root)
	is ViewGroup -> (0 until root.childCount).flatMap { tiles(root.getChildAt(it)) }
	else -> emptyList()
}
