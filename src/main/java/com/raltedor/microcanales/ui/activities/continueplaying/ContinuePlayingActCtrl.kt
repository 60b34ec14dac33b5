/*
 * Fills the continue label from the model's position, treating from as milliseconds and splitting
 * it into hours, minutes and seconds.
 */
package com.raltedor.microcanales.ui.activities.continueplaying

import android.widget.TextView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.activities.BaseActCtrl

class ContinuePlayingActCtrl(val view: ContinuePlayingAct, val model: ContinuePlayingActMdl): BaseActCtrl(view, model) {
    init {
        val text = view.resources.getString(R.string.continuePlayingFrom)
        // For example, from = 3725000 gives 3725 s, which is 1 h, 2 min, 5 s.
        val totalSeconds = model.from/1000
        val hours = totalSeconds.toInt() / 3600
        val minutes = (totalSeconds.toInt() % 3600) / 60
        val seconds = totalSeconds.toInt() % 60
        view.findViewById<TextView>(R.id.tvPlayContinue).text = String.format(text,hours,minutes,seconds)

    }
}
