/*
 * Tests the statistics logging and the Firestore-backed observables. first and all turn an Rx
 * Observable into plain values by subscribing and polling: first keeps one value and disposes, all
 * collects values until completion, and both rethrow an error. events reads what the HTTP endpoint
 * recorded, and documents reads a Firestore collection. restoreStores clears both after each test
 * so counts start from zero. The tests cover banner logging from the home controller, the keys of
 * the statistics requests that UrlLogic builds, and the paths and date filtering of the readers
 * and writers.
 */
package com.raltedor.microcanales.statistics

import com.raltedor.microcanales.StandInTest
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.parse.ParseUser
import com.raltedor.microcanales.business.Banner
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.general.UrlLogic
import com.raltedor.microcanales.rx.channels.AuthChannel
import com.raltedor.microcanales.rx.common.network.CustomResponseObs
import com.raltedor.microcanales.rx.database.DeleteActiveUserTimeObs
import com.raltedor.microcanales.rx.database.ReadPanicObs
import com.raltedor.microcanales.rx.database.ReadSubscriptionStatusObs
import com.raltedor.microcanales.rx.database.ReadUserVideoTimeObs
import com.raltedor.microcanales.rx.database.ReadUserVideoTimesObs
import com.raltedor.microcanales.rx.database.WriteActiveUserTimeObs
import com.raltedor.microcanales.rx.database.WriteUserAccessObs
import com.raltedor.microcanales.rx.database.WriteUserMailingObs
import com.raltedor.microcanales.rx.database.WriteUserVideoTimeObs
import com.raltedor.microcanales.rx.database.WriteUserVideoViewObs
import com.raltedor.microcanales.rx.database.banner.ReadBannersObs
import com.raltedor.microcanales.rx.database.docreference.DocRefToProgramObs
import com.raltedor.microcanales.rx.database.tagsprograms.ReadTagsProgramsObs
import com.raltedor.microcanales.firestore.toDocRef
import com.raltedor.microcanales.ui.activities.main.MainAct
import com.raltedor.microcanales.ui.activities.main.MainActCtrl
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import io.reactivex.Observable
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsTest : StandInTest() {

	/** The first value [source] emits (or its error, thrown). */
	private fun <T : Any> first(source: Observable<T>): T {
		var value: T? = null
		var error: Throwable? = null
		// The null check keeps only the first emission, even if more arrive before dispose runs.
		val subscription = source.subscribe({ if (value == null) value = it }, { error = it })
		waitFor { value != null || error != null }
		subscription.dispose()
		error?.let { throw it }
		// The loop ends only with a value or an error; the error was thrown just above, so a value
		// is set here.
		return value!!
	}

	/** Every value [source] emits, once it completes (or its error, thrown). */
	private fun <T : Any> all(source: Observable<T>): List<T> {
		val values = mutableListOf<T>()
		var completed = false
		var error: Throwable? = null
		// Nothing is disposed here: the subscription ends by itself on completion or error.
		source.subscribe({ values += it }, { error = it }, { completed = true })
		waitFor { completed || error != null }
		error?.let { throw it }
		return values
	}

	/**
	 * Returns each document of the collection as a plain map. The order is not fixed, so tests
	 * sort before comparing.
	 */
	private fun documents(collection: String): List<Map<String, Any>> {
		val query = FirebaseFirestore.getInstance().collection(collection).get()
		waitFor { query.isComplete }
		return query.result!!.map { it.data }
	}

	/** The stand-in's recorded events, as (type/event, body). */
	private fun events(): List<Pair<String, JSONObject>> = JSONObject(standIn("GET", "/_standin/events")).getJSONArray("events")
		.let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
		.map { "${it.getString("type")}/${it.getString("event")}" to it.getJSONObject("body") }

	/**
	 * The keys of the nested object with the given name, as a set so order does not matter.
	 */
	private fun JSONObject.keySet(name: String) = getJSONObject(name).keys().asSequence().toSet()

	@After
	fun restoreStores() {
		FirebaseFirestore.resetForTests()
		standIn("DELETE", "/_standin/events")
	}

	@Test
	fun homeBannersAreLoggedAndPostedOnceAndAClickOpensTheirTarget() {
		ParseUser.logIn("ana@mail.example", "ana-secret-1")
		// MainAct is opened through navigate on a host, so it starts from the app's own intent;
		// its controller is then taken from the activity.
		val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
		MainAct.navigate(host, RequestCode.REQUEST_CODE_OTHER.value)
		val home = open<MainAct>(shadowOf(host).nextStartedActivityForResult.intent)
		val controller = home.baseController as MainActCtrl
		val banners: List<Banner> = first(ReadBannersObs.create())
		assertEquals(listOf("bannerLink001", "bannerProg001"), banners.map { it.key })
		assertEquals("seedProgram1", banners[1].program!!.key)
		// The banners are added to the model so onBannerShown and onBannerClick can find them by
		// index. The events are cleared so requests recorded while home loaded do not count.
		controller.model.banners.addAll(banners)
		standIn("DELETE", "/_standin/events")

		// Banner 0 is reported as shown twice. Worked example: Firestore gets three view
		// documents, two for that banner, while the endpoint receives one view event per banner.
		repeat(2) { controller.onBannerShown(0) }
		controller.onBannerShown(1)
		controller.onBannerClick(0)
		// The link banner opens its URL and the programme banner opens the detail screen.
		assertEquals("https://videohub.example/promo", shadowOf(home).nextStartedActivity.dataString)
		controller.onBannerClick(1)
		assertEquals(VideoDetailAct::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

		waitFor("4 events") { events().size >= 4 }
		// The short sleep after reaching four lets any extra event arrive, so a fifth would break
		// the equality check below.
		Thread.sleep(300)
		assertEquals(listOf("log_banner/open bannerLink001", "log_banner/open bannerProg001", "log_banner/view bannerLink001", "log_banner/view bannerProg001"),
			events().map { (kind, body) -> "$kind ${body.getJSONObject("data").getString("banner_id")}" }.sorted())
		assertEquals(listOf("bannerLink001", "bannerLink001", "bannerProg001"), documents("log_banner_views").map { it["banner_id"] as String }.sorted())
		assertEquals(listOf("bannerLink001" to "userAna0001", "bannerProg001" to "userAna0001"),
			documents("log_banner_opens").map { it["banner_id"] as String to it["user_id"] }.sortedBy { it.first })
	}

	@Test
	fun videoAndAccessEventsAreSentWithTheKeysTheyBuild() {
		standIn("DELETE", "/_standin/events")
		// Each request is built by UrlLogic and then sent through CustomResponseObs, one after
		// another.
		val calls = listOf(
			UrlLogic.postStatVideoPlay("userAna0001", "el-ultimo-faro", 1200.0, true),
			UrlLogic.postStatVideoPause("userAna0001", "el-ultimo-faro", 1300.0),
			UrlLogic.postStatVideoExit("userAna0001", "el-ultimo-faro", 0.0),
			UrlLogic.postStatAccess("userAna0001", AuthChannel.Event.REGISTER)!!,
			UrlLogic.postStatAccess("userAna0001", AuthChannel.Event.LOGIN)!!,
			UrlLogic.postStatAccess("userAna0001", AuthChannel.Event.LOGOUT)!!)
		// A null access event builds no request.
		assertNull(UrlLogic.postStatAccess("userAna0001", null))
		calls.forEach { first(CustomResponseObs.create(it)) }

		val sent = events().toMap()
		val video = setOf("program_slug", "user_id", "date", "duration", "device_id", "ip", "prefered_language_audio", "prefered_language_subtitulos")
		assertEquals(video, sent.getValue("log_video_views/first_play").keySet("data"))
		assertEquals(video, sent.getValue("log_video_views/pause").keySet("data"))
		// An exit sent with a duration of 0.0 carries every video key except duration.
		assertEquals(video - "duration", sent.getValue("log_video_views/exit").keySet("data"))
		val access = setOf("date", "device_id", "ip", "user_id", "date_hr")
		val device = setOf("brand_name", "category", "device_id", "language", "model_name", "operating_system",
			"operating_system_version", "register_date", "register_date_hr", "user_id")
		for (event in listOf("register", "login")) {
			assertEquals(access, sent.getValue("log_access/$event").keySet("data"))
			assertEquals(device, sent.getValue("log_access/$event").keySet("user_device"))
		}
		assertEquals(access, sent.getValue("log_access/logout").keySet("data"))
		// Register and login also send the device record; logout sends none.
		assertEquals(false, sent.getValue("log_access/logout").has("user_device"))
	}

	@Test
	fun firestoreReadersFollowTheirPathsAndDateWindows() {
		// entries out of their date window are dropped; tags by order, a tag's programs by order descending
		val tags = all(ReadTagsProgramsObs.create()).single()
		assertEquals(listOf("tagEstrenos" to listOf(), "tagDestacados" to listOf("seedProgram2", "seedProgram1")),
			tags.map { tag -> tag.key to tag.programs.map { it.key } })
		assertEquals("seedVideo1", tags[1].programs[0].video!!.id)
		// A reference to a missing document gives a result whose program is null; the read does
		// not fail.
		assertNull(first(DocRefToProgramObs.create("programs/missing".toDocRef())).program)

		assertEquals("""{"active":false,"message":"Servicio en mantenimiento"}""", first(ReadPanicObs.create()))
		// A saved time comes back as 754.5, and a programme with nothing saved gives 0.0; the
		// times list holds 754 as a Long.
		assertEquals(listOf(754.5), all(ReadUserVideoTimeObs.create("seedUser1", "seedProgram1")))
		assertEquals(listOf(0.0), all(ReadUserVideoTimeObs.create("seedUser1", "seedProgram2")))
		assertEquals(listOf(listOf("seedProgram1" to 754L)), all(ReadUserVideoTimesObs.create("seedUser1")))
		var status: Throwable? = null
		// Reading the subscription status for a fresh activity ends without an error once the
		// looper is idle.
		ReadSubscriptionStatusObs.create(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()).subscribe({}, { status = it })
		shadowOf(Looper.getMainLooper()).idle()
		assertNull(status)

		// an entry whose tag is gone fails the read instead of leaving it waiting
		FirebaseFirestore.getInstance().document("tags_programs/tpSinTag").set(mapOf("order" to 3, "date_start" to 1577836800000,
			"date_end" to 4102444800000, "tag_ref" to FirebaseFirestore.getInstance().document("tags/tagBorrada")))
		// runCatching captures the failure, so the read has to end in a NullPointerException
		// rather than never completing.
		assertEquals(NullPointerException::class.java, runCatching { all(ReadTagsProgramsObs.create()) }.exceptionOrNull()?.javaClass)
	}

	@Test
	fun firestoreWritersWriteTheirPaths() {
		// The write and the read use the same user and programme, so reading back returns exactly
		// what was written.
		first(WriteUserVideoTimeObs.create("userAna0001", "seedProgram1", 1520.5))
		assertEquals(1520.5, first(ReadUserVideoTimeObs.create("userAna0001", "seedProgram1")), 0.0)

		first(WriteUserAccessObs.create("userAna0001"))
		assertEquals(setOf("date", "device_id", "ip", "user_id", "date_hr"), documents("log_access").single().keys)
		first(WriteUserVideoViewObs.create("userAna0001", "el-ultimo-faro", 1200.0))
		assertEquals("el-ultimo-faro" to 1200.0, documents("log_video_views").single().let { it["program_slug"] to it["duration"] })
		first(WriteUserMailingObs.create("userAna0001", false))
		assertEquals(false, documents("users_privacy").single()["allow_publicity"])

		// The active_users document holds only lastPlay; deleting it leaves the collection empty.
		first(WriteActiveUserTimeObs.create("userAna0001", 5_000L))
		assertEquals(listOf(mapOf("lastPlay" to 5_000L)), documents("active_users"))
		first(DeleteActiveUserTimeObs.create("userAna0001", 5_000L))
		assertEquals(listOf<Any>(), documents("active_users"))
	}
}
