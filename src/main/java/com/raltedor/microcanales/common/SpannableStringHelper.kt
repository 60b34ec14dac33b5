/*
 * Builds bold or clickable Android text from a whole string and the parts to mark, each function
 * returning a fresh SpannableStringBuilder. The resource-id overloads resolve strings through the
 * Context and forward to the String versions, so all marking runs through boldTexts, linkTexts or
 * boldEachLineFromStartToColon. Parts are found by their first occurrence only. If any requested
 * part is missing, the whole string comes back with no styling at all, even for parts already
 * found.
 */
package com.raltedor.microcanales.common

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import timber.log.Timber

object SpannableStringHelper {
    fun boldEachLineFromStartToColon(string: String):SpannableStringBuilder {
        // startAt is 0 at first and then the index of each newline, so bold spans after the first
        // line begin on the newline itself; for example, "a:1\nb2\nc:3" bolds "a" and "\nc" and
        // leaves "b2" plain.
        var startAt = 0
        val spanString = SpannableString(string)
        while (startAt >=0) {
            val colonAt = string.indexOf(":", startAt)
            // lines with no colon of their own stay plain
            if (colonAt >= 0 && string.indexOf("\n", startAt + 1).let { it < 0 || it > colonAt }) {
                spanString.setSpan(
                    StyleSpan(Typeface.BOLD), startAt, colonAt,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Searching from startAt + 1 skips the newline that startAt already sits on; after the
            // last line indexOf gives -1 and the loop ends.
            startAt = string.indexOf("\n", startAt + 1)
        }
        val build = SpannableStringBuilder()
        build.append(spanString)
        return build
    }
    /**
     * All of start is bolded and end is appended unstyled after it.
     */
    fun boldStart(start: String, end: String): SpannableStringBuilder {
        val startSpan = SpannableString(start)
        val rest = SpannableString(end)
        startSpan.setSpan(
            StyleSpan(Typeface.BOLD), 0, start.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val build = SpannableStringBuilder()
        build.append(startSpan)
        build.append(rest)
        return build
    }
    fun boldText(string: String, textToBold: String): SpannableStringBuilder = boldTexts(string, listOf(textToBold))
    fun boldText(context: Context, stringResId: Int, textToBoldResId: Int): SpannableStringBuilder = boldText(context.getString(stringResId), context.getString(textToBoldResId))
    fun boldTexts(all: String, texts: List<String>): SpannableStringBuilder {
        val spanString = SpannableString(all)
        texts.forEach { text ->
            if (!all.contains(text)) {
                val build = SpannableStringBuilder()
                build.append(all)
                return build
            }
            // indexOf finds only the first match, so for "ab" in "ab-ab" only the range 0 to 2 is
            // bolded.
            spanString.setSpan(
                StyleSpan(Typeface.BOLD), all.indexOf(text), all.indexOf(text) + text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val build = SpannableStringBuilder()
        build.append(spanString)
        return build
    }
    fun boldText(context: Context, all: Int, texts: List<Int>): SpannableStringBuilder {
        val resources = context.resources
        return boldTexts(resources.getString(all), texts.map { resources.getString(it) })
    }
    fun linkText(all: String, text: String, onClick: (View) -> Any): SpannableStringBuilder = linkTexts(all, listOf(text), listOf(onClick))
    fun linkText(context: Context, allResId: Int, textResId: Int, onClick: (View) -> Any): SpannableStringBuilder = linkTexts(context.getString(allResId), listOf(context.getString(textResId)), listOf(onClick))
    fun linkTexts(context: Context, allResId: Int, textResIds: List<Int>, onClicks: List<(View) -> Any>): SpannableStringBuilder = linkTexts(context.getString(allResId), textResIds.map { context.getString(it) }, onClicks)
    /**
     * onClicks is indexed in step with texts, so text i fires onClicks[i], and onClicks needs at
     * least as many entries as texts.
     */
    fun linkTexts(all: String, texts: List<String>, onClicks: List<(View) -> Any>): SpannableStringBuilder {
        val spanString = SpannableString(all)
        texts.forEachIndexed { index, text ->
            if (!all.contains(text)) {
                val build = SpannableStringBuilder()
                build.append(all)
                return build
            }
            spanString.setSpan(
                StyleSpan(Typeface.BOLD), all.indexOf(text), all.indexOf(text) + text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The clickable span uses the bold span's range, so each link is both bold and
            // tappable at its first occurrence.
            spanString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Timber.d("onClick")
                        onClicks[index](widget)
                    }
                }, all.indexOf(text), all.indexOf(text) + text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val build = SpannableStringBuilder()
        build.append(spanString)
        return build
    }
}
