package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The empty state of a list: an image, a tip and an optional button, in states that each have
 * their own tip and image. Bound to a target view (placed beside it in the same parent) and to
 * adapters, it shows itself instead of the target while every bound adapter is empty.
 */
public class McEmptyLayout extends LinearLayout {
    public interface OnShowListener {
        /** Called just before the layout shows itself, with its current state. */
        void onShow(McEmptyLayout layout, int state);
    }

    /** An observer whose every change callback ends in {@link #onChanged()}. */
    public abstract static class SimpleAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public abstract void onChanged();

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    private static final class Appearance {
        final CharSequence text;
        final int drawable;

        Appearance(CharSequence text, int drawable) {
            this.text = text;
            this.drawable = drawable;
        }
    }

    private final ImageView imageView;
    private final TextView textView;
    private final Button button;
    private final SparseArray<Appearance> appearances = new SparseArray<>();
    private final List<RecyclerView.Adapter<?>> adapters = new ArrayList<>();
    private final SimpleAdapterDataObserver observer = new SimpleAdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };
    private View target;
    private int state;
    private OnShowListener onShowListener;

    public McEmptyLayout(Context context) {
        this(context, null);
    }

    public McEmptyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setVisibility(GONE);
        button.setOnClickListener(v -> performClick());
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * An empty layout beside the target (same parent, same layout params), hidden until an adapter
     * bound to it is empty; null when the target has no parent.
     */
    @Nullable
    public static McEmptyLayout bindTarget(View target) {
        if (!(target.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        McEmptyLayout layout = new McEmptyLayout(target.getContext());
        layout.target = target;
        layout.setVisibility(GONE);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.addView(layout, parent.indexOfChild(target) + 1, lp == null ? generateDefault() : lp);
        return layout;
    }

    private static ViewGroup.LayoutParams generateDefault() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Watches the adapter: the layout shows while all bound adapters are empty. */
    public McEmptyLayout bindAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
        if (adapter != null && !adapters.contains(adapter)) {
            adapters.add(adapter);
            adapter.registerAdapterDataObserver(observer);
            refresh();
        }
        return this;
    }

    private void refresh() {
        int count = 0;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter.getItemCount();
        }
        if (count == 0) {
            show();
        } else {
            requestShowTargetView();
        }
    }

    private void show() {
        if (onShowListener != null) {
            onShowListener.onShow(this, state);
        }
        setVisibility(VISIBLE);
        if (target != null) {
            target.setVisibility(GONE);
        }
    }

    /** Shows the target and hides this layout. */
    public McEmptyLayout requestShowTargetView() {
        setVisibility(GONE);
        if (target != null) {
            target.setVisibility(VISIBLE);
        }
        return this;
    }

    public McEmptyLayout setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public McEmptyLayout setStateAppearance(int state, @StringRes int text, @DrawableRes int drawable) {
        return setStateAppearance(state, getContext().getText(text), drawable);
    }

    public McEmptyLayout setStateAppearance(int state, CharSequence text) {
        return setStateAppearance(state, text, 0);
    }

    /** The tip and image of a state; the state becomes the current one. */
    public McEmptyLayout setStateAppearance(int state, CharSequence text, @DrawableRes int drawable) {
        appearances.put(state, new Appearance(text, drawable));
        return setState(state);
    }

    public McEmptyLayout setState(int state) {
        this.state = state;
        Appearance appearance = appearances.get(state);
        if (appearance != null) {
            textView.setText(appearance.text);
            if (appearance.drawable != 0) {
                imageView.setImageResource(appearance.drawable);
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setImageDrawable(null);
                imageView.setVisibility(GONE);
            }
        }
        return this;
    }

    public int getState() {
        return state;
    }

    public McEmptyLayout showButton(boolean show) {
        button.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public McEmptyLayout setButtonText(@StringRes int text) {
        button.setText(text);
        return this;
    }

    public McEmptyLayout padding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        return this;
    }

    /** Width and height in px; a negative value keeps that dimension as it is. */
    public McEmptyLayout resize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = generateDefault();
        }
        if (width >= 0) {
            lp.width = width;
        }
        if (height >= 0) {
            lp.height = height;
        }
        setLayoutParams(lp);
        return this;
    }
}
