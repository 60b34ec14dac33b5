/*
 * Screen where a code is entered: it receives an EnterCodeActMdl as a JSON extra, builds its
 * controller from that model, and forwards Continue taps to the controller. The order of calls in
 * onCreate matters, because getIntentData must set model before initialize passes it to
 * EnterCodeActCtrl. The lazy controller property also reads baseController only on first use,
 * which happens after initialize has assigned it. The up arrow finishes the activity and returns
 * to the previous screen.
 */
package com.raltedor.microcanales.ui.activities.login.code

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

class EnterCodeAct : BaseAct() {
    private lateinit var model: EnterCodeActMdl
    private val controller: EnterCodeActCtrl by lazy { baseController as EnterCodeActCtrl }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_code)
        getIntentData()
        initialize(savedInstanceState)
        configureActionBar()
        setListeners()
    }

    private fun getIntentData() {
        // Decodes the JSON string written by navigate back into an EnterCodeActMdl through
        // kotson's reified fromJson.
        if (intent.hasExtra("model")) model = Gson().fromJson(intent.extras!!.getString("model")!!)
    }

    private fun configureActionBar() {
        findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = EnterCodeActCtrl(this, model)
    }

    private fun setListeners() {
        findViewById<Button>(R.id.btContinue)?.setOnClickListener {
            with(it) {
                // The button stops accepting taps for 150 ms, so a quick double tap does not call
                // onContinue twice.
                isClickable = false
                postDelayed({ isClickable = true }, 150)
            }
            controller.onContinue()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        finish()
        true
    } else super.onOptionsItemSelected(item)

    companion object {
        // The model travels as a Gson JSON string in the "model" extra, which getIntentData
        // decodes on the other side.
        fun navigate(activity: Activity, model: EnterCodeActMdl) {
            activity.startActivity(Intent(activity, EnterCodeAct::class.java).apply { putExtra("model", Gson().toJson(model)) })
        }
    }
}
