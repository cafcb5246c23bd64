/*
 * Fallback card built on a fixed module record with seq -100, so descending-seq ordering places it
 * after cards with a higher seq. onCreateView hands over the controller, builds the empty-state
 * layout and stores it in container, and getView then returns that container.
 */
package com.drarezo.app.card

import android.view.View
import android.view.ViewGroup

import com.drarezo.base.McLifecycleProvider
import com.drarezo.util.SizeUtils
import com.drarezo.widget.McEmptyLayout
import com.branoro.connect.R
import com.branoro.map.sdk.model.ModuleInfo

class EmptyCardView(provider: McLifecycleProvider) : AbsCardView(provider, ModuleInfo().apply {
    identifier = "com.drarezo.native.empty"
    showCard = true
    cardStatus = 1
    cardSeq = -100
}) {
    override fun getView(): View? {
        return container
    }

    override fun onCreateView(controller: CardController): View {
        setController(controller)
        container = McEmptyLayout(provider.context).apply {
            // Width fills the parent; height is 356dp converted to pixels.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(context, 356F))
            setStateAppearance(0, R.string.p_app_card_empty, R.drawable.p_app_card_empty)
        }
        return container!!
    }

    override fun onDestroy() {

    }

    override fun visible(): Boolean {
        return true
    }

}
