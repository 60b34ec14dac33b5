/*
 * A ViewPager whose height wraps its tallest page instead of filling the height it is offered.
 */
package com.raltedor.microcanales.ui.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class MyViewPager: ViewPager {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Wrap the pager height to its tallest child
        var height = 0
        // Only the pages the pager has currently added as children are counted, so the height can
        // change while paging.
        val views = (0 until childCount).map { getChildAt(it) }

        views.forEach { view ->
            view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = view.measuredHeight
            if (h > height) height = h
        }

        // With no children, or all of height 0, the caller's height spec is used unchanged.
        super.onMeasure(widthMeasureSpec, if (height != 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) else heightMeasureSpec)

    }
}
