package com.drarezo.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

import java.util.Collections;
import java.util.List;

/**
 * One contact group of the contacts tab: a group row that folds and unfolds the group, then one
 * row per member. A long press on a member asks to delete it.
 */
public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_USER = 1;

    public final Context context;
    public ContactGroup group;
    public boolean expanded = true;
    public OnUserDeleteListener userDeleteListener;
    public OnItemClickListener itemClickListener;
    public OnGroupClickListener groupClickListener;

    public ContactsAdapter(Context context) {
        this.context = context;
    }

    public void setGroup(ContactGroup group) {
        this.group = group;
        notifyDataSetChanged();
    }

    public void setUserDeleteListener(OnUserDeleteListener listener) {
        this.userDeleteListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setGroupClickListener(OnGroupClickListener listener) {
        this.groupClickListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Members shown for the group, whether folded or not. */
    public int getUserCount() {
        return users().size();
    }

    /** Closes any row left open (rows here have no swipe state). */
    public void closeAllItems() {
    }

    private List<ContactUserMap> users() {
        return group == null || group.getContactUserMaps() == null ? Collections.emptyList() : group.getContactUserMaps();
    }

    @Override
    public int getItemCount() {
        if (group == null) {
            return 0;
        }
        return 1 + (expanded ? users().size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_GROUP : TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(inflater.inflate(R.layout.p_contacts_item_contact_group, parent, false));
        }
        return new UserHolder(inflater.inflate(R.layout.p_contacts_recycle_item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupHolder) {
            GroupHolder h = (GroupHolder) holder;
            h.name.setText(group.getName());
            h.count.setText(context.getString(R.string.p_contacts_group_member_num, getUserCount()));
            h.arrow.setRotation(expanded ? 90 : 0);
            h.itemView.setOnClickListener(v -> {
                expanded = !expanded;
                notifyDataSetChanged();
                if (groupClickListener != null) {
                    groupClickListener.onGroupClick(v, group, holder.getAdapterPosition());
                }
            });
            return;
        }
        UserHolder h = (UserHolder) holder;
        ContactUserMap map = users().get(position - 1);
        OrganizationUser user = map.getUser();
        h.name.setText(user != null ? OrgUtils.getShowName(user) : map.getUid());
        if (user != null) {
            OrgUtils.setShowSubtitle(h.description, user);
        } else {
            h.description.setText(null);
        }
        h.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, map, holder.getAdapterPosition());
            }
        });
        h.itemView.setOnLongClickListener(v -> {
            if (userDeleteListener != null) {
                userDeleteListener.onDelete(map, holder.getAdapterPosition());
                return true;
            }
            return false;
        });
    }

    public interface OnUserDeleteListener {
        void onDelete(ContactUserMap contactUserMap, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ContactUserMap contactUserMap, int position);
    }

    public interface OnGroupClickListener {
        void onGroupClick(View view, ContactGroup group, int position);
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView count;
        public final ImageView arrow;

        public GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.user_count);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }

    public static class UserHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final TextView description;

        public UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
        }
    }
}
