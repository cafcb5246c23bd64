/*
 * Turns an upstream failure into a normal emission. apply first reports the error if needToReport
 * agrees, then shows it if showToast agrees, and finally emits a Result built by Result.httpError
 * from the error's message, so subscribers receive a value instead of an error. Subclasses must
 * supply report, which comes from Reportable and is not implemented here.
 */
package com.drarezo.http.rx;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public abstract class AbstractOnHttpError<T> implements Function<Throwable,ObservableSource<Result<T>>>,Reportable {
    public final Context mContext;

    public AbstractOnHttpError(Context context){
        mContext=context;
    }


    public boolean showToast(Throwable e){
        return false;
    }

    @Override
    public boolean needToReport(@NonNull Throwable throwable) {
        return false;
    }

    @Override
    public ObservableSource<Result<T>> apply(@NonNull Throwable t) throws Exception {
        if(needToReport(t)){
            report(mContext,t);
        }
        if(showToast(t)){
            // The toast gets the application context, while report above receives mContext exactly
            // as it was passed in.
            ErrorHandler.showError(mContext.getApplicationContext(),t);
        }
        return Observable.just(Result.<T>httpError(t.getMessage()));
    }
}
