/*
 * Shows an email entry screen and passes its clicks to a controller. The screen's model arrives as
 * JSON in the launching Intent. navigate writes the model to the "model" extra with Gson, and
 * getIntentData reads it back. The order in onCreate matters: model is lateinit and the controller
 * is built from it in initialize. The controller property casts baseController lazily, so it must
 * only be used after initialize has run.
 */
package com.raltedor.microcanales.ui.activities.login.email

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

class EnterEmailAct: BaseAct() {

    private val controller: EnterEmailActCtrl by lazy { baseController as EnterEmailActCtrl }
    private lateinit var model: EnterEmailActMdl

    companion object{

        /**
         * Called without a model, this starts the screen with an empty email.
         */
        fun navigate(activity: Activity, model: EnterEmailActMdl = EnterEmailActMdl()){
            val intent = Intent(activity, EnterEmailAct::class.java)
            val modelJson = Gson().toJson(model)
            intent.putExtra("model", modelJson)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_email_password)
        // Must run before initialize, because EnterEmailActCtrl is constructed with model.
        getIntentData()
        initialize(savedInstanceState)
        configureActionBar()

        setListeners()
    }

    private fun configureActionBar(){
        findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun getIntentData(){
        // If the extra is missing, model stays unset and the controller construction in initialize
        // throws.
        if (intent.hasExtra("model")) {
            model = Gson().fromJson<EnterEmailActMdl>(intent.extras!!.getString("model")!!)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = EnterEmailActCtrl(this, model)
    }

    private fun setListeners(){
        findViewById<Button>(R.id.btContinue).setOnClickListener {
            // Ignores taps for 150 ms so that rapid repeated taps do not call onContinue several
            // times.
            it.isClickable = false
            it.postDelayed({it.isClickable = true},150)
            controller.onContinue()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            // The toolbar's up arrow just closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
