/*
 * Checks each Result against the configured expire codes with ErrorHandler.parseResult. When that
 * returns an AccessTokenExpiredException, the stream becomes an error carrying it; otherwise the
 * result passes through unchanged.
 */
package com.drarezo.http.rx;

import androidx.annotation.NonNull;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public final class CheckReLoginFunction<T extends Result> implements Function<T,ObservableSource<T>>{

    /**
     * Handed as-is to parseResult; a constructor call with no varargs gives an empty array, not
     * null.
     */
    public final int[] expireCodes;

    public CheckReLoginFunction(int... expireCodes){
        this.expireCodes=expireCodes;
    }

    @Override
    public ObservableSource<T> apply(@NonNull T result) {
        AccessTokenExpiredException e= ErrorHandler.parseResult(result,expireCodes);
        if(e!=null){
            return Observable.error(e);
        }
        return Observable.just(result);
    }

}
