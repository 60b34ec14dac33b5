/*
 * Sets up logging, Volley, Parse and Firebase once per process, and exposes the Parse objects that
 * all screens share through companion properties. instance is set first in onCreate. The lazy
 * siteObject and pageObject read strings through it, so they can only be used after that point.
 * Reading pageObject loads siteObject first.
 */
package com.raltedor.microcanales.general

import android.app.Application
import com.google.firebase.FirebaseApp
import com.libraries.inlacou.volleycontroller.VolleyController
import com.parse.Parse
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.raltedor.microcanales.R
import timber.log.Timber

/**
 * The Application class: starts the libraries and holds the objects that every screen reads.
 */
class AppCtrl : Application() {

	override fun onCreate() {
		super.onCreate()
		instance = this
		Timber.plant(Timber.DebugTree())
		VolleyController.init(this)
		Parse.initialize(Parse.Configuration.Builder(this)
			.applicationId(getString(R.string.parse_application_id))
			.clientKey(getString(R.string.parse_client_key))
			.server(getString(R.string.parse_server_url))
			.build())
		// The installation is saved in the background before Firebase starts, and a failed save is
		// not reported here.
		ParseInstallation.getCurrentInstallation().saveInBackground()
		FirebaseApp.initializeApp(this)
	}

	companion object {
		lateinit var instance: AppCtrl
		/**
		 * The Parse "Site" this app belongs to (its objectId and "domain" are read everywhere), loaded on first use.
		 */
		val siteObject: ParseObject by lazy { ParseQuery.getQuery<ParseObject>("Site").get(instance.getString(R.string.site_id)) }
		/**
		 * The site's Parse "Page" the home catalogue is built from ("sections", optional "header"), loaded on first use.
		 */
		val pageObject: ParseObject by lazy {
			// ParseQuery's get and first run synchronously, so the first access to either property
			// blocks the calling thread on the network. first throws if no page matches. The
			// include calls fetch the header and the nested section contents in the same query.
			ParseQuery.getQuery<ParseObject>("Page").whereEqualTo("site", siteObject)
				.include("header").include("sections.contents").include("sections.blockContainers.video").first
		}
		/**
		 * The signed-in user's Parse "Favorites" object; favoritesArray is its "contents" list.
		 */
		lateinit var favoritesObject: ParseObject
		/**
		 * Starts empty. By contrast, favoritesObject throws UninitializedPropertyAccessException
		 * if it is read before anything assigns it.
		 */
		var favoritesArray: MutableList<ParseObject> = mutableListOf()
	}
}
