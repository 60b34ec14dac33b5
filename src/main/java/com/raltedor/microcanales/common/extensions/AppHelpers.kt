/*
 * Wrappers without a receiver around the extensions in AppExtensions.kt, plus plain helpers for
 * colours, density and input checks. They let callers pass the context or activity as an ordinary
 * argument. None of them keeps any state.
 */
package com.raltedor.microcanales.common.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.util.Patterns
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import kotlin.math.roundToInt

/*
 * Top-level helpers called without a receiver. They live apart from AppExtensions.kt because
 * getColorCompat(Context, Int) and getWindowSize(Activity) have the same JVM signatures as the
 * extensions there.
 */

/**
 * @return Int: the colour of the resource
 */
@ColorInt
fun getColorCompat(context: Context, @ColorRes colorResId: Int): Int = context.getColorCompat(colorResId)

/**
 * @param color "#RRGGBB" or "#AARRGGBB"; the '#' may be left out
 * @return Int: the parsed colour
 */
@ColorInt
@Suppress("UNUSED_PARAMETER")
fun getColorCompat(context: Context, color: String): Int =
    Color.parseColor(if (color.startsWith("#")) color else "#$color")

/**
 * @return Point: the size of the activity's display, in pixels
 */
fun getWindowSize(activity: Activity): Point = activity.getWindowSize()

/**
 * Converts dp to pixels with the screen's density, e.g. 24 on a 3x screen gives 72.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * The platform's EMAIL_ADDRESS pattern must match the whole text, so an empty string gives false.
 */
fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

/**
 * True when every character is a digit (so an empty text is numeric, as for TextUtils.isDigitsOnly);
 * null is not.
 */
fun isNumeric(text: CharSequence?): Boolean = text != null && text.all { it.isDigit() }
