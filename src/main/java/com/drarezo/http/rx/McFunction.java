/*
 * Maps each emission to either a pass-through or an error stream. A Result with code 0 passes,
 * codes 30004 and 60004 become AccessTokenExpiredException, and any other code becomes
 * McHttpException carrying the code, message and data. Values that are not a Result pass
 * unchanged. Error paths go through emitError, whose toast hook is off by default.
 */
package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class McFunction<T> implements Function<T,ObservableSource<T>> {

    public McFunction(Context context) {
        this.context = context;
    }

    public Context context;
    @Override
    public ObservableSource<T> apply(T t) throws Exception {
        if(t instanceof Result){
            Result result= (Result) t;
            int code=result.getCode();
            String msg=result.getMsg();
            Object data=result.getData();
            switch (code){
                case 0:
                    return Observable.just(t);
                case 30004:
                case 60004:
                    return emitError(new AccessTokenExpiredException(code, msg));
                default:
                    return emitError(new McHttpException(code, msg, data));
            }
        }
        return Observable.just(t);
    }

    /**
     * Override to return true to have emitError show the error through ErrorHandler with the
     * stored context before the stream fails.
     */
    public boolean shouldShowToast(Throwable error) {
        return false;
    }

    public Observable<T> emitError(Exception e){
        if(shouldShowToast(e)){
            ErrorHandler.showError(context,e);
        }
        return Observable.error(e);
    }
}
