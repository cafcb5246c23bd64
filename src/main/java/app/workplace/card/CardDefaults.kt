/*
 * Holds the default behaviour that BaseCard2 delegates to. Most methods do nothing or return null
 * or false, and getIntId narrows id() to Int. compareCard gives the ordering that compareTo also
 * uses after casting its argument to Card.
 */
package app.workplace.card

import com.branoro.map.sdk.model.ModuleInfo

object CardDefaults {

    fun getIntId(card: Card): Int {
        return card.id().toInt()
    }

    fun getSubModules(card: Card): ArrayList<ModuleInfo>? {
        return null
    }

    fun setExpanded(card: Card, expand: Boolean) {

    }

    fun addModules(card: Card, modules: ArrayList<ModuleInfo>): Boolean {
        return false
    }

    fun replaceModules(card: Card, modules: ArrayList<ModuleInfo>) {
    }

    /**
     * Orders by cardSeq descending, then by id descending. For example, card seq 5 against other
     * seq 3 gives 3 - 5 = -2, so card sorts first; with equal seq, card id 9 against other id 4
     * gives -1.
     */
    fun compareCard(card: Card, other: Card): Int {
        var result = other.cardSeq - card.cardSeq
        if (result == 0) {
            result = if (other.id() < card.id()) {
                -1
            } else if (other.id() == card.id()) {
                0
            } else {
                1
            }
        }
        return result
    }

    fun compareTo(card: Card, other: Any): Int {
        // Throws ClassCastException if other is not a Card.
        return card.compareCard(other as Card)
    }

    fun name(card: Card): String? {
        return null
    }

    fun onRefresh(card: Card) {

    }

    fun updateModule(card: Card, module: ModuleInfo, delivery: List<Any>?) {

    }

    fun updateBadge(card: Card, map: Map<String, Int>) {

    }

}
