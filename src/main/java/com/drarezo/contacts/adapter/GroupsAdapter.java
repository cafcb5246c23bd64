/*
 * Shows one section of group chats (created, joined or starred) in a RecyclerView, optionally
 * under a sticky title row that collapses and expands the section. Item rows show the avatar, the
 * name, a checkbox or arrow, and a star. Selection state is read from and checked against the
 * ChooseHost selector, and collapse toggles, clicks and check changes are reported to
 * OnGroupActionListener. Partial refreshes use integer payloads: 1 for checkbox visibility, 2 from
 * refreshItem, 3 for arrow rotation. With a title, adapter position equals list index plus one,
 * and item rows call the selector directly, so it must be non-null when they bind.
 */
package com.drarezo.contacts.adapter;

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

import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.util.RotateUtil;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.sticky.layoutmanager.StickyHeaders;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_EMPTY = 2;

    public static final int GROUP_TYPE_CREATED = 0;
    public static final int GROUP_TYPE_JOINED = 1;
    public static final int GROUP_TYPE_STAR = 2;

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_ALL = 3;

    /**
     * The list is kept by reference, so outside changes to it show up on the next bind or count.
     */
    public List<GroupSelectedItem> items;
    /**
     * Only used when hasTitle is true; when collapsed, the count covers just the title row.
     */
    public boolean collapsed;
    public boolean multiSelect;
    /**
     * When true, non-user items show an arrow, and a click on them is reported as a plain item
     * click even in multi-select mode.
     */
    public boolean arrowEnabled;
    public boolean hasTitle;
    public int groupType;
    public OnGroupActionListener listener;

    public ChooseHost selector;

    /**
     * Section form: it has a title row, and the selection mode starts from the selector's own
     * multiple flag.
     */
    public GroupsAdapter(int type, @NonNull List<GroupSelectedItem> items,@Nullable ChooseHost selector) {
        this.groupType = type;
        this.items=  items;
        this.selector = selector;
        this.multiSelect = selector != null && selector.isMultiple();
        this.hasTitle = true;
    }

    /**
     * Flat form: there is no title, the list starts empty and groupType keeps its default of 0.
     */
    public GroupsAdapter(@Nullable ChooseHost selector) {
        this.items = new ArrayList<>();
        this.selector = selector;
        this.multiSelect = selector != null && selector.isMultiple();
        this.hasTitle = false;
    }

    private boolean isStarGroupEmpty() {
        return groupType == GROUP_TYPE_STAR && items.isEmpty();
    }

    /**
     * Examples: a titled, expanded section with 3 items counts 4 rows; an empty star section
     * counts 2 (title plus placeholder); a collapsed section counts 1.
     */
    @Override
    public int getItemCount() {
        if (hasTitle) {
            if (collapsed) {
                return 1;
            } else {
                return isStarGroupEmpty() ? 2 :items.size() + 1; //星标群为空时显示占位view
            }
        } else {
            return items.size();
        }
    }

    /**
     * With an empty star section, every position after the title is the placeholder, which matches
     * the count of 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasTitle) {
            if (position == 0) return TYPE_TITLE;
            if (isStarGroupEmpty()) return TYPE_EMPTY;
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Only position 0 of a titled section can stick; flat lists have no headers.
     */
    @Override
    public boolean isStickyHeader(int position) {
        return getItemViewType(position) == TYPE_TITLE;
    }

    public List<GroupSelectedItem> getItems() {
        return items;
    }

    /**
     * Converts an adapter position to a list index. In a titled section position 0 is the header
     * and must not be passed here; position 3 maps to items[2].
     */
    public GroupSelectedItem getItem(int adapterPosition) {
        if (hasTitle) {
            return items.get(adapterPosition - 1);
        } else {
            return items.get(adapterPosition);
        }
    }

    /**
     * An empty payload list does a full bind. Otherwise the first payload is read as an Integer
     * action code: item rows update checkbox visibility for code 1, and title rows reset the arrow
     * rotation for code 3.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof ItemHolder && ((Integer) payloads.get(0)) == 1) {
                int action = (int) payloads.get(0);
                if (action == 1) {
                    ((ItemHolder) holder).checkbox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                } else if (action == 2) {
                    GroupSelectedItem item = getItem(position);
                    selector.updateCheckBox(((ItemHolder) holder).checkbox, item);
                }
            } else if (holder instanceof TitleHolder && (int) payloads.get(0) == 3) {
                ((TitleHolder) holder).arrow.setRotation(collapsed ? 180f : 0f);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (holder instanceof TitleHolder) {
            final TitleHolder titleHolder = (TitleHolder) holder;
            switch (groupType) {
                case GROUP_TYPE_CREATED:
                    titleHolder.title.setText(R.string.p_contacts_my_created_group);
                    break;
                case GROUP_TYPE_JOINED:
                    titleHolder.title.setText(R.string.p_contacts_my_joined_group);
                    break;
                case GROUP_TYPE_STAR:
                    titleHolder.title.setText(R.string.p_contacts_my_star_group);
                    break;
            }
            // Appends the member count, formatted from the current items.size(), after the section
            // label.
            titleHolder.title.append(titleHolder.title.getContext().getString(R.string.p_contacts_group_member_num, items.size()));
            // 180 degrees marks the collapsed state and 0 degrees the expanded state.
            titleHolder.arrow.setRotation(collapsed ? 180f : 0f);
            // The click animates the arrow over 200 ms and schedules payload 3 after the same
            // delay so the arrow snaps to the stored state. It then reports the requested state
            // (!collapsed) to the listener. The click itself leaves collapsed unchanged;
            // setCollapsed must be called to apply it.
            titleHolder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (collapsed) {
                    RotateUtil.rotate(titleHolder.arrow, 180f, 0f, 200);
                } else {
                    RotateUtil.rotate(titleHolder.arrow, 0f, 180f, 200);
                }
                titleHolder.itemView.postDelayed(()->{ //旋转动画结束后再刷新
                    notifyItemChanged(0, 3);
                },200);

                if (listener != null) {
                    listener.onCollapseChanged(GroupsAdapter.this, groupType, !collapsed);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            GroupSelectedItem item = getItem(position);
            // The avatar key is cast to TeamInfo, so every item in this adapter must carry team
            // info.
            GlideUtil.loadGroupHead(itemHolder.avatar, (TeamInfo) item.avatarKey());
            // Middle truncation to the view's max width keeps both the start and the end of the
            // name.
            itemHolder.name.setText(TextUtils.ellipsize(item.name(), itemHolder.name.getPaint(), itemHolder.name.getMaxWidth(), TextUtils.TruncateAt.MIDDLE));
            itemHolder.checkbox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            // The arrow icon replaces the checkbox drawable only for non-user items while
            // arrowEnabled is set.
            itemHolder.checkbox.setImageResource(arrowEnabled && !item.isUser()?R.drawable.mc_ic_right_arrow : R.drawable.mc_selector_checkbox);
            selector.updateCheckBox(itemHolder.checkbox, item);
            // The checkbox does not toggle itself (the holder disables that), so a tap on it is
            // routed through the row click.
            itemHolder.checkbox.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                itemHolder.itemView.performClick();
                NBSActionInstrumentation.onClickEventExit();
            });
            itemHolder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A row is checkable in multi-select mode unless it shows an arrow. The selector's
                // checkSelected gates the toggle, and membership in the selected set before the
                // click decides the new state. For example, an item already in the set has its
                // checkbox cleared, and the listener gets added=false.
                if (multiSelect && (!arrowEnabled || item.isUser())) {
                    if (selector.checkSelected(item)) {
                        boolean checked = selector.getSelectedItemSet().contains(item);
                        if (checked) {
                            itemHolder.checkbox.setChecked(false);
                        } else {
                            itemHolder.checkbox.setChecked(true);
                        }
                        if (listener != null) listener.onItemCheckChanged(itemHolder, item, !checked);
                    }
                } else {
                    if (listener != null) listener.onItemClick(GroupsAdapter.this, itemHolder, item);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

            // The star shows only when the team info tag is a Boolean true; a null tag hides it.
            if(item.getTeamInfo().getTag()!=null&&(boolean)item.getTeamInfo().getTag())itemHolder.star.setVisibility(View.VISIBLE);
            else itemHolder.star.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_TITLE and TYPE_ITEM get their own layouts, and any other type gets the empty-star
        // placeholder.
        if(viewType==TYPE_TITLE)return new TitleHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_contacts_recycle_item_selected_group_title, parent, false));
        else if(viewType==TYPE_ITEM)return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_contacts_recycle_item_contact, parent, false));
        else return new EmptyHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_contacts_recycler_empty_star_group, parent, false));
    }

    /**
     * Returns false when a titled section is collapsed (its rows are not present) or when the item
     * is not in the list. Otherwise it sends payload 2 to the matching row, shifted past the
     * title; an item at index 2 refreshes position 3.
     */
    public boolean refreshItem(SelectedItem item) {
        if (hasTitle) {
            if (collapsed) return false;
            int index = items.indexOf(item);
            if (index > -1) {
                notifyItemChanged(index + 1, 2);
                return true;
            }
        } else {
            int index = items.indexOf(item);
            if (index > -1) {
                notifyItemChanged(index, 2);
                return true;
            }
        }
        return false;
    }

    /**
     * collapsed is stored before notifying, so getItemCount already gives the new size. The range
     * starts at 1, which keeps the title row. Collapsing 5 items removes positions 1 to 5, and an
     * empty star section removes only its single placeholder.
     */
    public void setCollapsed(boolean collapsed) {
        if (hasTitle && this.collapsed != collapsed) {
            this.collapsed = collapsed;
            int targetItemsSize =isStarGroupEmpty()?1 : items.size();//可能有占位view
            if (collapsed) {//执行下边动画
                notifyItemRangeRemoved(1, targetItemsSize);
            } else {
                notifyItemRangeInserted(1, targetItemsSize);
            }
        }
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setItems(@NonNull List<GroupSelectedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Nothing is notified here; the new value applies when rows are next bound.
     */
    public void setArrowEnabled(boolean arrowEnabled) {
        this.arrowEnabled = arrowEnabled;
    }

    public void setMultiSelect(boolean multiSelect) {
        // A collapsed section still stores the new value; its rows pick it up when bound on
        // expand.
        if (selector == null) return;
        // Payload 1 goes to every counted row, including the title, which ignores it, so item rows
        // only toggle checkbox visibility.
        if (this.multiSelect != multiSelect) {
            this.multiSelect = multiSelect;
            notifyItemRangeChanged(0, getItemCount(), 1);//调整选择框是否显示
        }
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Collapse reports carry the requested state, item clicks cover rows that are not checkable,
     * and check changes carry whether the item was added.
     */
    public interface OnGroupActionListener {
        void onCollapseChanged(GroupsAdapter adapter, int groupType, boolean collapsed);
        void onItemClick(GroupsAdapter adapter, ItemHolder itemHolder, GroupSelectedItem item);

        void onItemCheckChanged(ItemHolder itemHolder, GroupSelectedItem item, boolean added);//groupitem点击选择框
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.arrow)
        public View arrow;

        public TitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        public ImageView avatar;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.description)
        public TextView description;
        @BindView(R.id.checkbox)
        public McCheckBox checkbox;

        @BindView(R.id.img_star)
        public View star;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The description is always hidden in this list. The checkbox does not toggle on
            // click, so its state changes only through the adapter's setChecked calls and the
            // selector's updateCheckBox.
            description.setVisibility(View.GONE);
            checkbox.enableToggleOnClick(false);
        }
    }

    /**
     * Placeholder row shown when a titled star section has no items; it binds no views.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
