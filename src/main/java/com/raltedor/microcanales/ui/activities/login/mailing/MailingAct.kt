/*
 * Shows a screen that asks the signed-in user whether to receive mailings and hands each answer to
 * MailingActCtrl. navigate serializes a MailingActMdl to JSON under the "model" extra, and
 * onCreate reads it back before building the controller. The two buttons are wired through
 * filterRapidClicks to the controller, which records the choice and closes the screen. The
 * toolbar's Up arrow also closes it, but without recording anything.
 */
package com.raltedor.microcanales.ui.activities.login.mailing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.rx.common.extensions.clicks
import com.raltedor.microcanales.rx.common.extensions.filterRapidClicks
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MailingAct : BaseAct() {
    private lateinit var model: MailingActMdl

    /**
     * Lazy cast of baseController, which is only valid once initialize has assigned it, so it must
     * not be read earlier in onCreate.
     */
    private val controller: MailingActCtrl by lazy { baseController as MailingActCtrl }

    companion object {

        /**
         * The model travels as a JSON string because Intent extras take strings; getIntentData
         * reverses this under the same "model" key.
         */
        fun navigate(activity: Activity, model: MailingActMdl = MailingActMdl()) {
            // creates intent
            val intent = Intent(activity, MailingAct::class.java)

            // sends original data
            intent.putExtra("model", Gson().toJson(model))

            // start activity
            activity.startActivity(intent)
        }

    }

    /**
     * getIntentData must run before initialize, because initialize passes the lateinit model into
     * the controller constructor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // preload
        super.onCreate(savedInstanceState)

        // sets view
        setContentView(R.layout.activity_mailing)

        //intent
        getIntentData()

        // initializes vars
        initialize(savedInstanceState)

        // sets action bar
        configureActionBar()

        // populates fields
        populate()

        // sets up listeners/callbacks
        setListeners()


    }


    private fun getIntentData() {
        // any extra's attached?
        if (intent.hasExtra("model")) {
            val gson = Gson()
            // The anonymous TypeToken subclass gives Gson the concrete MailingActMdl type to build
            // from the JSON.
            model = gson.fromJson(
                intent.extras!!.getString("model")!!,
                object : TypeToken<MailingActMdl>() {

                }.type
            )
        }
    }

    private fun configureActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // The title is left blank, and the Up arrow is enabled so that android.R.id.home
            // reaches onOptionsItemSelected.
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

    }

    override fun initialize(savedInstanceState: Bundle?) {
        // calls super
        super.initialize(savedInstanceState)

        // sets controller
        baseController = MailingActCtrl(
            this,
            model
        )

    }

    fun populate() {

    }

    /**
     * Each subscription is kept in disposables, and its error handler does nothing, so click
     * errors are dropped silently.
     */
    private fun setListeners() {
        // On Click, Keep updated
        disposables.add(findViewById<TextView>(R.id.btKeepUpdated)?.clicks()?.filterRapidClicks()?.subscribe({
            controller.onKeepUpdatedClick()
        }, {

        }))

        // On Click, Not for now
        disposables.add(findViewById<TextView>(R.id.btNotForNow)?.clicks()?.filterRapidClicks()?.subscribe({
            controller.onNotForNowClick()
        }, {

        }))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // inflate menu
        menuInflater.inflate(R.menu.none, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // The Up arrow finishes the screen without calling writeValue.
            android.R.id.home -> {
                finish()
                return true
            }

        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
