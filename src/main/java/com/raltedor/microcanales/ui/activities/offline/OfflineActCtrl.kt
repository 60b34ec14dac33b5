/*
 * Ties the offline screen and its model to the base activity controller, adding nothing else.
 */
package com.raltedor.microcanales.ui.activities.offline

import com.raltedor.microcanales.ui.activities.BaseActCtrl

class OfflineActCtrl(
  val view: OfflineAct,
  val model: OfflineActMdl
) : BaseActCtrl(view, model)
