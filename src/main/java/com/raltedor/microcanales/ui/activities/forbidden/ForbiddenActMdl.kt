/*
 * Model passed to the forbidden screen; item defaults to null.
 */
package com.raltedor.microcanales.ui.activities.forbidden

data class ForbiddenActMdl(
    val item : Any? = null
)
