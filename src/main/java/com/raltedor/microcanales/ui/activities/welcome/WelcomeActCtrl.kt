package com.raltedor.microcanales.ui.activities.welcome

import android.app.Activity.RESULT_OK
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.ui.activities.BaseActCtrl

/**
 * Logic for 'WelcomeAct'
 */
class WelcomeActCtrl(val view: WelcomeAct, val model: WelcomeActMdl) :
    BaseActCtrl(view, model) {

    // region ===================  Methods ===================

    /**
     * Marks the welcome screen as seen and closes it with a success result
     */
    fun onContinueClick() {
        // Persisted under "WELCOME" before finishing, so the flag is stored even if the caller
        // ignores the result.
        GenericSharedPrefMngr.setBooleanValue(view, "WELCOME", true)
        // The result must be set before finish() to reach the caller.
        view.setResult(RESULT_OK)
        view.finish()
    }

    // endregion ================= Methods ===================

}
