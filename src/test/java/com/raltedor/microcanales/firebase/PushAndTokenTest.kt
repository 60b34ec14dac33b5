/*
 * Tests the Firebase messaging service in two ways. One test feeds it RemoteMessages built from
 * bundles and checks which notifications get posted. The other drives a token refresh through
 * RegistrationIntentService to the Parse installation and the Firestore user_devices collection.
 * restoreStores runs after each test, clearing Firestore and deleting any installation that was
 * saved, so neither leaks into the next test.
 */
package com.raltedor.microcanales.firebase

import com.raltedor.microcanales.StandInTest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.raltedor.microcanales.general.SharedPrefMngr
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAndTokenTest : StandInTest() {

	private val app get() = RuntimeEnvironment.getApplication()

	/**
	 * Builds a message with a given sender; the gcm.notification keys carry the title and body
	 * that the service copies into the notification it posts.
	 */
	private fun message(from: String) = RemoteMessage(Bundle().apply {
		putString("from", from)
		putString("gcm.notification.e", "1")
		putString("gcm.notification.title", "Nuevo episodio")
		putString("gcm.notification.body", "Barrio Alto: temporada 2")
	})

	@After
	fun restoreStores() {
		FirebaseFirestore.resetForTests()
		// When no installation was saved, its objectId is null and there is nothing to delete.
		val installation = ParseInstallation.getCurrentInstallation().objectId ?: return
		parse("DELETE", "/installations/$installation")
	}

	@Test
	fun aPushPostsOneNotificationThatOpensTheSplashAndTopicsPostNone() {
		val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
		val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

		// A message from a topic posts no notification.
		service.onMessageReceived(message("/topics/novedades"))
		assertEquals(0, notifications.size())

		// A message from a direct sender posts exactly one; single() fails on zero or on more than
		// one.
		service.onMessageReceived(message("100000000001"))
		val notification = notifications.allNotifications.single()
		assertEquals("AMC", notification.channelId)
		assertEquals("Nuevo episodio", shadowOf(notification).contentTitle.toString())
		assertEquals("Barrio Alto: temporada 2", shadowOf(notification).contentText.toString())
		// Firing the notification's content intent starts the splash activity.
		notification.contentIntent.send()
		assertEquals(ActivitySplash::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
	}

	@Test
	fun aRefreshedTokenIsRegisteredOnTheInstallationAndTheDeviceIsRecorded() {
		// The user is logged in first, so the device record can carry this user's id, which is
		// checked at the end.
		ParseUser.logIn("carla@mail.example", "carla-secret-3")
		// Robolectric keeps Firebase's statics (and so an earlier test's context): start them afresh, as a new process would
		FirebaseInstanceId.clearInstancesForTest()
		FirebaseApp.clearInstancesForTest()
		FirebaseApp.initializeApp(app)
		// The messaging library keeps a new token in the instance-id store, then announces it to the messaging service
		app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
			.putString("|T|100000000001|*", JSONObject().put("token", "fcm-token-carla").put("appVersion", "1")
				.put("timestamp", System.currentTimeMillis()).toString()).commit()
		val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
		// The NEW_TOKEN intent carries the token. The service answers by starting
		// RegistrationIntentService, and Robolectric only records that start, so the test runs the
		// service itself.
		service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-carla"))
		val registration = shadowOf(service).nextStartedService
		assertEquals(RegistrationIntentService::class.java.name, registration.component!!.className)
		// Intent(registration) copies the recorded intent and its extras; startCommand(0, 1) runs
		// onStartCommand with flags 0 and startId 1.
		Robolectric.buildService(RegistrationIntentService::class.java, Intent(registration)).create().startCommand(0, 1)
		// The sent flag is set only once the token has been registered, which is what the checks
		// below rely on.
		waitFor("the token sent") { SharedPrefMngr.getFirebaseTokenSent() }

		val installation = ParseInstallation.getCurrentInstallation()
		assertNotNull(installation.objectId)
		// The installation holds the refreshed token with push type gcm.
		assertEquals("fcm-token-carla" to "gcm", installation.deviceToken to installation.pushType)
		val devices = FirebaseFirestore.getInstance().collection("user_devices").get()
		// The Firestore query finishes asynchronously, so its completion is polled before the
		// result is read.
		waitFor { devices.isComplete }
		val device = devices.result!!.single().data
		assertEquals("userCarla01", device["user_id"])
		// The device id matches the UUID the app stores in its preferences.
		assertEquals(SharedPrefMngr.UUID, device["device_id"])
		assertTrue(device.keys.containsAll(listOf("register_date", "category", "brand_name", "model_name", "operating_system", "language")))
	}
}
