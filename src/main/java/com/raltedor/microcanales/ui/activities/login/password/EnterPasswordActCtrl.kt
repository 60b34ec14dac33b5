/*
 * Drives the password screen. onContinue validates the email field, then tryLogin posts the
 * credentials and installation id as JSON, turns the returned session token into a Parse user,
 * links that user to the installation and restarts the app at the splash screen. Errors at either
 * step dismiss the loading dialog and show a generic toast. Separately, any auth event carrying a
 * user closes the screen.
 */
package com.raltedor.microcanales.ui.activities.login.password

import android.content.Intent
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.checkMinLength
import com.raltedor.microcanales.common.extensions.checkNotEmpty
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.VolleySingleton
import com.raltedor.microcanales.rx.channels.AuthChannel
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.login.email.EnterEmailAct
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.raltedor.microcanales.ui.views.common.MyTextInputEditText
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.textfield.TextInputLayout
import com.inlacou.exinput.utils.extensions.checkMaxLength
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseUser
import org.json.JSONObject
import timber.log.Timber

class EnterPasswordActCtrl(val view: EnterPasswordAct,
						   val model: EnterPasswordActMdl
): BaseActCtrl(view, model) {
	/**
	 * Finishes on any auth event that has a user, whether or not it came from this screen's login.
	 */
	init {
		// Close this screen once a user has been authenticated
		disposables.add(AuthChannel.get().subscribe({ item ->
			if(item.user!= null) view.finish()
		}, {}))
	}
	
	/**
	 * Checks run in order and stop at the first failure, and only the empty case sets an error
	 * message. For example, a 3-character email fails the 6-character minimum silently. On success
	 * the text is copied into model.email.
	 */
	private fun checkValid(): Boolean {
		val emailField: MyTextInputEditText? = view.findViewById(R.id.tietEmail)
		if (!emailField.checkNotEmpty()) {
			(view.findViewById(R.id.tilEmail) as? TextInputLayout)?.error = view.resources.getString(R.string.Required_field)
			return false
		} else if (!emailField.checkMaxLength(150)) {
			return false
		} else if (!emailField.checkMinLength(6)) {
			return false
		} else model.email = (view.findViewById(R.id.tietEmail) as? MyTextInputEditText)?.text.toString()
		return true
	}
	
	fun onForgotPasswordClick() = EnterEmailAct.navigate(view)
	
	fun onContinue() {
		if (!checkValid()) return
		tryLogin()
	}
	
	fun onExitClick() {
		view.onBackPressed()
	}
	
	private fun tryLogin() {
		view.loadingDialog?.show()
		val siteObject = AppCtrl.siteObject
		Timber.d("siteQuery LoginActCtrl ok: $siteObject")
		
		val deviceId = ParseInstallation.getCurrentInstallation().objectId
		
		// The cast throws if the site object has no string under "domain".
		val domain = siteObject["domain"] as String
		val siteId = "YOUR_SITE_ID"
		val returnPath = ""
		
		val params: MutableMap<String, String?> = HashMap()
		params["siteId"] = siteId
		params["email"] = (view.findViewById(R.id.tietEmail) as? MyTextInputEditText)?.text.toString()
		params["password"] = (view.findViewById(R.id.tietPassword) as? MyTextInputEditText)?.text.toString()
		params["returnPath"] = returnPath
		params["installationId"] = deviceId
		val parameters = JSONObject(params)
		val request = JsonObjectRequest(Request.Method.POST, "https://login-service.example/api/login", parameters,
				{ response ->
					Timber.d("====Login response received")
					// The session token is read from the response's "session" object;
					// becomeInBackground reports back through the callback with either a user or
					// an error.
					ParseUser.becomeInBackground(response.getJSONObject("session").getString("sessionToken")) { user: ParseUser?, e: ParseException? ->
						if(user!= null) {
							val currentInstallation = ParseInstallation.getCurrentInstallation()
							currentInstallation.add("user", user)
							currentInstallation.saveInBackground()
							view.loadingDialog?.dismiss()
							val intent = Intent(view, ActivitySplash::class.java)
							// The two flags are distinct bits, so adding them equals combining
							// them; the splash screen starts a fresh task with the old activities
							// cleared.
							intent.flags =
									Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK
							view.startActivity(intent)
						}else {
							Timber.d("====Login error login with sessionToken")
							view.loadingDialog?.dismiss()
							view.toast(R.string.Unknown_error_happened)
						}
					}
				},
				{ e ->
					Timber.d("====Login response ERROR: ${e.message}")
					view.loadingDialog?.dismiss()
					view.toast(R.string.Unknown_error_happened)
				})
		// A 9-second timeout and zero retries, so the credentials are sent only once per tap.
		request.retryPolicy = DefaultRetryPolicy(
				9000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
		VolleySingleton.getInstance(
				view).addToRequestQueue(request)
	}
}
