package com.drarezo.app.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.workplace.card.Card
import app.workplace.card.CardController
import app.workplace.card.DataCard
import com.branoro.map.sdk.model.ModuleInfo

/**
 * The workplace's column of cards: each card's view one under the other, in the order given. Module
 * updates and badge counts go on to every card.
 */
class CardScaffold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), CardController, DataCard<Card> {

    private val cards = ArrayList<Card>()
    private var visibleToUser = false

    init {
        orientation = VERTICAL
    }

    fun getCards(): List<Card> = cards

    override fun setData(list: ArrayList<Card>) {
        cards.forEach { it.onDestroy() }
        cards.clear()
        removeAllViews()
        addData(list)
    }

    override fun addData(data: Card) {
        cards.add(data)
        addView(data.createView(this))
        data.onRefresh()
    }

    override fun addData(list: List<Card>) {
        list.forEach { addData(it) }
    }

    override fun removeData(data: Card) {
        if (cards.remove(data)) {
            removeView(data.getView())
            data.onDestroy()
        }
    }

    override fun updateModule(module: ModuleInfo, delivery: List<Any>?) {
        cards.forEach { it.updateModule(module, delivery) }
    }

    override fun updateBadge(map: Map<String, Int>) {
        cards.forEach { it.updateBadge(map) }
    }

    /** Cards shown again after the tab was away refresh their content. */
    fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && !visibleToUser) {
            cards.forEach { it.onRefresh() }
        }
        visibleToUser = isVisibleToUser
    }

    override fun onCardUpdated(card: Card, data: Any?) {
        val index = cards.indexOf(card)
        if (index >= 0) {
            removeViewAt(index)
            addView(card.createView(this), index)
        }
    }

    override fun onCardAdded(card: Card) {
        addData(card)
    }

    override fun onCardRemoved(card: Card) {
        removeData(card)
    }
}
