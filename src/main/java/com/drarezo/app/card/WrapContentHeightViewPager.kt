/*
 * A view pager whose height follows the tallest of its attached children instead of the incoming
 * height spec. When the adapter is null or has no pages, it collapses to zero height.
 */
package com.drarezo.app.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.drarezo.widget.McViewPager

class WrapContentHeightViewPager: McViewPager {
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasure = heightMeasureSpec

        // The height starts at zero, so for example a 200px spec with a 150px
        // child gives 150px.
        var height = 0
        var item: View
        var h: Int

        // A null adapter counts as zero pages and takes the collapsing branch.
        if (adapter?.getCount() ?:0 > 0) {
            val count = childCount
            // Only children currently attached are measured, not every page the adapter could
            // supply.
            for (i in 0..count - 1) {
                item = getChildAt(i)
                // UNSPECIFIED lets each child report its natural height rather than one limited by
                // the parent's spec.
                item.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED))
                h = item.measuredHeight
                if (h > height) {
                    height = h
                }
            }
            // EXACTLY pins the pager to the tallest child and discards the height spec it was
            // given.
            heightMeasure = View.MeasureSpec.makeMeasureSpec(height,
                    View.MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, heightMeasure)
        } else {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.EXACTLY))
        }
    }

}
