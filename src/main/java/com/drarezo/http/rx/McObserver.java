/*
 * Base subscriber that routes each value by Result code to onSuccess or, through onError, to
 * onFailed, and runs onFinal once when the stream ends. The terminated flag links onNext and
 * onComplete: when onNext routes a failure into onError, onFinal has already run, so the flag
 * stops onComplete from running it again. The observer keeps the subscription handed to
 * onSubscribe and disposes it on ON_DESTROY if it was added as a lifecycle observer.
 */
package com.drarezo.http.rx;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.IgnoreException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class McObserver<T> implements Observer<T>, Disposable,Reportable, LifecycleObserver {
    public static final String TAG="McObserver";
    public final Context mContext;
    public boolean terminated;
    public Disposable mDisposable;


    public McObserver(@NonNull Context context){
        // Keeps the application context rather than the context passed in.
        mContext=context.getApplicationContext();
    }

    public boolean showToast(@NonNull Throwable e){
        return false;
    }

    @Override
    public boolean needToReport(@NonNull Throwable e){
        return false;
    }

    @Override
    public void report(@NonNull Context context, @NonNull Throwable e){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void dispose() {
        if(mDisposable!=null){
            mDisposable.dispose();
        }
    }

    public void onFinal(){

    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    @NonNull
    public Disposable getDisposable() {
        // Returns null before onSubscribe has run.
        return mDisposable;
    }

    @Override
    public boolean isDisposed() {
        // Counts as disposed before onSubscribe, so onNext drops values until a subscription is
        // held.
        return mDisposable==null||mDisposable.isDisposed();
    }

    @Override
    public void onComplete() {
        if(!terminated){
            onFinal();
        }
    }



    @Override
    public void onError(@NonNull Throwable t) {
        if(showToast(t)){
            ErrorHandler.showError(mContext,t);
        }
        onFailed(t);
        if(needToReport(t)){
            report(mContext,t);
        }
        onFinal();
    }

    @Override
    public void onNext(@NonNull T t) {
        if(isDisposed()){
            return;
        }
        if(t instanceof Result){
            Result result= (Result) t;
            int code=result.getCode();
            String msg=result.getMsg();
            Object data=result.getData();
            // Code 0 calls onSuccess. Code -1 fails with IgnoreException. Codes 30004, 60004 and
            // 40002 fail with AccessTokenExpiredException, and any other code fails with
            // McHttpException; each failure sets terminated first.
            switch (code){
                case 0:
                    try{
                        onSuccess(t);
                    }catch (Exception e){
                        terminated=true;
                        onError(e);
                    }
                    break;
                case -1:
                    terminated=true;
                    onError(new IgnoreException());
                    break;
                case 30004:
                case 60004:
                    //token失效
                case 40002:
                    terminated=true;
                    onError(new AccessTokenExpiredException(code,msg));
                    break;
                default:
                    terminated=true;
                    onError(new McHttpException(code, msg, data));
                    break;
            }
        }else{
            try{
                onSuccess(t);
            }catch (Exception e){
                terminated=true;
                onError(e);
            }
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        mDisposable=d;
    }


    public abstract void onSuccess(@NonNull T data) throws Exception;

    public abstract void onFailed(@NonNull Throwable e);

}
