/*
 * Drives a sticky-header grid of modules grouped under category rows. One list, modules, holds
 * both ModuleHeader and ModuleInfo entries, and each entry's class decides its view type.
 * setModules loads data and mirrors it into displayModules, which copyToDisplayModules and refresh
 * use to snapshot and restore the list. Progress events, task counts and edit mode reach rows
 * through notifyItemChanged calls carrying a Bundle flag, so the payload bind redraws only the
 * flagged part of a module row. Listener fields receive the clicks, long clicks and touch-downs
 * wired in bindModule.
 */
package com.drarezo.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drarezo.widget.sticky.layoutmanager.StickyHeaders;
import com.branoro.adapter.holder.AppCategoryHolder;
import com.branoro.adapter.holder.AppModuleHolder;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleHeader;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter, StickyHeaders, StickyHeaders.ViewSetup {

    /**
     * Keys of the Bundle payload; each flag set to true tells the partial bind which part of a
     * module row to refresh.
     */
    public static final String PAYLOAD_PROGRESS = "progress";
    public static final String PAYLOAD_COUNT = "count";
    public static final String PAYLOAD_EDIT = "edit";

    /**
     * Both are nonzero, so the base type 0 that getItemViewType returns for out-of-range positions
     * matches neither; removeItem depends on this at the end of the list.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_MODULE = 2;

    /**
     * Mixed list of headers and modules in display order; adapter positions index it directly.
     */
    public List<ModuleInfo> modules = new ArrayList<>();
    /**
     * Snapshot that refresh() puts back into modules.
     */
    public List<ModuleInfo> displayModules = new ArrayList<>();

    /**
     * Reused probe for findModule; only its identifier is changed before each lookup.
     */
    public ModuleInfo searchInfo = new ModuleInfo();

    public Context context;
    public boolean editMode;
    public ItemClickListener itemClickListener;
    public CountChangeListener countChangeListener;
    public ItemLongClickListener itemLongClickListener;
    public ModuleActionListener moduleActionListener;

    public interface ModuleActionListener {
        void onModuleAction(AppModuleHolder holder);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(AppModuleHolder holder);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, ModuleInfo moduleInfo);
    }

    public interface CountChangeListener {
        void onCountChanged(int count);
    }

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    public synchronized void removeItem(int position) {
        // 删除 item 时，若其前面的 header 下已无其它 item，则一并删除该 header
        if (getItemViewType(position) == TYPE_MODULE) {
            // Example: with [header, M1, header2, M2], removing position 1 sees a header after it
            // and a header before it, so index 0 is removed twice (the header, then M1, which has
            // moved down) and two rows are reported gone from 0. For the last row, position + 1 is
            // past the end and yields type 0, which also counts as not a module.
            if (position > 0 && getItemViewType(position + 1) != TYPE_MODULE && getItemViewType(position - 1) == TYPE_CATEGORY) {
                modules.remove(position - 1);
                modules.remove(position - 1);
                notifyItemRangeRemoved(position - 1, 2);
            } else {
                modules.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int from, int to) {
        // Only a ModuleInfo is put back at the target index; the move is reported either way.
        ModuleInfo moduleInfo = modules.remove(from);
        if (isModule(moduleInfo)) {
            modules.add(to, moduleInfo);
        }
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // In a staggered grid, sticky category rows are made to span every column.
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams
                && isStickyHeader(holder.getLayoutPosition())) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            p.setFullSpan(true);
        }
    }

    /**
     * Categories and unknown types return -1; module cells return 1.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == TYPE_CATEGORY) {
            return -1;
        } else if (getItemViewType(position) == TYPE_MODULE) {
            return 1;
        } else {
            return -1;
        }
    }

    public List<ModuleInfo> getModules() {
        // Returns the backing list itself when it is empty; otherwise returns a new list with
        // header rows filtered out, so changes to that result do not reach the adapter.
        if (modules.isEmpty()) {
            return this.modules;
        }
        List<ModuleInfo> moduleInfoList = new ArrayList<>();
        for (Object obj : modules) {
            if (isModule(obj)) {
                moduleInfoList.add((ModuleInfo) obj);
            }
        }
        return moduleInfoList;
    }

    /**
     * Collects identifiers of module rows in display order, skipping headers.
     */
    public String[] getModuleIdentifiers() {
        List<String> identifiers = new ArrayList<>();
        for (Object obj : modules) {
            if (isModule(obj)) {
                identifiers.add(((ModuleInfo) obj).getIdentifier());
            }
        }
        return identifiers.toArray(new String[identifiers.size()]);
    }

    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        // Raises the header while it is pinned; teardown sets the elevation back to 0 when it
        // returns to the list.
        ViewCompat.setElevation(stickyHeader, 10);
    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    public void onModuleProgress(RefreshModuleProgressEvent event) {
        ModuleInfo info = findModule(event.getModuleId());
        if (info != null) {
            info.setState(event.getState());
            // Progress is capped at 95, so an event reporting 100 stores 95. State 3 then copies
            // the event's version and build number into the old fields, and state 2 pins the tag
            // at 95 whatever the event said.
            info.setTag(Math.min(95, event.getProgress()));
            if (event.getState() == 3) {
                info.setOldVersion(event.getModuleInfo().getVersion());
                info.setOldBuildNo(event.getModuleInfo().getBuildNo());
                info.setState(3);
            }
            if (event.getState() == 2) {
                info.setTag(95);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(PAYLOAD_PROGRESS, true);
            // Redraws only the progress overlay and buttons of that row, through the payload bind.
            notifyItemChanged(modules.indexOf(info), bundle);
        }
    }

    /**
     * Only the first module row with a matching identifier is notified; the count itself is read
     * from the ModuleInfo when the row is bound.
     */
    public void onTaskCountChanged(@NonNull String identifier, int taskCount) {
        for (int i = 0; i < modules.size(); i++) {
            Object obj = modules.get(i);
            if (isModule(obj)) {
                if (TextUtils.equals(((ModuleInfo) obj).getIdentifier(), identifier)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(PAYLOAD_COUNT, true);
                    notifyItemChanged(i, bundle);
                    break;
                }
            }
        }
    }

    private ModuleInfo findModule(String identifier) {
        // Whether a match is found depends on how ModuleInfo equality compares entries; when
        // indexOf gives -1, null is returned.
        searchInfo.setIdentifier(identifier);
        int index = modules.indexOf(searchInfo);
        if (index > -1) {
            return modules.get(index);
        }
        return null;
    }

    public void copyToDisplayModules() {
        // Copies the entries into displayModules; the ModuleInfo objects themselves are shared, so
        // state changes on them show in both lists.
        List<ModuleInfo> clone = new ArrayList<>(this.modules);
        displayModules.clear();
        displayModules.addAll(clone);
    }

    public void refresh() {
        // Passes displayModules into setModules, which copies it into modules before clearing and
        // refilling displayModules from modules, so the snapshot survives the round trip.
        setModules(displayModules);
    }

    public void setModules(List<ModuleInfo> modules) {
        // Null is treated as an empty list.
        if (modules == null) {
            modules = new ArrayList<>();
        }
        this.modules.clear();
        this.modules.addAll(modules);
        this.displayModules.clear();
        this.displayModules.addAll(this.modules);
        if (countChangeListener != null) {
            // The reported count includes header rows, since the list holds both kinds.
            countChangeListener.onCountChanged(modules == null ? 0 : modules.size());
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        Bundle bundle = new Bundle();
        bundle.putBoolean(PAYLOAD_EDIT, true);
        if (countChangeListener != null) {
            countChangeListener.onCountChanged(modules == null ? 0 : modules.size());
        }
        // Rebinds every row with the edit flag, so module rows only toggle their remove icon while
        // other rows get a full bind.
        notifyItemRangeChanged(0, getItemCount(), bundle);
    }

    public void setCountChangeListener(CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setModuleActionListener(ModuleActionListener moduleActionListener) {
        this.moduleActionListener = moduleActionListener;
    }

    public List<ModuleInfo> getData() {
        return this.modules;
    }

    /**
     * Returns the raw entry at a position, header or module; callers cast it by view type.
     */
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public int getItemCount() {
        if (modules != null && !modules.isEmpty()) {
            return modules.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and entries of neither class fall through to the base type 0.
        if (position >= 0 && position < modules.size()) {
            if (isHeader(modules.get(position))) {
                return TYPE_CATEGORY;
            } else if (isModule(modules.get(position))) {
                return TYPE_MODULE;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean isStickyHeader(int i) {
        // The bounds check comes first, so getItemViewType is never asked past the end.
        return i < getItemCount() && getItemViewType(i) == TYPE_CATEGORY;
    }

    /**
     * Entry classes the list can hold, headers first.
     */
    public Class[] getModuleTypes() {
        return new Class[]{ModuleHeader.class, ModuleInfo.class};
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // No payload, or a non-module row, means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder.getItemViewType() != TYPE_MODULE) {
                onBindViewHolder(holder, position);
            } else {
                // Reads the first payload as a Bundle; several flags can be set in it, for example
                // progress and count in one update.
                Bundle data = (Bundle) payloads.get(0);
                ModuleInfo moduleInfo = (ModuleInfo) getItem(position);
                AppModuleHolder moduleHolder = (AppModuleHolder) holder;
                if (data.getBoolean(PAYLOAD_PROGRESS)) {
                    // A null tag is drawn as 0 percent.
                    updateProgress(moduleHolder, moduleInfo.getState(), moduleInfo.getTag() == null ? 0 : ((Integer) moduleInfo.getTag()));
                    updateButtons(moduleHolder, moduleInfo);
                }
                if (data.getBoolean(PAYLOAD_COUNT)) {
                    if (moduleInfo.getTaskCount() > 0) {
                        moduleHolder.unreadCountTv.setVisibility(View.VISIBLE);
                        // 120 tasks show "99+", 5 tasks show "5", and 0 hides the badge.
                        if (moduleInfo.getTaskCount() > 99) {
                            moduleHolder.unreadCountTv.setText("99+");
                        } else {
                            moduleHolder.unreadCountTv.setText(String.valueOf(moduleInfo.getTaskCount()));
                        }
                    } else {
                        moduleHolder.unreadCountTv.setVisibility(View.GONE);
                    }
                }
                if (data.getBoolean(PAYLOAD_EDIT)) {
                    if (moduleInfo.isDeletable() && editMode) {
                        moduleHolder.imgRemove.setVisibility(View.VISIBLE);
                    } else {
                        moduleHolder.imgRemove.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = getItem(position);
        if (obj == null || holder == null) {
            return;
        }
        // Unknown types fall to default and bind nothing; onCreateViewHolder gives them a category
        // holder.
        switch (getItemViewType(position)) {
            case TYPE_CATEGORY:
                bindCategory((AppCategoryHolder) holder, position, (ModuleHeader) obj);
                break;
            case TYPE_MODULE:
                bindModule((AppModuleHolder) holder, position, (ModuleInfo) obj);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MODULE:
                return new AppModuleHolder(LayoutInflater.from(this.context).inflate(R.layout.view_favorite_list_item, parent, false));
            case TYPE_CATEGORY:
            default:
                return new AppCategoryHolder(LayoutInflater.from(this.context).inflate(R.layout.view_favorite_list_category, parent, false));
        }
    }

    private void bindCategory(AppCategoryHolder holder, int position, ModuleHeader header) {
        holder.categoryTv.setText(header.category);
    }

    private boolean isHeader(Object object) {
        return object != null && object instanceof ModuleHeader;
    }

    private boolean isModule(Object object) {
        return object != null && object instanceof ModuleInfo;
    }

    public void bindModule(final AppModuleHolder holder, int position, final ModuleInfo moduleInfo) {
        // The tag lets code that holds only the view find the module identifier.
        holder.itemView.setTag(moduleInfo.getIdentifier());
        holder.txtName.setText(moduleInfo.getName());
        Object tag = moduleInfo.getTag();
        if (tag == null) {
            updateProgress(holder, moduleInfo.getState(), 0);
        } else {
            // Only an Integer tag updates the progress; a tag of another type leaves the overlay
            // as it was.
            if (tag.getClass().isAssignableFrom(Integer.class)) {
                updateProgress(holder, moduleInfo.getState(), (int) moduleInfo.getTag());
            }
        }
        GlideUtil.loadModuleIcon(holder.imgIcon, moduleInfo.getIcon());
        if (moduleInfo.isDeletable() && editMode) {
            holder.imgRemove.setVisibility(View.VISIBLE);
        } else {
            holder.imgRemove.setVisibility(View.GONE);
        }
        updateButtons(holder, moduleInfo);

        // throttleFirst drops further taps within 500 ms of the first. Row taps are ignored in
        // edit mode, and the position is read at tap time, so it follows later moves.
        RxView.clicks(holder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (itemClickListener != null && !editMode) {
                itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), moduleInfo);
            }
        });
        // Sends the remove icon as the view, so the listener can tell it from a row tap; this also
        // fires in edit mode.
        RxView.clicks(holder.imgRemove).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.imgRemove, holder.getAdapterPosition(), moduleInfo);
            }
        });
        // Consumes the long press only when a listener is set.
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(holder);
                return true;
            }
            return false;
        });

        if (moduleInfo.getTaskCount() > 0) {
            holder.unreadCountTv.setVisibility(View.VISIBLE);
            if (moduleInfo.getTaskCount() > 99) {
                holder.unreadCountTv.setText("99+");
            } else {
                holder.unreadCountTv.setText(String.valueOf(moduleInfo.getTaskCount()));
            }
        } else {
            holder.unreadCountTv.setVisibility(View.GONE);
        }
        // Reports each touch-down, then returns false so the press still reaches the click and
        // long-click handling.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (moduleActionListener != null) {
                            moduleActionListener.onModuleAction(holder);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void updateButtons(AppModuleHolder holder, ModuleInfo moduleInfo) {
        // In edit mode, or while the module is busy, both buttons keep whatever visibility they
        // had.
        if (!editMode && !moduleInfo.isBusy()) {
            // Widget type 1 hides both buttons and skips the download and update checks.
            if (moduleInfo.getWidgetType() == 1) {
                holder.tv_download.setVisibility(View.GONE);
                holder.tv_update.setVisibility(View.GONE);
                return;
            } else if (ModuleUIHelper.needDownload(holder.itemView.getContext(), moduleInfo)) {
                holder.tv_download.setVisibility(View.VISIBLE);
            } else {
                holder.tv_download.setVisibility(View.GONE);
            }

            holder.tv_update.setVisibility(View.GONE);
            if (isUpdateSuppressed()) {
                holder.tv_update.setVisibility(View.GONE);
            } else if (ModuleUIHelper.needUpdate(holder.itemView.getContext(), moduleInfo)) {
                holder.tv_update.setVisibility(View.VISIBLE);
            } else {
                holder.tv_update.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always false, so the needUpdate check alone decides the update button.
     */
    private boolean isUpdateSuppressed() {
        return false;
    }

    private void updateProgress(AppModuleHolder holder, int state, int tag) {
        // States 5, 6 and 2 show the overlay at the given percent; any other state hides it and
        // resets it to 0.
        if (state == 5 || state == 6 || state == 2) {
            holder.progressAlphaIv.setVisibility(View.VISIBLE);
            holder.progressAlphaIv.setPercent(tag);
        } else {
            holder.progressAlphaIv.setVisibility(View.GONE);
            holder.progressAlphaIv.setPercent(0);
        }
    }
}
