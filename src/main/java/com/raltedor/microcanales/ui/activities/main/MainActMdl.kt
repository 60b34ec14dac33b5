/*
 * Holds the main screen's channel view models, a width that starts at 100, and mutable lists of
 * banners and of banner strings.
 */
package com.raltedor.microcanales.ui.activities.main

import com.raltedor.microcanales.business.Banner
import com.raltedor.microcanales.ui.views.channel.big.ChannelViewMdl

data class MainActMdl(
  val itemList: MutableList<ChannelViewMdl> = mutableListOf()
) {
  var width = 100
  val banners = mutableListOf<Banner>()
  val bannersSent = mutableListOf<String>()
}
