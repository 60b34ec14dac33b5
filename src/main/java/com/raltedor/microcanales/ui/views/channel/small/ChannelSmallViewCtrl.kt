/*
 * Holds the current model and runs its onClick callback, if one is set, when the tile is clicked.
 */
package com.raltedor.microcanales.ui.views.channel.small

class ChannelSmallViewCtrl(val view: ChannelSmallView, model: ChannelSmallViewMdl) {

    var model: ChannelSmallViewMdl = model
        set

    fun onClick(){
        model.onClick?.invoke()
    }
}
