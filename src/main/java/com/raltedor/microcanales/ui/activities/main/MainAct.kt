/*
 * Hosts the main screen: it rebuilds a MainActMdl from the JSON intent extra, records the window
 * width in it and hands it to a MainActCtrl, which this activity then calls for refreshes, clicks
 * and scrolls. The controller calls back into onHeaderLoaded, onEmpty, onLoading and onContent to
 * draw the header and switch between the three screen states. navigate in the companion object
 * writes the same "model" extra that getIntentData reads. In onCreate, getIntentData must come
 * before initialize, and initialize before anything that touches controller.
 */
package com.raltedor.microcanales.ui.activities.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.extensions.dpToPx
import com.raltedor.microcanales.common.extensions.getWindowSize
import com.raltedor.microcanales.rx.common.extensions.clicks
import com.raltedor.microcanales.rx.common.extensions.filterRapidClicks
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.fragments.BaseFrag
import com.raltedor.microcanales.ui.views.banner.FixedSizeVideoView
import com.bumptech.glide.Glide
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.parse.ParseFile
import timber.log.Timber

class MainAct : BaseAct() {

    /**
     * The order is required: initialize reads model, which getIntentData sets, and it assigns
     * baseController, which the lazy controller reads on first use from setListeners' handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_main)

        Timber.d("On create")

        this.getIntentData()
        this.initialize(savedInstanceState)
        this.configureActionBar()
        this.populate()
        this.setListeners()
    }

    /**
     * Asks the controller to reload whenever the activity comes back from being stopped, for
     * example after returning from another screen.
     */
    override fun onRestart() {
        super.onRestart()

        this.controller.refresh()
    }

    /**
     * Set only in getIntentData from the "model" extra, and then given to the controller in
     * initialize.
     */
    private lateinit var model: MainActMdl
    /**
     * lazy keeps the first value it casts, so the first read must happen only after initialize has
     * assigned baseController.
     */
    private val controller by lazy {
        this.baseController as MainActCtrl
    }

    private fun getIntentData() {
        if (this.intent.hasExtra("model")) {
            val gson = Gson()
            // Reads the JSON string that navigate wrote with Gson().toJson, so the two must stay
            // in step on the extra name and the model type.
            this.model = gson.fromJson<MainActMdl>(this.intent.extras!!.getString("model")!!)
        }
    }

    private fun configureActionBar() {
        // The toolbar is optional in the layout; when present it becomes the action bar with an
        // empty title.
        if (this.findViewById<Toolbar>(R.id.toolbar) != null) {
            this.setSupportActionBar(this.findViewById<Toolbar>(R.id.toolbar))

            this.supportActionBar?.setTitle("")
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)

        /* Si no se ha guardado ningún video entonces se crea la lista */
        if (GenericSharedPrefMngr.getOfflineVideos(this).size == 0)
            GenericSharedPrefMngr.saveOfflineVideos(this, arrayListOf())

        // Stored before the controller is built, so the controller gets the x size from
        // getWindowSize with its first model.
        this.model.width = this.getWindowSize().x

        this.baseController = MainActCtrl(this, this.model)
    }

    override fun onResume() {
        super.onResume()
        // The header video is restarted only when onHeaderLoaded made it visible; otherwise it
        // stays hidden and is left alone.
        if (this.findViewById<VideoView>(R.id.header_video_bg).visibility == View.VISIBLE) {
            this.findViewById<VideoView>(R.id.header_video_bg).start()
        }
        this.autoPlayVideos(this.window.decorView)

        Timber.tag("_dev").d("INICIO APP")
    }

    /**
     * Walks the view tree depth-first from the decor view and starts every FixedSizeVideoView it
     * finds, at any nesting depth; it only recurses into children that are ViewGroups, so the cast
     * holds for those calls.
     */
    private fun autoPlayVideos(v: View) {
        val vg = v as ViewGroup
        for (i in 0 until vg.childCount) {
            val child = vg.getChildAt(i)
            (child as? ViewGroup)?.let { autoPlayVideos(it) }

            if (child is FixedSizeVideoView)
                child.start()
        }
    }

    /**
     * Shows the header and fills each optional part only when its argument is non-null; parts
     * already shown are never hidden again by a later call with nulls.
     */
    fun onHeaderLoaded(
        headerBackgroundVideo: ParseFile?, headerBackgroundImage: ParseFile?, headerLogo: ParseFile?,
        headerTitle: String?, headerDescription: String?, headerActionText: String?,
        headerActionUrl: String?
    ) {
        this.findViewById<RelativeLayout>(R.id.mainHeader).visibility = View.VISIBLE

        // A background video takes priority, and the image is loaded only when there is no video.
        if (headerBackgroundVideo != null) {
            this.findViewById<VideoView>(R.id.header_video_bg).visibility = View.VISIBLE
            // Looping is set once the player is prepared, so the background video repeats instead
            // of stopping at its end.
            this.findViewById<VideoView>(R.id.header_video_bg).setOnPreparedListener { mp ->
                mp.isLooping = true
            }
            this.findViewById<VideoView>(R.id.header_video_bg).apply {
                setVideoPath(headerBackgroundVideo.url)
                requestFocus()
                start()
            }

        } else if (headerBackgroundImage != null) {
            this.findViewById<ImageView>(R.id.header_image_bg).visibility = View.VISIBLE
            Glide.with(this).load(headerBackgroundImage.url).into(this.findViewById<ImageView>(R.id.header_image_bg))
        }

        if (headerLogo != null) {
            this.findViewById<ImageView>(R.id.header_logo).visibility = View.VISIBLE
            Glide.with(this).load(headerLogo.url).into(this.findViewById<ImageView>(R.id.header_logo))
        }

        if (headerTitle != null) {
            this.findViewById<TextView>(R.id.header_title).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.header_title).text = headerTitle
        }

        if (headerDescription != null) {
            this.findViewById<TextView>(R.id.header_description).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.header_description).text = headerDescription
        }

        // The button needs both a label and a URL; tapping it sends an ACTION_VIEW intent for the
        // parsed URL, which the system hands to whatever app handles it.
        if (headerActionText != null && headerActionUrl != null) {
            this.findViewById<Button>(R.id.header_cta).visibility = View.VISIBLE
            this.findViewById<Button>(R.id.header_cta).text = headerActionText
            this.findViewById<Button>(R.id.header_cta)?.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(headerActionUrl)
                })
            }
        }
    }

    private fun populate() {
        if (this.resources.getBoolean(R.bool.isTablet))
            dpToPx(122)

        if (this.resources.getBoolean(R.bool.isTablet))
            dpToPx(16)


        // Pull-to-refresh is switched off, but setRefreshing still shows or hides the spinner from
        // code.
        this.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
    }

    private fun setListeners() {
        // Every button below follows the same pattern: clicks are passed through
        // filterRapidClicks, errors go to an empty handler, and the subscription is stored in
        // disposables.
        this.disposables.add(this.findViewById<ImageView>(R.id.ivHamburguer)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onHamburgerClick()
        }, { }))

        this.disposables.add(this.findViewById<ImageView>(R.id.ivSearch)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onSearchClick()
        }, { }))

        this.disposables.add(this.findViewById<ImageView>(R.id.ivOffline)?.clicks()?.filterRapidClicks()?.subscribe({
            Timber.d("=======OFFLINECLICK")
            this.controller.onOfflineClick()
        }, { }))

        // The contact icon and the contact text both lead to the same controller call.
        this.disposables.add(this.findViewById<ImageView>(R.id.ivContact)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onContactClick()
        }, { }))

        this.disposables.add(this.findViewById<TextView>(R.id.tvContact)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onContactClick()
        }, { }))

        this.disposables.add(this.findViewById<TextView>(R.id.tvHelp)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onHelpClick()
        }, { }))

        this.disposables.add(this.findViewById<TextView>(R.id.tvPrivacyPolicy)?.clicks()?.filterRapidClicks()
            ?.subscribe({
                this.controller.onPrivacyPolicyClick()
            }, { }))

        this.disposables.add(this.findViewById<TextView>(R.id.tvTerms)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onTermConditionsClick()
        }, { }))

        this.disposables
            .add(
                this.findViewById<ImageView>(R.id.ivInstagram)?.clicks()?.filterRapidClicks()?.subscribe({
                    this.controller.onInstagramClick()
                }, { })
            )

        this.disposables.add(this.findViewById<ImageView>(R.id.ivTwitter)?.clicks()?.filterRapidClicks()?.subscribe({
            this.controller.onTwitterClick()
        }, { }))

        this
            .disposables.add(
                this.findViewById<ImageView>(R.id.ivFacebook)?.clicks()?.filterRapidClicks()?.subscribe({
                    this.controller.onFacebookClick()
                }, { })
            )

        // onRefresh is reached only through this listener, which SwipeRefreshLayout calls only
        // while the layout is enabled.
        this.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            this.controller.onRefresh()
        }

        // Every scroll event of the channel list goes to the controller together with the
        // RecyclerView itself.
        this.findViewById<RecyclerView>(R.id.rvChannels)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.d("scroll | recyclerView | dx: $dx | dy: $dy")
                controller.onScrolled(recyclerView)
            }
        })
    }

    /**
     * onEmpty, onLoading and onContent keep exactly one of lEmpty, lLoading and content visible at
     * a time, and only the loading state turns the refresh spinner on.
     */
    fun onEmpty() {
        this.findViewById<LinearLayout>(R.id.lEmpty)?.visibility = View.VISIBLE
        this.findViewById<LinearLayout>(R.id.lLoading)?.visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.content)?.visibility = View.GONE

        this.setRefreshing(false)
    }

    fun onLoading() {
        this.findViewById<LinearLayout>(R.id.lEmpty)?.visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.lLoading)?.visibility = View.VISIBLE
        this.findViewById<LinearLayout>(R.id.content)?.visibility = View.GONE

        this.setRefreshing()
    }

    fun onContent() {
        this.findViewById<LinearLayout>(R.id.lEmpty)?.visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.lLoading)?.visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.content)?.visibility = View.VISIBLE

        this.setRefreshing(false)
    }

    /* INI --- Reference Vars --- */
    private var activeFragment: BaseFrag? = null
    /* END --- Reference Vars --- */

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Whatever super returns is ignored; the result comes from the active fragment, or false
        // when there is none.
        return this.activeFragment?.onOptionsItemSelected(item) ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the active fragment after the activity's own handling; with no
        // active fragment nothing more happens.
        this.activeFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are passed on to the active fragment in the same way.
        this.activeFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun setRefreshing(refreshing: Boolean = true) {
        // Posted to the layout's message queue, so the change runs after the current UI work, such
        // as the layout pass when this is called from onCreate.
        this.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.post {
            this.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = refreshing
        }
    }

    companion object {
        /**
         * Serialises model to JSON under "model", the same extra getIntentData reads, and starts
         * the activity for a result with code; with no model given, an empty MainActMdl() is sent.
         */
        fun navigate(activity: AppCompatActivity, code: Int, model: MainActMdl = MainActMdl()) =
            activity.startActivityForResult(
                Intent(activity, MainAct::class.java).apply { this.putExtra("model", Gson().toJson(model)) },
                code
            )
    }
}
