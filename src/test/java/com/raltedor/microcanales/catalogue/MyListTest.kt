/*
 * Drives the My list screen under Robolectric. Each test logs a user in, opens settings, taps its
 * My list entry and checks the favourites activity that opens. The login has to come first,
 * because the list shows only that user's saved programmes: one tile for the first account and
 * none for the second.
 */
package com.raltedor.microcanales.catalogue

import android.view.View
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.favorite.FavoriteAct
import com.raltedor.microcanales.ui.activities.settings.SettingsAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyListTest : CatalogueTest() {

	/**
	 * Goes through the settings screen instead of launching the favourites activity directly, so
	 * the tap handler and the intent it builds are covered too; openNext takes the activity that
	 * this tap started.
	 */
	private fun myList(): FavoriteAct {
		val settings = start<SettingsAct> { SettingsAct.navigate(it) }
		settings.findViewById<View>(R.id.tvMyList)!!.click()
		return openNext(settings)
	}

	/** Settings opens My list, which shows the user's programmes from Firestore; a tile opens its detail. */
	@Test
	fun myListShowsTheUsersProgrammesAndATileOpensItsDetail() {
		logIn("ana@mail.example", "ana-secret-1")
		val list = myList()
		val grid = list.findViewById<View>(R.id.rvChannels)!!
		// The grid fills only after the remote read returns, so the test polls for exactly one
		// tile before it checks that the empty text is hidden.
		waitFor("the programmes") { tiles(grid).size == 1 }
		assertEquals(View.GONE, list.findViewById<View>(R.id.txtVacio)!!.visibility)

		tiles(grid)[0].findViewById<View>(R.id.viewBaseLayout)!!.click()
		// The detail screen receives the tapped programme as a serializable model extra; its
		// Brightcove id is checked as well as its id and title.
		val item = (nextStarted(list).getSerializableExtra("model") as VideoDetailActMdl).item
		assertEquals(listOf("contSingle2", "Río de noche", "6300000000012"), listOf(item.objectId, item.title, item.video!!.brightCoveInfo!!.id))
	}

	/** My list: a user with nothing in the list sees the empty text. */
	@Test
	fun emptyMyListShowsTheEmptyText() {
		logIn("beto@mail.example", "beto-secret-2")
		val list = myList()
		// With nothing saved, the grid never fills, so the empty text becoming visible is the only
		// sign that loading has finished.
		waitFor("the empty text") { list.findViewById<View>(R.id.txtVacio)!!.visibility == View.VISIBLE }
	}
}
