package com.raltedor.microcanales.catalogue

import android.view.View
import android.widget.EditText
import com.raltedor.microcanales.R
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.search.SearchAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchTest : CatalogueTest() {

	/** On a fresh install, logged out: the search runs a second after typing stops; its results show as tiles; a tile opens its detail. */
	@Test
	fun typedTextIsSearchedAndATileOpensItsDetail() {
		awaitInstallation()
		val search = start<SearchAct> { SearchAct.navigate(it) }
		val grid = search.findViewById<View>(R.id.rvChannels)!!
		waitFor("the opening search") { tiles(grid).size == 3 }

		search.findViewById<EditText>(R.id.edtSearch)!!.setText("faro")
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
		waitFor("the search for faro") { tiles(grid).size == 1 }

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
		awaitInstallation()
		val search = start<SearchAct> { SearchAct.navigate(it) }
		val grid = search.findViewById<View>(R.id.rvChannels)!!
		val field = search.findViewById<EditText>(R.id.edtSearch)!!
		waitFor("the opening search") { tiles(grid).size == 3 }
		field.setText("faro")
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
		waitFor("the search for faro") { tiles(grid).size == 1 }

		field.setText("")
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
		Thread.sleep(1000)
		ShadowLooper.idleMainLooper()
		assertEquals(1, tiles(grid).size)

		field.setText("ningún programa")
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
		waitFor("the search without results") { tiles(grid).isEmpty() }

		val domain = AppCtrl.siteObject.getString("domain")!!
		AppCtrl.siteObject.put("domain", "unreachable.example")
		try {
			field.setText("rio")
			ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
			waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == search.getString(R.string.Unknown_error_happened) }
		} finally {
			AppCtrl.siteObject.put("domain", domain)
		}
	}
}
