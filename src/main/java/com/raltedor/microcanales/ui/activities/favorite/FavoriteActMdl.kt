/*
 * Holds the untyped optional payload that FavoriteAct carries as JSON.
 */
package com.raltedor.microcanales.ui.activities.favorite

data class FavoriteActMdl(
    val item: Any? = null
)
