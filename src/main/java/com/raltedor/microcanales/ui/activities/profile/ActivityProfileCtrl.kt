/*
 * Drives the profile screen: it switches the subscription rows on a status string and a platform
 * type, and it keeps the current product so the subscriptions screen can open with it. It also
 * handles logout and account deletion. Both of these actions first ask for confirmation in a
 * dialog. Deletion calls a Parse Cloud function and, only when that succeeds, goes through the
 * same logout path. That path unlinks the user from the installation and restarts the app at the
 * splash screen in a fresh task.
 */
package com.raltedor.microcanales.ui.activities.profile

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.getColorCompat
import com.raltedor.microcanales.common.extensions.toast
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.splash.ActivitySplash
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsAct
import com.raltedor.microcanales.ui.activities.subscription.SubscriptionsActMdl
import com.inlacou.pripple.RippleLinearLayout
import com.parse.ParseCloud
import com.parse.ParseInstallation
import com.parse.ParseUser

class ActivityProfileCtrl(val view: ActivityProfile, val model: ActivityProfileMdl) : BaseActCtrl(view, model) {
    /**
     * Holds the subscription from the latest populateSubscriptionStatus call and starts as an
     * empty model; onActivateSubscriptionClick passes it to the subscriptions screen.
     */
    var previousSub: SubscriptionsActMdl = SubscriptionsActMdl()

    /**
     * An empty status means no subscription, so the activate row shows, the active row hides and
     * previousSub resets. Any other status, such as "Premium", fills both texts and keeps
     * productId. The edit row is shown and enabled only when type is exactly "android"; with the
     * default "" it becomes INVISIBLE, so it still takes up its layout space.
     */
    fun populateSubscriptionStatus (subscriptionStatus: String, productId: String = "", type: String = "") {
        if (subscriptionStatus.isEmpty()) {
            view.findViewById<TextView>(R.id.txtSubscriptionStatus).text = view.resources.getString(R.string.no_active_subscription)
            view.findViewById<RippleLinearLayout>(R.id.rllActivateSubscription).visibility = LinearLayout.VISIBLE
            view.findViewById<RippleLinearLayout>(R.id.rllActiveSubscription).visibility = LinearLayout.GONE
            previousSub = SubscriptionsActMdl()
        } else {
            view.findViewById<TextView>(R.id.txtSubscriptionStatus).text = view.resources.getString(R.string.active_subscription, subscriptionStatus)
            view.findViewById<TextView>(R.id.txtSubscriptionStatus).visibility = LinearLayout.VISIBLE

            view.findViewById<RippleLinearLayout>(R.id.rllActivateSubscription).visibility = LinearLayout.GONE
            view.findViewById<RippleLinearLayout>(R.id.rllActiveSubscription).visibility = LinearLayout.VISIBLE
            view.findViewById<TextView>(R.id.tvSubscriptionExpiration).text = view.resources.getString(R.string.active_subscription, subscriptionStatus)
            // The first argument stays null; only productId is carried to the subscriptions
            // screen.
            previousSub = SubscriptionsActMdl(null, productId)
        }

        if (type == "android") {
            view.findViewById<RippleLinearLayout>(R.id.rllEditSubscription).visibility = LinearLayout.VISIBLE
            view.findViewById<RippleLinearLayout>(R.id.rllEditSubscription).isEnabled = true
        }
        else {
            view.findViewById<RippleLinearLayout>(R.id.rllEditSubscription).visibility = LinearLayout.INVISIBLE
            view.findViewById<RippleLinearLayout>(R.id.rllEditSubscription).isEnabled = false
        }
    }

    /**
     * Reads previousSub when the user taps, so the latest populateSubscriptionStatus call decides
     * what the next screen receives.
     */
    fun onActivateSubscriptionClick() = SubscriptionsAct.navigate(view, previousSub)

    fun onLogoutClick() {
        MaterialDialog.Builder(view)
            .content(R.string.Are_you_sure_question_logout)
            .positiveText(R.string.Logout)
            .onPositive { _, _ ->
                logout()
            }
            .positiveColor(view.getColorCompat(R.color.red_text))
            .negativeColor(view.getColorCompat(R.color.basic_grey))
            .negativeText(R.string.Cancel)
            .show()
    }

    fun onDeleteProfileClick() {
        MaterialDialog.Builder(view)
            .content(R.string.Are_you_sure_question_delete_account)
            .positiveText(R.string.eliminar_cuenta)
            .onPositive { _, _ ->
                deleteAccount()
            }
            .positiveColor(view.getColorCompat(R.color.red_text))
            .negativeColor(view.getColorCompat(R.color.basic_grey))
            .negativeText(R.string.Cancel)
            .show()
    }

    /**
     * Sends the user, installation and site object ids to "deleteUserAccount"; a missing user id
     * is sent as an empty string. Success goes into logout. Any error only shows a toast, and the
     * session stays as it is.
     */
    private fun deleteAccount() {
        val params: MutableMap<String, Any?> = java.util.HashMap()
        params["userId"] = ParseUser.getCurrentUser().objectId ?: ""
        params["installationId"] = ParseInstallation.getCurrentInstallation().objectId
        params["siteId"] = AppCtrl.siteObject.objectId
        ParseCloud.callFunctionInBackground("deleteUserAccount", params) { _: Any?, e ->
            if (e == null) {
                logout()
            }
            else {
                view.toast("Ha ocurrido un error, inténtelo de nuevo")
            }
        }
    }

    private fun logout() {
        ParseUser.logOutInBackground()
        // Removes the user field from this device's installation and saves it. Like the logout
        // call, this runs in the background and is not awaited before navigating.
        val installation = ParseInstallation.getCurrentInstallation()
        installation.remove("user")
        installation.saveInBackground()
        launchMain()
    }


    private fun launchMain() {
        val intent = Intent(view, ActivitySplash::class.java)
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to the
        // profile screen after logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        view.startActivity(intent)
    }

}
