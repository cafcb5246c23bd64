/*
 * Base for the chooser's data pages: it captures the host as env on attach and declares the
 * refresh and multi-select hooks that the host calls.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.drarezo.base.LazyFragment;
import com.drarezo.contacts.choose.item.SelectedItem;

import app.contacts.choose.ChooseHost;

/**
 * <pre>
 * desc   : 选人界面处理多种数据类型的父类
 *  </pre>
 */
public abstract class McChooseFragment extends LazyFragment {
    public View fragmentView;
    public ChooseHost env;

    public ChooseHost env(){
        return env;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChooseHost) {
            // env is set only when the attaching context implements ChooseHost; otherwise it stays
            // null, which is why subclasses check env().
            this.env = (ChooseHost) context;
        }
    }

    /**
     * 刷新列表
     */
    public abstract void notifyDataSetChanged();

    /**
     * 通知刷新单个选中项
     */
    public abstract void notifyItemChange(@NonNull SelectedItem item);

    /**
     * 设置选人模式是否为多选模式
     */
    public abstract void setMultiMode(boolean enable);

    @Override
    public long getDelay() {
        // Returns a fixed delay of 400 for LazyFragment.
        return 400L;
    }
}
