/*
 * A BetterSpinner that starts with an empty list and blank text, drops focus when its dropdown
 * closes, and shows errors on the TextInputLayout two levels up. It needs that grandparent layout
 * for errors.
 */
package com.raltedor.microcanales.ui.views.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import com.raltedor.microcanales.R
import com.google.android.material.textfield.TextInputLayout
import com.weiwangcn.betterspinner.library.BetterSpinner

class MyBetterSpinner : BetterSpinner {
    /**
     * @see android.view.View.View
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        reset()
    }

    /**
     * @see android.view.View.View
     */
    constructor(context: Context): this(context, null)

    /**
     * @see android.view.View.View
     */
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * Called from the constructor. It can be called again to empty the list and the text.
     */
    fun reset() {
        setSimpleAdapter()
        super.setOnDismissListener { clearFocus() }
        setText("")
        replaceText("")
        requestLayout()
    }

    /**
     * With no argument the dropdown is empty. Each call replaces the adapter instead of changing
     * the old one.
     */
    fun setSimpleAdapter(titles: List<String> = listOf()) {
        setAdapter(ArrayAdapter(context, R.layout.common_simple_list_item, titles))
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // Typing clears the layout's error. Every exception is ignored, so a spinner outside a
        // TextInputLayout still accepts text.
        try {
            (this.parent.parent as TextInputLayout).error = null
        } catch (e: Exception) {}
    }

    /**
     * The cast has no guard here, so the grandparent must be a TextInputLayout.
     */
    override fun setError(error: CharSequence?) {
        (this.parent.parent as TextInputLayout).error = error
    }
}
