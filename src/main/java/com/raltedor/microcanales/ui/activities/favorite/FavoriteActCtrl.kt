/*
 * Loads the current Parse user's saved program ids from the Firestore collection
 * users/<id>/programs and shows them as one grid channel. refreshData reads the collection and
 * shows the empty-list text if it has no documents. Otherwise each document id becomes a program
 * observable, and the combined result goes to populateMyList. populateMyList replaces the
 * RecyclerView adapter each time, so every refresh or combined emission rebuilds the list.
 * Subscriptions are kept in the inherited disposables.
 */
package com.raltedor.microcanales.ui.activities.favorite

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.rv.ChannelRvAdapter
import com.raltedor.microcanales.business.Tag
import com.raltedor.microcanales.common.extensions.getWindowSize
import com.raltedor.microcanales.firestore.toDocRef
import com.raltedor.microcanales.rx.database.docreference.DocRefToProgramObs
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import com.raltedor.microcanales.ui.views.channel.big.ChannelViewMdl
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.parse.ParseUser
import io.reactivex.Observable
import timber.log.Timber

class FavoriteActCtrl(
    val view: FavoriteAct,
    val model: FavoriteActMdl
) : BaseActCtrl(view, model) {

    private var adapter: ChannelRvAdapter? = null
    private val userId: String? = ParseUser.getCurrentUser()?.objectId
    private val collectionReference: CollectionReference
    private var layoutManager: LinearLayoutManager

    init {
        val db = FirebaseFirestore.getInstance()
        collectionReference = db.collection("users/$userId/programs")
        layoutManager = LinearLayoutManager(view, RecyclerView.VERTICAL, false)

        // Each setting is applied only if rvChannels exists in the activity layout. Nested
        // scrolling and fading edges are turned off.
        view.findViewById<RecyclerView>(R.id.rvChannels)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isVerticalFadingEdgeEnabled = false
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isHorizontalFadingEdgeEnabled = false
    }

    fun refreshData() {
        collectionReference.get().addOnSuccessListener { snapshot ->
            Timber.d("it.data: $snapshot")
            var tag = Tag(view.getString(R.string.My_list))
            // With no saved documents, the grid is still filled from a tag built from the title
            // alone, and the empty-state text is shown.
            if (snapshot.isEmpty){
                populateMyList(tag)
                view.findViewById<TextView>(R.id.txtVacio).visibility = View.VISIBLE
            }
            else{
                view.findViewById<TextView>(R.id.txtVacio).visibility = View.GONE
                // combineLatest emits only after every per-document observable has emitted once,
                // then again whenever any of them emits. For example, three saved ids give a
                // three-element array, and its null programs are dropped before the list is drawn.
                disposables.add(Observable.combineLatest(
                    snapshot.documents.map { doc ->
                        DocRefToProgramObs.create("programs/${doc.id}".toDocRef())
                    }
                ) { list ->
                    tag = Tag(
                        view.getString(R.string.My_list), programs = list.map { (it as DocRefToProgramObs.Item).program }.filterNotNull()
                    )
                    populateMyList(tag)
                }.subscribe({}, { Timber.d("my list error: ${it.message}") }))
            }
        }

    }

    /**
     * Builds a new grid adapter with one channel of the tag's programs at full window width. A
     * click at index it opens the detail screen for tag.programs[it].
     */
    fun populateMyList(tag: Tag) {
        val windowSize = getWindowSize(view)
        adapter = ChannelRvAdapter(ChannelRvAdapter.TYPE_GRID, mutableListOf(
            ChannelViewMdl(tag, windowSize.x,false, 1, onClick =  {
                VideoDetailAct.navigate(
                    view,
                    null,
                    VideoDetailActMdl(tag.programs[it]!!)
                )
            })
        ))
        view.findViewById<RecyclerView>(R.id.rvChannels)?.adapter = adapter
    }
}
