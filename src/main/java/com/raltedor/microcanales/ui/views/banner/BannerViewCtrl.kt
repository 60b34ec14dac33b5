/*
 * Passes a banner click to the model's onClick callback, if set, with its item.
 */
package com.raltedor.microcanales.ui.views.banner

import com.raltedor.microcanales.ui.views.video.VideoViewMdl

class BannerViewCtrl(val view: BannerView, var model: VideoViewMdl) {

    fun onClick() {
        model.onClick?.invoke(model.item)
    }
}
