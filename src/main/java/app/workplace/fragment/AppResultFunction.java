/*
 * Shared RxJava mapping step that hands each AdPage result to the app fragment's static cache
 * method and passes the same result on unchanged.
 */
package app.workplace.fragment;

import com.drarezo.app.fragment.AppFragment;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.AdPage;

import io.reactivex.functions.Function;

public final class AppResultFunction implements Function<Result<AdPage>,Result<AdPage>> {

    public static final AppResultFunction INSTANCE = new AppResultFunction();

    private AppResultFunction() {
    }

    @Override
    public final Result<AdPage> apply(Result<AdPage> result) throws Exception {
        AppFragment.cacheAdResult(result);
        return result;
    }
}
