/*
 * Runs the login screen. It takes Google sign-in and Twitter results, turns them into Firebase
 * credentials, and signs in with them. It also registers new accounts by posting the form to a
 * register endpoint and adopting the Parse session that comes back. onActivityResult sends each
 * request code to a credential builder, and the builder feeds signInWithCredential. A successful
 * sign-in is posted on AuthChannel, and the subscription made in init then closes the screen.
 * Checkbox handlers store consent flags in the model and refresh the buttons, while registration
 * runs the mail, password and terms checks in order before any network call.
 */
package com.raltedor.microcanales.ui.activities.login

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.common.extensions.dialog
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.common.extensions.checkNotEmpty
import com.raltedor.microcanales.common.extensions.checkEmailCorrect
import com.raltedor.microcanales.common.extensions.checkMinLength
import com.raltedor.microcanales.common.extensions.setVisible
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.VolleySingleton
import com.raltedor.microcanales.rx.channels.AuthChannel
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.login.mailing.MailingAct
import com.raltedor.microcanales.ui.activities.login.mailing.MailingActMdl
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordAct
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordActMdl
import com.raltedor.microcanales.ui.views.common.MyTextInputEditText
import com.inlacou.exinput.utils.extensions.checkMaxLength
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseUser
import org.json.JSONObject
import timber.log.Timber
import java.util.HashMap

/**
 * Reads most form values straight from the view by id; the model holds only the consent flags and
 * the email captured on login.
 */
class LoginActCtrl(val view: LoginAct, val model: LoginActMdl): BaseActCtrl(view, model) {

	/**
	 * Receives every activity result whose request code is not handled by the two explicit
	 * branches below.
	 */
	val callbackManager =  CallbackManager.Factory.create()

	init {
		//Close the screen once a user has been authenticated
		AuthChannel.get().subscribe({
			// Only events that carry a user close the screen; events with a null user are ignored.
			// Errors and completion are ignored too, and the subscription goes into disposables so
			// it can be released with the controller.
			if(it.user!=null){
				view.setResult(Activity.RESULT_OK)
				view.finish()
			}
		}, {}, {}, { disposables.add(it) })
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		Timber.w("onActivityResult | requestCode: $requestCode | resultCode: $resultCode")
		when(requestCode){
			RequestCode.SIGN_IN.value -> {
				// getResult throws ApiException when sign-in did not succeed; the exception's
				// message, if any, is shown as a dialog.
				val task = GoogleSignIn.getSignedInAccountFromIntent(data)
				try {
					val account = task.getResult(ApiException::class.java)
					firebaseAuthWithGoogle(account)
				} catch (e: ApiException) {
					Timber.w("Google sign in failed ${e.toJson()}")
					e.message?.let { view.dialog(it) }
				}
			}
			140 -> {//Twitter
				val extras = data?.extras
				// Both the "tk" and "ts" extras must be present; if data is null or either extra
				// is missing, the method returns without any sign-in attempt.
				val token = extras?.get("tk")?.toString() ?: return
				val secret = extras["ts"]?.toString() ?: return
				handleTwitterData(token, secret)
			}
			else -> callbackManager.onActivityResult(requestCode, resultCode, data)
		}
	}

	private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount?) {
		Timber.d("firebaseAuthWithGoogle:" + acct?.id)
		// Only the Google ID token is passed; the access token argument is null.
		val credential = GoogleAuthProvider.getCredential(acct?.idToken, null)
		signInWithCredential(credential)
	}

	private fun signInWithCredential(credential: AuthCredential?){
		// A null credential shows a generic failure dialog without contacting Firebase.
		if(credential==null){
			view.dialog(R.string.Login_proccess_failed, R.string.Error)
		}else {
			// Each of the three listeners dismisses this dialog, so it closes on success, failure
			// and cancellation.
			view.loadingDialog?.show()
			FirebaseAuth.getInstance().signInWithCredential(credential)
					.addOnSuccessListener { result ->
						Timber.w("onSuccess")
						view.loadingDialog?.dismiss()
						val firebaseUser = FirebaseAuth.getInstance().currentUser
						if (firebaseUser != null) {
							// A new user is first sent to the mailing screen, and a REGISTER event
							// is still posted; a returning user gets only LOGIN. Either post
							// reaches the init subscription, which finishes this activity.
							if(result.additionalUserInfo!!.isNewUser){
								//Created user in firebase
								MailingAct.navigate(view, MailingActMdl())
							}
							AuthChannel.post(user = FirebaseAuth.getInstance().currentUser, event = if(result.additionalUserInfo!!.isNewUser) AuthChannel.Event.REGISTER else AuthChannel.Event.LOGIN)
						} else {
							view.toast(R.string.Unknown_error_happened)
						}
					}
					.addOnFailureListener{
						Timber.w("onFailure | ${it.javaClass.simpleName} ${it.message}")
						view.loadingDialog?.dismiss()
						// A collision gets its own email-in-use dialog; any other failure shows
						// Firebase's message if it has one.
						if (it is FirebaseAuthUserCollisionException) {
							view.dialog(R.string.Email_address_already_in_use, R.string.Error)
						} else {
							it.message?.let { view.dialog(it) }
						}
					}
					.addOnCanceledListener {
						Timber.w("onCanceled")
						view.loadingDialog?.dismiss()
						view.toast(R.string.Login_proccess_canceled)
					}
		}
	}

	fun onPrivacyPolicyChange(checked: Boolean){
		Timber.d("onPrivacyPolicyChange")
		model.privacyPolicyAccepted = checked
		evaluateRegisterEnabled(checked)
	}

	fun onTermsChange(checked: Boolean){
		Timber.d("onTermsChange")
		model.termsAccepted = checked
		evaluateRegisterEnabled(checked)
	}

	/**
	 * After refreshing the buttons, btnRegister is forced on only when both consents are true;
	 * this method never disables it.
	 */
	private fun evaluateRegisterEnabled(checked: Boolean){
		view.updateButtonsStatus()
		if(model.privacyPolicyAccepted==true && model.termsAccepted==true){
			view.findViewById<Button>(R.id.btnRegister)?.isEnabled = true
		}
	}

	fun onLoginClick() {
		// A missing field falls back to an empty string. The password screen, in LOGIN mode,
		// carries the login on and this screen closes.
		model.email = view.findViewById<MyTextInputEditText>(R.id.tietEmail)?.textValue ?: ""
		EnterPasswordAct.navigate(view, EnterPasswordActMdl(EnterPasswordActMdl.Mode.LOGIN, model.email))
		view.finish()
	}

	fun onAllowPublicityChange(checked: Boolean){
		Timber.d("onAllowPublicity")
		model.allowPublicity = checked
		view.updateButtonsStatus()
		// The warning is hidden only once both consents are given; the publicity choice alone does
		// not change it.
		if(model.privacyPolicyAccepted==true && model.termsAccepted==true) {
			view.findViewById<TextView>(R.id.tvTermsAndConditionsWarning)?.setVisible(false)
		}
	}

	fun onExitClick() {
		view.onBackPressed()
	}

	private fun handleTwitterData(token: String, secret: String){
		Timber.d("handleTwitterData")
		val credential = TwitterAuthProvider.getCredential(token, secret)
		signInWithCredential(credential)
	}

	/**
	 * Checks stop at the first failure. Only an empty password sets an error on tilPassword in
	 * this method; the bounds allow 6 to 150 characters.
	 */
	private	fun checkValid(): Boolean {
		//Check password
		if(!view.findViewById<MyTextInputEditText>(R.id.tietPassword).checkNotEmpty()){ view.findViewById<TextInputLayout>(R.id.tilPassword)?.error = view.resources.getString(R.string.Required_field); return false }
		//Check password max length
		if(!view.findViewById<MyTextInputEditText>(R.id.tietPassword).checkMaxLength(150)){ return false }
		//Check password min length
		if(!view.findViewById<MyTextInputEditText>(R.id.tietPassword).checkMinLength(6)){ return false }
		return true
	}

	/**
	 * Reads the checkbox state from the view, not the model flags; privacy is checked first, so at
	 * most one toast appears per attempt.
	 */
	private fun checkTerms(): Boolean {
		//Check privacy policy
		if(!view.findViewById<AppCompatCheckBox>(R.id.cbPrivacyPolicy).isChecked){
			view.toast("Acepta la politica de privacidad")
			return false
		}
		//Check terms and conditions
		if(!view.findViewById<AppCompatCheckBox>(R.id.cbTermsAndConditions).isChecked){
			view.toast("Acepta los terminos y condiciones")
			return false
		}
		return true
	}

	/**
	 * An empty or malformed address sets an error on tilEmail, while an address over 150
	 * characters returns false with no error text set here.
	 */
	private fun checkValidMail(): Boolean {
		//Check Email
		if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkNotEmpty()){ view.findViewById<TextInputLayout>(R.id.tilEmail)?.error = view.resources.getString(R.string.Required_field); return false }
		//Check Email max length
		if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkMaxLength(150)){ return false }
		if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkEmailCorrect()){ view.findViewById<TextInputLayout>(R.id.tilEmail)?.error = view.resources.getString(R.string.Email_not_valid); return false }
		return true
	}

	fun onRegisterClick() {
		tryRegister()
	}

	private fun tryRegister(){

		Timber.d("attempting register with ${model.toJson()}")
		//Treat data
		if(checkValidMail() && checkValid() && checkTerms()) {
			view.loadingDialog?.show()

			val siteObject: ParseObject = AppCtrl.siteObject
			Timber.d("siteQuery LoginActCtrl ok: $siteObject")
			val installationId = ParseInstallation.getCurrentInstallation().objectId
			val domain = siteObject["domain"] as String
			val attrsMap = HashMap<String, Any?>()
			// The key for the publicity flag is read from the site object rather than fixed here.
			attrsMap[siteObject["userAllowPublicityParam"] as String] = model.allowPublicity
			val map = mapOf(
					Pair<String, Any?>("siteId", "aDztzK0Qmr"),
					Pair<String, Any?>("email", view.findViewById<MyTextInputEditText>(R.id.tietEmail)?.textValue.toString()),
					Pair<String, Any?>("password", view.findViewById<MyTextInputEditText>(R.id.tietPassword)?.textValue.toString()),
					Pair<String, Any?>("returnPath", ""),
					Pair<String, Any?>("installationId", installationId),
					Pair<String, Any?>("attrs", attrsMap))
			val jsonObject = JSONObject(map)
			Timber.d("====Register url: https://register-api.example/api/register")
			// Logs the request body with the password entry removed from the map.
			Timber.d("====Register jsonObject: ${JSONObject(map - "password")}")
			val apiCall = JsonObjectRequest(Request.Method.POST, "https://register-api.example/api/register", jsonObject, { response ->
				Timber.d("====Register response keys: ${response.keys().asSequence().toList()}")
				// The response must hold session.sessionToken; if it is absent, getJSONObject or
				// getString throws before becomeInBackground runs.
				ParseUser.becomeInBackground(response.getJSONObject("session").getString("sessionToken"), { user, e ->
					if (user != null) {
						//Save user in parse installation
						val installation = ParseInstallation.getCurrentInstallation()
						// Links the installation to the new user; the save runs in the background
						// and its result is not awaited.
						installation.add("user", user)
						installation.saveInBackground()

						view.loadingDialog?.dismiss()
						// On success the screen closes through the back-press path.
						view.onBackPressed()
					} else {
						Timber.d("====Register error login with sessionToken")
						view.loadingDialog?.dismiss()
						view.toast(R.string.Unknown_error_happened)
					}
				})

			}, { error ->
				view.loadingDialog?.dismiss()
				view.toast(R.string.Unknown_error_happened)
				Timber.d("====Register response ERROR: ${error.message}")
			})
			// Each attempt may wait 90000 ms, using Volley's default retry count and backoff
			// multiplier.
			apiCall.retryPolicy = DefaultRetryPolicy(
					90000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
			// Queued on the shared request queue; Volley delivers the response and error callbacks
			// on the main thread, so the view calls inside them are made there.
			VolleySingleton.getInstance(view).addToRequestQueue(apiCall)
		}
	}

}
