/*
 * Gson-mapped record of one scheduled tag entry, reading snake_case JSON keys into order, start,
 * end and tag reference.
 */
package com.raltedor.microcanales.business.stubs

import com.google.gson.annotations.SerializedName

data class TagsPrograms (
        val order: Long,
        @SerializedName("date_start")
        val dateStart: Long,
        @SerializedName("date_end")
        val dateEnd: Long,
        @SerializedName("tag_ref")
        val tagRef: String
)
