/*
 * Drives a grid of app modules grouped under category headers, where ModuleHeader entries share
 * the modules list with ordinary ModuleInfo entries and are told apart by instanceof checks.
 * getItem and getItemViewType map each position to a header, a module or, past the end of the
 * list, an empty placeholder cell. onCreateViewHolder and onBindViewHolder then pick a layout and
 * binder by that type. The bit flags and editMode together decide which edit controls a module
 * shows. setEditMode and refreshTaskCount send Bundle payloads so that a partial bind touches only
 * those controls or the count badge, while drag moves and removals edit the list in place.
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
import com.branoro.adapter.holder.V5AppModuleHolder;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.model.ModuleHeader;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class V5AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter, StickyHeaders, StickyHeaders.ViewSetup {

    /**
     * Bit flags combined into flags; for example, 0b11 enables both the add control and the delete
     * control in edit mode.
     */
    public static final int FLAG_FAVORITE = 0b1;
    public static final int FLAG_DELETABLE = 0b10;


    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_MODULE = 2;
    public static final int VIEW_TYPE_EMPTY = 3;
    /**
     * Bundle keys for partial rebinds: count refreshes only the task badge, and edit refreshes
     * only the add and delete controls.
     */
    public static final String PAYLOAD_COUNT = "count";
    public static final String PAYLOAD_EDIT = "edit";
    /**
     * Mixed list of headers and modules in display order; setModules refills this same instance
     * instead of replacing it.
     */
    public List<ModuleInfo> modules = new ArrayList<>();
    public Context context;
    public ModuleTouchListener touchListener;
    public int flags;
    /**
     * When true, getItemCount pads the list with empty cells; see the worked numbers there.
     */
    public boolean fillGrid;
    public boolean editMode;


    public interface ModuleClickListener {
        void onModuleClick(View view, int pos, ModuleInfo module);
    }

    public interface ModuleLongClickListener {
        void onModuleLongClick(V5AppModuleHolder moduleHolder);
    }

    public ModuleClickListener itemClickListener;
    public ModuleLongClickListener itemLongClickListener;

    public V5AppGridAdapter(Context context, int flags) {
        this.context = context;
        this.flags = flags;
    }

    public V5AppGridAdapter(Context context, int flags, boolean editMode) {
        this.context = context;
        this.flags = flags;
        this.editMode = editMode;
    }

    private void bindCategory(AppCategoryHolder holder, int position, ModuleHeader header) {
        holder.titleView.setText(header.category);
        String msg = header.tips;
        if (msg == null) {
            msg = "";
        }
        if (holder.tipsView != null) {
            holder.tipsView.setText(msg);
        }
    }

    private boolean isHeader(Object o) {
        return o != null && o instanceof ModuleHeader;
    }

    private boolean isModule(Object o) {
        // ModuleHeader is excluded explicitly, so a header never counts as a module even though it
        // would also pass the ModuleInfo check.
        return o != null && o instanceof ModuleInfo && !(o instanceof ModuleHeader);
    }

    private void updateModuleState(final V5AppModuleHolder holder, final ModuleInfo module) {
        // Runs only outside edit mode and when the module is not busy; otherwise the download
        // indicator and progress bar keep whatever state the holder already had.
        if (!editMode && !module.isBusy()) {
            // Widget type 1 never shows download state, so both indicators are hidden and the
            // needDownload check is skipped.
            if (module.getWidgetType() == 1) {
                holder.needDownloadView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                return;
            }
            boolean downloadReady = ModuleUIHelper.needDownload(holder.itemView.getContext(), module);
            if (downloadReady) {
                holder.needDownloadView.setVisibility(View.VISIBLE);
            } else {
                holder.needDownloadView.setVisibility(View.GONE);
            }
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    public void bindModule(final V5AppModuleHolder holder, int position, final ModuleInfo module) {
        holder.itemView.setTag(module.getIdentifier());
        holder.nameView.setText(module.getName());
        GlideUtil.loadModuleIcon(holder.iconView, module.getIcon());
        // The delete control needs all three conditions: FLAG_DELETABLE set in flags, a deletable
        // module, and edit mode; with flags 0b01 it never shows.
        if ((flags & FLAG_DELETABLE) == FLAG_DELETABLE && module.isDeletable() && editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // The add control appears in edit mode only for modules that are not yet favorites, and
        // only when FLAG_FAVORITE is set.
        if ((flags & FLAG_FAVORITE) == FLAG_FAVORITE && !module.isFavorite() && (editMode)) {
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.addView.setVisibility(View.GONE);
        }
        updateModuleState(holder, module);


        // throttleFirst lets the first click through and drops the others for 500 ms, so a double
        // tap opens a module once. In edit mode these clicks are ignored, and taps go through
        // appLayoutView instead. getAdapterPosition is read at click time so the position stays
        // current after moves or removals.
        RxView.clicks(holder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (itemClickListener != null && !editMode) {
                itemClickListener.onModuleClick(holder.itemView, holder.getAdapterPosition(), module);
            }
        });
        // The shared edit-mode tap target reports the visible button (c or b) as the view, the add
        // button (drawn on top) when both show, so the listener tells favorite from delete by which
        // view it receives.
        RxView.clicks(holder.appLayoutView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (itemClickListener != null) {
                // Outside edit mode neither branch matches, so taps here are dropped.
                if ((flags & FLAG_FAVORITE) == FLAG_FAVORITE && !module.isFavorite() && editMode) {
                    itemClickListener.onModuleClick(holder.addView, holder.getAdapterPosition(), module);
                } else if ((flags & FLAG_DELETABLE) == FLAG_DELETABLE && module.isDeletable() && editMode) {
                    itemClickListener.onModuleClick(holder.deleteView, holder.getAdapterPosition(), module);
                }
            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns true, consuming the long press, only when a listener is set; otherwise
                // the view keeps its default handling.
                if (itemLongClickListener != null) {
                    itemLongClickListener.onModuleLongClick(holder);
                    return true;
                }
                return false;
            }
        });

        // The badge text is capped: 150 tasks show 99+, 42 shows 42, and zero or less hides the
        // badge.
        if (module.getTaskCount() > 0) {
            holder.numView.setVisibility(View.VISIBLE);
            if (module.getTaskCount() > 99) {
                holder.numView.setText("99+");
            } else {
                holder.numView.setText(String.valueOf(module.getTaskCount()));
            }

        } else {
            holder.numView.setVisibility(View.GONE);
        }


        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tells the touch listener about ACTION_DOWN but always returns false, so the
                // click and long-click handlers above still receive the gesture.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (touchListener != null) {
                            touchListener.onModuleTouch(holder);
                        }
                    }
                    return false;
                }
                return false;
            }
        });
    }

    public void setModules(List<ModuleInfo> modules) {
        // A null list is treated as empty. The entries are copied into the adapter's own list, so
        // later changes to the caller's list are not seen, and the whole grid is rebound.
        List<ModuleInfo> data = modules;
        if (data == null) {
            data = new ArrayList<>();
        }
        this.modules.clear();
        this.modules.addAll(data);
        notifyDataSetChanged();
    }

    public void setFillGrid(boolean fillGrid) {
        this.fillGrid = fillGrid;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Sends the edit payload to every row so that module rows only toggle their add and delete
        // controls instead of doing a full bind; headers and empty cells still get a full bind.
        Bundle payload = new Bundle();
        payload.putBoolean(PAYLOAD_EDIT, true);
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    public void setItemClickListener(ModuleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<ModuleInfo> getData() {
        return modules;
    }

    public Object getItem(int position) {
        // Positions past the end, such as fillGrid padding, yield null, which getItemViewType maps
        // to an empty cell.
        if (position >= modules.size()) {
            return null;
        }
        return modules.get(position);
    }

    @Override
    public int getItemCount() {
        // With fillGrid on, an empty list still shows nothing and a single item shows five cells.
        if (fillGrid) {
            if (modules == null || modules.isEmpty()) {
                return 0;
            }
            if (modules.size() <= 1) {
                return 5;
            }
            // pad the grid to full rows of four after the first item
            int lastIndex = modules.size() - 1;
            // For 6 modules, lastIndex is 5 and 5 % 4 = 1, so extraRow is 1 and the count is (1 +
            // 1) * 4 + 1 = 9, the last three cells empty. For 5 modules it is (1 + 0) * 4 + 1 = 5,
            // with no padding.
            int extraRow = lastIndex % 4 != 0 ? 1 : 0;
            return (lastIndex / 4 + extraRow) * 4 + 1;
        }

        if (modules == null || modules.isEmpty()) {
            return 0;
        }
        return modules.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o == null) {
            return VIEW_TYPE_EMPTY;
        }
        if (isHeader(o)) {
            return VIEW_TYPE_HEADER;
        }
        if (isModule(o)) {
            return VIEW_TYPE_MODULE;
        }
        // Any other object falls back to the default view type, which onCreateViewHolder turns
        // into a category holder.
        return super.getItemViewType(position);
    }

    @Override
    public boolean isStickyHeader(int position) {
        return position < getItemCount() && getItemViewType(position) == VIEW_TYPE_HEADER;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public int getSpanSize(int position) {
        // Headers and unknown types report -1; module and empty cells report 1.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            return -1;
        }
        if (getItemViewType(position) == VIEW_TYPE_MODULE) {
            return 1;
        }
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            return 1;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // A missing payload or an empty padding cell falls back to a full bind, as does any
        // non-module row below.
        if (payloads.isEmpty() || getItem(position) == null) {
            onBindViewHolder(holder, position);
            return;
        }
        if (holder.getItemViewType() != VIEW_TYPE_MODULE) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the first payload is read; if several pending payloads arrive together, the later
        // Bundles are ignored.
        Bundle bundle = (Bundle) payloads.get(0);
        ModuleInfo module = (ModuleInfo) getItem(position);

        V5AppModuleHolder moduleHolder = (V5AppModuleHolder) holder;
        if (bundle.getBoolean(PAYLOAD_COUNT)) {
            if (module.getTaskCount() > 0) {
                moduleHolder.numView.setVisibility(View.VISIBLE);
                if (module.getTaskCount() > 99) {
                    moduleHolder.numView.setText("99+");
                } else {
                    moduleHolder.numView.setText(String.valueOf(module.getTaskCount()));
                }
            } else {
                moduleHolder.numView.setVisibility(View.GONE);
            }
        }


        // Recomputes the add and delete visibility the same way bindModule does, against the
        // current editMode and flags.
        if (bundle.getBoolean(PAYLOAD_EDIT)) {
            if ((flags & FLAG_DELETABLE) == FLAG_DELETABLE && module.isDeletable() && editMode) {
                moduleHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                moduleHolder.deleteView.setVisibility(View.GONE);
            }
            if ((flags & FLAG_FAVORITE) == FLAG_FAVORITE && !module.isFavorite() && editMode) {
                moduleHolder.addView.setVisibility(View.VISIBLE);
            } else {
                moduleHolder.addView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        Object o = getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                bindCategory((AppCategoryHolder) holder, position, (ModuleHeader) o);
                return;
            }
            case VIEW_TYPE_MODULE: {
                bindModule((V5AppModuleHolder) holder, position, (ModuleInfo) o);
                return;
            }
            case VIEW_TYPE_EMPTY: {
                // Padding cells reuse the module holder and only set the placeholder icon.
                V5AppModuleHolder moduleHolder = (V5AppModuleHolder) holder;
                moduleHolder.iconView.setImageResource(R.drawable.p_app_workplace_empty_placeholder);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                return new AppCategoryHolder(LayoutInflater.from(context).inflate(R.layout.view_workplace_app_category, parent, false));
            }
            case VIEW_TYPE_MODULE: {
                return new V5AppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_workplace_app_item, parent, false));
            }
            // Empty cells inflate the same item layout as modules, which is why the binder can
            // cast them to V5AppModuleHolder.
            case VIEW_TYPE_EMPTY:
                return new V5AppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_workplace_app_item, parent, false));
        }
        // Unknown view types get a category holder, matching the default branch of
        // getItemViewType.
        return new AppCategoryHolder(LayoutInflater.from(context).inflate(R.layout.view_workplace_app_category, parent, false));
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The entry is taken out at fromPosition and put back at toPosition only when it is a
        // module, not a header. The move is reported and accepted in every case.
        ModuleInfo info = modules.remove(fromPosition);
        if (isModule(info)) {
            modules.add(toPosition, info);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            // Sticky header positions span every column when the grid is staggered; other layouts
            // are left alone.
            if (isStickyHeader(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * 返回所有的模块信息
     *
     * @return List实例  Module子列表
     */
    public List<ModuleInfo> getModuleItems() {
        // An empty list returns the backing list itself; otherwise the result is a new list
        // holding only the modules, in order, with the headers left out.
        if (modules.isEmpty()) {
            return modules;
        }
        List<ModuleInfo> moduleItems = new ArrayList<>();
        for (Object o : modules) {
            if (isModule(o)) {
                moduleItems.add(((ModuleInfo) o));
            }
        }
        return moduleItems;
    }

    public String[] getModuleIdentifiers() {
        // Collects the identifiers of modules only, in display order; headers are skipped, so the
        // array length equals the module count.
        List<String> strings = new ArrayList<>();
        for (Object o : modules) {
            if (isModule(o)) {
                strings.add(((ModuleInfo) o).getIdentifier());
            }
        }
        String[] s = new String[strings.size()];
        return strings.toArray(s);
    }

    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        // A stuck header is raised to elevation 10 so it draws a shadow over the rows passing
        // beneath it, and is reset to 0 when released.
        ViewCompat.setElevation(stickyHeader, 10);

    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    public void refreshModule(ModuleInfo module) {
        // indexOf compares with equals against the whole mixed list; a module that is not found
        // (-1) triggers nothing.
        int index = getData().indexOf(module);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void refreshTaskCount(@NonNull String moduleId, int count) {
        // Only the first module with a matching identifier is updated, and only its badge is
        // rebound through the count payload; TextUtils.equals also matches when both identifiers
        // are null.
        for (int i = 0; i < modules.size(); i++) {
            Object o = modules.get(i);
            if (isModule(o)) {
                if (TextUtils.equals(((ModuleInfo) o).getIdentifier(), moduleId)) {
                    ((ModuleInfo) o).setTaskCount(count);
                    Bundle payload = new Bundle();
                    payload.putBoolean(PAYLOAD_COUNT, true);
                    notifyItemChanged(i, payload);
                    break;
                }
            }
        }
    }

    public interface ModuleTouchListener {
        void onModuleTouch(V5AppModuleHolder holder);
    }

    synchronized public void removeModuleAt(int pos) {
        // Headers and padding cells are left untouched; only module positions are removed.
        if (getItemViewType(pos) != VIEW_TYPE_MODULE) {
            return;
        }

        // last module of a category: remove its header too
        if (pos > 0 && getItemViewType(pos + 1) != VIEW_TYPE_MODULE && getItemViewType(pos - 1) == VIEW_TYPE_HEADER) {
            // Example: for [H1, M1, H2, M2], removing position 3 finds nothing at position 4,
            // which reads as an empty cell, and finds H2 at position 2. Index 2 is then removed
            // twice, leaving [H1, M1], and a range of two is reported.
            modules.remove(pos - 1);
            modules.remove(pos - 1);
            notifyItemRangeRemoved(pos - 1, 2);
            return;
        }
        // The category still has other modules here, so only this row goes.
        modules.remove(pos);
        notifyItemRemoved(pos);
    }
}
