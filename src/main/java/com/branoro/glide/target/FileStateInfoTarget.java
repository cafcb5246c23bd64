package com.branoro.glide.target;

import android.view.View;

import com.drarezo.im.api.type.FileState;

import h.i.a.o.j.q_2;

/**
 * Abstract view target whose loaded type is fixed to FileState for any view type T.
 */
public abstract class FileStateInfoTarget<T extends View> extends q_2<T, FileState> {

    public FileStateInfoTarget(T view) {
        super(view);
    }


}
