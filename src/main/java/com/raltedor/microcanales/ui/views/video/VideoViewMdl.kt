package com.raltedor.microcanales.ui.views.video

import com.raltedor.microcanales.business.Program

/**
 * One programme tile: width and height are its size in pixels. A null onClick means taps do
 * nothing; otherwise it receives item.
 */
data class VideoViewMdl(
    val item: Program = Program(),
    val width: Int,
    val height: Int,
    val onClick: ((Program) -> Unit)? = null
)
