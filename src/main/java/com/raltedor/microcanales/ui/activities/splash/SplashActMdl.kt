/*
 * Holds an optional item for the splash controller.
 */
package com.raltedor.microcanales.ui.activities.splash

data class SplashActMdl(val item: Any? = null)
