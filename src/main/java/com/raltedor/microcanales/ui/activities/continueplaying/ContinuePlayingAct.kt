/*
 * Shows a screen that offers to play a program from the start or to continue it, reading its model
 * as JSON from the launching intent. The model must be read before initialize, because the
 * controller built there uses it. Both buttons open PlayerAct and then close this screen half a
 * second later.
 */
package com.raltedor.microcanales.ui.activities.continueplaying

import android.content.Intent
import android.os.Bundle
import com.raltedor.microcanales.R
import com.raltedor.microcanales.rx.common.extensions.clicks
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.activities.player.PlayerAct
import com.raltedor.microcanales.ui.activities.player.PlayerActMdl
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.inlacou.exinput.rx.filterRapidClicks
import com.inlacou.pripple.RippleLinearLayout
import android.app.Activity

class ContinuePlayingAct : BaseAct() {
    /**
     * Valid only after initialize has stored a ContinuePlayingActCtrl in baseController.
     */
    private val controller: ContinuePlayingActCtrl by lazy { baseController as ContinuePlayingActCtrl }
    private lateinit var model: ContinuePlayingActMdl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.continue_playing)
        // Must run before initialize: without a "model" extra the lateinit model stays unset, and
        // building the controller then fails.
        getIntentData()
        initialize(savedInstanceState)
        initUI()
    }

    private fun initUI() {
        disposables.add(findViewById<RippleLinearLayout>(R.id.rllPlayStart).clicks().filterRapidClicks().subscribe{
            launchPlayer()
        })

        disposables.add(findViewById<RippleLinearLayout>(R.id.rllPlayContinue).clicks().filterRapidClicks().subscribe{
            launchPlayerContinue()
        })
    }

    private fun launchPlayer(){
            PlayerAct.navigate(this, PlayerActMdl(model.item))
            // Closes this screen 500 ms after starting the player, so back navigation does not
            // return here.
            findViewById<RippleLinearLayout>(R.id.rllPlayContinue).postDelayed({ finish() }, 500)
    }

    private fun launchPlayerContinue(){
            // Unlike launchPlayer, passes the saved position from along with the program.
            PlayerAct.navigate(this, PlayerActMdl(model.item, 0.0, model.from))
            findViewById<RippleLinearLayout>(R.id.rllPlayContinue).postDelayed({ finish() }, 500)
    }



    /**
     * Overrides
     */

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        // The controller fills the continue label in its constructor, so setContentView must
        // already have run.
        baseController = ContinuePlayingActCtrl(this, model)

    }



    private fun getIntentData() {
        if (intent.hasExtra("model"))
            // Reverses the Gson serialization done in navigate.
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
    }

    /**
     * Companion
     */

    companion object {
        fun navigate(activity: Activity, model: ContinuePlayingActMdl) {
            val intent = Intent(activity, ContinuePlayingAct::class.java)
            // Stored under the same "model" key that getIntentData reads back.
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }
}
