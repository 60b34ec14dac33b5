/*
 * Search screen that gets its model as JSON in the launching intent, decodes it with Gson and
 * hands it to a SearchActCtrl stored as the base controller. navigate builds that intent, and it
 * starts the screen for a result when a request code is given. The toolbar's up button just
 * finishes the activity.
 */
package com.raltedor.microcanales.ui.activities.search

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.databinding.ActivitySearchBinding
import com.raltedor.microcanales.ui.activities.BaseAct
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SearchAct : BaseAct() {
    private var binding: ActivitySearchBinding? = null
    /**
     * The cast runs on first access, so the controller can only be used after initialize has set
     * baseController.
     */
    private val controller: SearchActCtrl by lazy { baseController as SearchActCtrl }
    private lateinit var model: SearchActMdl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = "" // remove title
        }
        // Must run before initialize, which reads model. If the intent has no "model" extra, the
        // lateinit model is never set and reading it throws.
        getIntentData()
        initialize(savedInstanceState)

    }

    private fun getIntentData() {
        // The anonymous TypeToken subclass gives Gson the target type for the JSON string written
        // by navigate.
        if (intent.hasExtra("model")) model = Gson().fromJson(intent.extras!!.getString("model")!!, object : TypeToken<SearchActMdl>() {}.type)
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        baseController = SearchActCtrl(this, model)
    }

    // handle toolbar actions
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {

        fun navigate(activity: AppCompatActivity, requestCode: RequestCode? = null, model: SearchActMdl = SearchActMdl()) {
            val intent = Intent(activity, SearchAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            // A non-null request code starts the screen for a result with requestCode.value;
            // otherwise it is started plainly.
            requestCode?.let { activity.startActivityForResult(intent, requestCode.value) } ?: run {
                activity.startActivity(intent)
            }
        }
    }

}
