/*
 * Replaces a failed image with a fallback drawable and records the kind of file failure as tags on
 * the view. The constructor resets both tags to false. The bucket-id and expiry handlers then set
 * their own tag to true before giving the target a placeholder. For the bucket case, the
 * load-failed drawable is wrapped with an error text at 12dp in a fixed color. Returning true
 * tells Glide the failure is handled, so it does not call the target's failure handling itself.
 */
package com.branoro.glide.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.drarezo.util.SizeUtils;
import com.branoro.glide.ImImageTextDrawable;
import com.branoro.wrap.R;

import com.bumptech.glide.request.target.Target;

public class ImImageRequestListener<T> extends ImUriRequestListener<T> {
    public View view;

    @StringRes
    public int bucketErrorTextRes, errorTextRes;

    public ImImageRequestListener(@NonNull View view, @StringRes int errorTextRes, @StringRes int fileBucketErrorTextRes) {
        this.view = view;
        // Both tags are set false for each new listener, so a reused view does not keep an expired
        // or bucket-error flag from an earlier load.
        this.view.setTag(R.id.file_expire, false);
        this.view.setTag(R.id.file_bucket_error, false);
        this.errorTextRes = errorTextRes;
        this.bucketErrorTextRes = fileBucketErrorTextRes;
    }

    @Override
    public boolean onBucketIdError(Object model, Target<T> target, boolean isFirstResource) {
        this.view.setTag(R.id.file_bucket_error, true);
        Context context = view.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.wrap_default_image_load_failed);
        if (drawable != null) {
            target.onLoadFailed(new ImImageTextDrawable(drawable, context.getString(bucketErrorTextRes), ContextCompat.getColor(context, R.color.M07), SizeUtils.dp2px(context, 12.0f)));
            return true;
        }
        // If the drawable cannot be resolved, returning false lets Glide run its normal failure
        // handling.
        return false;
    }

    @Override
    public boolean onExpire(Object model, Target<T> target, boolean isFirstResource) {
        this.view.setTag(R.id.file_expire, true);
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.wrap_default_image_expired);
        if (drawable != null) {
            target.onLoadFailed(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFileError(int status, Object model, Target<T> target, boolean isFirstResource) {
        // This handler has no null check. The target gets whatever getDrawable returns, and the
        // failure is always reported as handled.
        target.onLoadFailed(ContextCompat.getDrawable(view.getContext(), R.drawable.wrap_default_image_load_failed));
        return true;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false keeps Glide's default delivery of the loaded resource to the target.
        return false;
    }
}
