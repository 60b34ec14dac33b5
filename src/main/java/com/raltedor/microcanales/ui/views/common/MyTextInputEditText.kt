/*
 * An edit field for use inside a TextInputLayout, found as its parent or grandparent. maxLength
 * and counterEnabled drive that layout's character counter. maxDecimals allows only digits, comma
 * and dot, and a text watcher trims the text through formatDecimal. The watcher is added in
 * onAttachedToWindow, which also turns on the layout's error display. Typing clears the error, and
 * setError shows it on the layout.
 */
package com.raltedor.microcanales.ui.views.common

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import com.raltedor.microcanales.common.extensions.formatDecimal
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class MyTextInputEditText : TextInputEditText {


    constructor(context: Context) : super(context)
    constructor(context: Context, attrSet: AttributeSet) : super(context, attrSet)
    constructor(context: Context, attrSet: AttributeSet, defStyleAttr : Int) : super(context, attrSet, defStyleAttr)

    companion object {
        const val DRAWABLE_LEFT = 0
        const val DRAWABLE_TOP = 1
        const val DRAWABLE_RIGHT = 2
        const val DRAWABLE_BOTTOM = 3
    }

    /**
     * Sets maxLength to its own value to run its setter again, so the counter is shown or hidden
     * at once.
     */
    var counterEnabled = true
        set(value) {
            field = value
            maxLength = maxLength
        }

    /**
     * Only sets up the layout's counter and never limits typing. null turns the counter off. If
     * the view has no parent yet, nothing is set on any layout.
     */
    var maxLength: Int? = null
        set(value) {
            field = value

            (this.parent as? TextInputLayout)?.let { textInputLayout ->
                if (value != null) {
                    textInputLayout.counterMaxLength = value
                    textInputLayout.isCounterEnabled = counterEnabled
                } else {
                    textInputLayout.isCounterEnabled = false
                }
            }

            // Also checks the grandparent, because TextInputLayout usually puts the field inside
            // an inner frame.
            this.parent?.parent?.let { grandparent ->
                (grandparent as? TextInputLayout)?.let { textInputLayout ->
                    if (value != null) {
                        textInputLayout.counterMaxLength = value
                        textInputLayout.isCounterEnabled = counterEnabled
                    } else {
                        textInputLayout.isCounterEnabled = false
                    }
                }
            }
        }



    var maxDecimals: Int? = null
        set(value) {
            field = value
            // Limits keys to digits, comma and dot for any value, null included. The number of
            // decimals is enforced by the watcher.
            keyListener = DigitsKeyListener.getInstance("0123456789,.")
        }



    val textValue: String
        get() = "$text"

    fun setText(value: String) {
        // The cast calls TextView's CharSequence overload, so this method does not call itself.
        this.setText(value as CharSequence)
    }



    // Added at each attach; the one of an earlier attach is removed first, so it runs once.
    private var decimalsWatcher: TextWatcher? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        decimalsWatcher?.let { removeTextChangedListener(it) }
        decimalsWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                maxDecimals?.let { maxDecimals ->
                    val value = textValue.formatDecimal(maxDecimals)

                    // setText fires afterTextChanged again. The second time formatDecimal returns
                    // the same text, so the loop stops after one rewrite.
                    if (value != textValue) {
                        setText(value)
                        // Puts the cursor at the end after the rewrite.
                        setSelection(textValue.length)
                    }
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        }
        addTextChangedListener(decimalsWatcher)

        // Errors only appear if the grandparent is a TextInputLayout. In other layouts these
        // exceptions are swallowed.
        try {
            (this.parent.parent as TextInputLayout).isErrorEnabled = true
        }
        catch (e: NullPointerException) { }
        catch (e: IllegalStateException) { }
        catch (e: UnsupportedOperationException) { }
        catch (e: ClassCastException) { }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {

        // On any change of focus, gained or lost, the cursor goes to the end before the base
        // handling.
        this.setSelection(this.textValue.length)
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        try {
            (this.parent.parent as TextInputLayout).error = null
        }
        catch (e: NullPointerException) { }
        catch (e: IllegalStateException) { }
        catch (e: ClassCastException) { }
    }

    /**
     * Without a TextInputLayout grandparent the error is dropped. super is never called, so
     * TextView's own error popup is never shown.
     */
    override fun setError(error: CharSequence?) {

        val grandparent = this.parent?.parent

        if (grandparent != null && grandparent is TextInputLayout) {
            grandparent.error = error
        }
    }
}
