/*
 * Builds styled text for TextView objects. The spannable helpers each return a SpannableString
 * with one span over a caller-given range. The style factories return CharacterStyle objects for
 * use with Builder. Builder appends text segments, records each segment's range and styles, and
 * only attaches the spans when build is called, which then sets the result on a TextView. Both
 * click styles set LinkMovementMethod on the target TextView, so taps on a ClickableSpan reach its
 * onClick.
 */
package com.drarezo.util

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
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

object SpannableUtils {

    /**
     * When isDip is true, textSize is read as dip, otherwise as pixels; start and end must lie
     * within text with start <= end, or setSpan throws.
     */
    fun spannableSize(text: String, textSize: Int, isDip: Boolean, start: Int, end: Int): SpannableString {
        val spannableSize = SpannableString(text)
        spannableSize.setSpan(AbsoluteSizeSpan(textSize, isDip), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableSize
    }

    fun spannableBold(text: String, start: Int, end: Int): SpannableString {
        val spannableStyle = SpannableString(text)
        spannableStyle.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStyle
    }

    fun spannableColor(context: Context, text: String, @ColorRes colorId: Int, start: Int, end: Int): SpannableString {
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorId)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    fun styleImage(drawable: Drawable): CharacterStyle {
        return ImageSpan(drawable)
    }

    fun styleBackgroundColor(context: Context, colorId: Int): CharacterStyle {
        return BackgroundColorSpan(ContextCompat.getColor(context, colorId))
    }

    fun styleRelativeSize(size: Float): CharacterStyle {
        return RelativeSizeSpan(size)
    }

    fun styleForgroundColor(context: Context, colorId:Int):  CharacterStyle {
        return ForegroundColorSpan(ContextCompat.getColor(context, colorId))
    }

    /**
     * The movement method is set on the view as a side effect, so this must target the same
     * TextView that later shows the text.
     */
    fun styleClick(textView: TextView, finalOnClickListener: FinalOnClickListener): CharacterStyle {
        textView.movementMethod = LinkMovementMethod.getInstance()
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                finalOnClickListener.onClick()
            }

            // super is not called, so the default link colour and underline are not applied; the
            // colour comes from onColor on every redraw.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = finalOnClickListener.onColor()
            }
        }
    }

    fun styleClick(textView: TextView, clickableSpan: ClickableSpan): CharacterStyle {
        textView.movementMethod = LinkMovementMethod.getInstance()
        return clickableSpan
    }

    fun createBuilder(): SpannableUtils.Builder {
        return SpannableUtils.Builder()
    }

    /**
     * onColor must return a resolved colour int, not a resource id, because it is assigned
     * straight to the paint.
     */
    interface FinalOnClickListener {
        fun onClick()
        fun onColor(): Int
    }

    class Builder {

        /**
         * This one instance gathers all appended text and receives every span in build, so one
         * Builder yields one styled string.
         */
        private val spannableStringBuilder: SpannableStringBuilder by lazy { SpannableStringBuilder() }

        /**
         * Ranges are kept here and only applied in build, so styles never spread into text
         * appended later.
         */
        private val listStrInfos = ArrayList<StringInfo>()

        /**
         * Null or empty text is skipped, and no range is recorded for it.
         */
        fun setText(text: String?, style: CharacterStyle? = null): Builder {
            if (!TextUtils.isEmpty(text)) {
                spannableStringBuilder.append(text)
                val strInfo = StringInfo()
                if (style != null) {
                    strInfo.addStyles(style)
                }
                // The range is derived after appending. For example, after setText("Hi"),
                // setText("there") makes length 7, so start = 7 - 5 = 2 and end = 7. The emptiness
                // check guarantees text is non-null here.
                strInfo.startIndex = spannableStringBuilder.length - text!!.length
                strInfo.endIndex = spannableStringBuilder.length
                listStrInfos.add(strInfo)
            }
            return this
        }

        /**
         * Strings are joined with no separator into one segment that shares the style. A list
         * holding only empty strings still records a zero-length range.
         */
        fun setText(strings: List<String>?, style: CharacterStyle? = null): Builder {
            if (strings != null && strings.isNotEmpty()) {
                val builder = StringBuilder()
                strings.forEach{i->
                    builder.append(i)
                }
                spannableStringBuilder.append(builder.toString())
                val strInfo = StringInfo()
                if (style != null) {
                    strInfo.addStyles(style)
                }
                strInfo.startIndex = spannableStringBuilder.length - builder.toString().length
                strInfo.endIndex = spannableStringBuilder.length
                listStrInfos.add(strInfo)
            }
            return this
        }

        /**
         * All given styles cover the same joined range. Passing no styles records a range with no
         * spans.
         */
        fun setText(strings: List<String>?, vararg styles: CharacterStyle): Builder {
            if (strings != null && strings.isNotEmpty()) {
                val builder = StringBuilder()
                strings.forEach{i->
                    builder.append(i)
                }
                spannableStringBuilder.append(builder.toString())
                val strInfo = StringInfo()
                styles.forEach{style->
                    if (style != null) {
                        strInfo.addStyles(style)
                    }
                }
                strInfo.startIndex = spannableStringBuilder.length - builder.toString().length
                strInfo.endIndex = spannableStringBuilder.length
                listStrInfos.add(strInfo)
            }
            return this
        }

        fun setText(text: String?, vararg styles: CharacterStyle): Builder {
            if (!TextUtils.isEmpty(text)) {
                spannableStringBuilder.append(text)
                val strInfo = StringInfo()
                styles.forEach { style ->
                    if (style != null) {
                        strInfo.addStyles(style)
                    }
                }
                strInfo.startIndex = spannableStringBuilder.length - text!!.length
                strInfo.endIndex = spannableStringBuilder.length
                listStrInfos.add(strInfo)
            }
            return this
        }

        /**
         * Each style object is attached to its recorded range. SpannableStringBuilder moves a span
         * that is already attached, so reusing one style instance in two segments leaves it only
         * on the range applied last.
         */
        fun build(textView:TextView) {
            listStrInfos.forEach { strInfo ->
                val styles = strInfo.styles
                styles?.forEach { style ->
                    spannableStringBuilder.setSpan(style, strInfo.startIndex, strInfo.endIndex, strInfo.type)
                }
            }
            // The TextView receives the builder itself, so later setText calls followed by another
            // build update the same object.
            textView.text = spannableStringBuilder
        }

        private fun getLastStringInfo(): StringInfo? {
            return listStrInfos.getOrNull(listStrInfos.size - 1)
        }

        // Range of one appended segment in the builder and the styles applied to it
        private inner class StringInfo {
            var startIndex: Int = 0
            var endIndex: Int = 0
            var styles: MutableList<CharacterStyle>? = null
            /**
             * With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range takes the span,
             * while text at the end does not.
             */
            var type: Int = Spannable.SPAN_INCLUSIVE_EXCLUSIVE

            /**
             * The list is created lazily, so a segment without styles keeps styles null, and build
             * skips it.
             */
            fun addStyles(style: CharacterStyle) {
                if (styles == null) {
                    styles = ArrayList()
                }
                styles!!.add(style)
            }
        }
    }

}
