/*
 * Small Android conveniences written as extension functions: toasts, dialogs, snackbars, colour
 * and display lookups, view visibility and size, WebView JavaScript, and text formatting for dates
 * and decimals. Each one wraps a single platform or library call and keeps no state. The ones that
 * touch the UI need the main thread.
 */
package com.raltedor.microcanales.common.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.raltedor.microcanales.R
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Extension function in Context showing a short toast
 */
fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * This overload takes a resource id, and Toast resolves the string itself.
 */
fun Context.toast(@StringRes messageResId: Int) {
    Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
}

/**
 * Extension function in Activity showing a message dialog with an Accept button
 */
fun Activity.dialog(message: String) {
    MaterialDialog.Builder(this)
        .content(message)
        .positiveText(R.string.Accept)
        .show()
}

/**
 * Both arguments are string resource ids, with the message first and the title second.
 */
fun Activity.dialog(@StringRes message: Int, @StringRes title: Int) {
    MaterialDialog.Builder(this)
        .title(title)
        .content(message)
        .positiveText(R.string.Accept)
        .show()
}

/**
 * Extension function in Context
 * @return Int: the colour of the resource
 */
fun Context.getColorCompat(@ColorRes colorResId: Int): Int = ContextCompat.getColor(this, colorResId)

/**
 * Extension function in Activity
 * @return Point: the size of the default display, in pixels
 */
fun Activity.getWindowSize(): Point {
    val size = Point()
    // The deprecated getSize stays behind the suppression and writes its result into size.
    @Suppress("DEPRECATION")
    windowManager.defaultDisplay.getSize(size)
    return size
}

/**
 * Extension function in Activity keeping the screen on while the activity is shown
 */
fun Activity.disableScreenTimeout() {
    // The flag only works while this window is visible, and nothing here clears it.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Extension function in View: true shows it, false removes it from the layout (GONE)
 */
fun View.setVisible(visible: Boolean) {
    // GONE also frees the space the view took in the layout, and INVISIBLE is never used here.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Extension function in View setting its layout size in pixels (or MATCH_PARENT / WRAP_CONTENT)
 */
fun View.resize(width: Int, height: Int) {
    // A view that has no params yet gets new plain ViewGroup.LayoutParams.
    val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    // Assigning the params back triggers requestLayout, so the new size takes effect even though
    // the params were changed in place.
    layoutParams = params
}

/**
 * Extension function in View showing a long snackbar
 */
fun View.snackbar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/**
 * Extension function in WebView
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.setJavascriptEnabled(enabled: Boolean) {
    // The lint warning about enabling JavaScript is suppressed for the whole function, and each
    // caller chooses the value.
    settings.javaScriptEnabled = enabled
}

/**
 * Extension function in Calendar
 * @return String: human-readable date in the calendar's time zone, e.g. "2024-03-05 17:04:09"
 */
fun Calendar.toDateHr(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).also { it.timeZone = this@toDateHr.timeZone }.format(time)

/**
 * Extension function in String keeping at most maxDecimals digits after the first ',' or '.';
 * further separators are dropped, and 0 drops the separator too. "12,345" with 2 gives "12,34".
 * @return String
 */
fun String.formatDecimal(maxDecimals: Int): String {
    // Trace: "1.2.3" with 3 finds the separator at index 1. The rest, "2.3", is filtered to "23"
    // and take(3) keeps "23", giving "1.23".
    val separator = indexOfFirst { it == ',' || it == '.' }
    // With no separator the text comes back unchanged, even when maxDecimals is 0.
    if (separator < 0) return this
    // A negative count acts like 0: "1.5" gives "1".
    if (maxDecimals <= 0) return substring(0, separator)
    val decimals = substring(separator + 1).filter { it != ',' && it != '.' }.take(maxDecimals)
    return substring(0, separator + 1) + decimals
}
