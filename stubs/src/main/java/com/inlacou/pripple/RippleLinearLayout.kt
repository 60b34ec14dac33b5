// Stand-in for the inlacou PRipple library (not served by any registry): a LinearLayout that shows the theme's ripple when touched.
package com.inlacou.pripple

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout

/** A clickable LinearLayout whose foreground is the theme's selectableItemBackground (a ripple). */
class RippleLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        isClickable = true
        val value = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true) && value.resourceId != 0) {
            foreground = context.getDrawable(value.resourceId)
        }
    }
}
