/*
 * Receives notice of a card being updated with data, added or removed.
 */
package app.workplace.card

interface CardController {

    fun onCardUpdated(card: Card, data: Any?)

    fun onCardAdded(card: Card)

    fun onCardRemoved(card: Card)

}
