// Stand-in for the inlacou ExInput library (not served by any registry): the TextView extensions checkMaxLength and setDrawableLeft.
package com.inlacou.exinput.utils.extensions

import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * False when the text is longer than [max]: the field then shows "length/max" as its error and
 * takes the focus. A null view passes.
 */
fun TextView?.checkMaxLength(max: Int): Boolean {
    if (this == null || text.length <= max) return true
    error = "${text.length}/$max"
    requestFocus()
    return false
}

/** Puts [drawable] at the start (left) of the text, keeping the other compound drawables. */
fun TextView.setDrawableLeft(drawable: Drawable?) {
    val current = compoundDrawables
    setCompoundDrawablesWithIntrinsicBounds(drawable, current[1], current[2], current[3])
}
