/*
 * Feeds a sticky-header list of ServiceInfo rows, grouped by the category resource that
 * CategoryNameMapper gives for each business type. Rows swipe open to reveal a delete action, and
 * the list can be narrowed by a text filter. replaceAll stores the items, rebuilds the header
 * arrays and re-applies any active filter. While a filter is set, getCount and getItem read
 * filteredList, so binding, header lookup and click positions all refer to the filtered rows. Item
 * clicks, deletes and header collapse state go to the ServiceAction given to setAction.
 */
package com.branoro.serviceno.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import serviceno.adapter.ListDataAdapter;
import app.util.data.CategoryNameMapper;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.SizeUtils;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ServiceGroupAdapter extends ListDataAdapter<ServiceInfo> implements StickyListHeadersAdapter {
    public static class ItemViewHolder {
        public SwipeLayout swipeLayout;
        public ImageView iconView; //icon 图标
        public TextView nameView;  // name / title
        public TextView summaryView; // summary /description
        public TextView countView;
        public TextView deleteView;
        public View containerView;
    }

    public static class HeaderViewHolder {
        public TextView titleView;
        public ImageView arrowView;
    }

    /**
     * Distinct category resources in first-seen order; getHeaderId returns an index into this
     * array, so all items of one category share one header.
     */
    public Integer[] headerIds = new Integer[0];
    public Integer[] headerPositions = new Integer[0];
    public ServiceAction action;
    /**
     * Set by swipeListener.onOpen to the row opened most recently; onClose does not clear it.
     */
    public SwipeLayout openSwipeLayout;
    //搜索结果集合，用于过滤显示
    public List<ServiceInfo> filteredList = null;

    @Override
    public View getHeaderView(int position, View itemView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Reuses the holder kept in the recycled header's tag, so views are looked up only once.
        if (itemView == null) {
            holder = new HeaderViewHolder();
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_group_header, parent, false);
            holder.titleView = itemView.findViewById(R.id.index);
            holder.arrowView = itemView.findViewById(R.id.arrow);
            itemView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) itemView.getTag();
        }

        // Goes through getItem, so header titles follow the filtered list during a search.
        ServiceInfo info = getItem(position);
        if (info != null) {
            // categoryNameRes returns an Integer that is used here as a string resource id.
            holder.titleView.setText(CategoryNameMapper.INSTANCE.categoryNameRes(info.getBusinessType()));
        } else {
            holder.titleView.setText("#");
        }

        // With no action set, collapse state can't be queried, so the arrow is hidden.
        if (action != null) {
            holder.arrowView.setVisibility(View.VISIBLE);
            // The open-arrow image marks a collapsed group.
            if (action.isHeaderCollapsed(getHeaderId(position))) {
                holder.arrowView.setImageResource(R.drawable.p_contacts_arrow_open);
            } else {
                holder.arrowView.setImageResource(R.drawable.p_contacts_arrow_collapse);
            }
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
        return itemView;
    }

    private Integer[] buildHeaderPositions() {
        List<Integer> positions = new ArrayList<>();
        Integer cur = CategoryNameMapper.INSTANCE.categoryNameRes(getItem(0).getBusinessType());
        positions.add(0);
        int i = 0;
        for (ServiceInfo item : getItems()) {
            Integer next = CategoryNameMapper.INSTANCE.categoryNameRes(item.getBusinessType());
            if (!next.equals(cur)) {
                cur = next;
                positions.add(++i);
            }
        }
        return positions.toArray(new Integer[positions.size()]);
    }

    /**
     * Keeps the first occurrence of each category. Example: categories A, A, B, A, C give [A, B,
     * C], so a later A item still maps to header 0.
     */
    private Integer[] buildHeaderIds() {
        List<Integer> headers = new ArrayList<Integer>();
        for (ServiceInfo item : getItems()) {
            Integer category = CategoryNameMapper.INSTANCE.categoryNameRes(item.getBusinessType());
            if (!headers.contains(category)) {
                headers.add(category);
            }
        }
        return headers.toArray(new Integer[headers.size()]);
    }

    public void setAction(ServiceAction action) {
        this.action = action;
    }

    @Override
    public void bindItemView(int position, View itemView) {
        // The holder was attached in createItemView.
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
        ServiceInfo item = getItem(position);
        if (item != null) {
            // Title and subtitle are picked by the current locale's string form.
            holder.nameView.setText(item.getServiceTitle(LocaleHelper.getLocale(holder.summaryView.getContext()).toString()));
            holder.summaryView.setText(item.getServiceSubTitle(LocaleHelper.getLocale(holder.summaryView.getContext()).toString()));
            // The placeholder shows while loading; the icon is then center-cropped and given 8dp
            // corners, converted to pixels for the screen density.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.sn_default_icon)
                    .transforms(
                            new CenterCrop(),
                            new RoundedCorners(SizeUtils.dp2px(itemView.getContext(), 8.0f))
                    ).dontAnimate();
            Glide.with(itemView.getContext()).load(item.getIcon()).apply(options).into(holder.iconView);
        }
        // The position is stored as a string tag and parsed back in itemClickListener, which tells
        // the two views apart by id.
        holder.deleteView.setTag(String.valueOf(position));
        holder.deleteView.setOnClickListener(itemClickListener);

        holder.containerView.setTag(String.valueOf(position));
        holder.containerView.setOnClickListener(itemClickListener);

        // The shared swipeListener records whichever row opens.
        holder.swipeLayout.addSwipeListener(this.swipeListener);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            // The parsed position goes through getItem, so it indexes the filtered list while a
            // filter is active.
            int pos = Integer.parseInt(view.getTag().toString());
            if (id == R.id.del_tv) {
                ServiceInfo info = getItem(pos);
                // Delete needs both a non-null item and an action; the container branch passes the
                // item on even if it is null.
                if (info != null && action != null) {
                    action.onDel(info);
                }
            } else if (id == R.id.container) {
                ServiceInfo info = getItem(pos);
                if (action != null) {
                    action.onClick(info);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public View createItemView(int position, ViewGroup parent) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_list_item_swipe, null);
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        viewHolder.iconView = view.findViewById(R.id.icon_iv);
        viewHolder.nameView = view.findViewById(R.id.name_tv);
        viewHolder.summaryView = view.findViewById(R.id.summary_tv);
        viewHolder.countView = view.findViewById(R.id.count_tv);
        viewHolder.deleteView = view.findViewById(R.id.del_tv);
        viewHolder.containerView = view.findViewById(R.id.container);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        // While filtering, the count is the number of matches, which may be zero.
        if (filteredList != null)
            return filteredList.size();
        return super.getCount();
    }

    public SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {


        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            //记录拉开的SwipeLayout
            openSwipeLayout = layout;
        }

        @Override
        public void onUpdate(SwipeLayout layout, int left, int top) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            //when you finger release.
        }
    };

    /**
     * Searches headerIds linearly for the item's category and returns its index. It falls back to
     * 0 when the category is not found, for example when headerIds is still empty.
     */
    @Override
    public long getHeaderId(int position) {
        for (int i = 0; i < headerIds.length; i++) {
            if (headerIds[i].equals(CategoryNameMapper.INSTANCE.categoryNameRes(getItem(position).getBusinessType()))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void replaceAll(Collection<ServiceInfo> items) {
        super.replaceAll(items);
        // An empty replacement leaves the previous header arrays in place.
        if (getItems().size() > 0) {
            headerIds = buildHeaderIds();
            headerPositions = buildHeaderPositions();
        }
        //如果已经折叠了搜索则应该实时更新搜索结果
        if (filteredList != null) {
            // Re-runs the saved search text over the new items.
            setFilterText(filterText);
        }
    }

    public void closeOpenSwipeLayout() {
        if (openSwipeLayout != null) {
            openSwipeLayout.close();
        }
    }

    public interface ServiceAction {
        void onDel(ServiceInfo info);

        void onClick(ServiceInfo info);

        /**
         * Receives getHeaderId's index, boxed as a Long.
         */
        boolean isHeaderCollapsed(Long id);
    }


    //搜索需要用到的关键字
    public String filterText = null;

    /**
     * Null or empty text clears the filter. Any other text keeps items whose title or summary
     * contains it as a case-sensitive substring. With no scheduler given, the Rx chain runs
     * synchronously, so filteredList is set before this method returns.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
        if (TextUtils.isEmpty(filterText)) {
            filteredList = null;
            notifyDataSetChanged();
            return;
        }
        // Filters the full items list, matching getTitle and getSummary rather than the localized
        // title and subtitle that the rows display.
        Observable.fromIterable(items).filter(new Predicate<ServiceInfo>() {
            @Override
            public boolean test(ServiceInfo serviceInfo) throws Exception {
                if (serviceInfo.getTitle() != null && serviceInfo.getTitle().contains(filterText)) {
                    return true;
                }
                if (serviceInfo.getSummary() != null && serviceInfo.getSummary().contains(filterText)) {
                    return true;
                }
                return false;
            }
        }).toList().subscribe(new Consumer<List<ServiceInfo>>() {
            @Override
            public void accept(List<ServiceInfo> serviceInfos) throws Exception {
                filteredList = serviceInfos;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ServiceInfo getItem(int position) {
        // A position past the filtered size falls back to the full list. Example: with 2 matches,
        // position 5 returns super.getItem(5).
        if (filteredList != null && filteredList.size() > position) {
            return filteredList.get(position);
        }
        return super.getItem(position);
    }

    /**
     * True whenever non-empty filter text is in effect, even if nothing matched.
     */
    public boolean isFiltering() {
        if (filteredList != null) return true;
        return false;
    }
}
