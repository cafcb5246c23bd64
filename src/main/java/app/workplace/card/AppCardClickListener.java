/*
 * Dialog click listener that ignores which button fired and passes its stored app card to the card
 * class's static add-app handler.
 */
package app.workplace.card;

import android.content.DialogInterface;

import com.drarezo.app.card.WPlaceAppCard;

public class AppCardClickListener implements DialogInterface.OnClickListener {

    public final WPlaceAppCard card;

    public AppCardClickListener(WPlaceAppCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WPlaceAppCard.onAddAppClick(card);
    }
}
