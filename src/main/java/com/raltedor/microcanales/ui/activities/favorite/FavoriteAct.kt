/*
 * Shows the user's saved programs. navigate turns a FavoriteActMdl into JSON under the "model"
 * extra and starts this activity. On creation the activity sets up its layout and toolbar, reads
 * the model back and builds a FavoriteActCtrl that owns the list. Each onResume asks the
 * controller to reload, and the toolbar up arrow finishes the activity.
 */
package com.raltedor.microcanales.ui.activities.favorite

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

class FavoriteAct : BaseAct() {
  companion object {
    fun navigate(
      activity: AppCompatActivity,
      requestCode: RequestCode? = null,
      model: FavoriteActMdl = FavoriteActMdl()
    ) {
      val intent = Intent(activity, FavoriteAct::class.java)
      val modelString = Gson().toJson(model)
      intent.putExtra("model", modelString)
      // With a request code, the caller's onActivityResult gets the outcome. Without one, the
      // screen starts with no result expected.
      if (requestCode != null) {
        activity.startActivityForResult(intent, requestCode.value)
      } else {
        activity.startActivity(intent)
      }
    }
  }

  private lateinit var model: FavoriteActMdl
  /**
   * This cast is lazy, so it must not be read before initialize assigns baseController.
   */
  private val controller: FavoriteActCtrl by lazy { baseController as FavoriteActCtrl }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_favorite)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.title = ""

    // The model is read before initialize because the controller is built with it. The layout is
    // already set at this point, so the controller's init can find the RecyclerView.
    getIntentData()
    initialize(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    controller.refreshData()
  }

  private fun getIntentData() {
    if (intent.hasExtra("model")) {
      val modelJson = intent.extras!!.getString("model")!!
      model = com.google.gson.Gson().fromJson(modelJson)
    }
  }

  override fun initialize(savedInstanceState: Bundle?) {
    super.initialize(savedInstanceState)
    baseController = FavoriteActCtrl(this, model)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Handle item selection
    return when (item.itemId) {
      android.R.id.home -> {
        finish()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
