package com.raltedor.microcanales.ui.activities.welcome

/**
 * Model for 'WelcomeAct'
 */
data class WelcomeActMdl(
    /**
     * Object to be passed
     */
    val item: Any? = null
)
