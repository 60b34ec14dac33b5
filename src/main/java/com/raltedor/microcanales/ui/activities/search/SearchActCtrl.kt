/*
 * Drives the search screen: text typed into the search field is debounced, posted to the site's
 * search endpoint, and each returned result becomes a Program shown in a single grid channel. The
 * init block wires the RecyclerView and the text watcher, then runs a search with empty text.
 * searchKeyword builds the request. Its response listener maps each JSON result, either directly
 * or after an asynchronous Parse lookup of the linked video, and calls populateList after each
 * program it adds; populateList rebuilds the adapter from the current list. A search and its
 * callbacks share the latestResults reference: a callback whose list is no longer the latest exits
 * without touching the screen.
 */
package com.raltedor.microcanales.ui.activities.search

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltedor.historiayactualidad.business.Videos
import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.rv.ChannelRvAdapter
import com.raltedor.microcanales.business.BrightcoveInfo
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.Tag
import com.raltedor.microcanales.business.Video
import com.raltedor.microcanales.common.extensions.getWindowSize
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.VolleySingleton
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import com.raltedor.microcanales.ui.views.channel.big.ChannelViewMdl
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import org.json.JSONObject
import timber.log.Timber

/**
 * Controller paired with SearchAct and SearchActMdl; init looks up rvChannels and edtSearch, so it
 * must be created once the activity's layout is set.
 */
class SearchActCtrl(val view: SearchAct, val model: SearchActMdl): BaseActCtrl(view,model) {

    /**
     * Replaced by a new instance on every populateList call rather than updated in place.
     */
    private var adapter: ChannelRvAdapter?= null
    /**
     * Vertical, non-reversed manager attached to rvChannels once in init.
     */
    private var layoutManager: LinearLayoutManager = LinearLayoutManager(view,RecyclerView.VERTICAL,false)
    /**
     * lateinit: performLocalSearch and the per-result callbacks assign it just before
     * populateList; reading it before any of them has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tag: Tag
    /**
     * Source list for performLocalSearch; searchKeyword declares a local list with the same name,
     * so it never writes this field.
     */
    private var programs: List<Program> = listOf()
    private var programsTest: List<Program> = listOf()
    // The result list of the latest search; answers of an earlier search are dropped.
    private var latestResults: List<Program>? = null
    /**
     * The pending debounce countdown, if any; it is replaced on each text change.
     */
    private var timer: CountDownTimer? = null

    init {
        // Each setting uses a ?. call, so if rvChannels is missing the setting is skipped without
        // error.
        view.findViewById<RecyclerView>(R.id.rvChannels)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isVerticalFadingEdgeEnabled = false
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isHorizontalFadingEdgeEnabled = false

        // Initial load: it runs before the watcher is attached and sends an empty searchText; the
        // debounce below never searches with empty text.
        searchKeyword("")

        // Debounce: each keystroke restarts the timer, the search runs once typing pauses
        view.findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each change cancels the previous countdown and starts a new one, so only text left
            // unchanged for 1000 ms is searched; for example, typing a, b, c 300 ms apart runs one
            // search for abc about 1000 ms after the c.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                timer?.cancel()
                // The text is captured at the change, not read from the field when the timer ends.
                val newText = s?.toString()
                // onFinish fires when the 1000 ms total runs out; the 1500 ms interval is longer
                // than the total, and onTick does nothing.
                timer = object: CountDownTimer(1000,1500){
                    override fun onFinish() {
                        // Clearing the field starts no search, so the grid keeps the last results.
                        if(!newText.isNullOrEmpty()){
                            searchKeyword(newText)
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {

                    }
                }
                timer?.start()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // A search still waiting for typing to pause is not run for a closed screen.
        timer?.cancel()
    }

    /**
     * Filters the programs field in memory with a case-insensitive substring match over seven text
     * fields; a program matches when any one of them contains newText. When the field list is
     * empty, the tag is built from its name alone.
     */
    private fun performLocalSearch(newText: String){
        tag = Tag(view.getString(R.string.My_list))

        if(programs.isNotEmpty()) {
            tag = Tag(view.getString(R.string.My_list),
                programs = programs.filter{
                         // Both sides are lowercased with the default locale, so a title of Drama
                         // matches the query dra.
                         it.title.toLowerCase().contains(newText.toLowerCase()) ||
                        it.title_original.toLowerCase().contains(newText.toLowerCase()) ||
                        it.slug.toLowerCase().contains(newText.toLowerCase()) ||
                        it.description.toLowerCase().contains(newText.toLowerCase()) ||
                        it.direction.toLowerCase().contains(newText.toLowerCase()) ||
                        it.starring.toLowerCase().contains(newText.toLowerCase()) ||
                        it.genre.toLowerCase().contains(newText.toLowerCase())
                }
            )
        }
        populateList(tag)
    }
    /**
     * Shows tag as one grid channel; the parameter shadows the tag field, so the click handler
     * uses the tag passed here.
     */
    private fun populateList(tag: Tag){
        // The window width (x) sizes the channel view.
        val windowSize = view.getWindowSize()
        val channel = ChannelViewMdl(tag, windowSize.x,false, 1){
            // The click callback gets the item index and opens the detail screen for that program;
            // tag.programs must be non-null and hold that index, or the !! or get throws.
            VideoDetailAct.navigate(activity = view, model = VideoDetailActMdl(tag.programs!!.get(it)))
        }
        adapter = ChannelRvAdapter(
            ChannelRvAdapter.TYPE_GRID,
            mutableListOf(channel)
        )
        // Setting a new adapter redraws the whole grid, so each call shows the full current list,
        // not just the changes.
        view.findViewById<RecyclerView>(R.id.rvChannels)?.adapter = adapter
    }

    /**
     * Starts a server search; each call supersedes any search still in flight, and only the newest
     * search's list is displayed.
     */
    internal fun searchKeyword(searchText: String){
        val programs = arrayListOf<Program>()
        // Callbacks compare with !== (reference identity), so a newer call makes every callback of
        // this one return early, even if the text is the same.
        latestResults = programs
        // The response or error listener dismisses the dialog.
        view.loadingDialog?.show()

        // The site record supplies the objectId sent as siteId and the domain used in the URL.
        val siteObject = AppCtrl.siteObject
        Timber.d("siteQuery LoginActCtrl ok: "+siteObject)
        val request: JsonObjectRequest
        var siteId = siteObject.objectId

        val installationId = ParseInstallation.getCurrentInstallation().objectId
        // The cast throws if domain is absent or is not a String.
        val hostname = siteObject.get("domain") as String
        val url = "https://${hostname}/api/search"

        // Sent as a JSON object body holding the site id, the search text, an empty returnPath and
        // this device's Parse installation id.
        val params: MutableMap<String, String> = HashMap()
        params["siteId"] = siteId
        params["searchText"] = searchText
        params["returnPath"] = ""
        params["installationId"] = installationId

        val requestBody = JSONObject(params)

        request = JsonObjectRequest(
            Request.Method.POST,
            url,
            requestBody,
            Response.Listener { response ->
                if (latestResults !== programs) return@Listener
                Timber.d("====Login response: "+response)

                Gson().fromJson(response.toString(), Videos::class.java)
                // Reads the results array; if the results key is missing, getJSONArray throws
                // JSONException inside the listener.
                val resultCount = response!!.getJSONArray("results").length()
                var results = ArrayList<JSONObject>()
                for (j in 0 until resultCount)
                    results.add(response!!.getJSONArray("results").getJSONObject(j))
                // With no results the grid is replaced at once by an empty channel; otherwise it
                // updates as each program is added.
                if (results.isEmpty()) populateList(Tag(view.getString(R.string.My_list)))

                Timber.tag("_dev").d("***********************************************")
                Timber.tag("_dev").d("Búsqueda con keyword: "+searchText)
                results.forEach { result ->
                    Timber.tag("_dev").d("Película: "+result)
                        // The rating key defaults to rating_tp; +7, +12, +16, +18 and x map to
                        // rating_7, rating_12, rating_16, rating_18 and rating_x, and any other
                        // value or a missing rating keeps the default.
                        var rating = "rating_tp"
                        // Stays null for results without a video.
                        var videoSource: Video? = null
                    if(result.has("rating")){
                        when(result.getString("rating")) {
                            "+7"->{
                                rating = "rating_7"
                            }
                            "+12"->{
                                rating = "rating_12"
                            }
                            "+16"->{
                                rating = "rating_16"
                            }
                            "+18"->{
                                rating = "rating_18"
                            }
                            "x"->{
                                rating = "rating_x"
                            }
                        }
                    }

                        // Results linked to a video wait for the Parse video record before being listed
                        if(result.has("video")){
                            val videoJson = result.getJSONObject("video")

                        // Looks up the Video row the result names; the program is added only when
                        // this query answers, so video results are appended in the order the
                        // lookups finish, not the server order.
                        var query = ParseQuery.getQuery<ParseObject>("Video")
                        query.whereEqualTo("objectId", videoJson.getString("objectId"))

                        query.getFirstInBackground{ videoParseObject, _ ->
                            if (latestResults !== programs) return@getFirstInBackground
                            var brightcoveInfo = ""
                            Timber.d("====videoParseObject: "+videoParseObject)
                            // Gson writes a missing brightcoveInfo as the text null, which the
                            // check below turns into no BrightcoveInfo; otherwise this JSON round
                            // trip converts the Parse value into a BrightcoveInfo.
                            brightcoveInfo += Gson().toJson(videoParseObject?.get("brightcoveInfo"))

                            // A failed lookup lists the result without its video.
                            videoSource = if (videoParseObject == null) null else Video(
                                videoParseObject.objectId,
                                videoParseObject.getString("contentId") ?: "",
                                dash = videoParseObject.getJSONObject("source")?.getString("dash") ?: "",
                                access = videoParseObject.getString("access"),
                                brightCoveInfo = if("null" == brightcoveInfo) null else Gson().fromJson(brightcoveInfo,BrightcoveInfo::class.java)
                            )

                            // Optional fields default to empty text or false when their key is
                            // absent.
                            var image = ""
                            var isNew = false
                            var distributor = ""
                            var duration = ""
                            var genre = ""
                            var starring = ""
                            if(result.has("image_v_414"))
                                // Only the url of the image_v_414 object is kept.
                                image = result.getJSONObject("image_v_414").getString("url")
                            if(result.has("isNew"))
                                // getBoolean also accepts the strings true and false and throws on
                                // any other value.
                                isNew = result.getBoolean("isNew") ?: false
                            if(result.has("distributor"))
                                distributor = result.getString("distributor") ?: ""
                            if(result.has("duration"))
                                duration = result.getString("duration") ?: ""
                            if(result.has("genre"))
                                genre = result.getString("genre") ?: ""
                            if(result.has("cast"))
                                starring = result.getString("cast") ?: ""
                            // slug, description, title, type and objectId are read with getString,
                            // which throws JSONException when the key is absent, so each result
                            // must carry them; cast fills starring, distributor fills direction,
                            // and title fills both title fields.
                            programs.add(
                                Program(
                                    slug = result.getString("slug"),
                                    image = image,
                                    isNew = isNew,
                                    rating_eu = rating,
                                    description = result.getString("description") ?: "",
                                    title = result.getString("title") ?: "",
                                    title_original = result.getString("title") ?: "",
                                    duration = duration,
                                    starring = starring,
                                    genre = genre,
                                    direction = distributor,
                                    video = videoSource,
                                    programType = "video",
                                    type = result.getString("type") ?: "single",
                                    objectId = result.getString("objectId") ?: "",
                                    contentOrientation = "vertical"
                                )
                            )

                            // The grid is rebuilt after every added program, so n video results
                            // cause n rebuilds.
                            tag = Tag(view.getString(R.string.My_list))
                            if(programs.isNotEmpty()) {
                                tag = Tag(view.getString(R.string.My_list), programs = programs)
                            }

                            populateList(tag)

                        }
                        }else{
                            // Results without a video are mapped the same way, but synchronously
                            // and with video left null.
                            var image = ""
                            var isNew = false
                            var distributor = ""
                            var duration = ""
                            var genre = ""
                            var starring = ""
                            if(result.has("image_v_414"))
                                image = result.getJSONObject("image_v_414").getString("url")

                            if(result.has("isNew"))
                                isNew = result.getBoolean("isNew") ?: false
                            if(result.has("distributor"))
                                distributor = result.getString("distributor") ?: ""
                            if(result.has("duration"))
                                duration = result.getString("duration") ?: ""
                            if(result.has("genre"))
                                genre = result.getString("genre") ?: ""
                            if(result.has("cast"))
                                starring = result.getString("cast") ?: ""

                            // Added during the loop, so these come before any video result whose
                            // lookup is still pending.
                            programs.add(
                                Program(
                                    slug = result.getString("slug"),
                                    image = image,
                                    isNew = isNew,
                                    rating_eu = rating,
                                    description = result.getString("description") ?: "",
                                    title = result.getString("title") ?: "",
                                    title_original = result.getString("title") ?: "",
                                    duration = duration,
                                    starring = starring,
                                    genre = genre,
                                    direction = distributor,
                                    video = videoSource,
                                    programType = "video",
                                    type = result.getString("type") ?: "single",
                                    objectId = result.getString("objectId") ?: "",
                                    contentOrientation = "vertical"
                                )
                            )

                            tag = Tag(view.getString(R.string.My_list))
                            if(programs.isNotEmpty()) {
                                tag = Tag(view.getString(R.string.My_list), programs = programs)
                            }

                            // Each non-video result also rebuilds the grid as soon as it is added.
                            populateList(tag)
                        }
                }
                // Dismissed when the loop ends; video lookups may still add programs afterwards.
                view.loadingDialog?.dismiss()
            },
            Response.ErrorListener { error ->
                Timber.d("====Login response ERROR: "+error.message)
                // Any failure, including a timeout, hides the dialog and shows a generic error
                // toast; the grid keeps what it showed before.
                view.loadingDialog?.dismiss()
                view.toast(R.string.Unknown_error_happened)
            }
        )

        // Timeout of 9000 ms, 0 retries and a backoff multiplier of 1, so a slow search fails once
        // and is not sent again.
        request.retryPolicy = DefaultRetryPolicy(9000, 0, 1f)
        // Queued on the app-wide Volley queue, which by default delivers its listeners on the main
        // thread.
        VolleySingleton.getInstance(view).addToRequestQueue(
            request
        )
    }
}
