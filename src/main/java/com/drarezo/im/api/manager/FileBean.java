package com.drarezo.im.api.manager;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/** Whether a file message's file can still be had, before it is forwarded. */
public final class FileBean {
    private FileBean() {
    }

    /**
     * True when the file is here complete, or the file service still keeps it: it has a key or task,
     * and its expiry (expiredDay days after the message, 0 meaning never) has not passed.
     */
    public static Observable<Boolean> checkFileCanDown(IMMessage message) {
        return Observable.fromCallable(() -> {
            if (ImMessageFileHelper.isOk(message)) {
                return true;
            }
            IMElementFile file = ImMessageFileHelper.elementFile(message);
            boolean onServer = (file.fileKey != null && !file.fileKey.isEmpty()) || (file.taskId != null && !file.taskId.isEmpty());
            boolean expired = file.expiredDay > 0
                    && message.getMillisTimestamp() + TimeUnit.DAYS.toMillis(file.expiredDay) < System.currentTimeMillis();
            return onServer && !expired;
        });
    }
}
