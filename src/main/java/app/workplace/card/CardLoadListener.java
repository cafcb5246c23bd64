/*
 * Callback through which a card reports that it loaded or failed to load.
 */
package app.workplace.card;

public interface CardLoadListener {
    void onCardLoaded(BaseCard card);

    void onCardLoadFailed(BaseCard card, Throwable throwable);

}
