/*
 * Checks the offline list screen, whose rows come from the videos saved in shared preferences.
 * offlineListOf writes exactly one OfflineVideo, opens the screen and waits for its single row. A
 * tap on the row loads the programme's Content record before starting the player; a failed load
 * shows a toast instead. Delete asks for confirmation and rewrites the stored list. Each test
 * seeds the preferences itself before the activity starts, because the stored list outlives the
 * screen.
 */
package com.raltedor.microcanales.catalogue

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.raltedor.microcanales.R
import com.raltedor.microcanales.business.OfflineVideo
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.ui.activities.offline.OfflineAct
import com.raltedor.microcanales.ui.activities.player.PlayerActMdl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfflineTest : CatalogueTest() {

	/** The offline list holding [video], once its row shows. */
	private fun offlineListOf(video: OfflineVideo): Pair<OfflineAct, RecyclerView> {
		// The list is saved before the activity starts, so the screen's first load already
		// contains the row; a save made afterwards would not appear in this run.
		GenericSharedPrefMngr.saveOfflineVideos(RuntimeEnvironment.getApplication(), listOf(video))
		val offline = start<OfflineAct> { OfflineAct.navigate(it) }
		val list = offline.findViewById<RecyclerView>(R.id.list)!!
		waitFor("the row") { list.childCount == 1 }
		return offline to list
	}

	/** The offline list shows what Download saved; a tap plays it through its Parse Content; delete asks, removes it and shows the empty text. */
	@Test
	fun offlineListPlaysAndDeletesADownloadedProgramme() {
		// OfflineVideo holds the content id, title, image and video objectId, and nothing more;
		// the Brightcove id checked later has to come from the loaded Content.
		val (offline, list) = offlineListOf(OfflineVideo("contSingle1", "El último faro", faro.image, "videoSingle1"))
		val row = list.getChildAt(0)
		assertEquals("El último faro", row.findViewById<TextView>(R.id.tvTitle)!!.text.toString())

		row.click()
		// The player model arrives as a JSON string extra, so it is parsed back with Gson. The
		// program it carries is the loaded Content record, not the saved OfflineVideo.
		val program = Gson().fromJson(nextStarted(offline).getStringExtra("model"), PlayerActMdl::class.java).program
		assertEquals(listOf("contSingle1", "videoSingle1", "6300000000011"), listOf(program.objectId, program.video!!.objectId, program.video!!.brightCoveInfo!!.id))

		row.findViewById<View>(R.id.btnDelete)!!.click()
		(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).click()
		// The removal finishes on the main looper after a short delay. Advancing 600 ms lets it
		// run before the stored list and the two visibilities are checked.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
		assertTrue(GenericSharedPrefMngr.getOfflineVideos(offline).isEmpty())
		// Once the list is empty, the RecyclerView is hidden and the empty view is shown in its
		// place.
		assertEquals(listOf(View.GONE, View.VISIBLE), listOf(list.visibility, offline.findViewById<View>(R.id.emptyList)!!.visibility))
	}

	/** A saved programme whose Content can't be had shows the error and plays nothing. */
	@Test
	fun aProgrammeThatCantBeLoadedShowsTheErrorAndPlaysNothing() {
		// The saved entry points at Content and Video ids the backend does not hold, so the row's
		// tap handler fails while loading.
		val (offline, list) = offlineListOf(OfflineVideo("contGone01", "Sin contenido", faro.image, "videoGone01"))
		list.getChildAt(0).click()
		waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == offline.getString(R.string.Unknown_error_happened) }
		// No activity is started: the failure ends the tap before the player intent is built.
		assertNull(shadowOf(offline).nextStartedActivity)
	}
}
