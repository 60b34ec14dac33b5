/*
 * Builds styled Android text by chaining calls. Each add method wraps its string in a
 * SpannableString, spans the whole string with bold, underline or click styling, appends it to one
 * shared SpannableStringBuilder and returns this. build returns that same builder rather than a
 * copy, so later add calls still change text already handed out. Spans are exclusive-exclusive, so
 * text inserted at either edge later does not take on the style.
 */
package com.raltedor.microcanales.common

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View

class MySpannableStringBuilder {

    private var builder = SpannableStringBuilder()

    fun addText(string: String):MySpannableStringBuilder {
        builder.append(SpannableString(string))
        return this
    }
    /**
     * Appends a single plain space, useful between styled pieces that would otherwise run
     * together.
     */
    fun addBlank():MySpannableStringBuilder {
        builder.append(SpannableString(" "))
        return this
    }
    fun addTextBold(string: String):MySpannableStringBuilder {
        val spanString = SpannableString(string)
        spanString.setSpan(
            StyleSpan(Typeface.BOLD), 0, string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spanString)
        return this
    }
    fun addTextUnderline(string: String):MySpannableStringBuilder {
        val spanString = SpannableString(string)
        spanString.setSpan(
            UnderlineSpan(), 0, string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spanString)
        return this
    }

    fun addTextClickable(string: String, onClick: (View)-> Any):MySpannableStringBuilder {
        val spanString = SpannableString(string)
        spanString.setSpan(
            object : ClickableSpan() {
                // Forwards the tapped view to the caller's lambda; whatever the lambda returns is
                // ignored.
                override fun onClick(widget: View) { onClick(widget) }
            }, 0, string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.append(spanString)

        return this
    }
    /**
     * Two spans cover the same full range, so the text is both bold and tappable.
     */
    fun addTextBoldClickable(string: String, onClick: (View) -> Any):MySpannableStringBuilder {
        val spanString = SpannableString(string)
        spanString.setSpan(
            StyleSpan(Typeface.BOLD), 0, string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) { onClick(widget) }
            }, 0, string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spanString)

        return this
    }

    /**
     * Clickable spans only react once the receiving TextView has a movement method such as
     * LinkMovementMethod.
     */
    fun build():SpannableStringBuilder {
        return builder
    }
}
