/*
 * A TextView that treats all text as HTML and makes the links in it tappable.
 */
package com.raltedor.microcanales.ui.views.common

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView

class MyTextView: TextView
{
    /**
     * @see android.widget.TextView.TextView
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :super(context, attrs, defStyleAttr)

    /**
     * @see android.widget.TextView.TextView
     */
    constructor(context: Context) : this(context, null)

    /**
     * @see android.widget.TextView.TextView
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)



    // Every value is parsed as HTML, plain strings included. A null value clears the text.
    override fun setText(text: CharSequence?, type: BufferType?) {
        // Android 7.0 (API 24) and later use compact mode. Older versions use the single-argument
        // fromHtml.
        val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(
                (text ?: "").toString(),
                Html.FROM_HTML_MODE_COMPACT
            )
        else
            Html.fromHtml((text ?: "").toString())
        // Set on each call so the links in the new HTML respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
        super.setText(spanned, type)
    }
}
