/*
 * Text view for a settings row that always shows the right-arrow drawable at its end, set once at
 * construction.
 */
package com.drarezo.session.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.exmidea.R

class SettingOptionTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Replaces any compound drawables given by XML attributes with only the arrow on the
        // right.
        setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.mc_ic_right_arrow), null)
    }
}
