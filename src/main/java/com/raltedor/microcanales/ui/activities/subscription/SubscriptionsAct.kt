/*
 * Shows the subscription plan picker. The monthly or yearly option is chosen through radio images
 * and passed to the controller, and on each resume the plan the user already holds is marked with
 * bold text and a check icon. The model arrives as JSON in the "model" extra, written by navigate
 * and read back in onCreate before the controller is built around it. onCreate must call
 * getIntentData, then initialize, then anything that touches controller, because controller is
 * only a cast of baseController, which initialize assigns.
 */
package com.raltedor.microcanales.ui.activities.subscription

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.inlacou.pripple.RippleLinearLayout
import com.parse.ParseUser

class SubscriptionsAct : BaseAct() {

    /**
     * Assigned once in getIntentData; reading it before that throws because it is lateinit.
     */
    private lateinit var model: SubscriptionsActMdl
    /**
     * Resolved on first use by casting baseController, so any access before initialize assigns it
     * fails.
     */
    private val controller : SubscriptionsActCtrl by lazy { baseController as SubscriptionsActCtrl }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)
        getIntentData()
        initialize(savedInstanceState)
        findViewById<RippleLinearLayout>(R.id.rllActivateSubscription).setOnClickListener { controller.onActivateSubscriptionClick() }
        findViewById<TextView>(R.id.tvMoreInfo).setOnClickListener { controller.onActivateMoreInfoClick() }
        // The plan the user already holds gets no click listener and is not preselected. When
        // productId matches neither id, both blocks run and setYearly runs last, so yearly ends up
        // selected.
        if (model.productId != "mensual")  {
            findViewById<LinearLayout>(R.id.llMonthly).setOnClickListener { setMonthly() }
            setMonthly()
        }

        if (model.productId != "subscripcion_anual") {
            findViewById<LinearLayout>(R.id.llYearly).setOnClickListener { setYearly() }
            setYearly()
        }


    }

    /**
     * Swaps the two radio images so only yearly shows as selected, then informs the controller;
     * setMonthly mirrors this.
     */
    private fun setYearly() {
        findViewById<ImageView>(R.id.imgMonthly).setImageDrawable(resources.getDrawable(R.drawable.radio))
        findViewById<ImageView>(R.id.imgYearly).setImageDrawable(resources.getDrawable(R.drawable.radio_selected))
        controller.setYearlySubscription()
    }

    private fun setMonthly() {
        findViewById<ImageView>(R.id.imgMonthly).setImageDrawable(resources.getDrawable(R.drawable.radio_selected))
        findViewById<ImageView>(R.id.imgYearly).setImageDrawable(resources.getDrawable(R.drawable.radio))
        controller.setMonthlySubscription()
    }

    /**
     * Reapplied on every resume from the same model instance read in onCreate.
     */
    override fun onResume() {
        super.onResume()
        setupCurrentSubscription(model)
    }

    private fun getIntentData() {
        // Without the extra, a fresh model is used. With the extra but no string value, the !!
        // throws instead of producing a null model.
        if (intent.hasExtra("model")) {
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        } else {
            model = SubscriptionsActMdl()
        }
    }

    companion object {
        /**
         * Serialises the model with Gson so getIntentData can rebuild it; the default argument
         * sends a freshly constructed model.
         */
        fun navigate(activity: Activity, model: SubscriptionsActMdl = SubscriptionsActMdl()) {
            val intent = Intent(activity, SubscriptionsAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    private fun setupCurrentSubscription(currentSubscription: SubscriptionsActMdl) {

        // Any productId other than these two ids leaves the labels and check icons as the layout
        // defines them.
        if (currentSubscription.productId == "subscripcion_anual") {

            findViewById<TextView>(R.id.tvYearlySubscriptionDesc).setTypeface(findViewById<TextView>(R.id.tvYearlySubscriptionDesc).typeface, Typeface.BOLD)
            findViewById<TextView>(R.id.tvMonthlySubscriptionDesc).setTypeface(findViewById<TextView>(R.id.tvMonthlySubscriptionDesc).typeface, Typeface.NORMAL)

            findViewById<ImageView>(R.id.imgMonthlyCheck).visibility = View.GONE
            findViewById<ImageView>(R.id.imgYearlyCheck).visibility = View.VISIBLE

        } else if (currentSubscription.productId == "mensual") {

            findViewById<TextView>(R.id.tvYearlySubscriptionDesc).setTypeface(findViewById<TextView>(R.id.tvYearlySubscriptionDesc).typeface, Typeface.NORMAL)
            findViewById<TextView>(R.id.tvMonthlySubscriptionDesc).setTypeface(findViewById<TextView>(R.id.tvMonthlySubscriptionDesc).typeface, Typeface.BOLD)

            findViewById<ImageView>(R.id.imgMonthlyCheck).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgYearlyCheck).visibility = View.GONE
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        // Built with the model, so getIntentData must already have run.
        baseController = SubscriptionsActCtrl(this@SubscriptionsAct, model)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { controller.onCloseClick() }
        findViewById<TextView>(R.id.tvNotNow).setOnClickListener {

            // The splash screen starts as the root of a new task with the old task cleared, so
            // Back cannot return to this screen.
            if (ParseUser.getCurrentUser() != null) {
                val splashIntent = Intent(this, ActivitySplash::class.java)
                splashIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(splashIntent)
            } else {
                val splashIntent = Intent(this, ActivitySplash::class.java)
                splashIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(splashIntent)
            }

        }
    }
}
