package com.raltedor.microcanales.general

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton(context: Context) {
    companion object { @Volatile private var INSTANCE: VolleySingleton? = null
        /**
         * Cuando no existe la instancia:
         * - Crear la instancia
         */
        fun getInstance(context: Context) = INSTANCE ?: synchronized(this) { INSTANCE ?: VolleySingleton(context).also { INSTANCE = it } }
    }

    /** The Volley request queue, created on first use.
     */
    private val requestQueue: RequestQueue by lazy {
        // The application context is used so the queue does not keep the first caller's Activity
        // alive.
        Volley.newRequestQueue(context.applicationContext)
    }

    /**
     * Add the given request to the Volley queue
     * @param req - The request to be added to the Volley queue. [Request<T>]
     */
    fun <T> addToRequestQueue(req: Request<T>) { requestQueue.add(req) }
}
