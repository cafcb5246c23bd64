/*
 * Supplies one ImageView per BannerItem to a BannerViewOne. attachTo installs the adapter and
 * triggers the pager's onDataChange. Each later notifyDataSetChanged clears the view cache and
 * calls onDataChange again, so the dots and timer are rebuilt. Views are cached by position.
 * Because the cache is emptied on every data change, getItemPosition then reports POSITION_NONE
 * and the pager recreates all pages. Each page view carries its BannerItem as its tag, so the view
 * handed to the pager's click listener carries its item.
 */
package com.branoro.widget.banner;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branoro.connect.R;
import com.branoro.glide.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class BannerViewOneAdapter extends PagerAdapter {
    /**
     * Maps position to the ImageView created for it; cleared on every data change.
     */
    public SparseArray<View> viewCache = new SparseArray();
    /**
     * Set only by attachTo; until then, notifyDataSetChanged does not call back into any pager.
     */
    public BannerViewOne pager;
    public List<BannerItem> items;
    public OnSelectItemListener selectListener;

    public void attachTo(BannerViewOne pager) {
        this.pager = pager;
        pager.setAdapter(this);
        pager.onDataChange();
    }

    public void setItems(List<BannerItem> items) {
        this.items = items;
        // A null list becomes an empty one, so getCount returns 0.
        if (this.items == null) this.items = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public void setSelectItemListener(OnSelectItemListener listener) {
        this.selectListener = listener;
    }

    /**
     * setItems runs notifyDataSetChanged here while pager is still null, so this only clears the
     * cache.
     */
    public BannerViewOneAdapter(List<BannerItem> items) {
        this.setItems(items);
    }

    public static class BannerItem {
        public final static int TYPE_IMAGE = 1;
        public final static int TYPE_VIDEO = 2;

        public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        public String imageUrl;

        public int backgroundRes;
        public int imageRes;
        public int sortOrder;
        public String title;
        public String subtitle;

        public Object tag;
        public String link;
    }

    @Override
    public int getCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns the view's index within the cache array. A view missing from the cache maps to
     * POSITION_NONE, which makes the pager destroy and recreate that page.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = viewCache.indexOfValue((View) object);
        if (index == -1) {
            return POSITION_NONE;
        }
        return index;
    }

    /**
     * Reuses the cached view for this key, and sets the scale type only on creation. Resource IDs
     * of 0 or less are skipped, so a reused view keeps whatever it showed before for those.
     */
    private ImageView loadImage(View parentView, BannerItem item, int randomKey) {
        ImageView imageView = (ImageView) viewCache.get(randomKey);

        if (imageView == null) {
            imageView = new ImageView(parentView.getContext());
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            imageView.setScaleType(item.scaleType );
            viewCache.put(randomKey, imageView);
        }

        if (item.backgroundRes > 0) {
            imageView.setBackgroundResource(item.backgroundRes);
        }

        if (item.imageRes > 0) {
            imageView.setImageResource(item.imageRes);
        }
        // Loads imageUrl with centerCrop, which overrides the item's scale type; skipped when
        // only an image resource is set.
        if (item.imageUrl != null || item.imageRes <= 0) {
            GlideApp.with(parentView.getContext())
                    .load(item.imageUrl)
                    .placeholder(R.drawable.p_app_default_app_banner)
                    .centerCrop()
                    .into(imageView)
            ;
        }

        return imageView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        //  设置背景
        ImageView root = loadImage(container, items.get(position), position);

        // A cached view may still be attached from an earlier instantiation, and addView rejects a
        // child that already has a parent.
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }

        container.addView(root);

        // The BannerItem travels with the view, so click handlers can recover it.
        root.setTag(items.get(position));
        return root;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing before super makes getItemPosition return POSITION_NONE for every current page
        // during the refresh.
        viewCache.clear();
        super.notifyDataSetChanged();

        if (pager != null) {
            pager.onDataChange();
        }
    }

    /**
     * Implemented by BannerViewOne; onDataChange rebuilds the indicators and the auto-scroll
     * setup.
     */
    public interface OnDataChangeListener {
        void onDataChange();
    }

    public interface OnSelectItemListener {
        void onSelect();
    }
}
