/*
 * Exercises the Brightcove player screen. player builds the start intent by calling
 * PlayerAct.navigate on a host activity, then runs PlayerAct through its full Robolectric
 * lifecycle. The main test follows one session: playback starts at the given position, a Watching
 * record appears for the user, the mute controls emit volume events, and pausing writes a
 * VideoProgress record and removes the Watching one. Its finally block deletes both record kinds
 * for that user, so a failed assertion does not leave records that later runs would count.
 */
package com.raltedor.microcanales.catalogue

import android.view.View
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.player.PlayerAct
import com.raltedor.microcanales.ui.activities.player.PlayerActCtrl
import com.raltedor.microcanales.ui.activities.player.PlayerActMdl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerTest : CatalogueTest() {

	/**
	 * The intent is taken from what navigate started on the host, so PlayerAct gets its extras
	 * exactly as the app builds them; setup() carries the activity through create, start and
	 * resume.
	 */
	private fun player(model: PlayerActMdl) =
		Robolectric.buildActivity(PlayerAct::class.java, host().let { PlayerAct.navigate(it, model); nextStarted(it) }).setup()

	/** The catalog video plays from the saved position; mute swaps; the watching record lives while the player is open; leaving saves the position in ms. */
	@Test
	fun playerPlaysFromThePositionAndSavesItOnLeaving() {
		val beto = logIn("beto@mail.example", "beto-secret-2")
		// This where-clause matches records by the user pointer. It is used both for the counts
		// below and for the deletes in finally.
		val mine = """{"user":${userPointer(beto.objectId)}}"""
		try {
			// The 60 000 here is the start position in milliseconds; the later checks of at least
			// 61 000 depend on it.
			val screen = player(PlayerActMdl(rio, 0.0, 60_000.0))
			val player = screen.get()
			val video = player.findViewById<BrightcoveExoPlayerVideoView>(R.id.brightCovePlayerView)!!
			waitFor("the catalog video") { video.isPlaying }
			assertEquals("6300000000012", video.get(0).id)
			waitFor("the watching record") { find("Watching", mine).length() == 1 }

			val volumes = mutableListOf<Any?>()
			// The listener is added after playback has begun, so it records only the volume
			// changes that the two taps cause.
			video.eventEmitter.on("setVolume") { volumes += it.properties["volume"] }
			val (mute, unMute) = player.findViewById<View>(R.id.mute)!! to player.findViewById<View>(R.id.unMute)!!
			mute.click()
			assertEquals(listOf(View.GONE, View.VISIBLE), listOf(mute.visibility, unMute.visibility))
			unMute.click()
			assertEquals(listOf(View.VISIBLE, View.GONE), listOf(mute.visibility, unMute.visibility))
			// Mute sets volume 0 and unmute sets 200, in that order.
			assertEquals(listOf<Any?>(0f, 200f), volumes)
			// captions in another format than WebVTT leave the player as it is
			video.eventEmitter.emit(EventType.DID_LOAD_CLOSED_CAPTIONS, mapOf("captions" to "1\n00:00:01,000 --> 00:00:03,000\nHola"))

			// The pause happens only once the controller holds its Video record.
			waitFor("the Video record") { (player.baseController as PlayerActCtrl).videoParseObject != null }
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
			assertTrue(video.currentPositionLong >= 61_000)
			screen.pause()
			waitFor("the saved progress") { find("VideoProgress", mine).length() == 1 }
			// Worked example: starting at 60 000 ms and idling about 2 s gives 61 000 to 63 000,
			// and that value is stored in milliseconds.
			assertTrue(find("VideoProgress", mine).getJSONObject(0).getLong("time") in 61_000..63_000)
			waitFor("the watching record gone") { find("Watching", mine).length() == 0 }
		} finally {
			deleteAll("VideoProgress", mine)
			deleteAll("Watching", mine)
		}
	}

	/** The player's error path: a video the Playback API does not know. */
	@Test
	fun unknownVideoShowsTheCatalogError() {
		// The programme built here carries a catalogue id the playback service does not know, so
		// loading ends in the catalogue error toast rather than playback.
		player(PlayerActMdl(program("contX", "X", "x", "videoX", "6300000000098")))
		waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Error loading from catalog" }
	}
}
