/*
 * Gives each RecyclerView item an equal gap on every side, so neighbouring items are separated by
 * exactly one spacing and the outer edges get one too. RecyclerView asks getItemOffsets for every
 * child on each layout pass, and the layout manager decides which of three branches applies. Each
 * branch adds the trailing gap only to the last column, row or item, so gaps between neighbours
 * never double.
 */
package com.raltedor.microcanales.adapters.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the same spacing (pixels) between items and at the list's edges. The layout comes from the
 * RecyclerView's layout manager: grid, horizontal list or vertical list.
 */
class EqualSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view that is being removed or is not yet bound has no adapter position, and its
        // offsets are left untouched.
        if (position == RecyclerView.NO_POSITION) return
        val itemCount = state.itemCount
        val layoutManager = parent.layoutManager

        when {
            // Every cell gets left and top; the last column adds right, the last row adds bottom.
            layoutManager is GridLayoutManager -> {
                val columns = layoutManager.spanCount
                // Rows are rounded up, so 7 items in 3 columns gives (7+2)/3 = 3 rows, and item 6
                // gets a bottom gap because 6/3 = 2 = rows-1. Column and row come from the
                // position alone, as if every item takes one span.
                val rows = (itemCount + columns - 1) / columns
                outRect.left = spacing
                outRect.right = if (position % columns == columns - 1) spacing else 0
                outRect.top = spacing
                outRect.bottom = if (position / columns == rows - 1) spacing else 0
            }
            // In a horizontal list every item gets a gap above, below and before it, and only the
            // last item gets one after it.
            layoutManager?.canScrollHorizontally() == true -> {
                outRect.left = spacing
                outRect.right = if (position == itemCount - 1) spacing else 0
                outRect.top = spacing
                outRect.bottom = spacing
            }
            else -> {
                // In a vertical list, or with no layout manager, both sides and the top are set on
                // every item, and the bottom only on the last.
                outRect.left = spacing
                outRect.right = spacing
                outRect.top = spacing
                outRect.bottom = if (position == itemCount - 1) spacing else 0
            }
        }
    }
}
