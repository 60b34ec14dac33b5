/*
 * Builds the app's network requests and turns failed requests into messages for the user.
 * handleThrowable sends Volley errors on to handleGenericError. That method logs the error, reads
 * its body as JSON and shows the first message key it finds in a snackbar, falling back to fixed
 * resource strings. The post builders assemble a JSON body with a "type", an "event" and a "data"
 * object, stamped with the current time, and return an InternetCall that has not been sent.
 * Callers must send these calls themselves; postStatAccess picks the access builder that matches
 * an AuthChannel.Event.
 */
package com.raltedor.microcanales.general

import android.app.Activity
import android.os.Build
import android.view.View
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.getErrorMessage
import com.raltedor.microcanales.common.extensions.snackbar
import com.raltedor.microcanales.common.extensions.toDateHr
import com.raltedor.microcanales.rx.channels.AuthChannel
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.libraries.inlacou.volleycontroller.InternetCall
import java.io.UnsupportedEncodingException
import java.util.Calendar
import java.util.Locale
import kotlin.NoWhenBranchMatchedException
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object UrlLogic {
	/**
	 * Only a VolleyError can reach the snackbar path. Any other throwable is only logged by its
	 * message, and the Activity is not used for it.
	 */
	fun handleThrowable(context: Activity?, throwable: Throwable) {
		if(throwable is VolleyError) {
			handleGenericError(context, throwable, null)
		}else{
			Timber.e(throwable.message)
		}
	}

	/**
	 * The code argument appears only in the first log line and never changes which message is
	 * shown.
	 */
	@Suppress("NON_EXHAUSTIVE_WHEN")
	fun handleGenericError(context: Activity?, volleyError: VolleyError?, code: String? = null) {
		Timber.d(".handleGenericError | Code: $code | Error: $volleyError")
		// The second log line is best effort: an encoding exception or a null pointer exception
		// raised while reading the error body is swallowed, so logging never stops the message
		// from being shown.
		try {
			Timber.d(".handleGenericError2 | ${volleyError.getErrorMessage()}")
		}catch (unsupportedEncodingException: UnsupportedEncodingException){
		}catch (nullPointerException: NullPointerException){
		}
		// Both log lines are written even without an Activity. Nothing is displayed without one,
		// because every snackbar is attached to that Activity's content view.
		if(context==null) return
		// Status 500 is checked before parsing, so such a response shows no message even when its
		// body holds one. A null error or a missing networkResponse makes this comparison false,
		// so those cases go on to parsing.
		if(volleyError?.networkResponse?.statusCode==500) {
			// HTTP 500 responses show no message
		}else try {
			// A body that is not a JSON object throws JSONException here, and control jumps to the
			// catch block below.
			val jsonObject = JSONObject(volleyError.getErrorMessage())
			Timber.d(".handleGenericError | jsonObject: $jsonObject")
			// The keys are tried in this order and only the first one present is shown. For
			// example, {"msg":"A","message":"B"} shows "A". A valid JSON object with none of these
			// keys shows the generic server error string.
			when {
				jsonObject.has("localized_description") -> context.window.decorView.findViewById<View>(android.R.id.content).snackbar(jsonObject.getString("localized_description"))
				jsonObject.has("error_description") -> context.window.decorView.findViewById<View>(android.R.id.content).snackbar(jsonObject.getString("error_description"))
				jsonObject.has("msg") -> context.window.decorView.findViewById<View>(android.R.id.content).snackbar(jsonObject.getString("msg"))
				jsonObject.has("message") -> context.window.decorView.findViewById<View>(android.R.id.content).snackbar(jsonObject.getString("message"))
				else -> context.window.decorView.findViewById<View>(android.R.id.content).snackbar(context.getString(R.string.Unknown_server_error))
			}
		} catch (e: JSONException) {
			e.printStackTrace()
			// This runs only when the body could not be parsed. A connection failure gets the
			// check-your-internet string; every other error gets the generic server error string.
			if (volleyError is NoConnectionError) {
				context.window.decorView.findViewById<View>(android.R.id.content).snackbar(context.getString(R.string.Could_not_reach_server_check_internet_connection))
			} else {
				context.window.decorView.findViewById<View>(android.R.id.content).snackbar(context.getString(R.string.Unknown_server_error))
			}
		}
	}

	/**
	 * Only the URL and the code are set here. No method is set, so the request uses InternetCall's
	 * default method and has no body.
	 */
	fun getAccess(): InternetCall{
		return InternetCall()
			.setUrl("https://ws.streamhub.example/allow-access/")
			.setCode("code_get_access")
	}

	/**
	 * The first flag alone picks the event, "first_play" or "play". The date is epoch milliseconds
	 * taken at build time, and both preferred languages are fixed to "es".
	 */
	@Throws(JSONException::class)
	fun postStatVideoPlay(userId: String, programSlug: String, duration: Double, first: Boolean): InternetCall{
		val body = JSONObject()
		body.put("type", "log_video_views")
		body.put("event", if(first)"first_play" else "play")
		val dataJ = JSONObject()
		dataJ.put("program_slug",programSlug)
		dataJ.put("user_id",userId)
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("duration", duration)
		dataJ.put("device_id", SharedPrefMngr.UUID)
		dataJ.put("ip", SharedPrefMngr.IP)
		dataJ.put("prefered_language_audio", "es")
		dataJ.put("prefered_language_subtitulos", "es")
		body.put("data", dataJ)
		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_video_start")
	}

	/**
	 * The payload matches the play payload except that the event is fixed to "pause". It reuses
	 * "code_post_video_start", so a caller that tells responses apart by code cannot separate play
	 * from pause.
	 */
	@Throws(JSONException::class)
	fun postStatVideoPause(userId: String, programSlug: String, duration: Double): InternetCall{
		val body = JSONObject()
		body.put("type", "log_video_views")
		body.put("event", "pause")
		val dataJ = JSONObject()
		dataJ.put("program_slug",programSlug)
		dataJ.put("user_id",userId)
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("duration", duration)
		dataJ.put("device_id", SharedPrefMngr.UUID)
		dataJ.put("ip", SharedPrefMngr.IP)
		dataJ.put("prefered_language_audio", "es")
		dataJ.put("prefered_language_subtitulos", "es")
		body.put("data", dataJ)
		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_video_start")
	}

	@Throws(JSONException::class)
	fun postStatVideoExit(userId: String, programSlug: String, duration: Double): InternetCall {
		val body = JSONObject()
		body.put("type", "log_video_views")
		body.put("event", "exit")
		val dataJ = JSONObject()
		dataJ.put("program_slug",programSlug)
		dataJ.put("user_id",userId)
		dataJ.put("date", System.currentTimeMillis())
		// The duration is left out when it is zero or negative. For example, an exit after 0.0
		// seconds sends a "data" object with no duration key.
		if(duration>0.0) dataJ.put("duration", duration)
		dataJ.put("device_id", SharedPrefMngr.UUID)
		dataJ.put("ip", SharedPrefMngr.IP)
		dataJ.put("prefered_language_audio", "es")
		dataJ.put("prefered_language_subtitulos", "es")
		body.put("data", dataJ)
		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_video_stop")
	}

	@Throws(JSONException::class)
	fun postStatAccess(userId: String, event: AuthChannel.Event?): InternetCall? = when(event){
		AuthChannel.Event.REGISTER ->  postStatAccessRegister(userId)
		AuthChannel.Event.LOGIN -> postStatAccessLogin(userId)
		AuthChannel.Event.LOGOUT -> postStatAccessLogout(userId)
		null -> null
	}

	/**
	 * Register and login build the same payload apart from the event. Both add a "user_device"
	 * object with hardware, OS, locale language and the stored registration date, given both as
	 * milliseconds and through toDateHr.
	 */
	@Throws(JSONException::class)
	fun postStatAccessRegister(userId: String): InternetCall {
		val body = JSONObject()
		body.put("type", "log_access")
		body.put("event", "register")

		val dataJ = JSONObject()
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("device_id", SharedPrefMngr.UUID)
		dataJ.put("ip", SharedPrefMngr.IP)
		dataJ.put("user_id", userId)
		dataJ.put("date_hr", Calendar.getInstance().toDateHr())
		body.put("data", dataJ)

		val userDeviceJ = JSONObject()
		userDeviceJ.put("brand_name", Build.BRAND)
		// The category is read from the isTablet boolean resource through AppCtrl.instance, so
		// that instance must already exist when this builder is called.
		userDeviceJ.put("category", if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) "tablet" else "mobile")
		userDeviceJ.put("device_id", SharedPrefMngr.UUID)
		userDeviceJ.put("language", Locale.getDefault().language)
		userDeviceJ.put("model_name", Build.MODEL)
		userDeviceJ.put("operating_system", "android")
		userDeviceJ.put("operating_system_version", Build.VERSION.RELEASE)
		userDeviceJ.put("register_date", SharedPrefMngr.registerDate.timeInMillis)
		userDeviceJ.put("register_date_hr", SharedPrefMngr.registerDate.toDateHr())
		userDeviceJ.put("user_id", userId)
		body.put("user_device", userDeviceJ)
		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_access")
	}

	@Throws(JSONException::class)
	fun postStatAccessLogin(userId: String): InternetCall {
		val body = JSONObject()
		body.put("type", "log_access")
		body.put("event", "login")

		val dataJ = JSONObject()
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("device_id", SharedPrefMngr.UUID)
		dataJ.put("ip", SharedPrefMngr.IP)
		dataJ.put("user_id", userId)
		dataJ.put("date_hr", Calendar.getInstance().toDateHr())
		body.put("data", dataJ)

		val userDeviceJ = JSONObject()
		userDeviceJ.put("brand_name", Build.BRAND)
		userDeviceJ.put("category", if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) "tablet" else "mobile")
		userDeviceJ.put("device_id", SharedPrefMngr.UUID)
		userDeviceJ.put("language", Locale.getDefault().language)
		userDeviceJ.put("model_name", Build.MODEL)
		userDeviceJ.put("operating_system", "android")
		userDeviceJ.put("operating_system_version", Build.VERSION.RELEASE)
		userDeviceJ.put("register_date", SharedPrefMngr.registerDate.timeInMillis)
		userDeviceJ.put("register_date_hr", SharedPrefMngr.registerDate.toDateHr())
		userDeviceJ.put("user_id", userId)
		body.put("user_device", userDeviceJ)
		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_access")
	}

	/**
	 * Logout sends only the "data" object, with no "user_device" block. All three access events
	 * share the code "code_post_access", so the code alone does not tell them apart.
	 */
	@Throws(JSONException::class)
	fun postStatAccessLogout(userId: String): InternetCall {
		val body = JSONObject()
		body.put("type", "log_access")
		body.put("event", "logout")

		val dataJ = JSONObject()
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("device_id", SharedPrefMngr.UUID)
		dataJ.put("ip", SharedPrefMngr.IP)
		dataJ.put("user_id", userId)
		dataJ.put("date_hr", Calendar.getInstance().toDateHr())
		body.put("data", dataJ)

		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_access")
	}

	/**
	 * Banner events carry the banner id, the time and the user, but no device id or IP, unlike the
	 * video and access events. The view and open builders differ only in their event name and
	 * code.
	 */
	@Throws(JSONException::class)
	fun postStatBannerViews(userId: String, bannerId: String): InternetCall {
		val body = JSONObject()
		body.put("type", "log_banner")
		body.put("event", "view")

		val dataJ = JSONObject()
		dataJ.put("banner_id", bannerId)
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("user_id", userId)
		dataJ.put("date_hr", Calendar.getInstance().toDateHr())
		body.put("data", dataJ)

		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_banner_view")
	}

	@Throws(JSONException::class)
	fun postStatBannerOpens(userId: String, bannerId: String): InternetCall {
		val body = JSONObject()
		body.put("type", "log_banner")
		body.put("event", "open")

		val dataJ = JSONObject()
		dataJ.put("banner_id", bannerId)
		dataJ.put("date", System.currentTimeMillis())
		dataJ.put("user_id", userId)
		dataJ.put("date_hr", Calendar.getInstance().toDateHr())
		body.put("data", dataJ)

		return InternetCall()
			.setUrl("https://ws.eventsink.example/eventos/registrar")
			.setMethod(InternetCall.Method.POST)
			.setRawBody(body.toString())
			.setCode("code_post_banner_open")
	}
}
