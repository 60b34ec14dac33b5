/*
 * Carries the Program shown by the video detail screen, kept Serializable.
 */
package com.raltedor.microcanales.ui.activities.videodetail

import com.raltedor.microcanales.business.Program

import java.io.Serializable

data class VideoDetailActMdl(
        val item: Program) : Serializable
