/*
 * Shows a flat list of workplace modules, all with one holder type and layout, and forwards taps
 * and long presses to listeners. setModules fills the list, tells the DataChangedListener the new
 * size and rebinds everything. refreshTaskCount and replaceModule then update single rows.
 * refreshTaskCount does it through a count payload, which the three-argument onBindViewHolder
 * handles without a full bind. editMode is a plain field, so a change to it shows only when rows
 * are next bound.
 */
package com.drarezo.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.adapter.holder.AppModuleHolder;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.model.ModuleInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import h.a0.b.e.b0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class WorkplaceAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ModuleInfo> modules = new ArrayList<>();

    public boolean editMode;
    public Context context;

    public ItemLongClickListener itemLongClickListener;
    public DataChangedListener dataChangedListener;

    public List<ModuleInfo> getData() {
        return modules;
    }

    public static final String PAYLOAD_COUNT = "count";

    public interface DataChangedListener {
        void onDataChanged(int size);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int pos, ModuleInfo module);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(AppModuleHolder holder, ModuleInfo module);
    }

    public ItemClickListener itemClickListener;

    public WorkplaceAppAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (modules == null || modules.isEmpty()) {
            return 0;
        }
        return modules.size();
    }


    /**
     * There is no bounds check here, so the position must lie within the list.
     */
    public ModuleInfo getModule(int position) {
        return modules.get(position);
    }

    /**
     * 返回所有的模块信息
     *
     * @return List实例  Module子列表
     */
    public List<ModuleInfo> getModuleItems() {
        // An empty list returns the backing list itself; otherwise a shallow copy, so reordering
        // the copy leaves the adapter's list unchanged.
        if (modules.isEmpty()) {
            return modules;
        }
        List<ModuleInfo> moduleItems = new ArrayList<>();
        for (ModuleInfo info : modules) {
            moduleItems.add(info);
        }
        return moduleItems;
    }


    public String[] getModuleIdentifiers() {
        List<String> strings = new ArrayList<>();
        for (ModuleInfo info : modules) {
            strings.add(info.getIdentifier());
        }
        String[] s = new String[strings.size()];
        return strings.toArray(s);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // Without a payload the row is fully rebound; otherwise only the first Bundle is read, and
        // only the count payload changes anything.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Bundle bundle = (Bundle) payloads.get(0);
        ModuleInfo module = getModule(position);

        AppModuleHolder moduleHolder = (AppModuleHolder) holder;
        if (bundle.getBoolean(PAYLOAD_COUNT)) {
            if (module.getTaskCount() > 0) {
                // Positive counts are shown in full, so 150 shows 150; zero or less hides view a.
                moduleHolder.a.setVisibility(View.VISIBLE);
                moduleHolder.a.setText(String.valueOf(module.getTaskCount()));
            } else {
                moduleHolder.a.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        ModuleInfo module = getModule(position);
        // A null entry leaves the holder unbound.
        if (module == null) {
            return;
        }
        bindModule((AppModuleHolder) holder, position, module);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_workplace_app_item, parent, false));
    }

    /**
     * Stops at the first matching identifier: the count is set on that entry and only its badge is
     * rebound through PAYLOAD_COUNT. TextUtils.equals also matches two null identifiers.
     */
    public void refreshTaskCount(@NonNull String moduleId, int count) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo info = modules.get(i);
            if (TextUtils.equals(info.getIdentifier(), moduleId)) {
                info.setTaskCount(count);
                Bundle p = new Bundle();
                p.putBoolean(PAYLOAD_COUNT, true);
                notifyItemChanged(i, p);
                break;
            }
        }
    }

    synchronized public void removeModuleAt(int pos) {
        // Removes the row with no bounds or type check, so pos must be a valid index.
        modules.remove(pos);
        notifyItemRemoved(pos);
    }

    public void bindModule(final AppModuleHolder holder, int position, final ModuleInfo module) {
        holder.itemView.setTag(module.getIdentifier());
        holder.d.setText(module.getName());
        GlideUtil.loadModuleIcon(holder.c, module.getIcon());
        // View b is made visible only for deletable modules while editMode is true.
        if (module.isDeletable() && editMode) {
            holder.b.setVisibility(View.VISIBLE);
        } else {
            holder.b.setVisibility(View.GONE);
        }

        // Events are throttled to the first one per 500 ms. Item clicks reach the listener only
        // outside edit mode, and the position is read when the click happens.
        b0.e(holder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (itemClickListener != null && !editMode) {
                itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), module);
            }
        });


        // Events on b reach the listener in any mode, with b passed as the view, so the listener
        // tells them apart from item clicks by the view it receives.
        b0.e(holder.b).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.b, holder.getAdapterPosition(), module);
            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consumes the long press only when a listener is set.
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(holder, module);
                    return true;
                }
                return false;
            }
        });
        if (module.getTaskCount() > 0) {
            holder.a.setVisibility(View.VISIBLE);
            holder.a.setText(String.valueOf(module.getTaskCount()));
        } else {
            holder.a.setVisibility(View.GONE);
        }
    }

    public void setModules(List<ModuleInfo> modules) {
        // A null list becomes empty, and the entries are copied into the adapter's own list; for
        // example, null input reports onDataChanged(0) and then a full rebind.
        List<ModuleInfo> data = modules;
        if (data == null) {
            data = new ArrayList<>();
        }
        this.modules.clear();
        this.modules.addAll(data);
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(modules == null ? 0 : modules.size());
        }
        notifyDataSetChanged();
    }

    public void setDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 根据 module.identifier 判断是否一致，一致则替换
     *
     * @param module 模块信息
     */
    public void replaceModule(@NonNull ModuleInfo module) {
        for (int i = 0; i < modules.size(); i++) {
            // Only the first entry with the same identifier is replaced and rebound. With no match
            // nothing changes, and TextUtils.equals also matches two null identifiers.
            if (TextUtils.equals(modules.get(i).getIdentifier(), module.getIdentifier())) {
                modules.set(i, module);
                notifyItemChanged(i);
                break;
            }
        }
    }

}
