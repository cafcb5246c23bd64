/*
 * Base card backed by a ModuleInfo and a FrameLayout container. Its id, sequence and identifier
 * come from the module, and most other Card operations delegate to CardDefaults. createView must
 * run before addContentView has any effect, because createView sets the controller, builds a new
 * container and puts a reused empty layout into it. Callers can attach arbitrary objects through a
 * single tag or through a lazily created map keyed by Int.
 */
package app.workplace.card

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.display.CardProvider
import com.drarezo.util.SizeUtils
import com.drarezo.widget.McEmptyLayout
import com.branoro.map.sdk.model.ModuleInfo

abstract class BaseCard2(val provider: CardProvider, var module: ModuleInfo) : Card {
    /**
     * Null until createView runs; each createView call replaces it with a new FrameLayout.
     */
    var container: ViewGroup? = null

    var emptyLayout: McEmptyLayout? = null

    var controller: CardController? = null

    /**
     * Transient, like extraTags, so Java serialization of the card leaves this field out.
     */
    @Transient
    var tag: Any? = null

    @Transient
    private var extraTags: MutableMap<Int, Any>? = null

    override fun id(): Long {
        // widgetId is widened to Long here; intId narrows it back through CardDefaults.getIntId.
        return module.widgetId.toLong()
    }

    override val intId: Int
        get() = CardDefaults.getIntId(this)

    override val subModules: ArrayList<ModuleInfo>?
        get() = CardDefaults.getSubModules(this)

    override fun setExpanded(expand: Boolean) {
        CardDefaults.setExpanded(this, expand)
    }

    override val cardSeq: Int
        get() = module.cardSeq

    override val identifier: String
        get() = module.identifier

    override fun addModules(modules: ArrayList<ModuleInfo>): Boolean {
        return CardDefaults.addModules(this, modules)
    }

    override fun replaceModules(modules: ArrayList<ModuleInfo>) {
        CardDefaults.replaceModules(this, modules)
    }

    override fun onDetach() {

    }

    override fun compareCard(other: Card): Int {
        return CardDefaults.compareCard(this, other)
    }

    override fun compareTo(other: Any?): Int {
        // The !! throws on a null argument before CardDefaults casts it to Card.
        return CardDefaults.compareTo(this, other!!)
    }

    override fun name(): String? {
        return CardDefaults.name(this)
    }

    override fun onRefresh() {
        CardDefaults.onRefresh(this)
    }

    override fun updateModule(module: ModuleInfo, delivery: List<Any>?) {
        CardDefaults.updateModule(this, module, delivery)
    }

    override fun updateBadge(map: Map<String, Int>) {
        CardDefaults.updateBadge(this, map)
    }

    /**
     * Creates the map with capacity 2 on the first store; storing under an existing key overwrites
     * the earlier tag.
     */
    private fun storeExtraTag(key: Int, tag: Any) {
        if (null == extraTags) {
            extraTags = HashMap(2)
        }
        extraTags!![key] = tag
    }

    override fun createView(controller: CardController): View {
        this.controller = controller
        this.container = FrameLayout(provider.context)
        // The empty layout is created only once; on later calls the existing one is moved from
        // the earlier container into the new one.
        if (emptyLayout == null) {
            emptyLayout = McEmptyLayout(provider.context).apply {
                minimumHeight = SizeUtils.dp2px(context, 356f)
            }
        } else {
            (emptyLayout?.parent as? ViewGroup)?.removeView(emptyLayout)
        }
        addContentView(emptyLayout)
        return container!!
    }

    fun addContentView(view: View?) {
        // Each view goes in at index 0, ahead of earlier children, with full width and wrapped
        // height. Before createView the container is null, so the call does nothing.
        container?.addView(view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun getTagValue(): Any? {
        return tag
    }

    fun setTagValue(tag: Any) {
        this.tag = tag
    }

    fun getExtraTag(key: Int): Any? {
        // Returns null both when no extra tag was ever stored and when the key is absent.
        return if (null == extraTags) null else extraTags!![key]
    }

    fun putExtraTag(key: Int, tag: Any) {
        storeExtraTag(key, tag)
    }

}
