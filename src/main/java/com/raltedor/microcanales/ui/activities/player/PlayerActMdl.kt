/*
 * Holds the program being played, the last seek target and the stored progress time.
 */
package com.raltedor.microcanales.ui.activities.player

import com.raltedor.microcanales.business.Program

data class PlayerActMdl(
        val program: Program,
        var lastTime: Double = 0.0,
        var videoProgressTime: Double = 0.0
)
