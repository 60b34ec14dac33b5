package com.raltedor.microcanales.general

import android.app.Application
import com.parse.ParseObject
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
		/**
		 * The Parse "Site" this app belongs to (its objectId and "domain" are read everywhere).
		 */
		lateinit var siteObject: ParseObject
		/**
		 * The Parse "Page" the home catalogue is built from ("sections", optional "header").
		 */
		lateinit var pageObject: ParseObject
		/**
		 * The signed-in user's Parse "Favorites" object; favoritesArray is its "contents" list.
		 */
		lateinit var favoritesObject: ParseObject
		var favoritesArray: MutableList<ParseObject> = mutableListOf()
	}
}
