/*
 * Shows the password step of login. It is opened through navigate with a model serialized to JSON
 * in the intent, and onCreate rebuilds that model and hands it to a new controller. Button and
 * link taps are forwarded to that controller, and the toolbar's up arrow simply closes the screen.
 */
package com.raltedor.microcanales.ui.activities.login.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

class EnterPasswordAct : BaseAct() {
	companion object {
		/**
		 * The model travels as a JSON string under the "model" key, which getIntentData reads back
		 * with Gson.
		 */
		fun navigate(activity: Activity, model: EnterPasswordActMdl) {
			val intent = Intent(activity, EnterPasswordAct::class.java)
			intent.putExtra("model", Gson().toJson(model))
			activity.startActivity(intent)
		}
	}
	
	private lateinit var model: EnterPasswordActMdl
	/**
	 * Lazy so the cast happens on first use, after initialize has set baseController.
	 */
	private val controller: EnterPasswordActCtrl by lazy { baseController as EnterPasswordActCtrl }
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_enter_password)
		// Must run before initialize, which passes model to the controller; without the "model"
		// extra, model stays unset.
		getIntentData()
		initialize(savedInstanceState)
		configureActionBar()
		setListeners()
	}
	
	private fun getIntentData() {
		if (intent.hasExtra("model")) {
			this.model = Gson().fromJson(intent.extras!!.getString("model")!!)
		}
	}
	
	private fun configureActionBar() {
		val toolbar: Toolbar? = findViewById(R.id.toolbar)
		if (toolbar != null) {
			setSupportActionBar(toolbar)
			supportActionBar?.title = ""
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
		}
	}
	
	override fun initialize(savedInstanceState: Bundle?) {
		super.initialize(savedInstanceState)
		this.baseController = EnterPasswordActCtrl(this, model)
	}
	
	private fun setListeners() {
		(findViewById(R.id.btContinue) as Button?)?.setOnClickListener { view ->
			// Briefly disable the button to avoid double submissions
			view.isClickable = false
			// Clickability returns after 150 ms, so taps within that window are ignored.
			view.postDelayed({view.isClickable = true}, 150)
			controller.onContinue()
		}
		(findViewById(R.id.tvForgotPassword) as TextView?)?.setOnClickListener { controller.onForgotPasswordClick() }
	}
	
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.none, menu)
		return true
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId
		
		if (id == android.R.id.home) {
			finish()
			return true
		}
		
		return super.onOptionsItemSelected(item)
	}
}
