package com.raltedor.historiayactualidad.business

/**
 * The /api/search response as Gson reads it: its "results" array, each result kept as its raw
 * fields (SearchActCtrl reads them one by one from the JSONObject).
 */
data class Videos(
    val results: List<Map<String, Any?>> = emptyList()
)
