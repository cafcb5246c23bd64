/*
 * Builds a re-login retry. Every emitted Result goes through CheckReLoginFunction, which turns one
 * matching the expire codes into an error. retryWhen then passes such errors to the re-login
 * function, whose returned stream decides whether the whole upstream is subscribed again.
 */
package com.drarezo.http.rx;

import androidx.annotation.NonNull;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class ExpiredRetry<T extends Result> implements ObservableTransformer<T,T> {
    public static final int DEFAULT_MAX_RETRY = 1;
    public final AbsRequestReLoginFunction<?> function;
    public final int[] customExpireCode;

    public ExpiredRetry(@NonNull AbsRequestReLoginFunction<?> function) {
        // No custom codes are given here, so CheckReLoginFunction receives an empty array, and the
        // limit is DEFAULT_MAX_RETRY.
        this(function, DEFAULT_MAX_RETRY);
    }

    /**
     * @param function 重登录操作
     * @param maxCount 重登录最大次数
     * @param customExpireCode 需要重登录的Code码
     */
    public ExpiredRetry(@NonNull AbsRequestReLoginFunction<?> function, int maxCount, int... customExpireCode){
        this.function=function;
        // This changes the function that was passed in, so when one instance is shared, the last
        // constructor's limit applies to all users.
        function.setMaxRetryCount(maxCount);
        this.customExpireCode=customExpireCode;
    }

    @NonNull
    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
        return upstream.flatMap(new CheckReLoginFunction<T>(customExpireCode))
                       .retryWhen(function);
    }
}
