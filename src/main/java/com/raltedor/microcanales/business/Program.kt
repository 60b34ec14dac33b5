/*
 * Holds one program's catalogue data, read by Gson, which maps the snake_case JSON keys named in
 * SerializedName onto the camelCase fields. It is Serializable so a whole instance can go through
 * Java serialization. The raw rating_eu string is turned into a RatingEu, and from there into its
 * drawable, only through getRatingEu.
 */
package com.raltedor.microcanales.business

import com.raltedor.microcanales.R
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Program(
    val slug: String = "",
    val image: String = "",
    val imageH: String = "",
    @SerializedName("is_new")
    val isNew: Boolean = false,
    val rating_eu: String = "",
    @SerializedName("video_ref")
    val videoRef: String? = null,
    val description: String = "",
    val title: String = "",
    val title_original: String = "",
    val media: Media? = null,
    val duration: String = "",
    val starring: String = "",
    val genre: String = "",
    val direction: String = "",
    val similars: List<String> = emptyList(),
    val key: String = "",
    val video: Video? = null,

    val programType: String = "",
    val videoUrl: String? = "",
    val imageUrl: String? = "",
    val finalUrl: String? = "",
    val type: String? = "",
    val objectId: String? = "",
    val contentOrientation: String? = "vertical"

) : Serializable {


    /**
     * Each rating pairs the lowercase tag held in rating_eu with the drawable that shows it.
     */
    enum class RatingEu(val tag: String, val drawableResId: Int) : Serializable {
        RATING_TP("rating_tp", R.drawable.rating_tp),
        RATING_7("rating_7", R.drawable.rating_7),
        RATING_12("rating_12", R.drawable.rating_12),
        RATING_16("rating_16", R.drawable.rating_16),
        RATING_18("rating_18", R.drawable.rating_18),
        RATING_X("rating_x", R.drawable.rating_x);

        companion object {
            /**
             * Searches all six values for an exact, case-sensitive match, so "RATING_7" returns
             * null.
             */
            fun tagOf(tag: String): RatingEu? = RatingEu.values().find { it.tag == tag }
        }
    }

    /**
     * A tag that matches none of the six, such as "rating_99", falls back to RATING_TP, so callers
     * never get null.
     */
    fun getRatingEu(): RatingEu = RatingEu.tagOf(rating_eu) ?: RatingEu.RATING_TP
}
