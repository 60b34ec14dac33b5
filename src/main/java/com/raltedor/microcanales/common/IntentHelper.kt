/*
 * Builds intents for mail and web links and starts them through one helper, start. That helper
 * adapts the intent to the kind of context it is given. It also absorbs the case where no
 * installed app can handle the intent.
 */
package com.raltedor.microcanales.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/**
 * Hands work to other apps: the mail client and the browser.
 */
object IntentHelper {

    /**
     * Opens the mail client on a new message to [to] with [subject] (ACTION_SENDTO, so only mail
     * apps answer).
     */
    fun sendEmail(context: Context, to: String, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        start(context, intent)
    }

    /**
     * Opens [url] in the browser. A null or empty url does nothing.
     */
    fun openUrlOnBrowser(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * With no app to answer, the intent is only logged.
     */
    private fun start(context: Context, intent: Intent) {
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, requires FLAG_ACTIVITY_NEW_TASK, and Android throws without it.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w("No app for ${intent.action} ${intent.data}")
        }
    }
}
