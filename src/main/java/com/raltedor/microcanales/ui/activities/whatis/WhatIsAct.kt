/*
 * Shows a screen titled with R.string.What_is whose model arrives as a JSON string in the "model"
 * intent extra. navigate turns a WhatIsActMdl into JSON with Gson and starts the activity.
 * onCreate sets the layout, parses that extra back into model, builds the controller from it and
 * then sets up the toolbar. The controller property casts baseController lazily, so it can be read
 * only after initialize has assigned it.
 */
package com.raltedor.microcanales.ui.activities.whatis

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

class WhatIsAct : BaseAct() {

	/* ***************************************************************************************************
	 * DATA
	 * ***************************************************************************************************/
	private lateinit var model: WhatIsActMdl

	/* ***************************************************************************************************
	 * MVC
	 * ***************************************************************************************************/
	private val controller: WhatIsActCtrl by lazy { baseController as WhatIsActCtrl }


	/* ***************************************************************************************************
	 * LIFECYCLE
	 * ***************************************************************************************************/
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_what_is)
		// Must run before initialize, which reads model; if the extra is absent, model stays
		// unassigned and initialize throws UninitializedPropertyAccessException.
		getIntentData()
		initialize(savedInstanceState)
		configureActionBar()
		populate()
		setListeners()
	}

	private fun getIntentData() {
		if (intent.hasExtra("model"))
			// Kotson's fromJson takes the target type WhatIsActMdl from the property. The !!
			// throws if the extra is present but is not a string.
			this.model = Gson().fromJson(intent.extras!!.getString("model")!!)
	}

	private fun configureActionBar() {
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		// If the layout has no R.id.toolbar, the default action bar is left as it is.
		if (toolbar != null) {
			setSupportActionBar(toolbar)
			this.supportActionBar?.title = getString(R.string.What_is)
			this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
		}
	}

	override fun initialize(savedInstanceState: Bundle?) {
		super.initialize(savedInstanceState)
		// The lazy controller property casts this value, so it must be a WhatIsActCtrl and be set
		// before controller is first read.
		baseController = WhatIsActCtrl(this, model)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Returning true shows the inflated menu; anything else hides it.
		menuInflater.inflate(R.menu.none, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		var handled = true
		when (item.itemId) {
			// The up arrow enabled in configureActionBar arrives as android.R.id.home and closes
			// this activity.
			android.R.id.home -> finish()
			else -> handled = super.onOptionsItemSelected(item)
		}
		return handled
	}

	/*
	   _     _             _
	  | |   (_)___  _ __ | |_ ___ _ __  ___
	  | |   | / __|| '_ \| __/ _ \ '__|/ __|
	  | |___| \__ \| |_) | ||  __/ |   \__ \
	  |_____|_|___/| .__/ \__\___|_|   |___/
	               |_|
	*/
	private fun setListeners() {

	}

	/*
     ____                       _       _
    |  _ \ ___  _ __  _   _ ___(_) __ _| |_ ___
    | |_) / _ \| '_ \| | | / __| |/ _` | __/ _ \
    |  __/ (_) | |_) | |_| \__ \ | (_| | ||  __/
    |_|   \___/| .__/ \__,_|___/_|\__,_|\__\___|
               |_|
  ***************************************************************************************************/
	fun populate() {}

	/* ***************************************************************************************************
	 * COMPANION
	 * ***************************************************************************************************/
	companion object {
		/**
		 * The default model has a null item, which Gson leaves out of the JSON by default, so the
		 * receiving side parses it back as null.
		 */
		fun navigate(activity: Activity, model: WhatIsActMdl = WhatIsActMdl()) {
			val intent = Intent(activity, WhatIsAct::class.java)
			// Gson writes item using its runtime class, but reading it back into an Any? field
			// yields Gson's generic maps, lists, doubles and strings rather than the original
			// class.
			intent.putExtra("model", Gson().toJson(model))
			activity.startActivity(intent)
		}
	}

}
