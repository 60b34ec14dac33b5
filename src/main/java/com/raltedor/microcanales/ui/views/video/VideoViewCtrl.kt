/*
 * Passes a tile tap on to the model's onClick, along with the model's item.
 */
package com.raltedor.microcanales.ui.views.video

class VideoViewCtrl(val view: VideoView, var model: VideoViewMdl) {

    fun onClick() {
        // Does nothing when onClick is null. Otherwise it receives the model's item.
        model.onClick?.invoke(model.item)
    }
}
