/*
 * Builds styled Android text. Builder appends string pieces to one SpannableStringBuilder and
 * records a SpanRange with the piece's offsets and styles; no style is attached until applyTo sets
 * every recorded style on its range and assigns the text to a TextView. The top-level helpers
 * either wrap a whole string with one span over given offsets or create a CharacterStyle to pass
 * into Builder. The click helpers also install LinkMovementMethod on the TextView so clickable
 * spans get taps.
 */
package com.drarezo.utils

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object SpannableUtils {
    fun newBuilder() = Builder()

    /**
     * Sends taps to the ClickAction and paints the span in its color; updateDrawState skips super,
     * so ClickableSpan's default underline and link color are not applied.
     */
    class ClickSpan(private val action: ClickAction) : ClickableSpan() {

        override fun onClick(widget: View) {
            action.onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = action.color
        }
    }

    class Builder {
        /**
         * Grows with each non-empty append, and every SpanRange offset indexes into this text.
         */
        private val spannableStringBuilder: SpannableStringBuilder by lazy { SpannableStringBuilder() }
        /**
         * Holds one entry per non-empty append call, in append order; styles on these ranges take
         * effect only in applyTo.
         */
        val spans: ArrayList<SpanRange> = ArrayList()
        /**
         * With no ranges the index is -1, so getOrNull returns null.
         */
        private fun getLastSpan(): SpanRange? {
            val index = spans.size - 1
            return spans.getOrNull(index)
        }

        /**
         * Each style is set with SPAN_INCLUSIVE_EXCLUSIVE regardless of SpanRange.flags; setting a
         * span object again moves it rather than duplicating it, so repeat calls are idempotent.
         */
        fun applyTo(textView: TextView) {
            spans.forEach { span ->
                span.styles?.forEach {
                    spannableStringBuilder.setSpan(
                        it,
                        span.start,
                        span.end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            textView.text = spannableStringBuilder
        }

        fun append(
            msg: String?, styles: CharacterStyle? = null
        ): Builder {
            // Null or empty text adds neither characters nor a range, so msg is non-null below.
            if (TextUtils.isEmpty(msg)) {
                return this
            }
            spannableStringBuilder.append(msg)
            spans.add(SpanRange().apply {
                styles?.let(::addStyle)
                // Example: with "ab" already present, appending "cde" makes the length 5, so start
                // = 5 - 3 = 2 and end = 5.
                start = spannableStringBuilder.length - msg!!.length
                end = spannableStringBuilder.length
            })
            return this
        }

        /**
         * Same as append but records several styles on one range.
         */
        fun appendSpans(
            msg: String?, vararg spans: CharacterStyle
        ): Builder {
            if (TextUtils.isEmpty(msg)) {
                return this
            }
            spannableStringBuilder.append(msg)
            this.spans.add(SpanRange().apply {
                spans.forEach { if (it != null) addStyle(it) }
                start = spannableStringBuilder.length - msg!!.length
                end = spannableStringBuilder.length
            })
            return this
        }


        fun appendList(
            msg: List<String>?, styles: CharacterStyle? = null
        ): Builder {
            // A list of only empty strings passes this check and records a zero-length range at
            // the end of the text.
            if (msg.isNullOrEmpty()) {
                return this
            }
            val sb = StringBuilder()
            // Items are joined with no separator into one styled range, e.g. ["a", "bc"] becomes
            // "abc" with length 3.
            msg.forEach(sb::append)
            spannableStringBuilder.append(sb.toString())
            spans.add(SpanRange().apply {
                styles?.let(::addStyle)
                start = spannableStringBuilder.length - sb.toString().length
                end = spannableStringBuilder.length
            })
            return this
        }

        fun appendListSpans(
            msg: List<String>?, vararg spans: CharacterStyle
        ): Builder {
            if (msg.isNullOrEmpty()) {
                return this
            }
            val sb = StringBuilder()
            msg.forEach(sb::append)
            spannableStringBuilder.append(sb.toString())
            this.spans.add(SpanRange().apply {
                spans.forEach { if (it != null) addStyle(it) }
                start = spannableStringBuilder.length - sb.toString().length
                end = spannableStringBuilder.length
            })
            return this
        }

        /**
         * Describes a half-open [start, end) range in the builder text and the styles applyTo
         * attaches there.
         */
        inner class SpanRange {
            var start = 0
            var end = 0
            var styles: MutableList<CharacterStyle>? = null

            var flags = Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            /**
             * The list is created on the first style, so a range appended without styles keeps
             * null and applyTo skips it.
             */
            fun addStyle(span: CharacterStyle) {
                if (styles == null) {
                    styles = mutableListOf()
                }
                this.styles!!.add(span)
            }
        }
    }


    /**
     * Bolds [start, end) of text; setSpan throws if the offsets fall outside text or end precedes
     * start.
     */
    fun boldText(text: String, start: Int, end: Int): SpannableString {
        val styledText = SpannableString(text)
        styledText.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return styledText
    }

    /**
     * The color resource is resolved through the context when this is called, not when drawn.
     */
    fun colorText(
        context: Context,
        text: String,
        @ColorRes colorId: Int,
        start: Int,
        end: Int
    ): SpannableString {
        val styledText = SpannableString(text)
        styledText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, colorId)),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return styledText
    }

    /**
     * dip selects whether size is in density-independent pixels or raw pixels.
     */
    fun absoluteSizeText(
        text: String,
        size: Int,
        dip: Boolean,
        start: Int,
        end: Int
    ): SpannableString {
        val styledText = SpannableString(text)
        styledText.setSpan(
            AbsoluteSizeSpan(size, dip),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return styledText
    }

    fun backgroundColorSpan(context: Context, colorId: Int): CharacterStyle {
        return BackgroundColorSpan(ContextCompat.getColor(context, colorId))
    }

    /**
     * Installs LinkMovementMethod so the span receives clicks, then returns it unchanged for use
     * with Builder.
     */
    fun applyClickableSpan(textView: TextView, clickableSpan: ClickableSpan): CharacterStyle {
        textView.movementMethod = LinkMovementMethod.getInstance()
        return clickableSpan
    }

    /**
     * Like applyClickableSpan, but wraps the action in ClickSpan so its color and click come from
     * one object.
     */
    fun applyClickAction(
        textView: TextView,
        finalOnClickListener: ClickAction
    ): CharacterStyle {
        textView.movementMethod = LinkMovementMethod.getInstance()
        return ClickSpan(finalOnClickListener)
    }

    fun foregroundColorSpan(context: Context, colorId: Int): CharacterStyle {
        return ForegroundColorSpan(ContextCompat.getColor(context, colorId))
    }

    fun imageSpan(drawable: Drawable): CharacterStyle {
        return ImageSpan(drawable)
    }

    fun relativeSizeSpan(proportion: Float): CharacterStyle {
        return RelativeSizeSpan(proportion)
    }

    /**
     * color is read each time ClickSpan redraws, so a changing value shows after the next draw.
     */
    interface ClickAction {
        val color: Int
        fun onClick()
    }
}
