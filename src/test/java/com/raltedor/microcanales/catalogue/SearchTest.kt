/*
 * Tests the search screen on a fresh install while logged out. openSearch waits for the
 * installation, opens SearchAct and waits for its opening search, which lists all three
 * programmes. searchFor types text, advances the main looper past the typing delay so the
 * debounced query runs, then polls for the expected tile count. Tests also change shared state,
 * the site domain in AppCtrl and a Content record on the backend, and restore each one in finally.
 */
package com.raltedor.microcanales.catalogue

import android.view.View
import android.widget.EditText
import com.raltedor.microcanales.R
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.search.SearchAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchTest : CatalogueTest() {

	/** On a fresh install, logged out: the search screen once its opening search shows every programme, and its grid. */
	private fun openSearch(): Pair<SearchAct, View> {
		// The installation has to exist before the screen runs its first search. Three tiles is
		// the whole catalogue as seen logged out.
		awaitInstallation()
		val search = start<SearchAct> { SearchAct.navigate(it) }
		val grid = search.findViewById<View>(R.id.rvChannels)!!
		waitFor("the opening search") { tiles(grid).size == 3 }
		return search to grid
	}

	/** Types [text], lets a second pass and waits for its [count] tiles. */
	private fun SearchAct.searchFor(text: String, grid: View, count: Int) {
		findViewById<EditText>(R.id.edtSearch)!!.setText(text)
		// 1100 ms is just past the one-second pause after the last keystroke that triggers the
		// search; a shorter idle would leave the query unsent.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
		waitFor("the search for $text") { tiles(grid).size == count }
	}

	/** On a fresh install, logged out: the search runs a second after typing stops; its results show as tiles; a tile opens its detail. */
	@Test
	fun typedTextIsSearchedAndATileOpensItsDetail() {
		val (search, grid) = openSearch()
		search.searchFor("faro", grid, 1)

		tiles(grid)[0].findViewById<View>(R.id.viewBaseLayout)!!.click()
		val detail = nextStarted(search)
		assertEquals(VideoDetailAct::class.java.name, detail.component!!.className)
		val item = (detail.getSerializableExtra("model") as VideoDetailActMdl).item
		assertEquals("El último faro", item.title)
		assertEquals("6300000000011", item.video!!.brightCoveInfo!!.id)
	}

	/** Cleared text searches nothing (the last results stay); a search without results shows none; a failed search shows the error toast. */
	@Test
	fun clearedTextSearchesNothingAndAFailedSearchShowsTheToast() {
		val (search, grid) = openSearch()
		val field = search.findViewById<EditText>(R.id.edtSearch)!!
		search.searchFor("faro", grid, 1)

		field.setText("")
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
		// Empty text should start no search. A real sleep followed by an idle gives any background
		// request time to land, so a single tile still showing means the earlier results were not
		// replaced.
		Thread.sleep(1000)
		ShadowLooper.idleMainLooper()
		assertEquals(1, tiles(grid).size)

		// A query with no matches has to clear the grid to zero tiles, unlike the empty text
		// above.
		search.searchFor("ningún programa", grid, 0)

		val domain = AppCtrl.siteObject.getString("domain")!!
		// Pointing the domain at an unreachable host makes the next request fail. siteObject is
		// shared, so the original domain goes back in finally.
		AppCtrl.siteObject.put("domain", "unreachable.example")
		try {
			field.setText("rio")
			ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
			waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == search.getString(R.string.Unknown_error_happened) }
		} finally {
			AppCtrl.siteObject.put("domain", domain)
		}
	}

	/** A result whose video record can't be found is listed without its video. */
	@Test
	fun aResultWhoseVideoIsGoneIsListedWithoutIt() {
		// Repoints this Content's video at a Video id that does not exist; finally points it back
		// at its real Video so other tests keep the seed.
		parse("PUT", "/classes/Content/contSingle2", """{"video":{"__type":"Pointer","className":"Video","objectId":"videoGone01"}}""")
		try {
			val (search, grid) = openSearch()
			// This query matches only the repointed programme, so its tile is the one tapped.
			search.searchFor("night", grid, 1)
			tiles(grid)[0].findViewById<View>(R.id.viewBaseLayout)!!.click()
			val item = (nextStarted(search).getSerializableExtra("model") as VideoDetailActMdl).item
			assertEquals("Río de noche", item.title)
			// The result is still listed and opens its detail, only with a null video.
			assertNull(item.video)
		} finally {
			parse("PUT", "/classes/Content/contSingle2", """{"video":{"__type":"Pointer","className":"Video","objectId":"videoSingle2"}}""")
		}
	}
}
