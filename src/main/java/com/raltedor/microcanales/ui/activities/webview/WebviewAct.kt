package com.raltedor.microcanales.ui.activities.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.setJavascriptEnabled
import com.raltedor.microcanales.ui.activities.BaseAct
import timber.log.Timber

/**
 * Shows one URL in a WebView and keeps every link clicked in the page inside that same WebView.
 * The WebviewActMdl arrives through the static mdl field, not through an Intent extra.
 */
class WebviewAct : BaseAct() {

    //region ================================ Variables ============================================

    // ───────────────────────────────────────────────────────────────────────────────────── Model ──

    private lateinit var model: WebviewActMdl

    /**
     * Returns the activity controller
     */
    private val controller: WebviewActCtrl by lazy { baseController as WebviewActCtrl }

    //endregion =================================================================================

    //region ============================== Override Methods ===================================

    // ───────────────────────────────────────────────────────────────────────────────── onCreate ──

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set content view
        setContentView(R.layout.activity_webview)

        // Get intent information
        getIntentData()
        // finish() inside getIntentData does not stop onCreate. Without this return, initialize
        // would read the unset lateinit model and throw.
        if (!::model.isInitialized) return

        // Setup
        initialize(savedInstanceState)
        // initialize must run first: the lazy controller casts baseController on first use, and
        // setListeners' callback relies on that.
        configureActionBar()
        populate()
        setListeners()
    }

    //endregion ================================ Override Methods ===================================

    //region ============================== Methods =============================================

    private fun getIntentData() {
        // The model is handed over in memory, so it is lost if the process is recreated. In that
        // case mdl is null and the activity closes. Clearing mdl keeps a later launch from picking
        // up a stale model.
        mdl?.let {
            model = it
            mdl = null
        } ?: run {
            finish()
            Timber.e("mdl is null, and should never be. Aborting activity launch")
            return
        }
    }

    private fun configureActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Processes all required data and UI settings
     */
    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)

        // Initialize activity controller
        baseController = WebviewActCtrl(this, model)
    }

    /**
     * Populates the UI with the initialized data
     */
    fun populate(rootView: View? = null) {
        Timber.d("loadUrl: " + model.url)
        // JavaScript is enabled before loadUrl so the first page already runs its scripts.
        findViewById<WebView>(R.id.webView)?.setJavascriptEnabled(true)
        findViewById<WebView>(R.id.webView)?.loadUrl(model.url)
    }

    /**
     * Sets all listeners
     */
    private fun setListeners() {


        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Returning true cancels the WebView's own load. The controller loads the URL
                // again through loadUrl instead.
                return controller.shouldOverrideUrlLoading(view, request)
            }
        }

    }

    /**
     * Called by WebviewActCtrl for each navigation it takes over.
     */
    fun loadUrl(url: String) {
        findViewById<WebView>(R.id.webView)?.loadUrl(url)
    }

    //endregion ================================ Methods =============================================

    //region ============================== Overrides =============================================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var handled = false

        when (item.itemId) {
            // The up arrow closes this screen instead of navigating to a parent activity.
            android.R.id.home -> {
                handled = true
                finish()
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    override fun onBackPressed() {


        // Back walks the page history first. The activity closes only once there is no earlier
        // page.
        if (findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView>(R.id.webView)?.goBack()
        } else {
            super.onBackPressed()
        }

    }
    //endregion ============================== Overrides =============================================

    //region ============================== Companion Object ===================================

    /**
     * Contains static values and methods
     */
    companion object {

        //
        // Variables
        //

        // ─────────────────────────────────────────────────────────────────────────────────── mdl ──
        /**
         * Local static type state, used to pass data into this activity
         */
        private var mdl: WebviewActMdl? = null

        //
        // Methods
        //

        // ─────────────────────────────────────────────────────────────────────────────── navigate ──

        /**
         * Static method used to navigate to this activity
         * @param activity Required for navigation and should never be null
         * @param model Model used to pass information to this activity
         */
        fun navigate(activity: Activity, model: WebviewActMdl) {
            // The Intent carries no extras. Two navigate calls before the first onCreate leave
            // only the second model.
            val intent = Intent(activity, WebviewAct::class.java)
            WebviewAct.mdl = model
            activity.startActivity(intent)
        }


    }

    //endregion ========================= Companion Object ===================================

}
