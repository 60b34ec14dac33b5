/*
 * Gson-mapped record of one scheduled program entry, reading snake_case JSON keys into order,
 * start, end and program reference.
 */
package com.raltedor.microcanales.business.stubs

import com.google.gson.annotations.SerializedName

data class ProgramStub (
        val order: Long,
        @SerializedName("date_start")
        val dateStart: Long,
        @SerializedName("date_end")
        val dateEnd: Long,
        @SerializedName("program_ref")
        val programRef: String)
