/*
 * The tile's state: the Tag to show and an optional click callback.
 */
package com.raltedor.microcanales.ui.views.channel.small

import com.raltedor.microcanales.business.Tag

data class ChannelSmallViewMdl(
    val item: Tag = Tag(),
    val onClick: (() -> Unit)? = null
)
