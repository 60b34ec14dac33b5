/*
 * Screen that receives a ForbiddenActMdl as JSON in the "model" intent extra, rebuilds it with
 * Gson and hands it to a ForbiddenActCtrl. onCreate runs in a fixed order: layout, reading the
 * extra, creating the controller, then toolbar setup, populate and listeners, so each step finds
 * what the previous one set up. The toolbar's up arrow closes the screen.
 */
package com.raltedor.microcanales.ui.activities.forbidden

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.BaseAct
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ForbiddenAct : BaseAct() {

    private lateinit var model: ForbiddenActMdl
    /**
     * The cast runs on first access and is then cached, so reading this before initialize has set
     * baseController would fail.
     */
    private val controller : ForbiddenActCtrl by lazy {
        baseController as ForbiddenActCtrl
    }

    companion object {
        /**
         * Serializes the model with Gson into the "model" string extra that getIntentData reads
         * back; the default model has a null item.
         */
        fun navigate(activity: Activity, model: ForbiddenActMdl = ForbiddenActMdl()) {
            val intent = Intent(activity, ForbiddenAct::class.java).apply {
                putExtra("model", Gson().toJson(model))
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forbidden)
        getIntentData()
        initialize(savedInstanceState)
        configureActionBar()
        populate()
        setListeners()
    }

    private fun getIntentData() {
        // The extra is expected here: initialize reads the lateinit model, which stays unset when
        // the extra is absent.
        if (intent.hasExtra("model")) {
            val gson = Gson()
            val json = intent.extras!!.getString("model")!!
            val type = object : TypeToken<ForbiddenActMdl>() {}.type
            model = gson.fromJson(json, type)
        }
    }

    private fun configureActionBar() {
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.title = "TODO"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = ForbiddenActCtrl(this, model)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setListeners() {
    }

    fun populate() {
    }
}
