package com.raltedor.microcanales.ui.activities.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

/**
 * Opened for a result. Its model travels as a JSON string extra, so it is rebuilt from the Intent
 * if the activity is recreated.
 */
class WelcomeAct : BaseAct() {

    //region ================================ Variables ============================================

    // ───────────────────────────────────────────────────────────────────────────────────── Model ──

    private lateinit var model: WelcomeActMdl

    /**
     * Returns the activity controller
     */
    private val controller: WelcomeActCtrl by lazy { baseController as WelcomeActCtrl }

    //endregion =================================================================================

    //region ============================== Override Methods ===================================

    // ───────────────────────────────────────────────────────────────────────────────── onCreate ──
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set content view
        setContentView(R.layout.activity_welcome)

        // Get intent information
        getIntentData()

        // Setup
        initialize(savedInstanceState)
        // Order matters: the controller must exist before listeners can call it.
        configureActionBar()
        populate()
        setListeners()
    }

    //endregion ================================ Override Methods ===================================

    //region ============================== Methods =============================================

    // ────────────────────────────────────────────────────────────────────── getIntentData ──
    private fun getIntentData() {
        // navigate always sets this extra. initialize reads model unconditionally, so a launch
        // without it fails there.
        if (intent.hasExtra("model")) {
            // item is typed Any?, so Gson rebuilds it as generic maps, lists and primitives, not
            // as the caller's original class.
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
    }

    // ────────────────────────────────────────────────────── configureActionBar ──

    private fun configureActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.title = "TODO"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    // ──────────────────────────────────────────────────────────────────── initialize ──

    /**
     * Processes all required data and UI settings
     */
    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)

        // Initialize activity controller
        baseController = WelcomeActCtrl(this, model)
    }

    // ─────────────────────────────────────────────────────────────────────── populate ──

    /**
     * Populates the UI with the initialized data
     */
    fun populate() {

    }

    // ──────────────────────────────────────────────────────────────────── setListeners ──

    /**
     * Sets all listeners
     */
    private fun setListeners() {
        // Set on click listeners
        findViewById<Button>(R.id.btnContinue)?.setOnClickListener {
            // The controller stores the seen flag and ends the screen with RESULT_OK.
            controller.onContinueClick()
        }
    }

    //endregion ================================ Methods =============================================

    //region ============================== Overrides =============================================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    /**
     * Finishing here sets no result, so the caller receives RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var handled = false

        when (item.itemId) {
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
    //endregion ============================== Overrides =============================================

    //region ============================== Companion Object ===================================

    /**
     * Contains static values and methods
     */
    companion object {

        //
        // Methods
        //

        // ─────────────────────────────────────────────────────────────────────────────── navigate ──

        /**
         * Static method used to navigate to this activity
         * @param activity Required for navigation and should never be null
         * @param model Model used to pass information to this activity
         */
        fun navigate(
            activity: Activity,
            requestCode: RequestCode,
            model: WelcomeActMdl = WelcomeActMdl()
        ) {
            // By default the model holds a null item. requestCode.value is the code the caller's
            // onActivityResult receives.
            val intent = Intent(activity, WelcomeAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivityForResult(intent, requestCode.value)
        }


    }

    //endregion ========================= Companion Object ===================================

}
