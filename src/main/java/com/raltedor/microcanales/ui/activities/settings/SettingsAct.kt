/*
 * Shows the settings screen, where each row and icon passes its tap to SettingsActCtrl, which does
 * the navigation and the logout. Callers open the screen through navigate, which stores a
 * SettingsActMdl as JSON in the intent. onCreate reads that model back, builds the controller from
 * it and then wires the listeners. Each onResume reads the current Parse user again, so the login,
 * logout and profile rows match the session.
 */
package com.raltedor.microcanales.ui.activities.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.setVisible
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.parse.ParseUser

/**
 * Settings Screen
 */
class SettingsAct : BaseAct() {
    /**
     * The cast runs lazily on first use, so this must not be read before initialize has put a
     * SettingsActCtrl in baseController. The listeners only read it on a click, which comes after
     * onCreate.
     */
    private val controller: SettingsActCtrl by lazy { baseController as SettingsActCtrl }

    /**
     * Only getIntentData sets this. If the intent has no "model" extra, it stays unset and
     * initialize throws when it reads it. navigate always supplies the extra.
     */
    private lateinit var model: SettingsActMdl

    companion object {
        /**
         * The model travels as a JSON string under the key "model", so its item field must survive
         * a Gson round trip. With no argument, an empty SettingsActMdl is sent.
         */
        fun navigate(activity: Activity, model: SettingsActMdl = SettingsActMdl()) {
            val intent = Intent(activity, SettingsAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The order matters: the layout must exist before any findViewById, and the model must be
        // read before initialize hands it to the controller.
        getIntentData()
        initialize(savedInstanceState)
        configureActionBar()
        populate()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just at creation, so the rows follow a login or logout
        // done on another screen.
        handleUserStatus(ParseUser.getCurrentUser())
    }

    /**
     * getIntentData()
     * Description: 'Lee el modelo recibido como JSON en los extras del intent.'
     */
    private fun getIntentData() {
        if (this.intent.hasExtra("model")) {
            val gson = Gson()
            // Kotson's reified fromJson takes SettingsActMdl from the property type. The hasExtra
            // check makes the !! assertions hold for intents built by navigate.
            model = gson.fromJson(this.intent.extras!!.getString("model")!!)
        }
    }

    /**
     * configureActionBar()
     * Description: 'Activa el toolbar y esconde el titulo.'
     */
    private fun configureActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        if (toolbar != null) {
            // make action bar like a normal one
            setSupportActionBar(toolbar)
            // The title is set to empty so the toolbar shows no text. The layout may lack a
            // toolbar, which is why the null check is there.
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = SettingsActCtrl(this, model)
    }

    /**
     * setListeners()
     * Description: 'Asignar los listeners a todas las vistas del activity.'
     */
    private fun setListeners() {
        findViewById<ImageView>(R.id.ivExit)?.setOnClickListener { controller.onExit() }
        findViewById<TextView>(R.id.tvLogout)?.setOnClickListener { controller.onLogoutClick() }
        findViewById<TextView>(R.id.tvLogin)?.setOnClickListener { controller.onLoginClick() }
        findViewById<TextView>(R.id.tvMyProfile)?.setOnClickListener { controller.onMyProfileClick() }
        findViewById<TextView>(R.id.tvMyList)?.setOnClickListener { controller.onMyListClick() }
        findViewById<TextView>(R.id.tvContact)?.setOnClickListener { controller.onContactClick() }
        findViewById<TextView>(R.id.tvHelp)?.setOnClickListener { controller.onHelpClick() }
        findViewById<TextView>(R.id.tvPrivacyPolicy)?.setOnClickListener { controller.onPrivacyPolicyClick() }
        findViewById<TextView>(R.id.tvWhatIs)?.setOnClickListener { controller.onWhatIsClick() }
        findViewById<TextView>(R.id.tvTerms)?.setOnClickListener { controller.onTermConditionsClick() }
        findViewById<ImageView>(R.id.ivTwitter)?.setOnClickListener { controller.onTwitterClick() }
        findViewById<ImageView>(R.id.ivInstagram)?.setOnClickListener { controller.onInstagramClick() }
        findViewById<ImageView>(R.id.ivFacebook)?.setOnClickListener { controller.onFacebookClick() }
        findViewById<TextView>(R.id.tvClubbinTermsAndConditions).setOnClickListener { controller.onClubbinTermsAndConditionsClick() }
    }

    fun populate(){

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Exactly one of login and logout is shown: a null user means no session, so only login is
     * visible. My profile needs a user, so it shows with logout.
     */
    fun handleUserStatus(user: ParseUser?) {
        findViewById<TextView>(R.id.tvLogin).setVisible(user == null)
        findViewById<TextView>(R.id.tvLogout).setVisible(user != null)
        findViewById<TextView>(R.id.tvMyProfile).setVisible(user != null)
    }
}
