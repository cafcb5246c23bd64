/*
 * Placeholder card whose view is an McEmptyLayout showing empty-state text and image at a fixed
 * 356dp height. Its ModuleInfo is built in place with a fixed identifier and a cardSeq of -100, so
 * compareCard puts it after any card with a higher cardSeq.
 */
package app.workplace.card

import android.view.View
import android.view.ViewGroup
import app.display.CardProvider
import com.drarezo.util.SizeUtils
import com.drarezo.widget.McEmptyLayout
import com.branoro.connect.R
import com.branoro.map.sdk.model.ModuleInfo

internal class EmptyCard(provider: CardProvider) : BaseCard2(provider, createInfo()) {

    override fun getView(): View? {
        return container
    }

    override val isCardEnabled: Boolean
        get() = true

    /**
     * Unlike BaseCard2.createView, this makes the empty layout itself the container and creates no
     * separate emptyLayout; getView returns null until this runs.
     */
    override fun createView(controller: CardController): View {
        this.controller = controller
        container = McEmptyLayout(provider.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(context, 356f))
            setStateAppearance(0, R.string.p_app_card_empty, R.drawable.p_app_card_empty)
        }
        return container!!
    }

    override fun onDestroy() {

    }

    companion object {
        private fun createInfo(): ModuleInfo {
            return ModuleInfo().apply {
                identifier = "com.drarezo.native.empty"
                isShowCard = true
                cardStatus = 1
                cardSeq = -100
            }
        }
    }
}
