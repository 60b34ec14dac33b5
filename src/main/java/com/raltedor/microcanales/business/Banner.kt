package com.raltedor.microcanales.business

import com.google.gson.annotations.SerializedName

data class Banner(
    val order: Long,
    @SerializedName("date_start") val dateStart: Long? = null,
    @SerializedName("date_end") val dateEnd: Long? = null,
    val image: String? = null,
    @SerializedName("image_2") val image2: String? = null,
    val action_type: String? = null,
    val url: String? = null,
    @SerializedName("program_ref") val programRef: String? = null,
    val key: String = "",
    val program: Program? = null
) {

    enum class Type(val tag: String) {
        IMAGE("image"),
        LINK("link"),

        PROGRAM("program");

        companion object {
            fun tagOf(tag: String): Type? {
                return values().firstOrNull { it.tag == tag }
            }
        }
    }

    /**
     * A null action_type counts as "image", and a tag that matches no entry, such as "video", also
     * falls back to IMAGE.
     */
    val type
        get() = Type.tagOf(this.action_type ?: "image") ?: Type.IMAGE
}
