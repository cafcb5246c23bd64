/*
 * An RxJava mapping step that records a Boolean result on the captured message through
 * FileBean.applyResult, then passes the same Boolean downstream.
 */
package app.im.manager;

import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.IMMessage;

import io.reactivex.functions.Function;

public final class FileSaveFunction implements Function {
    public final IMMessage message;

    public FileSaveFunction(IMMessage message) {
        this.message = message;
    }

    @Override public java.lang.Object apply(Object input) throws Exception {
        IMMessage message = this.message;
        // Input that is not a Boolean throws ClassCastException here, which errors the stream.
        Boolean flag = (Boolean) input;
        FileBean.applyResult(message, flag);
        return flag;
    }
}
