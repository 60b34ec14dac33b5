/*
 * Handles the settings screen's taps, each one passed in by SettingsAct and run against that
 * activity as view. Most handlers log a Firebase Analytics event with no parameters and then open
 * a fixed page in WebviewAct. Other handlers open a mail client or move to the login, favorites or
 * profile screens. Logout goes through a confirmation dialog, ends the Parse session, removes the
 * user from this device's Parse installation and restarts the app at the splash screen.
 */
package com.raltedor.microcanales.ui.activities.settings

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.IntentHelper
import com.raltedor.microcanales.common.extensions.getColorCompat
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.favorite.FavoriteAct
import com.raltedor.microcanales.ui.activities.login.LoginAct
import com.raltedor.microcanales.ui.activities.profile.ActivityProfile
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.activities.webview.WebviewActMdl
import com.google.firebase.analytics.FirebaseAnalytics
import com.parse.ParseInstallation
import com.parse.ParseUser

/**
 * Ctrl para SettingsAct
 */
class SettingsActCtrl(val view: SettingsAct, val model: SettingsActMdl) : BaseActCtrl(view, model) {

    /**
     * onTermConditionsClick()
     * Description: 'Abre los terminos y condiciones en un WebView.'
     */
    fun onTermConditionsClick() {
        // Passing null sends the event with no parameters, so only the event name is recorded.
        FirebaseAnalytics.getInstance(view).logEvent("goToTerms", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.company.example/app/terminos-y-condiciones"))
    }

    /**
     * onWhatIsClick()
     * Description: 'Abre la pagina que explica que es la app.'
     */
    fun onWhatIsClick() {
        FirebaseAnalytics.getInstance(view).logEvent("whatIs", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.company.example/app/que-es-la-app/"))
    }

    /**
     * onContactClick()
     * Description: 'Abre el cliente de correo para contactar.'
     */
    fun onContactClick() {
        FirebaseAnalytics.getInstance(view).logEvent("mailContact", null)
        IntentHelper.sendEmail(view, "info@company.example", view.getString(R.string.Contact))
    }

    fun onHelpClick() {
        FirebaseAnalytics.getInstance(view).logEvent("goToTerms", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.company.example/app/terminos-y-condiciones"))
    }

    /**
     * onPrivacyPolicyClick()
     * Description: 'Abre la politica de privacidad en un WebView.'
     */
    fun onPrivacyPolicyClick() {
        FirebaseAnalytics.getInstance(view).logEvent("goToPolicy", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.company.example/app/politica-de-privacidad/"))
    }

    /**
     * onLoginClick()
     * Description: 'Navega a la pantalla de login.'
     */
    fun onLoginClick() {
        // When the user comes back to settings, SettingsAct.onResume refreshes the login, logout
        // and profile rows for whatever session exists then.
        LoginAct.navigate(view)
    }

    /**
     * onLogoutClick()
     * Description: 'Pide confirmacion antes de cerrar la sesion.'
     */
    fun onLogoutClick() {
        // Only the positive button has a callback, so Cancel closes the dialog and leaves the
        // session as it is.
        MaterialDialog.Builder(view)
                .content(R.string.Are_you_sure_question_logout)
                .positiveText(R.string.Logout)
                .onPositive { materialDialog, dialogAction -> logout() }
                .positiveColor(view.getColorCompat(R.color.red_text))
                .negativeColor(view.getColorCompat(R.color.basic_grey))
                .negativeText(R.string.Cancel).show()
    }

    private fun logout() {
        // Neither background call is awaited. The splash starts at once, while the logout and the
        // installation save finish on their own.
        ParseUser.logOutInBackground()
        val installation = ParseInstallation.getCurrentInstallation()
        // Removing the "user" key unlinks this device's installation from the old account, but the
        // change only persists once it is saved.
        installation.remove("user")
        installation.saveInBackground()
        launchMain()
    }

    private fun launchMain(){
        val intent = Intent(view, ActivitySplash::class.java)
        // NEW_TASK combined with CLEAR_TASK drops every activity in the current task, so back
        // cannot return to screens opened while logged in.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        view.startActivity(intent)
    }

    fun onMyListClick(){
        FavoriteAct.navigate(view)
    }

    fun onMyProfileClick() {
        ActivityProfile.navigate(view)
    }

    fun onClubbinTermsAndConditionsClick() {
        FirebaseAnalytics.getInstance(view).logEvent("goToClubbinTermsAndCondition", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.company.example/club/terminos-y-condiciones/"))
    }

    fun onFacebookClick() {
        FirebaseAnalytics.getInstance(view).logEvent("facebookContact", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.facebook.com/exampleapp"))
    }

    fun onTwitterClick() {
        FirebaseAnalytics.getInstance(view).logEvent("twitterContact", null)
        WebviewAct.navigate(view, WebviewActMdl("https://twitter.com/exampleapp"))
    }

    fun onInstagramClick() {
        FirebaseAnalytics.getInstance(view).logEvent("instagramContact", null)
        WebviewAct.navigate(view, WebviewActMdl("https://www.instagram.com/exampleapp/"))
    }

    fun onExit() {
        // This behaves like the system back button, which by default finishes this activity.
        view.onBackPressed()
    }

}
