/*
 * Mutable record of four strings, all defaulting to empty, giving a no-argument constructor.
 */
package com.raltedor.microcanales.business

data class OfflineVideo (
    var contentId: String = "",
    var title: String = "",
    var poster: String = "",
    var videoId: String = ""
)
