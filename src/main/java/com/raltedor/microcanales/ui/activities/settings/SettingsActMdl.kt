package com.raltedor.microcanales.ui.activities.settings

/**
 * SettingsAct Mdl
 */
data class SettingsActMdl(
        val item: Any? = null
) {
}
