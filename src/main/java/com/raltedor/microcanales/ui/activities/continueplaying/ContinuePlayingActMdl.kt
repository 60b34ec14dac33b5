/*
 * Carries the program and the playback position handed to this screen.
 */
package com.raltedor.microcanales.ui.activities.continueplaying

import com.raltedor.microcanales.business.Program

data class ContinuePlayingActMdl(
    val item: Program,
    val from: Double
    ) {
}
