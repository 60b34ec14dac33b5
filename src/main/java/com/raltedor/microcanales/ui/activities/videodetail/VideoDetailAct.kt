/*
 * Shows the detail screen for one programme or series passed in as the serialized "model" extra,
 * and hands user actions to a VideoDetailActCtrl built from that model. onCreate runs in a fixed
 * order: layout, private folder, initialize (controller and model), toolbar, populate, and then
 * the click listeners. populate decides which actions are visible from the item type, whether it
 * has video, whether a user is logged in and, asynchronously, whether that user holds an active
 * subscription. For a series it fetches seasons over HTTP with Volley, fills a season spinner, and
 * loads each episode of the chosen season from Parse into a list. Download saves an OfflineVideo
 * entry into shared preferences.
 */
package com.raltedor.microcanales.ui.activities.videodetail

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.rv.EpisodeRvAdapter
import com.raltedor.microcanales.business.BrightcoveInfo
import com.raltedor.microcanales.business.OfflineVideo
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.Video
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.VolleySingleton
import com.raltedor.microcanales.rx.common.extensions.clicks
import com.raltedor.microcanales.rx.common.extensions.filterRapidClicks
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.views.video.VideoViewMdl
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.inlacou.pripple.RippleLinearLayout
import com.parse.GetCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import java.io.File
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

class VideoDetailAct: BaseAct() {
	
	companion object {
		/**
		 * With a requestCode the caller gets a result back through startActivityForResult; without
		 * one the screen is simply started.
		 */
		fun navigate(activity: Activity, requestCode: Int? = null, model: VideoDetailActMdl) {
			if(requestCode != null) {
				activity.startActivityForResult(intent(activity, model), requestCode)
			}else{
				activity.startActivity(intent(activity, model))
			}
		}
		
		/**
		 * The "model" key must match the one initialize reads back with getSerializableExtra.
		 */
		private fun intent(activity: Activity, model: VideoDetailActMdl): Intent = Intent(activity, VideoDetailAct::class.java).apply {
			putExtra("model", model)
		}
	}
	
	/**
	 * Casts lazily on first use, so it works only after initialize has assigned baseController;
	 * any earlier access fails the cast.
	 */
	private val controller: VideoDetailActCtrl by lazy { baseController as VideoDetailActCtrl }
	
	private lateinit var model: VideoDetailActMdl          //Model
	/**
	 * Private app directory named "offline", which getDir creates if it does not exist yet.
	 */
	private var rootFolder: File? = null
	/**
	 * When true, a download tap resets this flag and the button label instead of saving.
	 */
	private var isDownloading = false
	private var descTextHeight = 0
	
	private var heightAnimation: ValueAnimator? = null
	private var rotateAnimation: ValueAnimator? = null
	
	private var currentSeasonIndex: Int = 0
	/**
	 * Seasons from the series response that have at least one episode, kept in response order so
	 * that a spinner position indexes straight into this list.
	 */
	internal val arraySeasons = ArrayList<JSONObject>()
	/**
	 * Replaced with a new adapter each time an episode answer arrives for the selected season.
	 */
	internal var episodesAdapter: EpisodeRvAdapter? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_video_detail)

		rootFolder = getDir("offline", Context.MODE_PRIVATE)
		// Must run before populate, which reads the lateinit model.
		initialize(savedInstanceState)
		configureActionBar()

		populate()
		setListeners()

	}

	override fun onResume() {
		super.onResume()
		// Controller data is refreshed on each resume, but only while a Parse user is logged in.
		if(ParseUser.getCurrentUser() != null) {
			controller.restartData()
		}
	}
	
	private fun configureActionBar() {
		// The layout may lack a toolbar; when present, title and subtitle are blanked so the bar
		// shows only the up button.
		val toolbar = findViewById<Toolbar>(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			supportActionBar?.title = "";
			supportActionBar?.subtitle = "";
			supportActionBar?.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * A missing or wrong "model" extra makes the cast throw; the model is stored in the field
	 * through also before the controller is built with it.
	 */
	override fun initialize(savedInstanceState: Bundle?) {
		super.initialize(savedInstanceState)
		(intent.getSerializableExtra("model") as VideoDetailActMdl).let { model ->
			baseController = VideoDetailActCtrl(this, model.also { this.model = it })
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	
	fun onDownloadClick() {
		// A tap during a download clears the flag and restores the label; otherwise the programme is
		// saved to the offline list that OfflineAct shows.
		if(isDownloading) {
			isDownloading = false
			findViewById<TextView>(R.id.tvDownload).text = "Descargar"
		} else download()
	}
	
	fun download() {
		// Appends to the stored list and saves the whole list back; missing ids are stored as "".
		// Duplicates are not checked here but by hasDownloaded in the click listener.
		GenericSharedPrefMngr.saveOfflineVideos(this, GenericSharedPrefMngr.getOfflineVideos(this) + OfflineVideo(model.item.objectId ?: "", model.item.title, model.item.image, model.item.video?.objectId ?: ""))
	}
	
	/**
	 * Visibility is set in several passes and later passes win: a series shows rllList, then the
	 * logged-out check hides it again, and the hasvideo check hides play and download for any item
	 * without a stream.
	 */
	fun populate() {
		Timber.d("populate | model: ${model.toJson()}")
		findViewById<TextView>(R.id.tvTitle)?.text = model.item.title
		findViewById<TextView>(R.id.tvDuration)?.text = getString(R.string.duration_variable, model.item.duration)
		val hasvideo: Boolean
		// A series shows no credits, no duration and no download, and counts as having no video of
		// its own.
		if(model.item.type == "serie") {
			findViewById<RippleLinearLayout>(R.id.rllDownload).visibility = View.GONE
			findViewById<TextView>(R.id.tvLeadingCast)?.visibility = View.GONE
			findViewById<TextView>(R.id.tvDirection)?.visibility = View.GONE
			findViewById<TextView>(R.id.tvGenre)?.visibility = View.GONE
			findViewById<TextView>(R.id.tvDuration)?.visibility = View.GONE
			hasvideo = false
		}else{
			// Prefer the DRM stream when it holds a usable value, otherwise fall back to the plain one
			val dash = model.item.video?.dash
			val dashDrm = model.item.video?.dash_DRM
			// Example: dash_DRM "null" with dash "x" falls back to "x", so hasvideo is true; with
			// dash_DRM "null" and dash null it is false.
			hasvideo = (if (dashDrm != null && dashDrm != "null" && dashDrm != "") dashDrm else dash) != null
			findViewById<TextView>(R.id.tvDuration)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.tvLeadingCast)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.tvDirection)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.tvGenre)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.tvLeadingCast)?.text = Html.fromHtml(getString(R.string.leadingCast, model.item.starring))
			findViewById<TextView>(R.id.tvDirection)?.text = Html.fromHtml(getString(R.string.filmDirection, model.item.direction))
			findViewById<TextView>(R.id.tvGenre)?.text = Html.fromHtml(getString(R.string.gennere, model.item.genre))
		}

		Timber.d("====hasvideo: ${model.item.video}")

		// A missing video object hides play and download before the later checks run.
		if (model.item.video == null) {
			findViewById<RippleLinearLayout>(R.id.rllPlay).visibility = View.GONE
			findViewById<RippleLinearLayout>(R.id.rllDownload).visibility = View.GONE

		}else{
			findViewById<RippleLinearLayout>(R.id.rllPlay).visibility = View.VISIBLE

		}
			// FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument
			// fromHtml.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				findViewById<TextView>(R.id.tvDescription)?.text = Html.fromHtml(model.item.description, Html.FROM_HTML_MODE_COMPACT)
			}else{
				findViewById<TextView>(R.id.tvDescription)?.text = Html.fromHtml(model.item.description)
			}

		findViewById<ImageView>(R.id.ivTag)?.setImageResource(model.item.getRatingEu().drawableResId)
		if(model.item.isNew) {
			findViewById<TextView>(R.id.tvNew)?.visibility = View.VISIBLE
		} else {
			findViewById<TextView>(R.id.tvNew)?.visibility = View.GONE
		}
		updateProgress()
		// The list action is for logged-in users only; the series branch below may show it again.
		findViewById<RippleLinearLayout>(R.id.rllList).visibility = if (ParseUser.getCurrentUser() != null) View.VISIBLE else View.GONE

		findViewById<ImageView>(R.id.ivVideo)?.let {
			Glide.with(this)
					.load(model.item.image)
					.placeholder(R.color.basic_black)
					.into(it)
		}

		if(model.item.type == "serie") {
			findViewById<RippleLinearLayout>(R.id.rllList).visibility = View.VISIBLE
			findViewById<RippleLinearLayout>(R.id.rllPlay).visibility = View.GONE
			findViewById<Spinner>(R.id.seasonsSpinner).visibility = View.VISIBLE
			findViewById<RecyclerView>(R.id.seasonEpisodes).visibility = View.VISIBLE
			// Throws if the site object has no "domain" string; the URL is built from it and the
			// series objectId.
			val domain = AppCtrl.siteObject["domain"] as String
			val url = "https://${domain}/api/content/${model.item.objectId}"

			// The empty JSONArray is passed as the request body argument of this GET.
			val jsonArrayRequest = JsonArrayRequest(
					Request.Method.GET, url, JSONArray(),
					Response.Listener { response ->
						Timber.d("====SERIES response: $response")
						// Seasons with an empty episode array are skipped. Example: three seasons
						// with 3, 0 and 5 episodes leave two entries, at spinner positions 0 and
						// 1.
						for(i in 0 until response.length()) {
							val jsonObject = response.getJSONObject(i)
							val seasonEpisodes = jsonObject.getJSONArray("episodes")
							val episodes = seasonEpisodes ?: JSONArray()
							if (episodes.length() > 0) {
								arraySeasons.add(jsonObject)
							}
						}

						// Each title reads "Temporada" plus the season number; the cast throws if
						// "season" is not an object.
						val arraySeasonTitle = arraySeasons.map { seasonObj ->
							val seasonObject = seasonObj["season"] as JSONObject
							val seasonNumber = seasonObject["number"] ?: ""
							"Temporada $seasonNumber"
						}

						val spinnerAdapter = ArrayAdapter(this, R.layout.spinner_item, arraySeasonTitle)
						spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
						findViewById<Spinner>(R.id.seasonsSpinner).adapter = spinnerAdapter
						findViewById<Spinner>(R.id.seasonsSpinner).setSelection(0)
						// Vertical list with nested scrolling off, so the outer screen does the
						// scrolling.
						val layoutManager = LinearLayoutManager(this,
								LinearLayoutManager.VERTICAL,
								false)
						findViewById<RecyclerView>(R.id.seasonEpisodes)?.layoutManager = layoutManager
						findViewById<RecyclerView>(R.id.seasonEpisodes)?.isNestedScrollingEnabled = false
						findViewById<RecyclerView>(R.id.seasonEpisodes)?.isVerticalFadingEdgeEnabled = false
						findViewById<RecyclerView>(R.id.seasonEpisodes)?.isHorizontalFadingEdgeEnabled = false
						findViewById<Spinner>(R.id.seasonsSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
							override fun onItemSelected(
									parent: AdapterView<*>?,
									view: View?, position: Int, id: Long
							) {
								// Same index as the spinner title, since both come from
								// arraySeasons in the same order.
								val seasonObject = arraySeasons.get(position)

								// Shared by every episode callback of this selection; each
								// arriving episode is appended, so list order follows the order in
								// which answers arrive, not the JSON order.
								val selectedSeasonEpisodes = ArrayList<VideoViewMdl>()
								for(i in 0 until seasonObject.getJSONArray("episodes").length()) {
									val episodeJSON = seasonObject.getJSONArray("episodes").getJSONObject(i)

									Timber.d(
											"====episodeJSON: $episodeJSON"
									)
									// One background Parse query per episode, matched by its
									// objectId.
									val episodeQuery = ParseQuery.getQuery<ParseObject>("Content")
									episodeQuery.whereEqualTo("objectId", episodeJSON.getString("objectId"))
									// The video comes with the episode, so fetchIfNeeded below reads it without a request.
									episodeQuery.include("video")
									episodeQuery.getFirstInBackground(GetCallback { episodeObject, e ->
										// An answer for a season no longer selected is dropped.
										if (findViewById<Spinner>(R.id.seasonsSpinner).selectedItemPosition != position) return@GetCallback
										if (e == null) {
											Timber.d("====episodeObject OK: $episodeObject")
											Timber.d("====error OK: $e")
											var video: Video? = null
											// An episode without a "video" pointer gets a null
											// Video.
											if (episodeObject.has("video")) {
												val videoObject = episodeObject.getParseObject("video")!!.fetchIfNeeded() as ParseObject
												// brightcoveInfo is round-tripped through Gson; a
												// missing field serializes to the text "null" and
												// yields a null BrightcoveInfo.
												val brightcoveInfoJson = Gson().toJson(videoObject.get("brightcoveInfo"))
												val contentId = videoObject.getString("contentId") ?: ""
												val objectId = videoObject.objectId
												val source = videoObject.getJSONObject("source")
												// A missing source object gives an empty dash.
												val dash = source?.getString("dash") ?: ""
												val access = videoObject.getString("access")
												val brightcoveInfo = if ("null" != brightcoveInfoJson) Gson().fromJson(brightcoveInfoJson, BrightcoveInfo::class.java) else null
												video = Video(objectId, contentId, dash = dash, access = access, brightCoveInfo = brightcoveInfo)
											}
											// Optional fields default to "" or false, but slug and
											// objectId use getString and throw JSONException when
											// absent.
											val image = if (episodeJSON.has("image_h_414")) episodeJSON.getJSONObject("image_h_414").getString("url") else ""
											val isNew = if (episodeJSON.has("isNew")) episodeJSON.getBoolean("isNew") else false
											val distributor = if (episodeJSON.has("distributor")) episodeJSON.getString("distributor") else ""
											val duration = if (episodeJSON.has("duration")) episodeJSON.getString("duration") else ""
											val genre = if (episodeJSON.has("genre")) episodeJSON.getString("genre") else ""
											val cast = if (episodeJSON.has("cast")) episodeJSON.getString("cast") else ""
											val slug = episodeJSON.getString("slug")
											val title = episodeJSON.optString("title", "")
											val titleOriginal = episodeJSON.optString("titleOriginal", "")
											val description = episodeJSON.optString("description", "")
											val type = episodeJSON.optString("type", "single")
											val objectId = episodeJSON.getString("objectId")

											// The episode becomes a Program of kind "video"
											// carrying the Parse video and the JSON fields.
											val episodeProgram = Program(slug, image, "", isNew, "",
													null, description, title, titleOriginal, null, duration, cast, genre, distributor, emptyList(), "", video, "video", null, null, null, type, objectId, null)
											selectedSeasonEpisodes.add(VideoViewMdl(episodeProgram, 0, 0))
											// The adapter is rebuilt over the whole list so far;
											// tapping an episode opens a new detail screen for it.
											episodesAdapter = EpisodeRvAdapter(selectedSeasonEpisodes) { position ->
												launchDetail(selectedSeasonEpisodes[position].item)
											}
											findViewById<RecyclerView>(R.id.seasonEpisodes)?.adapter = episodesAdapter
										} else {
											Timber.d("====episodeObject: $episodeObject")
											Timber.d("====error: $e")
										}
									})
								}
							}

							override fun onNothingSelected(parent: AdapterView<*>?) {
								// Another interface callback
							}
						}
					},
					Response.ErrorListener { error ->
						Timber.d("====SERIES response ERROR: ${error.message}")
						toast(R.string.Unknown_error_happened)
					}
			)

			// Initial timeout of 9000 ms, with Volley's default retry count and backoff
			// multiplier.
			jsonArrayRequest.retryPolicy =
					DefaultRetryPolicy(
							9000,
							DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
					)
// Add the request to the RequestQueue.
			VolleySingleton.getInstance(this@VideoDetailAct).addToRequestQueue(jsonArrayRequest)
		}else{
			// Non-series items: play follows whether a video object exists, and the season views
			// are hidden.
			if (model.item.video == null) {
				findViewById<RippleLinearLayout>(R.id.rllPlay).visibility = View.GONE
			}else{
				findViewById<RippleLinearLayout>(R.id.rllPlay).visibility = View.VISIBLE
			}
			findViewById<RippleLinearLayout>(R.id.rllList).visibility = View.VISIBLE
			findViewById<Spinner>(R.id.seasonsSpinner).visibility = View.GONE
			findViewById<RecyclerView>(R.id.seasonEpisodes).visibility = View.GONE

		}





		// Logged out overrides earlier passes and hides list and download.
		if (ParseUser.getCurrentUser() == null) {
			findViewById<RippleLinearLayout>(R.id.rllList).visibility = View.GONE
			findViewById<RippleLinearLayout>(R.id.rllDownload).visibility = View.GONE
		}

		// Because hasvideo is false for a series, a series never shows play or download here.
		if (!hasvideo) {
			findViewById<RippleLinearLayout>(R.id.rllDownload).visibility = View.GONE
			findViewById<RippleLinearLayout>(R.id.rllPlay).visibility = View.GONE
		}


		if (ParseUser.getCurrentUser() != null) {
			// Looks for a subscription to this site for the current user that is active and whose
			// start and end dates enclose now.
			val query = ParseQuery.getQuery<ParseObject>("UserSubscription")
			query.whereEqualTo("site", AppCtrl.siteObject)
			query.whereEqualTo("isActive", true)
			if(ParseUser.getCurrentUser() != null) query.whereEqualTo("user", ParseUser.getCurrentUser())
			query.whereLessThanOrEqualTo("startDate", Date())
			query.whereGreaterThanOrEqualTo("endDate", Date())

			// Without an active subscription the download option is hidden
			query.getFirstInBackground(GetCallback { `object`, e ->
				if (`object` == null) {
					findViewById<RippleLinearLayout>(R.id.rllDownload).visibility = View.GONE
				}
			})
		}else{
			findViewById<RippleLinearLayout>(R.id.rllDownload).visibility = View.GONE
		}

	}



	internal fun launchDetail(program: Program) {
		// Opens another instance of this screen on top, with no request code.
		navigate(this, model = VideoDetailActMdl(program))
	}


	//////////////////////////////////////////////////////////////////////
	
	private fun updateProgress() {
		// The maximum is 60 times the minute count. Example: "45'" becomes 45, so the maximum is
		// 2700; an unparsable duration gives 60.
		findViewById<RoundCornerProgressBar>(R.id.progressBar)?.setMax(60F*(model.item.duration.removeSuffix("'").toFloatOrNull() ?: 1F))
	}

	//////////////////////////////////////////////////////////////////////
	
	private fun setListeners() {
		// Each action ignores rapid repeated taps, and every subscription goes into disposables.
		findViewById<RippleLinearLayout>(R.id.rllList)?.clicks()?.filterRapidClicks()?.subscribe({
			controller.onListClick()
		}, {

		}).also { disposables.add(it) }
		findViewById<RippleLinearLayout>(R.id.rllPlay)?.clicks()?.filterRapidClicks()?.subscribe({
			controller.onPlayClick()
		}, {

		}).also { disposables.add(it) }
		findViewById<ImageView>(R.id.ivShare)?.clicks()?.filterRapidClicks()?.subscribe({
			controller.onShareClick()
		}, {

		}).also { disposables.add(it) }
		findViewById<RippleLinearLayout>(R.id.rllDownload)?.clicks()?.filterRapidClicks()?.subscribe({
			// Downloads only when the item is not already in the offline list.
			if(!hasDownloaded()) onDownloadClick()
		}, {

		}).also { disposables.add(it) }
	}
	
	//////////////////////////////////////////////////////////////////////
	
	private fun hasDownloaded(): Boolean {
		// Compares each stored entry's contentId with the item's objectId, which download stores
		// as that entry's first field.
		return GenericSharedPrefMngr.getOfflineVideos(this).any { it.contentId == model.item.objectId }
	}
	
}
