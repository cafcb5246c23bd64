/*
 * Base card that creates a frame container holding an empty placeholder and reports its id,
 * identifier and sequence from the module info. onCreateView must run before addView has any
 * effect, because the container stays null until then; it also stores the controller. Plain and
 * keyed tags let callers attach any values to the card.
 */
package com.drarezo.app.card

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drarezo.base.McLifecycleProvider
import com.drarezo.util.SizeUtils
import com.drarezo.widget.McEmptyLayout
import com.branoro.map.sdk.model.ModuleInfo
import java.util.HashMap

abstract class AbsCardView(val provider: McLifecycleProvider, var module: ModuleInfo) : CardView {


    protected var controller: CardController? = null
    protected var container: ViewGroup? = null
    protected var emptyLayout: McEmptyLayout? = null

    @Transient
    private var mKeyedTags: MutableMap<Int, Any>? = null
    /**
     * Optional field to tag the view.
     */
    @Transient
    protected var mTag: Any? = null

    override fun id(): Long {
        return module.widgetId
    }

    override fun identifier(): String {
        return module.identifier
    }

    override fun seq(): Int {
        return module.cardSeq
    }

    fun addView(child: View?) {
        // Index 0 places each new child beneath earlier ones in the frame's drawing order; with no
        // container yet, the call does nothing.
        container?.addView(child, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }


    override fun onCreateView(controller: CardController): View {
        this.controller = controller
        container = FrameLayout(provider.context)
        if (emptyLayout == null) {
            emptyLayout = McEmptyLayout(provider.context).also {
                it.minHeight = SizeUtils.dp2px(it.context, 356f)
                addView(it)
            }
        }
        return container!!
    }

    override fun onViewCreated() {

    }

    fun getTag(): Any? {
        return mTag
    }

    fun setTag(tag: Any) {
        mTag = tag
    }

    fun getTag(key: Int): Any? {
        // Returns null if no keyed tag was ever set or the key is absent.
        return if (mKeyedTags != null) mKeyedTags!![key] else null
    }

    fun setTag(key: Int, tag: Any) {
        setKeyedTag(key, tag)
    }

    private fun setKeyedTag(key: Int, tag: Any) {
        if (mKeyedTags == null) {
            // The map is created only on the first keyed set.
            mKeyedTags = HashMap(2)
        }
        mKeyedTags!![key] = tag
    }

}
