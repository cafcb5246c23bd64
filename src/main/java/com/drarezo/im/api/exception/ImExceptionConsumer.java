/*
 * RxJava error consumer that splits failures by type. An ImResponseException reaches the abstract
 * onError with its code and message. Anything else goes to onOtherError, which by default only
 * logs it and may be overridden.
 */
package com.drarezo.im.api.exception;

import app.im.manager.LogManagerAccessor;

import io.reactivex.functions.Consumer;

public abstract class ImExceptionConsumer implements Consumer<Throwable> {

    public abstract void onError(String code, String msg);

    public void onOtherError(final Throwable e) {
        LogManagerAccessor.getLogManager().e( e);
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof ImResponseException) {
            ImResponseException responeseException = (ImResponseException) throwable;
            onError(responeseException.getErrorCode(), responeseException.getErrorMsg());
        } else {
            onOtherError(throwable);
        }

    }

}
