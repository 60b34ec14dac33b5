/*
 * Holds the data that ChannelView and ChannelViewCtrl share: the Tag being shown, its pixel width,
 * the layout type (0, 1 or 2) and an optional click callback.
 */
package com.raltedor.microcanales.ui.views.channel.big

import com.raltedor.microcanales.business.Tag
import com.raltedor.microcanales.ui.views.video.VideoViewMdl

/**
 * Because itemList is declared in the class body rather than the constructor, a copy() starts with
 * an empty list. equals also ignores it.
 */
data class ChannelViewMdl(
    val item: Tag = Tag(),
    val width: Int,
    val showHeader: Boolean = true,
    var type: Int = 0,
    val onClick: ((Int) -> Unit)? = null
) {
    // =================================================================================================================
    // VARIABLE DECLARATION
    // =================================================================================================================
    val itemList: MutableList<VideoViewMdl> = mutableListOf()
}
