/*
 * Stateless RxJava mapping step, shared through INSTANCE, that hands each AdPage result to the
 * banner card's static cache method and then returns the same result object, so the stream's
 * values pass through unchanged.
 */
package app.workplace.card;

import com.drarezo.app.card.WPlaceBannerCard;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.AdPage;

import io.reactivex.functions.Function;

public final class BannerResultFunction implements Function<Result<AdPage>,Result<AdPage>> {

    public static final BannerResultFunction INSTANCE = new BannerResultFunction();

    private BannerResultFunction() {
    }

    @Override
    public final Result<AdPage> apply(Result<AdPage> result) throws Exception {
        WPlaceBannerCard.cacheAdResult(result);
        return result;
    }
}
