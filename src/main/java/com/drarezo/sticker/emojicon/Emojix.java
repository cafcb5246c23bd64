/*
 * Adds emoji handling to ordinary views. wrap() returns a Context whose layout inflater is an
 * EmojiInflater, built once per wrapper and then reused. wrapView() attaches an EmojiTextWatcher
 * to a plain TextView. For a ViewGroup it attaches a layout-change listener that calls wrapView
 * again on every child, so children added later are reached too. View tags mark views already
 * handled, so repeated passes don't stack watchers or listeners. EmojiconTextView and
 * EmojiconEditText are left as they are.
 */
package com.drarezo.sticker.emojicon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.sticker.R;

import app.sticker.emoji.support.EmojiInflater;
import app.sticker.emoji.support.EmojiTextWatcher;

import java.io.Serializable;

/**
 * 包装父布局的所有TextView和其子布局
 *
 */
public class Emojix implements Serializable {

    public static class ContextWrapper extends android.content.ContextWrapper {
        /**
         * Created lazily on the first inflater request, then returned for every later request to
         * this wrapper.
         */
        public EmojiInflater inflater;

        public ContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                if (inflater == null) {
                    // Built from the base context's inflater, with this wrapper passed in as its
                    // context.
                    inflater = new EmojiInflater(LayoutInflater.from(getBaseContext()), this);
                }
                return inflater;
            }
            return super.getSystemService(name);
        }
    }

    public static android.content.ContextWrapper wrap(Context context) {
        return new ContextWrapper(context);
    }

    /**
     * 包装所有的TextView和其子布局
     */
    public static void wrapView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EmojiconTextView) && !(view instanceof EmojiconEditText)) {
            TextView textView = (TextView) view;
            // The tag makes repeated calls idempotent: a TextView gets at most one watcher however
            // many layout passes reach it.
            if (textView.getTag(R.id.tag_emojix_watcher) == null) {
                EmojiTextWatcher watcher = new EmojiTextWatcher(textView);
                textView.addTextChangedListener(watcher);
                textView.setTag(R.id.tag_emojix_watcher, watcher);
            }
        } else if (view instanceof ViewGroup && view.getTag(R.id.tag_layout_listener) == null) {
            // The children of a group are wrapped only when this listener fires, not during the
            // wrapView call itself. Nested groups get their own listener at that point.
            View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ViewGroup vg = (ViewGroup) v;
                    for (int i = 0, childCount = vg.getChildCount(); i < childCount; i++) {
                        wrapView(vg.getChildAt(i));
                    }
                }
            };

            view.addOnLayoutChangeListener(layoutChangeListener);
            view.setTag(R.id.tag_layout_listener, layoutChangeListener);
        }
    }
}
