/*
 * Validates the email field and sends the user to account recovery, in-app registration or a
 * browser page. When it is created, it subscribes to AuthChannel and closes the screen once an
 * event carries a non-null user. The subscription is kept in disposables, and its errors are
 * ignored. onContinue runs checkValidMail, which shows error text on the tilEmail layout, and only
 * a valid email opens the recovery webview. onEmailChanged keeps model.email in step with the
 * typed text.
 */
package com.raltedor.microcanales.ui.activities.login.email

import android.content.Intent
import android.net.Uri
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.checkEmailCorrect
import com.raltedor.microcanales.common.extensions.checkNotEmpty
import com.raltedor.microcanales.rx.channels.AuthChannel
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.login.LoginAct
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.activities.webview.WebviewActMdl
import com.raltedor.microcanales.ui.views.common.MyTextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.inlacou.exinput.utils.extensions.checkMaxLength

class EnterEmailActCtrl(val view: EnterEmailAct, val model: EnterEmailActMdl): BaseActCtrl(view, model){

    init {
        disposables.add( AuthChannel.get().subscribe({
            if (it.user != null) {
                view.finish()
            }
        },{}) )
    }

    fun onExitClick(){
        view.onBackPressed()
    }

    /**
     * Runs the same three checks in the same order as checkValidMail, but never changes the
     * layout's error text.
     */
    private fun checkValid(): Boolean {
        if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkNotEmpty()) return false
        if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkMaxLength(150)) return false
        if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkEmailCorrect()) return false
        return true
    }

    private fun checkValidMail(): Boolean {
        if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkNotEmpty()) {
            view.findViewById<TextInputLayout>(R.id.tilEmail)?.error = view.resources.getString(R.string.Required_field)
            return false
        }
        // An email over 150 characters returns false without this method setting any error text.
        if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkMaxLength(150)) return false
        if(!view.findViewById<MyTextInputEditText>(R.id.tietEmail).checkEmailCorrect()) {
            view.findViewById<TextInputLayout>(R.id.tilEmail)?.error = view.resources.getString(R.string.Email_not_valid)
            return false
        }
        // Reached only when all checks pass, this clears an error left from an earlier attempt.
        view.findViewById<TextInputLayout>(R.id.tilEmail)?.error = null
        return true
    }

    fun onEmailChanged(email: String?){
        // Null input is stored as an empty string, so model.email is never null.
        model.email = email ?: ""
    }

    fun onContinue(){
        if(!checkValidMail()) return
        // The typed email is not passed on; this opens the same page as onOpenRecoverAccount.
        onForgotPasswordClick()
    }

    fun onOpenRegister(){
        LoginAct.navigate(view)
    }

    fun onOpenRecoverAccount(){
        onForgotPasswordClick()
    }

    fun onOpenWebRegister(){
        // ACTION_VIEW with a web Uri lets the system open the page in an external browser.
        val openBrowserIntent = Intent(Intent.ACTION_VIEW)
        openBrowserIntent.data = Uri.parse("https://streaming-portal.example/registro?source=android")
        view.startActivity(openBrowserIntent)
    }

    fun onForgotPasswordClick(){
        WebviewAct.navigate(view, WebviewActMdl("https://channels-portal.example/recuperar-cuenta"))
    }
}
