/*
 * Covers the programme detail screen. detail opens VideoDetailAct on a given Program, and small
 * extensions read its texts and views by id. Tests check the fields taken from the Program, the
 * play label taken from saved progress, the season and episode lists of a series, the gates in
 * front of play, the Mi lista toggle, share, download and the continue chooser. The order of
 * logging in and then opening detail matters, because the label, the list state and Download's
 * visibility depend on who is logged in when the screen opens. Tests that write to the backend
 * (progress, Content fields, Favorites, watching) undo the change in finally, since other tests
 * read the same seeded records.
 */
package com.raltedor.microcanales.catalogue

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.raltedor.microcanales.R
import com.raltedor.microcanales.business.OfflineVideo
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.continueplaying.ContinuePlayingAct
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordAct
import com.raltedor.microcanales.ui.activities.main.MainAct
import com.raltedor.microcanales.ui.activities.player.PlayerAct
import com.raltedor.microcanales.ui.activities.player.PlayerActMdl
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import com.raltedor.microcanales.ui.views.channel.big.ChannelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoDetailTest : CatalogueTest() {

	/**
	 * VideoDetailActMdl wraps the Program; navigate builds the intent from the host and start
	 * launches VideoDetailAct with it.
	 */
	private fun detail(item: Program): VideoDetailAct = start { VideoDetailAct.navigate(it, model = VideoDetailActMdl(item)) }
	private fun VideoDetailAct.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
	private fun VideoDetailAct.view(id: Int) = findViewById<View>(id)!!
	/**
	 * The player model travels as a JSON string extra, so it is read back with Gson.
	 */
	private fun Intent.player() = Gson().fromJson(getStringExtra("model"), PlayerActMdl::class.java)
	private val playLabel get() = R.id.txtPlayButton

	/** The detail shows the programme, its rating and the play label that its saved progress gives. */
	@Test
	fun detailShowsTheProgrammeAndPlayLabelFromTheSavedProgress() {
		logIn("ana@mail.example", "ana-secret-1")
		val detail = detail(faro)
		assertEquals("El último faro", detail.text(R.id.tvTitle))
		// The duration shows as minutes followed by "' min".
		assertEquals("95' min", detail.text(R.id.tvDuration))
		assertEquals("Reparto: Ana Torres, Luis Gil", detail.text(R.id.tvLeadingCast))
		assertEquals("Dirección: Raltedor Films", detail.text(R.id.tvDirection))
		assertEquals("Género: Drama", detail.text(R.id.tvGenre))
		assertEquals("Un farero y su última noche de guardia en la costa.", detail.text(R.id.tvDescription).trim())
		assertEquals(View.VISIBLE, detail.view(R.id.tvNew).visibility)
		// The rating shows as a drawable, checked through the resource id it was created from.
		assertEquals(R.drawable.rating_12, shadowOf(detail.findViewById<ImageView>(R.id.ivTag)!!.drawable).createdFromResId)
		// Worked example: 20 of 95 minutes saved gives the label "Continuar". Progress loads after
		// the screen opens, so the label is polled.
		waitFor("the label of 20 of 95 minutes watched") { detail.text(playLabel) == "Continuar" }
	}

	/** The play label for a programme watched to its end (time in ms, duration in s). */
	@Test
	fun playLabelIsWatchAgainOnceWatchedToTheEnd() {
		val beto = logIn("beto@mail.example", "beto-secret-2")
		// time is in milliseconds and videoDuration in seconds. Worked example: 3 100 000 ms is 3
		// 100 s of 3 120 s, 20 s short, and the label still reads "Volver a ver". The objectId in
		// the reply is used to delete the record in finally.
		val done = parse("POST", "/classes/VideoProgress", """{"user":${userPointer(beto.objectId)},"video":{"__type":"Pointer","className":"Video","objectId":"videoSingle2"},"time":3100000,"videoDuration":3120}""")
		try {
			val detail = detail(rio)
			waitFor("watch again") { detail.text(playLabel) == "Volver a ver" }
		} finally {
			parse("DELETE", "/classes/VideoProgress/${done.getString("objectId")}")
		}
	}

	/** A series shows its seasons and each season's episodes, one without an original title too; an episode opens its own detail. */
	@Test
	fun seriesShowsItsSeasonsAndAnEpisodeOpensItsDetail() {
		// Parse's Delete operation removes the original title from the first episode; finally puts
		// it back.
		parse("PUT", "/classes/Content/contEp0101", """{"titleOriginal":{"__op":"Delete"}}""")
		try {
			val detail = detail(barrioAlto)
			val seasons = detail.findViewById<Spinner>(R.id.seasonsSpinner)!!
			val episodes = detail.findViewById<RecyclerView>(R.id.seasonEpisodes)!!
			// The spinner has no adapter until the seasons load, hence the null-safe count.
			waitFor("the seasons") { seasons.adapter?.count == 2 }
			assertEquals(listOf("Temporada 1", "Temporada 2"), (0..1).map { seasons.adapter.getItem(it) })
			waitFor("the episodes of season 1") { episodes.adapter?.itemCount == 2 }

			seasons.setSelection(1)
			// childCount is checked as well as itemCount, so the episode's row view exists before
			// it is read and tapped.
			waitFor("the episode of season 2") { episodes.adapter?.itemCount == 1 && episodes.childCount == 1 }
			assertEquals("Un año después.", episodes.getChildAt(0).findViewById<TextView>(R.id.description)!!.text.toString().trim())
			episodes.getChildAt(0).click()
			// The episode opens a new detail screen for itself, so its title and Brightcove id are
			// those of season 2's only episode.
			val item = (nextStarted(detail).getSerializableExtra("model") as VideoDetailActMdl).item
			assertEquals("El regreso", item.title)
			assertEquals("6300000000023", item.video!!.brightCoveInfo!!.id)
		} finally {
			parse("PUT", "/classes/Content/contEp0101", """{"titleOriginal":"La mudanza"}""")
		}
	}

	/** Play opens the player on the programme's video when the user may watch. */
	@Test
	fun playOpensThePlayerWhenTheUserMayWatch() {
		logIn("beto@mail.example", "beto-secret-2")
		val detail = detail(faro)
		detail.view(R.id.rllPlay).click()
		// The player is started only after play's checks finish, so its intent is taken as time
		// passes rather than right after the click.
		val player = startedAsTimePasses(detail)
		assertEquals(PlayerAct::class.java.name, player.component!!.className)
		assertEquals("6300000000011", player.player().program.video!!.brightCoveInfo!!.id)
	}

	/** Play's gates: logged out goes to the login screen; another device watching shows the warning. */
	@Test
	fun playAsksToLogInAndWarnsWhileAnotherDeviceWatches() {
		val loggedOut = detail(faro)
		loggedOut.view(R.id.rllPlay).click()
		// Logged out, play leads straight to the password screen and skips the other checks.
		assertEquals(EnterPasswordAct::class.java.name, nextStarted(loggedOut).component!!.className)

		val beto = logIn("beto@mail.example", "beto-secret-2")
		// This body marks the user as watching from another installation through the cloud
		// function; the same body undoes it in finally.
		val otherDevice = """{"userId":"${beto.objectId}","siteId":"aDztzK0Qmr","installationId":"otherDevice01"}"""
		parse("POST", "/functions/updateUserWatching", otherDevice)
		try {
			val detail = detail(faro)
			detail.view(R.id.rllPlay).click()
			waitFor("the warning") {
				// The looper is idled inside the poll so the dialog, which is shown on the main
				// thread, gets the chance to appear.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
				ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title.toString() == "Usuario activo" } == true
			}
			// While the warning is up, no activity is started.
			assertNull(shadowOf(detail).nextStartedActivity)
		} finally {
			parse("POST", "/functions/deleteUserWatching", otherDevice)
		}
	}

	/** The Mi lista button removes and adds back the programme, from the home screen that loads the user's Favorites; the next home load shows the change. */
	@Test
	fun miListaButtonRemovesAndAddsBackTheProgramme() {
		logIn("ana@mail.example", "ana-secret-1")
		fun home() = start<MainAct> { MainAct.navigate(it, 1) }
		// Walks the view tree recursively and collects every ChannelView, because the rows sit
		// inside nested groups.
		fun rows(v: View): List<ChannelView> = if (v is ChannelView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { rows(v.getChildAt(it)) } else emptyList()
		// A row only counts when its slug matches and it has tiles, so a Mi Lista row that is
		// present but empty counts as missing.
		fun MainAct.row(slug: String) = rows(findViewById(R.id.rvChannels)!!).firstOrNull { it.model.item.slug == slug && tiles(it).isNotEmpty() }
		val home = home()
		waitFor("the Mi Lista row") { home.row("Mi Lista") != null }
		tiles(home.row("Mi Lista")!!)[0].findViewById<View>(R.id.viewBaseLayout)!!.click()
		val detail = openNext<VideoDetailAct>(home)
		// The icon's resource id gives the state: added means the programme is in the list, add2
		// means it is not.
		val button = { shadowOf(detail.findViewById<TextView>(R.id.tvList)!!.compoundDrawables[0]).createdFromResId }
		// Reads the stored Favorites record and returns the objectIds of its contents in order.
		val stored = { parse("GET", "/classes/Favorites/favAna00001").getJSONArray("contents").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("objectId") } } }
		waitFor("the added state") { button() == R.drawable.added }

		detail.view(R.id.rllList).click()
		// The time of the first tap is noted because the button accepts only one tap a second.
		val firstTap = System.currentTimeMillis()
		// The icon changes at once on tap, before the save reaches the backend.
		assertEquals(R.drawable.add2, button())
		try {
			waitFor("the removal saved") { stored().isEmpty() }
			// Keeps the Favorites object loaded now. The next home load has to replace it
			// (compared by identity), so a missing row reflects fresh data and not the old object.
			val loaded = AppCtrl.favoritesObject
			val next = home()
			waitFor("the next home's Favorites, without the row") { AppCtrl.favoritesObject !== loaded && next.row("Mi Lista") == null }

			// Worked example: if 400 ms have passed since the first tap, it sleeps 700 ms; maxOf
			// keeps the sleep from going negative.
			Thread.sleep(maxOf(0, 1100 - (System.currentTimeMillis() - firstTap))) // the button takes one tap a second
			detail.view(R.id.rllList).click()
			assertEquals(R.drawable.added, button())
			waitFor("the programme saved back") { stored() == listOf("contSingle2") }
		} finally {
			// Restores the seeded list with its one programme whether or not the assertions
			// passed.
			parse("PUT", "/classes/Favorites/favAna00001", """{"contents":[{"__type":"Pointer","className":"Content","objectId":"contSingle2"}]}""")
		}
	}

	/** Share sends the programme's link through the chooser. */
	@Test
	fun shareSendsTheProgrammeLink() {
		val detail = detail(faro)
		detail.view(R.id.ivShare).click()
		val chooser = nextStarted(detail)
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		// The shared text is the programme's link, built from its slug.
		assertEquals("https://videoportal.example/programs/el-ultimo-faro", send.getStringExtra(Intent.EXTRA_TEXT))
	}

	/** Download saves the programme to the offline list. */
	@Test
	fun downloadSavesTheProgrammeToTheOfflineList() {
		logIn("ana@mail.example", "ana-secret-1")
		val detail = detail(faro)
		detail.view(R.id.rllDownload).click()
		// Download writes a single OfflineVideo to shared preferences right away, with no backend
		// round trip.
		assertEquals(listOf(OfflineVideo("contSingle1", "El último faro", faro.image, "videoSingle1")), GenericSharedPrefMngr.getOfflineVideos(detail))
	}

	/** Download's gate: no Download without an active subscription. */
	@Test
	fun downloadIsHiddenWithoutAnActiveSubscription() {
		// Logged out, Download is hidden. Logged in without an active subscription, it is still
		// hidden after the subscription check has had time to run.
		assertEquals(View.GONE, detail(faro).view(R.id.rllDownload).visibility)
		logIn("beto@mail.example", "beto-secret-2")
		val detail = detail(faro)
		waitFor("the subscription check") { detail.view(R.id.rllDownload).visibility == View.GONE }
	}

	/** The continue chooser shows the saved position and starts the player there or at zero, from the detail screen of a programme watched for 20 minutes. */
	@Test
	fun continueChooserShowsTheSavedPositionAndStartsThePlayerThereOrAtZero() {
		logIn("ana@mail.example", "ana-secret-1")
		val detail = detail(faro)
		waitFor("the saved progress") { detail.text(playLabel) == "Continuar" }
		detail.view(R.id.rllPlay).click()
		// Play opens the continue chooser when progress is saved; the intent is taken once it has
		// been started.
		val chooser = open<ContinuePlayingAct>(startedAsTimePasses(detail))
		// Worked example: 1 200 000 ms is 20 minutes, shown as 0:20:00.
		assertEquals("Continuar desde 0:20:00", chooser.findViewById<TextView>(R.id.tvPlayContinue)!!.text.toString())

		chooser.findViewById<View>(R.id.rllPlayContinue)!!.click()
		// Continue passes the saved 1 200 000 ms to the player; start passes 0.
		assertEquals(1_200_000.0, nextStarted(chooser).player().videoProgressTime, 0.0)
		chooser.findViewById<View>(R.id.rllPlayStart)!!.click()
		assertEquals(0.0, nextStarted(chooser).player().videoProgressTime, 0.0)
	}
}
