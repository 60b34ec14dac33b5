package com.raltedor.microcanales.general

import android.app.Application
import timber.log.Timber

/**
 * The Application class: starts the libraries and holds the objects that every screen reads.
 */
class AppCtrl : Application() {

	override fun onCreate() {
		super.onCreate()
		instance = this
		Timber.plant(Timber.DebugTree())
	}

	companion object {
		lateinit var instance: AppCtrl
	}
}
