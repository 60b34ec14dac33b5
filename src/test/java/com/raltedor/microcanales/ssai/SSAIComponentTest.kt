/*
 * Checks Brightcove's SSAIComponent against a real player view. processVideo on a Video object
 * adds that video to the player and emits adDataReady with a VMAP timeline. processVideo on an ad
 * URL whose request fails emits error instead. The listeners are registered before either call,
 * and the main looper is idled after each one, because the events arrive through posted work.
 */
package com.raltedor.microcanales.ssai

import com.raltedor.microcanales.StandInTest
import android.os.Looper
import com.brightcove.player.event.Event
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Source
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.ssai.SSAIComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SSAIComponentTest : StandInTest() {

	@Test
	fun processVideoAddsTheVideoAndEmitsAdDataReadyAndAFailedAdRequestEmitsError() {
		val context = RuntimeEnvironment.getApplication()
		val player = BrightcoveExoPlayerVideoView(context, null)
		val emitted = mutableListOf<Event>()
		player.eventEmitter.on("adDataReady") { emitted.add(it) }
		player.eventEmitter.on("error") { emitted.add(it) }
		// The player's own source selector is kept so it can be compared by identity once
		// processing is done.
		val appSelector = player.sourceController.sourceSelector
		val ssai = SSAIComponent(context, player)
		val source = Source("https://edge.example/faro/master.m3u8", DeliveryType.HLS)
		// The Video has an id, a duration and one HLS source, the source the SSAI selector has to
		// pick.
		val video = Video(hashMapOf<String, Any>("id" to "6300000000011", "duration" to 1_200_000),
			hashMapOf(DeliveryType.HLS to mutableListOf(source)))

		ssai.processVideo(video)
		shadowOf(Looper.getMainLooper()).idle()
		assertSame(video, player.get(0))
		// Only adDataReady arrives for the Video call, with no error alongside it.
		assertEquals(listOf("adDataReady"), emitted.map { it.type })
		assertNotNull(emitted[0].properties["vmapTimeline"])
		// the SSAI selector chose this video's source, then the player's own selector is back
		assertSame(appSelector, player.sourceController.sourceSelector)

		// The URL form of processVideo requests the ad data. When that fails, it emits error with
		// a message that starts with this prefix.
		ssai.processVideo("https://ads.example/vmap?content=faro")
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals("error", emitted.last().type)
		assertTrue((emitted.last().properties["errorMessage"] as String).startsWith("Error processing video"))
	}
}
