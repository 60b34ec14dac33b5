/*
 * Plays one video in a fullscreen activity. The model arrives as a JSON string in the intent extra
 * "model" and is turned back into a PlayerActMdl, which PlayerActCtrl is then built around.
 * populatePlayer looks up the video by id in the Brightcove catalog, adds it to the player view
 * and starts playback. Half a second later it hands off to the controller's populate. A Cast
 * session listener shows the program's image as a splash screen on the receiver; it is registered
 * once a video loads and removed in onDestroy.
 */
package com.raltedor.microcanales.ui.activities.player

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.disableScreenTimeout
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.common.extensions.setVisible
import com.raltedor.microcanales.ui.activities.BaseAct
import com.brightcove.cast.DefaultSessionManagerListener
import com.brightcove.cast.GoogleCastComponent
import com.brightcove.cast.model.BrightcoveCastCustomData
import com.brightcove.cast.model.SplashScreen
import com.brightcove.cast.util.BrightcoveChannelUtil
import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.CatalogError
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventType
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video
import com.brightcove.player.model.WebVTTDocument
import com.brightcove.player.network.HttpRequestConfig
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import android.view.View
import com.brightcove.player.view.BrightcoveExoPlayerVideoView

import timber.log.Timber

class PlayerAct : BaseAct() {

    private lateinit var model: PlayerActMdl
    /**
     * The getter runs findViewById on every access, so it only works after setContentView; the !!
     * throws if the layout has no view with this id.
     */
    private val brightCovePlayerView get() = findViewById<BrightcoveExoPlayerVideoView>(R.id.brightCovePlayerView)!!
    private val mute get() = findViewById<View>(R.id.mute)!!
    private val unMute get() = findViewById<View>(R.id.unMute)!!

    companion object {

        /**
         * The model is sent as a Gson JSON string under the key "model", and getIntentData reads
         * that same key, so the two keys must match.
         */
        fun navigate(activity: Activity, model: PlayerActMdl) {
            val intent = Intent(activity, PlayerAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    /**
     * The cast runs on first access and the result is cached. Nothing may touch controller before
     * initialize has set baseController to a PlayerActCtrl.
     */
    private val controller by lazy {
        baseController as PlayerActCtrl
    }

    /**
     * Sent as the application id in the Cast custom data built by initCustomData.
     */
    private val PROPERTY_APPLICATION_ID
        get() = "com.raltedor.microcanales.ui.activities.player"

    /**
     * The order matters. getIntentData must set the lateinit model before initialize and populate
     * read it. setContentView must come before any of the view getters are used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("====onCreate")
        setContentView(R.layout.activity_player)
        getIntentData()
        initialize(savedInstanceState)
        configureActionBar()
        populate()
        setListeners()
        Timber.d("====PlayerAct: $model")
        disableScreenTimeout()
        // The fullscreen flag is cleared and then added again, and layout-no-limits is set in
        // between, so the window can draw outside the normal screen bounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * If the extras or the "model" key are missing, model is never assigned, and the next read of
     * it in initialize throws UninitializedPropertyAccessException.
     */
    private fun getIntentData() {
        intent?.extras?.let { extras ->
            extras.getString("model")?.let {
                val type: Type = object : TypeToken<PlayerActMdl>() {}.getType()
                this.model = Gson().fromJson(it, type)
            }
        }
    }

    /**
     * Runs only when the layout has a toolbar. The title is blanked and the up arrow is shown;
     * onOptionsItemSelected handles the up arrow by finishing.
     */
    private fun configureActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setTitle("")
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }


    /**
     * super.initialize runs first, then the controller is created with the model that
     * getIntentData deserialized.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = PlayerActCtrl(this, model)
    }

    fun populate() {
        Timber.d("populate: ${model.toJson()}")
        populatePlayer()
    }

    /**
     * Picks the TV or the regular media controller layout at run time. Volume is set to the
     * unmuted level before the mute buttons are wired up.
     */
    private fun populatePlayer() {
        Timber.d("video: ${model.program.video?.toJson()}")
        val mediaController = BrightcoveMediaController(
            brightCovePlayerView,
            if (BrightcoveMediaController.checkTvMode(this)) R.layout.media_controller_tv else R.layout.media_controller
        )
        brightCovePlayerView.setMediaController(mediaController)

        setMute(false)
        initMuteUnMuteButtons()

        val configBuilder = HttpRequestConfig.Builder()
        val catalog = Catalog.Builder(
            brightCovePlayerView.eventEmitter,
            getString(R.string.accountId)
        )
            .setBaseURL("https://edge.api.brightcove.com/playback/v1")
            .setPolicy(getString(R.string.policyKey))
            .build()
        // The view is cleared before the async lookup, so after onVideo the player holds only the
        // video that was fetched.
        brightCovePlayerView.clear()
        // A missing video or Brightcove id is turned into an empty string rather than null.
        catalog.findVideoByID(
            model.program.video?.brightCoveInfo?.id.orEmpty(),
            configBuilder.build(),
            object : VideoListener() {
                // Runs once the catalog returns the video. It adds the video, sets up Cast, then
                // starts playback. controller.populate is posted on the player view with a 500 ms
                // delay, so it runs after start instead of inside this callback.
                override fun onVideo(video: Video) {

                    brightCovePlayerView.add(video)
                    initCustomData(configBuilder)
                    brightCovePlayerView.start()
                    brightCovePlayerView.postDelayed({
                        controller.populate()
                    }, 500)
                }

                // A catalog failure only shows a long toast; the activity stays open with an empty
                // player.
                override fun onError(errors: List<CatalogError>) {
                    super.onError(errors)

                    Toast.makeText(this@PlayerAct, "Error loading from catalog", Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

    /**
     * When a Cast session starts, the program's imageH, if not null, is sent as a splash screen.
     * This assumes the Session is a CastSession.
     */
    private val defaultSessionManagerListener: DefaultSessionManagerListener =
        object : DefaultSessionManagerListener() {
            override fun onSessionStarted(castSession: Session, s: String) {
                super.onSessionStarted(castSession, s)

                model.program.imageH?.let {
                    BrightcoveChannelUtil.castSplashScreen(castSession as CastSession, SplashScreen(it))
                }
            }
        }

    /**
     * Builds Cast custom data from the account id and policy key string resources and
     * PROPERTY_APPLICATION_ID. It then builds a GoogleCastComponent on the player's event emitter
     * with autoplay and custom data turned on.
     */
    private fun initCustomData(configBuilder: HttpRequestConfig.Builder) {
        val adConfigId = ""
        if (!TextUtils.isEmpty(adConfigId)) {
            configBuilder.addQueryParameter(
                "ad_config_id",
                adConfigId
            )
        }

        val customData = BrightcoveCastCustomData.Builder(this)
            .setAccountId(getString(R.string.accountId))
            .setPolicyKey(getString(R.string.policyKey))
            .setBrightcoveAuthorizationToken(null)
            .setAdConfigId(adConfigId)
            .setApplicationId(PROPERTY_APPLICATION_ID)
            .build()

        val googleCastComponent = GoogleCastComponent.Builder(
            brightCovePlayerView.eventEmitter,
            this
        )
            .setAutoPlay(true)
            .setEnableCustomData(true)
            .setCustomData(customData)
            .build()

        // The listener is added only when a shared CastContext and its session manager exist.
        // onDestroy removes it under the same checks.
        val instance = CastContext.getSharedInstance()
        if (instance != null) {
            val castSessionManager = instance.getSessionManager()
            if (castSessionManager != null) {
                castSessionManager.addSessionManagerListener(defaultSessionManagerListener)
            }
        }
        googleCastComponent.isSessionAvailable
    }

    /**
     * Most of these handlers only print the event type and its properties. The EventType.ALL
     * handler is the one that changes the UI.
     */
    private fun setListeners() {
        brightCovePlayerView.eventEmitter.on(EventType.CONFIGURATION_CHANGED) { event ->
            println("-------------> 1 " + event.type)
        }
        // Hides or shows the action bar together with the player's media controls, so the toolbar
        // follows the controls' visibility.
        brightCovePlayerView.eventEmitter.on(
            EventType.ALL
        ) { event ->
            if (event.type == EventType.DID_HIDE_MEDIA_CONTROLS) {
                println("-------------> 11 " + event.type)
                supportActionBar?.hide()
            } else if (event.type == EventType.DID_SHOW_MEDIA_CONTROLS) {
                println("-------------> 11 " + event.type)
                supportActionBar?.show()
            }
        }

        brightCovePlayerView.eventEmitter.on(EventType.CAPTION) { event ->
            println("-------------> 2 " + event.type)
        }

        brightCovePlayerView.eventEmitter.on(EventType.CAPTIONS_AVAILABLE) { event ->
            println("-------------> 3 " + event.type)

            event.properties.values.toList().forEach {
                println("-------------> 3 " + it)
            }
        }
        brightCovePlayerView.eventEmitter.on(EventType.CAPTIONS_DIALOG_OK) { event ->
            println("-------------> 4 " + event.type)

        }
        brightCovePlayerView.eventEmitter.on(EventType.CAPTIONS_DIALOG_SETTINGS) { event ->
            println("-------------> 5 " + event.type)

        }
        brightCovePlayerView.eventEmitter.on(EventType.CAPTIONS_LANGUAGES) { event ->
            println("-------------> 6 " + event.type)
            event.properties.values.toList().forEach {
                println("-------------> 6 " + it)

            }
        }
        brightCovePlayerView.eventEmitter.on(EventType.TOGGLE_CLOSED_CAPTIONS) { event ->
            println("-------------> 7 " + event.type)
            event.properties.values.toList().forEach {
                println("-------------> 7 " + it)

            }
        }
        // Only WebVTTDocument values among the event properties are looked at; their caption and
        // region counts are printed.
        brightCovePlayerView.eventEmitter.on(EventType.DID_LOAD_CLOSED_CAPTIONS) { event ->
            println("-------------> 8 " + event.type)

            event.properties.values.toList().forEach {
                if (it !is WebVTTDocument) return@forEach
                println("-------------> 8 " + it.captions.size)

                println("-------------> 8 " + it.regions.size)

            }
        }

        brightCovePlayerView.eventEmitter.on(EventType.CLOSED_CAPTIONING_ERROR) { event ->
            println("-------------> 9 " + event.type)
        }
        brightCovePlayerView.eventEmitter.on(EventType.SELECT_CLOSED_CAPTION_TRACK) { event ->
            println("-------------> 10 " + event.type)

        }
    }

    private fun getCaptionsForLanguageCode(
        video: Video?,
        languageCode: String
    ): Pair<Uri, BrightcoveCaptionFormat>? {
        val captionSources: List<Pair<Uri, BrightcoveCaptionFormat>>? =
            video?.properties?.get(Video.Fields.CAPTION_SOURCES) as? List<Pair<Uri, BrightcoveCaptionFormat>>
        return captionSources?.firstOrNull {
            it.second.language() == languageCode
        }
    }

    /**
     * Finds the captions for the language code specified and selects that caption track.
     */
    private fun selectCaption(video: Video?, language: String) {
        val subtitle = getCaptionsForLanguageCode(video, language)
        // Only a non-empty caption uri is selected
        if (subtitle!!.first != Uri.EMPTY) {
            // Captions with a brightcove:// uri are not loaded here
            if (!subtitle!!.first.toString().startsWith("brightcove://")) {
                // Tell the closed caption controller to load the captions for this uri and type

                brightCovePlayerView.closedCaptioningController.loadCaptionsService.loadCaptions(
                    subtitle.first,
                    subtitle!!.second!!.type()
                )
            }
            // Create the propertiesMap needed for the SELECT_CLOSED_CAPTION_TRACK event
            val propertiesMap: MutableMap<String, Any> = HashMap()
            // Add the caption format and uri
            propertiesMap[Event.CAPTION_FORMAT] = subtitle!!.second
            propertiesMap[Event.CAPTION_URI] = subtitle!!.first
            // Emit the event into the system through the BrightCoveExoPlayerVideoView
            brightCovePlayerView.eventEmitter.emit(
                EventType.SELECT_CLOSED_CAPTION_TRACK,
                propertiesMap
            )
        }
    }

    /**
     * Adds the Cast media route button to the menu and makes sure the action bar is visible once
     * the menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        GoogleCastComponent.setUpMediaRouteButton(this, menu)
        supportActionBar?.show()
        return true
    }

    /**
     * Clears the player first. The early returns skip listener removal when there is no shared
     * CastContext or session manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        brightCovePlayerView.clear()

        val instance = CastContext.getSharedInstance() ?: return
        val castSessionManager = instance.sessionManager ?: return
        castSessionManager.removeSessionManagerListener(defaultSessionManagerListener)
    }

    /**
     * System bars are hidden again on every resume, because they can reappear while the activity
     * is paused or after a swipe.
     */
    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }

    /**
     * Tells the controller that playback is being paused whenever the activity leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        controller.onVideoPause()
    }


    /**
     * Each button swaps itself out for the other one. Tapping mute sets the volume to zero, hides
     * mute and shows unMute; unMute does the reverse.
     */
    private fun initMuteUnMuteButtons() {
        mute.setOnClickListener {
            setMute(true)
            setMuteUnMuteButtonState(false, true)
        }
        unMute.setOnClickListener {
            setMute(false)
            setMuteUnMuteButtonState(true, false)
        }
    }

    /**
     * Volume changes go out as a "setVolume" event with a "volume" property: 0f when muting,
     * otherwise the fixed value set below.
     */
    private fun setMute(mute: Boolean) {
        var volume = 200f
        if (mute) {
            volume = 0f
        }

        val propertiesMap = HashMap<String, Any>()
        propertiesMap["volume"] = volume

        brightCovePlayerView.eventEmitter.emit("setVolume", propertiesMap)
    }

    private fun setMuteUnMuteButtonState(muteVisible: Boolean, unMuteVisible: Boolean) {
        mute.setVisible(muteVisible)
        unMute.setVisible(unMuteVisible)
    }

    /**
     * Does nothing if the decor view has no insets controller. A swipe shows the bars only for a
     * moment, after which they hide again.
     */
    private fun hideSystemBars() {
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(window.decorView) ?: return
        // Configure the behavior of the hidden system bars
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Hide both the status bar and the navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * The toolbar's up arrow closes the activity; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun addDRM(): String {
        return "https://widevine-dash.ezdrm.com/proxy?pX=YOUR_PX_ID";
    }

}
