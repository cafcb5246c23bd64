/*
 * Shows one section of chosen entries as a collapsible list: position 0 is a title row with a
 * count and an arrow, and position p shows items[p-1]. The constant TYPE_ITEM (1) is also the
 * first item position in range notifications and the payload that asks for a title-only refresh.
 * Title, avatar and remove taps go to an OnGroupActionListener, while the collapsed flag changes
 * only through setCollapsed. When the chooser forbids removing its original selection, those
 * entries hide their remove button and clear puts them back.
 */
package com.drarezo.contacts.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.RotateUtil;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.List;

@NBSInstrumented
public class SelectedGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Used as the item view type, as the position of the first item row and as the title-refresh
     * payload; all three rely on its value being 1.
     */
    public final int itemType = TYPE_ITEM;
    /**
     * Held by reference, so clear and removeItem change the caller's list.
     */
    public List<SelectedItem> items;
    /**
     * 0 uses the selected-user title format and 2 the selected-group format; other values leave
     * the title text as inflated.
     */
    public int titleMode;
    public OnGroupActionListener listener;
    /**
     * While true only the title row is reported to RecyclerView.
     */
    public boolean collapsed;
    public ChooseHost selectionConfig;

    public SelectedGroupAdapter(int titleMode, List<SelectedItem> items, @NonNull ChooseHost selectionConfig) {
        this.titleMode = titleMode;
        this.items = items;
        this.selectionConfig = selectionConfig;
    }


    public void clear(){
        // An empty list needs no change. Otherwise locked originals are restored with a full
        // refresh; without them the item rows are reported removed from position 1 (skipped when
        // collapsed, since none were shown) and the title is rebound for the new count.
        int size = items.size();
        if(size>0) {
            items.clear();
            if(!selectionConfig.canRemoveOrigin() && selectionConfig.getOriginalSelectedItemSet() != null && selectionConfig.getOriginalSelectedItemSet().size() > 0){
                items.addAll(selectionConfig.getOriginalSelectedItemSet());
                notifyDataSetChanged();
            }else{
                if (!collapsed) {
                    notifyItemRangeRemoved(itemType, size);
                }
                notifyItemChanged(0);
            }
        }
    }


    @Override
    public int getItemCount() {
        // The extra row is the title; for example 3 items give 4 rows when expanded and 1 when
        // collapsed.
        return !collapsed ? items.size() + 1 : 1;
    }

    public SelectedItem getItem(int position) {
        // Shifts by one for the title row, so position 0 must not be passed here.
        return items.get(position - 1);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // Without payloads the full bind runs; a first payload equal to TYPE_ITEM rebinds only the
        // title text and keeps its click handler, and any other payload binds nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if ((int)payloads.get(0) == itemType) {
            if (holder instanceof TitleHolder) {
                TitleHolder titleHolder = (TitleHolder) holder;
                switch (titleMode) {
                    case 0:
                        // The count is rows minus the title; with 3 items expanded the format
                        // receives 3.
                        titleHolder.title.setText(titleHolder.title.getContext().getString(com.branoro.connect.R.string.p_contacts_selected_user_format, getItemCount() - 1));
                        break;
                    case 2:
                        titleHolder.title.setText(titleHolder.title.getContext().getString(com.branoro.connect.R.string.p_contacts_selected_group_format, getItemCount() - 1));
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            switch (titleMode) {
                case 0:
                    titleHolder.title.setText(titleHolder.title.getContext().getString(com.branoro.connect.R.string.p_contacts_selected_user_format, getItemCount() - 1));
                    break;
                case 2:
                    titleHolder.title.setText(titleHolder.title.getContext().getString(com.branoro.connect.R.string.p_contacts_selected_group_format, getItemCount() - 1));
                    break;
            }
            titleHolder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The arrow turns toward the requested state, and the listener gets !collapsed;
                // the adapter's own flag is not flipped here.
                if (collapsed) {
                    RotateUtil.rotate(titleHolder.arrow, 180.0F, 0.0F);
                } else {
                    RotateUtil.rotate(titleHolder.arrow, 0.0F, 180.0F);
                }
                if (listener != null) {
                    listener.onTitleClick(this, titleMode, !collapsed);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

        } else {
            // Any holder that is not a title is an item row placed after the title.
            ItemHolder itemHolder = (ItemHolder) holder;
            SelectedItem item = getItem(position);
            itemHolder.name.setText(item.name());
            if (item instanceof UserSelectedItem || (item instanceof SessionSelectedItem && item.isUser())) {
                // When file transfer is supported, the row for the current user's uid becomes the
                // file transfer entry.
                if(selectionConfig.supportFileTransfer() && TextUtils.equals(item.avatarKey().toString(), MucSdk.uid())) {
                    itemHolder.avatar.setImageResource(com.branoro.connect.R.drawable.p_contacts_file_transfer_icon);
                    itemHolder.name.setText(com.branoro.connect.R.string.p_contacts_file_transfer);
                } else {
                    GlideUtil.createContactHead(itemHolder.avatar, item.avatarKey().toString(),item.appkey(), true, new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // After the avatar loads, a cached organisation user, if found,
                            // supplies the display name and is stored on user items.
                            OrganizationUser user = OrgDaoFactory.getUserDao(itemHolder.itemView.getContext()).getUserFromCache(item.avatarKey().toString(), item.appkey());
                            if(user != null){
                                // 将user存入UserSelectedItem
                                if(item instanceof UserSelectedItem){
                                    ((UserSelectedItem)item).setUser(user);
                                }
                                itemHolder.name.setText(user.getName());
                            }
                            // Returning false lets Glide still place the drawable in the view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
                }
            } else if (item instanceof GroupSelectedItem || (item instanceof SessionSelectedItem && ((SessionSelectedItem) item).isGroup())) {
                // The cast expects group and group-session entries to carry a TeamInfo avatar key.
                GlideUtil.loadGroupHead(itemHolder.avatar, (TeamInfo) item.avatarKey());
            } else if (item instanceof DeptSelectedItem) {
                itemHolder.avatar.setImageResource(com.branoro.connect.R.drawable.wrap_default_group_icon);
            }

            // Visibility is set both ways because holders are recycled between locked and
            // removable entries.
            if(!selectionConfig.canRemoveOrigin() && selectionConfig.getOriginalSelectedItemSet() != null && selectionConfig.getOriginalSelectedItemSet().contains(item)){
                itemHolder.removeBtn.setVisibility(View.GONE);
            }else{
                itemHolder.removeBtn.setVisibility(View.VISIBLE);
            }

            // These handlers capture the entry bound now and are reassigned on each bind, so a
            // recycled holder reports its current entry.
            itemHolder.removeBtn.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemRemoveClick(this, itemHolder, item);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            itemHolder.avatar.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemAvatarClick(this, itemHolder, item);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Position 0 reports TYPE_TITLE and every other position TYPE_ITEM, so each row type gets
        // its own layout.
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.p_contacts_recycle_item_selected_group_title, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.p_contacts_recylce_item_selected_contact, parent, false));
        }
    }


    public void removeItem(SelectedItem item) {
        // List index i sits at adapter position i+1, so removing the second of three entries
        // removes row 2. The title is then refreshed with the TYPE_ITEM payload so only its count
        // text changes, and entries not in the list are ignored.
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index + 1);
            notifyItemChanged(0, TYPE_ITEM);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            return itemType;
        }
    }

    public void setCollapsed(boolean collapsed) {
        // Setting the same state does nothing; otherwise every item row from position 1 is
        // reported removed or inserted while the title stays.
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            if (collapsed) {
                notifyItemRangeRemoved(itemType, items.size());
            } else {
                notifyItemRangeInserted(itemType, items.size());
            }
        }
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * onTitleClick receives the state the user asked for, which a listener can apply through
     * setCollapsed.
     */
    public interface OnGroupActionListener {
        void onTitleClick(SelectedGroupAdapter adapter, int titleMode, boolean collapsed);
        void onItemAvatarClick(SelectedGroupAdapter adapter, ItemHolder holder, SelectedItem item);
        void onItemRemoveClick(SelectedGroupAdapter adapter, ItemHolder holder, SelectedItem item);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(com.drarezo.contacts.R.id.title)
        public TextView title;
        @BindView(com.branoro.wrap.R.id.arrow)
        public View arrow;

        public TitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Removes the layout's padding so the title row sits flush.
            itemView.setPadding(0, 0, 0, 0);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.branoro.wrap.R.id.remove_btn)
        public ImageView removeBtn;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The remove button starts visible; binding hides it for locked original entries.
            removeBtn.setVisibility(View.VISIBLE);
            // Names may wrap to two lines and are cut with an ellipsis after that.
            name.setSingleLine(false);
            name.setMaxLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

}
