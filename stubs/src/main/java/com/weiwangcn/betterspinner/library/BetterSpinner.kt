// Stand-in for the weiwangcn BetterSpinner library (not served by any registry): a drop-down text field that opens its list on tap and cannot be typed into.
package com.weiwangcn.betterspinner.library

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A text field (a TextView, so the keyboard cannot edit it) that shows its adapter's items in a
 * drop-down list when tapped. Choosing an item puts the item's text in the field, closes the list
 * and calls the item click listener.
 */
open class BetterSpinner(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    TextView(context, attrs, defStyleAttr) {

    private val popup = ListPopupWindow(context)
    private var adapter: ListAdapter? = null
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    init {
        isClickable = true
        popup.anchorView = this
        popup.isModal = true
        popup.setOnItemClickListener { parent, view, position, id ->
            replaceText(adapter?.getItem(position)?.toString() ?: "")
            popup.dismiss()
            itemClickListener?.onItemClick(parent, view, position, id)
        }
    }

    fun setAdapter(adapter: ListAdapter?) {
        this.adapter = adapter
        popup.setAdapter(adapter)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }

    /** Called when the drop-down list closes. */
    fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        popup.setOnDismissListener(listener)
    }

    /** Sets the field's text (used when an item is chosen). */
    protected open fun replaceText(text: CharSequence) {
        setText(text)
    }

    /** Opens the drop-down list. */
    override fun performClick(): Boolean {
        val handled = super.performClick()
        // This stub opens the list only through performClick, only once an adapter is set and the
        // view is attached, and a second tap never closes it; the library's touch handling toggles
        // the drop-down.
        if (adapter != null && isAttachedToWindow && !popup.isShowing) popup.show()
        return handled
    }
}
