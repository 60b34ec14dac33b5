/*
 * Holds one tag read from JSON by Gson, with its icons, phone and tablet background images, top
 * and bottom colours, and its programs.
 */
package com.raltedor.microcanales.business

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class Tag(

    val slug: String = "",
    val icon: String = "",

    @SerializedName("icon_2")
    val iconMenu: String = "",

    @SerializedName("background_image_small")
    val backgroundImagePhone: String = "",

    @SerializedName("background_image_big")
    val backgroundImageTablet: String = "",

    @SerializedName("color_top")
    val topColor: String = "",

    @SerializedName("color_bottom")
    val bottomColor: String = "",
    val key: String = "",
    var programs:List<Program> = emptyList()
)
