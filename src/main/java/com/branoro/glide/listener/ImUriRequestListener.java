/*
 * Sorts failed Glide loads by their first root cause. When that cause is a FileException, its
 * error code picks one of three abstract handlers, and the chosen handler's return value becomes
 * the listener's answer. A null exception, an empty cause list or any other exception type returns
 * false, so Glide handles the failure as usual.
 */
package com.branoro.glide.listener;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.branoro.glide.exception.FileException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public abstract class ImUriRequestListener<T> implements RequestListener<T> {

    @Override
    @CallSuper
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        List<Throwable> causes = e != null ? e.getRootCauses() : null;
        // Only the first root cause is checked. Later causes are ignored even if they are
        // FileExceptions.
        if (causes != null && causes.size() > 0 && causes.get(0) instanceof FileException) {
            int status = ((FileException) causes.get(0)).getErrorCode();
            // 18009: bucket id error, 18023: file expired
            switch (status) {
                case 18009: {
                    return onBucketIdError(model, target, isFirstResource);
                }
                case 18023: {
                    return onExpire(model, target, isFirstResource);
                }
                default: {
                    return onFileError(status, model, target, isFirstResource);
                }
            }
        }
        return false;
    }

    public abstract boolean onBucketIdError(Object model, Target<T> target, boolean isFirstResource);

    public abstract boolean onExpire(Object model, Target<T> target, boolean isFirstResource);

    /**
     * Gets every file error code other than the two named above, with the raw status passed along.
     */
    public abstract boolean onFileError(int status, Object model, Target<T> target, boolean isFirstResource);
}
