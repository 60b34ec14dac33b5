/*
 * Form field validators, each written on a nullable view so a form can pass a field it does not
 * have. Every check returns true to pass. On failure it moves focus to the field and returns
 * false, and every check except the email one also sets an error on the field. When several checks
 * are chained with &&, evaluation stops at the first failing field, so only that field gets focus.
 */
package com.raltedor.microcanales.common.extensions

import android.widget.TextView
import androidx.annotation.StringRes
import com.raltedor.microcanales.R
import com.raltedor.microcanales.ui.views.common.MyTextInputEditText

/**
 * Extension function in a TextView
 * @return boolean
 */
fun TextView?.checkNotEmpty(@StringRes errorResId: Int = R.string.Required_field): Boolean {
    // A null view passes; an empty text fails, shows errorResId and takes focus.
    if (this != null && this.text.isEmpty()) {
        // The error message is read from resources through the view's own context.
        this.error = context.getString(errorResId)
        this.requestFocus()
        return false
    }
    return true
}

/**
 * Extension function in a TextView for validate a email
 * @return boolean
 */

fun TextView?.checkEmailCorrect(): Boolean {
    // A null view counts as valid.
    if (this != null) {
        // Unlike the other checks, this one sets no error text and only moves focus.
        if (!isValidEmail(this.text.toString())) {
            this.requestFocus()
            return false
        }
    }
    return true
}

/**
 * Extension function in TextView, comparing other TextView
 * @return boolean
 */
fun TextView?.checkSame(other: TextView?, @StringRes stringResId: Int = R.string.Passwords_must_match): Boolean {
    // Compared only when both views exist; the error goes on this view, not on other.
    if (this != null && other != null) {
        // The texts are compared exactly, with no trimming, so "abc" and "abc " differ.
        if (this.text.toString() != other.text.toString()) {
            this.error = context.getString(stringResId)
            this.requestFocus()
            return false
        }
    }
    return true
}

/**
 * Extension function in TextView, comparing max length set on TextView herited of MyTextInputEditText
 * @return boolean
 */
fun MyTextInputEditText?.checkMaxLength(max: Int): Boolean {
    if (this != null) {
        // Every call also sets max as the field's length limit before checking.
        this.maxLength = max
    }
    // With max 10, a 12-character text fails and exactly 10 characters pass.
    if (this != null && this.text!!.length > max) {
        // Arguments are current length then max, both as strings, e.g. "12" and "10".
        this.error = context.getString(R.string.Field_length_too_long, this.text!!.length.toString(), max.toString())
        this.requestFocus()
        return false
    }
    return true
}

/**
 * Extension function in TextView, checking minimal length
 * @return boolean
 */
fun TextView?.checkMinLength(min: Long): Boolean {
    // min is a Long, so the Int length is widened for the comparison. A 3-character text with min
    // 5 fails, and the message gets "3" and "5".
    if (this != null && this.text.toString().length < min) {
        this.error = context.getString(R.string.Field_length_too_short, this.text.length.toString(), min.toString())
        this.requestFocus()
        return false
    }
    return true
}

/**
 * Extension function in TextView herited of MyTextInputEditText, checking exact length
 * if text length != length set error
 * @return boolean
 */
fun MyTextInputEditText?.checkExactLength(length: Int): Boolean {
    // Text that is too short or too long both fail: with length 8, a 6-character text fails and an
    // 8-character text passes.
    if (this != null && this.text!!.length != length) {
        // The expected length is passed as an Int, not a string.
        this.error = context.getString(R.string.Field_length_variable, length)
        this.requestFocus()
        return false
    }
    return true
}

/**
 * Extension function in TextView, checking with is numeric a String
 * @return boolean
 */
fun MyTextInputEditText?.checkOnlyNumbers(): Boolean {
    // An empty text passes, because isNumeric treats it as digits only. Pair this check with
    // checkNotEmpty to require a value.
    if (this != null && !isNumeric(this.text)) {
        this.error = context.getString(R.string.Field_can_only_contain_numbers)
        this.requestFocus()
        return false
    }
    return true
}
