package com.branoro.news.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The news carousel: pictures in an endless pager with the shown one's description over it.
 */
public class MyViewPager extends FrameLayout {

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }

    public final ViewPager vp;
    public final TextView descView;

    public MyViewPager(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (180 * context.getResources().getDisplayMetrics().density)));
        vp = new ViewPager(context);
        vp.setId(View.generateViewId());
        addView(vp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        descView = new TextView(context);
        descView.setBackgroundColor(0x80000000);
        descView.setTextColor(0xFFFFFFFF);
        descView.setPadding(16, 8, 16, 8);
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ViewPager getVp() {
        return vp;
    }

    /** Shows the pictures (urls) with their descriptions; a tap tells the listener which one. */
    public void setOnImageClickListener(final List<String> urls, final List<String> descs,
                                        final ImageCycleViewListener listener, boolean endless) {
        final int size = urls.size();
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return endless && size > 1 ? size * 1000 : size;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                final int index = position % size;
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFB0BEC5);
                if (!urls.get(index).isEmpty()) {
                    Glide.with(getContext()).load(urls.get(index)).into(image);
                }
                image.setOnClickListener(v -> listener.onImageClick(index, v));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                descView.setText(descs.get(position % size));
            }
        });
        if (size > 0) {
            int start = endless && size > 1 ? size * 500 : 0;
            vp.setCurrentItem(start, false);
            descView.setText(descs.get(0));
        }
    }

    /** Stops the carousel: its pictures are let go. */
    public void destory() {
        vp.setAdapter(null);
    }
}
