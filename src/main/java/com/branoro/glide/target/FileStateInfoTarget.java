/*
 * Abstract Glide ViewTarget whose loaded resource is a FileState; subclasses decide how it is
 * shown on the view.
 */
package com.branoro.glide.target;

import android.view.View;

import com.drarezo.im.api.type.FileState;

import com.bumptech.glide.request.target.ViewTarget;

public abstract class FileStateInfoTarget<T extends View> extends ViewTarget<T, FileState> {

    public FileStateInfoTarget(T view) {
        super(view);
    }


}
