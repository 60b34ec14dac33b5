/*
 * Login and sign-up screen that reads a LoginActMdl from the "model" intent extra and forwards
 * each user action to a LoginActCtrl. onCreate sets the layout, restores the model, creates the
 * controller, and clears the toolbar title and up arrow. It then fills the privacy and terms texts
 * with tappable links and attaches the listeners. Link taps log an analytics event and open the
 * matching legal page in WebviewAct, while checkbox and button events go to the controller.
 */
package com.raltedor.microcanales.ui.activities.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.common.SpannableStringHelper
import com.raltedor.microcanales.ui.activities.BaseAct
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.activities.webview.WebviewActMdl
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LoginAct : BaseAct() {

    private lateinit var model: LoginActMdl
    /**
     * The cast runs on first access and is cached; it is valid only after initialize has set
     * baseController.
     */
    private val controller: LoginActCtrl by lazy {
        baseController as LoginActCtrl
    }

    companion object {
        /**
         * With a requestCode the screen is started for a result using its numeric value, so the
         * caller gets onActivityResult. With null it is started normally. In both cases the model
         * travels as Gson JSON in the "model" extra.
         */
        fun navigate(activity: Activity, requestCode: RequestCode? = null, model: LoginActMdl = LoginActMdl()) {
            val intent = Intent(activity, LoginAct::class.java).apply {
                putExtra("model", Gson().toJson(model))
            }
            requestCode?.let { activity.startActivityForResult(intent, it.value) } ?: activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Must run before initialize, which passes the model to the controller.
        getIntentData()
        initialize(savedInstanceState)
        configureActionBar()
        populate()
        setListeners()
    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            val gson = Gson()
            val json = intent.extras!!.getString("model")!!
            val type = object : TypeToken<LoginActMdl>() {}.type
            model = gson.fromJson(json, type)
        }
    }

    private fun configureActionBar() {
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            // Leaves the toolbar with no title and no up arrow.
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = LoginActCtrl(this, model)
    }

    fun populate() {
        // LinkMovementMethod lets the clickable spans set just below receive taps; without it the
        // link text would not react.
        findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy)?.apply {
            movementMethod = LinkMovementMethod()
        }
        findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy)?.apply {
            // The lambda given to SpannableStringHelper.linkText logs a goToPolicy event and opens
            // the privacy policy page in WebviewAct.
            text = SpannableStringHelper.linkText(this@LoginAct,R.string.Accept_privacy_policy,R.string.Accept_privacy_policy_link) {
                FirebaseAnalytics.getInstance(this@LoginAct).logEvent("goToPolicy",null)
                WebviewAct.navigate(this@LoginAct, WebviewActMdl("https://legal.example/politica-de-privacidad/"))
            }
        }
        findViewById<AppCompatTextView>(R.id.tvTermsAndConditions)?.apply {
            movementMethod = LinkMovementMethod()
        }
        findViewById<AppCompatTextView>(R.id.tvTermsAndConditions)?.apply {
            // Same pattern for the terms text, logging goToTerms and opening the terms page.
            text = SpannableStringHelper.linkText(this@LoginAct,R.string.I_am_legal_adult,R.string.I_am_legal_adult_link) {
                FirebaseAnalytics.getInstance(this@LoginAct).logEvent("goToTerms",null)
                WebviewAct.navigate(this@LoginAct, WebviewActMdl("https://legal.example/terminos-y-condiciones"))
            }
        }
        updateButtonsStatus()
    }

    private fun setListeners() {
        // Handlers pass the click or the new checked state straight to the matching controller
        // method.
        findViewById<ImageView?>(R.id.ivExit)?.setOnClickListener {
            controller.onExitClick()
        }
        findViewById<AppCompatCheckBox?>(R.id.cbPrivacyPolicy)?.setOnCheckedChangeListener { _, checked ->
            controller.onPrivacyPolicyChange(checked)
        }
        findViewById<AppCompatCheckBox?>(R.id.cbTermsAndConditions)?.setOnCheckedChangeListener { _, checked ->
            controller.onTermsChange(checked)
        }
        findViewById<TextView?>(R.id.tvLogin)?.setOnClickListener {
            controller.onLoginClick()
        }
        findViewById<Button?>(R.id.btnRegister)?.setOnClickListener {
            controller.onRegisterClick()
        }

        findViewById<ImageView?>(R.id.ivExit)?.setOnClickListener {
            controller.onExitClick()
        }
        findViewById<AppCompatCheckBox?>(R.id.cbPrivacyPolicy)?.setOnCheckedChangeListener { _, checked ->
            controller.onPrivacyPolicyChange(checked)
        }
        findViewById<AppCompatCheckBox?>(R.id.cbTermsAndConditions)?.setOnCheckedChangeListener { _, checked ->
            controller.onTermsChange(checked)
        }

        findViewById<AppCompatCheckBox?>(R.id.cbAllowPublicity)?.setOnCheckedChangeListener { _, checked ->
            controller.onAllowPublicityChange(checked)
        }

        // txtGoToLogin triggers the same onLoginClick as tvLogin.
        findViewById<TextView?>(R.id.txtGoToLogin)?.setOnClickListener {
            controller.onLoginClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates R.menu.none; returning true lets the menu be shown.
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // configureActionBar turns the up arrow off, but if home is still delivered the screen
        // finishes; other items go to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun updateButtonsStatus() {
    }

}
