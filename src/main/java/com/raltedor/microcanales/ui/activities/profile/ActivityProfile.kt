/*
 * Profile screen that shows the signed-in user's email and wires logout, account deletion and
 * subscription buttons to ActivityProfileCtrl. The model arrives as JSON in the "model" intent
 * extra, which navigate produces. onCreate decodes that extra before initialize builds the
 * controller from the model. On each resume it looks up the current site's active subscription. It
 * passes the controller either a formatted end date with product and platform, or an empty status.
 */
package com.raltedor.microcanales.ui.activities.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.inlacou.pripple.RippleLinearLayout
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date

class ActivityProfile : BaseAct() {
    /**
     * lateinit: if the intent carries no "model" extra, initialize throws when it reads this;
     * navigate always supplies the extra.
     */
    private lateinit var model: ActivityProfileMdl
    /**
     * The cast is valid only after initialize has assigned baseController.
     */
    private val controller: ActivityProfileCtrl by lazy { baseController as ActivityProfileCtrl }
    private val userId: String? = ParseUser.getCurrentUser()?.objectId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // Must run before initialize, which builds the controller from the decoded model.
        getIntentData()
        findViewById<TextView>(R.id.tvMoreInfo).setOnClickListener { }
        initialize(savedInstanceState)
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the status reflects changes made while the screen was in the
        // background.
        val query = ParseQuery.getQuery<ParseObject>("UserSubscription")
        query.whereEqualTo("site", AppCtrl.siteObject)
        query.whereEqualTo("isActive", true)
        if(ParseUser.getCurrentUser() != null){
            query.whereEqualTo("user", ParseUser.getCurrentUser())
        }
        // "Active now" means startDate <= now <= endDate, and both bounds are inclusive.
        query.whereLessThanOrEqualTo("startDate", Date())
        query.whereGreaterThanOrEqualTo("endDate", Date())
        query.getFirstInBackground { s, pageError ->
            Timber.d("====subscriptionObject: $s")
            Timber.d("====subscriptionpageError: $pageError")
            if(pageError == null && s != null){
                // Formats endDate as day, short month name and four-digit year in the default
                // locale; "Activa" is used when the row has no endDate.
                val since = s.getDate("endDate")?.let {
                    SimpleDateFormat("dd MMM yyyy").format(it)
                } ?: "Activa"
                // A missing product id or type falls back to fixed defaults.
                controller.populateSubscriptionStatus(since, s.getString("idProduct") ?: "subscripcion_anual", s.getString("type") ?: "android")
            }else {
                // Either an error or no matching row (Parse reports that as an error) yields an
                // empty status.
                controller.populateSubscriptionStatus("")
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
    private fun getIntentData(){
        if(intent.hasExtra("model")) {
            // Both !! hold for extras written by navigate, which stores the model as a String.
            model = Gson().fromJson<ActivityProfileMdl>(intent.extras!!.getString("model")!!)
        }
    }
    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        // The lazy controller property casts this value on its first use.
        baseController = ActivityProfileCtrl(this, model)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        findViewById<TextView>(R.id.tvEmail).text = ParseUser.getCurrentUser().email ?: ""

        findViewById<RippleLinearLayout>(R.id.rllLogout).setOnClickListener {
            controller.onLogoutClick()
        }
        findViewById<TextView>(R.id.tvDeleteAccount).setOnClickListener {
            controller.onDeleteProfileClick()
        }

        findViewById<RippleLinearLayout>(R.id.rllActivateSubscription).setOnClickListener {
            controller.onActivateSubscriptionClick()
        }
        // Editing and activating a subscription go to the same controller handler.
        findViewById<RippleLinearLayout>(R.id.rllEditSubscription).setOnClickListener {
            controller.onActivateSubscriptionClick()
        }
    }
    companion object {
        /**
         * With no argument, a default model is serialized, so the extra is always present.
         */
        fun navigate(activity: Activity, model: ActivityProfileMdl = ActivityProfileMdl()){
            val intent = Intent(activity, ActivityProfile::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }
}
