/*
 * Checks the entered code and signs the user in with it. onContinue first requires a non-empty
 * code field, then calls the validateMagicCode Parse Cloud function with a pointer to the current
 * site, the model's email and the typed code. The cloud response supplies a username and password,
 * which are passed to ParseUser.logInInBackground. On success the device installation is linked to
 * the user and the app restarts at the splash screen in a fresh task. A failure in either step
 * shows the same generic error toast. Separately, an AuthChannel subscription finishes this screen
 * whenever it emits a non-null user.
 */
package com.raltedor.microcanales.ui.activities.login.code

import android.content.Intent
import android.widget.EditText
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.checkNotEmpty
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.rx.channels.AuthChannel
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.parse.ParseCloud
import com.parse.ParseInstallation
import com.parse.ParseUser
import timber.log.Timber

class EnterCodeActCtrl(val view: EnterCodeAct,
                       val model: EnterCodeActMdl)
    : BaseActCtrl(view, model) {

    private fun validateFields(): Boolean {
        if (!view.findViewById<EditText>(R.id.tietCode).checkNotEmpty()) {
            view.findViewById<EditText>(R.id.tietCode)?.error = view.resources.getString(R.string.Required_field)
            return false
        }
        return true
    }

    fun onEnterCodeClick() {
        val site = AppCtrl.siteObject
        // The site goes in Parse's pointer form, with __type, className and objectId, so the cloud
        // function receives a reference to the Site object rather than a plain string.
        val params = hashMapOf<String, Any>(
                "site" to hashMapOf<String, String>("__type" to "Pointer", "className" to "Site", "objectId" to site.objectId),
                "email" to model.email,
                "code" to view.findViewById<EditText>(R.id.tietCode)?.text.toString()
        )
        ParseCloud.callFunctionInBackground<HashMap<String, String>>("validateMagicCode", params) { response, e ->
            if (e == null) {
                ParseUser.logInInBackground(response["username"], response["password"]) { user, exception ->
                    if (user != null) {
                        val parseInstallation = ParseInstallation.getCurrentInstallation()
                        // Links this device's installation to the signed-in user, in the array form
                        // that register and password login write.
                        parseInstallation.add("user", ParseUser.getCurrentUser())
                        parseInstallation.saveInBackground()

                        Timber.w("onEnterCodeClick | onSuccess")
                        loginSuccess()
                    } else {
                        Timber.d("logInInBackground ko: ${exception.message}")
                        view.toast(R.string.Unknown_error_happened)
                    }
                }
                // This is logged as soon as the login request is started, before its callback has
                // run.
                Timber.d("EnterCodeActCtrl ok")
            } else {
                Timber.d("EnterCodeActCtrl ko: ${e.message}")
                view.toast(R.string.Unknown_error_happened)
            }
        }
    }

    init {
        // The subscription is added to disposables from the base controller, which ties its
        // lifetime to that controller.
        disposables.add(AuthChannel.get().subscribe(
                {
                    if (it.user != null) view.finish()
                },
                {
                }
        ))
    }

    private fun loginSuccess() {
        val intent = Intent(view, ActivitySplash::class.java)
        // NEW_TASK together with CLEAR_TASK drops the current task's activities, so Back from the
        // splash screen cannot return to the code entry.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        view.startActivity(intent)
    }

    fun onContinue() {
        // When validation fails, the error is shown on the field and no network call is made.
        if (!validateFields()) return
        onEnterCodeClick()
    }
}
