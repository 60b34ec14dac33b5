/*
 * Offline screen model with one email field, empty by default, passed along as JSON.
 */
package com.raltedor.microcanales.ui.activities.offline

data class OfflineActMdl(
  var email: String = ""
)
