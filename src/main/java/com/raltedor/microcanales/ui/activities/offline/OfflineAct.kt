/*
 * Lists the videos saved for offline use, read from shared preferences, lets the user delete one
 * after confirming, and opens one in the player after looking up its content record. The screen
 * model arrives as JSON in the intent, and initialize builds the controller from it, so
 * getIntentData must run first. Deleting rewrites the stored list. Half a second later it rebuilds
 * the adapter from storage and shows the empty-list message when nothing remains. Playback queries
 * the Parse "Content" class by the saved contentId and builds a Program from the result.
 */
package com.raltedor.microcanales.ui.activities.offline

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.rv.OfflineRvAdapter
import com.raltedor.microcanales.business.BrightcoveInfo
import com.raltedor.microcanales.business.OfflineVideo
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.Video
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.activities.player.PlayerAct
import com.raltedor.microcanales.ui.activities.player.PlayerActMdl
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import timber.log.Timber
import java.io.File

class OfflineAct : BaseAct() {
  /**
   * The cast happens on first use, so it is valid only after initialize has assigned an
   * OfflineActCtrl to baseController.
   */
  private val controller by lazy { baseController as OfflineActCtrl }
  private val context = this
  private var rootFolder: File? = null
  private lateinit var offlineRvAdapter: OfflineRvAdapter
  private lateinit var model: OfflineActMdl

  companion object {
    /**
     * The model travels as a Gson JSON string under the "model" extra, which getIntentData parses
     * back.
     */
    fun navigate(activity: Activity, model: OfflineActMdl = OfflineActMdl()) {
      val intent = Intent(activity, OfflineAct::class.java)
      intent.putExtra("model", Gson().toJson(model))
      activity.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // getDir creates this private directory when it does not exist yet.
    rootFolder = getDir("offline", Context.MODE_PRIVATE)
    setContentView(R.layout.activity_offline)
    // This must come before initialize, which reads the lateinit model; without a "model" extra
    // the model stays unset and that read throws.
    getIntentData()
    initialize(savedInstanceState)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        finish()
        true
      }
      else               -> super.onOptionsItemSelected(item)
    }
  }

  private fun getIntentData() {
    if (intent.hasExtra("model"))
      model = Gson().fromJson(intent.extras!!.getString("model")!!)
  }

  override fun initialize(savedInstanceState: Bundle?) {
    super.initialize(savedInstanceState)
    baseController = OfflineActCtrl(this, model)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.title = ""
    Timber.d("====OFFLINE: " + GenericSharedPrefMngr.getOfflineVideos(this))
    // The same stored list that was just logged is loaded again and handed to the adapter along
    // with the play and delete callbacks.
    val offlineVideos = GenericSharedPrefMngr.getOfflineVideos(this)
    offlineRvAdapter = OfflineRvAdapter(offlineVideos, { offline: OfflineVideo -> showOfflineVideo(offline) },
      { contentId: String -> deleteOfflineVideo(contentId) })
    findViewById<RecyclerView>(R.id.list).apply {
      layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
      adapter = offlineRvAdapter
    }
    // With no saved videos the list is hidden and the empty message is shown in its place.
    if (offlineRvAdapter.itemCount == 0) {
      findViewById<RecyclerView>(R.id.list).visibility = View.GONE
      findViewById<TextView>(R.id.emptyList).visibility = View.VISIBLE
    } else {
      findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
      findViewById<TextView>(R.id.emptyList).visibility = View.GONE
    }
  }

  /**
   * Asks for confirmation; on "Sí" it removes the first stored video whose contentId matches and
   * saves the shortened list back.
   */
  private fun deleteOfflineVideo(contentId: String) {
    val builder = AlertDialog.Builder(this)
    with(builder) {
      setTitle("")
      setMessage("¿Quieres eliminar este video?")
      setPositiveButton("Sí") { _, _ ->
        Timber.d("=====")
        val offlineVideos = GenericSharedPrefMngr.getOfflineVideos(this@OfflineAct)
        // The break is required, because continuing a for-each loop after removing from the same
        // list would throw ConcurrentModificationException.
        for (offline in offlineVideos) if (offline.contentId == contentId) {
          offlineVideos.remove(offline)
          break
        }
        GenericSharedPrefMngr.saveOfflineVideos(this@OfflineAct, offlineVideos)
        // A fresh adapter is built from storage instead of updating the old one, and the 500 ms
        // delay is posted on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
          offlineRvAdapter =
            OfflineRvAdapter(GenericSharedPrefMngr.getOfflineVideos(this@OfflineAct),
              { offline: OfflineVideo -> showOfflineVideo(offline) },
              { contentId: String -> deleteOfflineVideo(contentId) })
          findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = offlineRvAdapter
          }
          if (offlineRvAdapter.itemCount == 0) {
            findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            findViewById<TextView>(R.id.emptyList).visibility = View.VISIBLE
          } else {
            findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
            findViewById<TextView>(R.id.emptyList).visibility = View.GONE
          }
        }, 500)
      }
      // A null listener makes "No" simply dismiss the dialog.
      setNegativeButton("No", null)
    }
    val dialog = builder.create()
    dialog.show()
  }

  /**
   * Looks up the content by objectId in the background, and the video is resolved only when the
   * content has a "video" field.
   */
  private fun showOfflineVideo(offlineVideo: OfflineVideo) {
    val contentQuery = ParseQuery.getQuery<ParseObject>("Content")
    contentQuery.whereEqualTo("objectId", offlineVideo.contentId)
    contentQuery.getFirstInBackground { content: ParseObject?, _: ParseException? ->
      Timber.d("====sectionContent: $content")
      // A failed lookup (no network, or no such content) shows the error and plays nothing.
      if (content == null) {
        toast(R.string.Unknown_error_happened)
        return@getFirstInBackground
      }
      // This is null when the content has no "video" key. Otherwise the video is fetched if it is
      // not yet loaded, and contentId and source must exist or the !! throws. brightcoveInfo is
      // round-tripped through Gson JSON to become a BrightcoveInfo.
      val parseVideo = content
        .takeIf { it.has("video") }?.let { pcontent ->
          pcontent.getParseObject("video")!!.fetchIfNeeded<ParseObject>().let { video ->
            Video(objectId = video.objectId,
                  id = video.getString("contentId")!!,
                  dash = video.getJSONObject("source")!!.getString("dash"),
                  access = video.getString("access"),
                  brightCoveInfo = Gson().fromJson(Gson().toJson(video.get("brightcoveInfo")), BrightcoveInfo::class.java)
            )
          }
        }
      // A missing slug becomes "" and a missing type becomes "single". programType is always "video".
      val program = Program(
        slug = content.getString("slug") ?: "",
        video = parseVideo,
        programType = "video",
        type = content.getString("type") ?: "single",
        objectId = content.objectId,
      )
      // Opens the player with only the program set in its model.
      PlayerAct.navigate(this, PlayerActMdl(
        program = program
      ))
    }
  }
}
