/*
 * Search screen input that travels as JSON; item is untyped and null by default.
 */
package com.raltedor.microcanales.ui.activities.search

data class SearchActMdl(
        val item: Any? = null
)
