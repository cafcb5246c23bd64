/*
 * Shared, stateless RxJava mapping step. Each AdPage result goes to the workplace fragment's
 * static save method and is then returned as the same object, so the stream's values are
 * unchanged.
 */
package app.workplace.fragment;

import com.drarezo.app.fragment.WorkplaceFragment;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.AdPage;

import io.reactivex.functions.Function;

public final class WorkplaceResultFunction implements Function<Result<AdPage>,Result<AdPage>> {
    public static final WorkplaceResultFunction INSTANCE = new WorkplaceResultFunction();

    private WorkplaceResultFunction() {
    }

    @Override
    public final Result<AdPage> apply(Result<AdPage> result) throws Exception {
        WorkplaceFragment.saveAdResult(result);
        return result;
    }
}
