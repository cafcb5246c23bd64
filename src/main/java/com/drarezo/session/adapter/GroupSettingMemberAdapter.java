/*
 * Shows a group's members as RecyclerView tiles, where a null entry in the shared members list
 * stands for an "add" tile. updateMembers refills that list and appends one null when isAdmin is
 * true. getItemViewType reads the null to pick the add type, and onBindViewHolder then loads
 * either the member's avatar and app badge or the add drawable into the same MemberViewHolder
 * layout. Clicks are throttled and passed to the OnMemberClickListener set through
 * setOnMemberClickListener. updateMembers itself issues no notify call, so the caller must refresh
 * the adapter after it.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.Member;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AvChatUtil;
import com.branoro.widget.itemtouch.ItemTouchHelperViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class GroupSettingMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public OnMemberClickListener listener;
    public List<Member> members;

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_ADD = 1;

    public GroupSettingMemberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates the list on first access, so every reader and updateMembers share one non-null list.
     * Before any update the item count is 0.
     */
    private List<Member> getData() {
        return members == null ? members = new ArrayList<>() : members;
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot is the add tile. For example, three members with isAdmin true give positions
        // 0 to 2 as members and position 3 as add.
        return (getData().get(position) == null) ? VIEW_TYPE_ADD : VIEW_TYPE_ITEM;
    }

    /**
     * Clears and then refills the list. Null or empty data leaves only the add tile for admins, or
     * no items otherwise. Any null inside data would also render as an add tile.
     */
    public void updateMembers(List<Member> data, boolean isAdmin) {
        getData().clear();
        if (data != null && !data.isEmpty()) {
            getData().addAll(data);
        }

        if (isAdmin) {
            getData().add(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            MemberViewHolder viewHolder = (MemberViewHolder) holder;
            Member member = getData().get(position);
            // The member's app key selects the badge that otherAppUserIcon shows beside the
            // avatar.
            String appKey = member.getAccountApp();
            AvChatUtil.otherAppUserIcon(viewHolder.linkAppIcon, appKey);
            GlideUtil.createContactHead(viewHolder.icon, member.getAccount());
            // throttleFirst keeps the first click and drops the others within 500 ms, so a double
            // tap fires once. The position passed on is the one captured at bind time.
            RxView.clicks(viewHolder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                if (listener != null) {
                    listener.onMemberClick(member, position);
                }
            });
        } else if (holder.getItemViewType() == VIEW_TYPE_ADD) {
            // The add tile uses the same holder and layout as member rows; only the main icon gets
            // the add drawable.
            MemberViewHolder viewHolder = (MemberViewHolder) holder;
            GlideUtil.loadFromResId(viewHolder.icon, R.drawable.p_session_group_setting_add);
            RxView.clicks(viewHolder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                if (listener != null) {
                    listener.onAddClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both view types, so viewType is not consulted.
        return new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.p_session_group_setting_member_item, parent, false));
    }

    /**
     * Besides holding the two image views, this reacts to item-touch selection: it turns light
     * gray while selected and gets the list selector background back when cleared.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public AppCompatImageView icon;
        public ImageView linkAppIcon;

        public MemberViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
            linkAppIcon = (ImageView) itemView.findViewById(com.branoro.out.css.R.id.link_app_img);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(com.exmidea.R.drawable.selector_list_item);
        }
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * onAddClick can only be reached when the list holds a null entry, which updateMembers adds
     * only for admins.
     */
    public interface OnMemberClickListener {
        void onAddClick();

        void onMemberClick(Member member, int position);
    }
}
