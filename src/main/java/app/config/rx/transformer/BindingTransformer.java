package app.config.rx.transformer;

import androidx.annotation.NonNull;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.drarezo.http.rx.NeverRequestReLoginFunction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Binds a REST call to the session: a Result that says the access token expired becomes an
 * AccessTokenExpiredException, which the app's re-login function answers by logging in again and
 * retrying the call; every other item passes unchanged.
 */
public class BindingTransformer<T> implements ObservableTransformer<T, T> {
    private static volatile AbsRequestReLoginFunction<?> reLoginFunction = new NeverRequestReLoginFunction<>();

    /** The re-login the app's session offers (by default none: an expired token ends the call). */
    public static void setReLoginFunction(@NonNull AbsRequestReLoginFunction<?> function) {
        reLoginFunction = function;
    }

    public static AbsRequestReLoginFunction<?> getReLoginFunction() {
        return reLoginFunction;
    }

    @NonNull
    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
        return upstream.flatMap(item -> {
            if (item instanceof Result) {
                AccessTokenExpiredException e = ErrorHandler.parseResult((Result<?>) item);
                if (e != null) {
                    return Observable.<T>error(e);
                }
            }
            return Observable.just(item);
        }).retryWhen(reLoginFunction);
    }
}
