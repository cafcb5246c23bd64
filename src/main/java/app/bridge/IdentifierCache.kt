package app.bridge

/**
 * Plain HashMap with no synchronisation; access it from one thread. getId returns null for unknown
 * identifiers.
 */
object IdentifierCache {
    @JvmField
    val identifierMap: HashMap<String, Int> = HashMap()

    fun clearIds() {
        identifierMap.clear()
    }

    fun getId(identifier: String): Int? {
        return identifierMap[identifier]
    }

    fun putId(identifier: String, id: Int) {
        identifierMap[identifier] = id
    }
}
