package app.workplace.card

import android.view.View
import com.branoro.map.sdk.model.ModuleInfo

/**
 * A card of the workplace: one widget of the user's list (the app grid, the ad banner, ...), shown
 * by the workplace's CardScaffold. CardDefaults holds the behaviour most cards share.
 */
interface Card : Comparable<Any?> {

    fun id(): Long

    val intId: Int

    val subModules: ArrayList<ModuleInfo>?

    val cardSeq: Int

    val identifier: String

    val isCardEnabled: Boolean
        get() = isAvailable()

    val isVisible: Boolean
        get() = isCardEnabled

    fun isAvailable(): Boolean = true

    fun key(): String = identifier

    fun setExpanded(expand: Boolean)

    fun addModules(modules: ArrayList<ModuleInfo>): Boolean

    fun replaceModules(modules: ArrayList<ModuleInfo>)

    fun createView(controller: CardController): View

    fun getView(): View?

    fun onDetach()

    fun onDestroy()

    fun compareCard(other: Card): Int

    fun name(): String?

    fun onRefresh()

    fun updateModule(module: ModuleInfo, delivery: List<Any>?)

    fun updateBadge(map: Map<String, Int>)
}
