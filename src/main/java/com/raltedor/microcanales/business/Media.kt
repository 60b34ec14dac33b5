/*
 * Holds two strings, sm and xs, both empty by default; Serializable permits Java serialization.
 */
package com.raltedor.microcanales.business

import java.io.Serializable

data class Media(
    val sm: String = "",
    val xs: String = "",
) : Serializable
