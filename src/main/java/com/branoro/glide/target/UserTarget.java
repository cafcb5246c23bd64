/*
 * Abstract Glide CustomViewTarget that delivers an OrganizationUser to a view; subclasses handle
 * the loaded user.
 */
package com.branoro.glide.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.branoro.model.OrganizationUser;

import com.bumptech.glide.request.target.CustomViewTarget;

/**
 * @Description 联系人Target
 */
public abstract class UserTarget<T extends View> extends CustomViewTarget<T, OrganizationUser> {

    public UserTarget(T view) {
        super(view);
    }

    /**
     * Failure and clearing do nothing here, so the view keeps what it showed and the error and
     * placeholder drawables go unused.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }

    @Override
    public void onResourceCleared(@Nullable Drawable placeholder) {

    }
}
