/*
 * Gson type token for a Result of AdPage, which also keeps the banner card it was created for in
 * its card field.
 */
package app.workplace.card;

import com.google.gson.reflect.TypeToken;
import com.drarezo.app.card.WPlaceBannerCard;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.AdPage;

public class AdPageResultToken extends TypeToken<Result<AdPage>>{

    public final WPlaceBannerCard card;

    public AdPageResultToken(WPlaceBannerCard card) {
        this.card = card;
    }
}
