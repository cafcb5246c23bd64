/*
 * Shows a list of UserSelectedItem contacts in a RecyclerView, optionally under one title row that
 * serves as a sticky, collapsible header. With a header, list index i sits at adapter position i +
 * 1, and collapsing reports only the header row. Checkbox state is read from the ChooseHost
 * selector, while clicks and header toggles go out through ItemActionListener. Partial updates
 * pass an int payload so that only the checkbox or the arrow is rebound. The adapter never flips
 * collapsed itself: the header click only reports the requested state, and whoever handles it must
 * call setCollapsed.
 */
package com.drarezo.contacts.adapter;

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

import app.contacts.choose.ChooseHost;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.util.RotateUtil;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.sticky.layoutmanager.StickyHeaders;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AvChatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 支持基础SelectedItem 和UserSelectedItem+折叠
 */
public class SpecialContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders {
    /**
     * Payload codes passed to notifyItem* calls; the payload overload of onBindViewHolder reads
     * only the first payload in the list.
     */
    public final int PAYLOAD_VISIBILITY = 1;
    public final int PAYLOAD_CHECKED = 2;
    public final int PAYLOAD_ARROW = 3;

    /**
     * TYPE_TITLE is used only for position 0, and only when hasHeader is true.
     */
    public final int TYPE_TITLE = 0;
    public final int TYPE_ITEM = 1;
    /**
     * Changed only through setCollapsed, which has no effect without a header.
     */
    public boolean collapsed;//是否折叠
    public String title;
    /**
     * The list is kept by reference, both from the constructor and from setItems, so the caller
     * and the adapter share it.
     */
    public List<UserSelectedItem> selectedItems;
    /**
     * True only when a selector exists and reports multiple mode; it controls both checkbox
     * visibility and what a row click does.
     */
    public boolean multiple;
    public ChooseHost selector;
    public boolean hasHeader;
    public ItemActionListener listener;

    /**
     * Creates an adapter with no header; with a null selector, multiple stays false and checkboxes
     * are hidden.
     */
    public SpecialContactsAdapter(@Nullable ChooseHost selector) {
        this.selectedItems = new ArrayList<>();
        this.selector = selector;
        this.multiple = selector != null && selector.isMultiple();
        this.hasHeader = false;
    }

    /**
     * Creates an adapter with a header that starts expanded, because collapsed defaults to false.
     */
    public SpecialContactsAdapter(String title, @NonNull List<UserSelectedItem> selectedItems, ChooseHost selector) {
        this.title = title;
        this.selectedItems = selectedItems;
        this.selector = selector;
        this.multiple = selector != null && selector.isMultiple();
        this.hasHeader = true;
    }

    @Override
    public int getItemCount() {
        // Example: three items with an expanded header give 4 rows, a collapsed header gives 1
        // row, and no header gives 3 rows.
        if (!hasHeader) {
            return selectedItems.size();
        } else {
            return collapsed ? 1 : selectedItems.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    @Override
    public boolean isStickyHeader(int position) {
        return getItemViewType(position) == TYPE_TITLE;
    }

    public List<UserSelectedItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Maps an adapter position to a list index; with a header, position 1 maps to index 0, so it
     * must not be called for the header position.
     */
    public UserSelectedItem getItem(int position) {
        if (hasHeader) {
            return selectedItems.get(position - 1);
        } else {
            return selectedItems.get(position);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is used; any other payloads queued for the same row are
            // ignored.
            int payload = (int) payloads.get(0);
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                if (payload == PAYLOAD_VISIBILITY) {
                    itemHolder.checkbox.setVisibility(multiple ? View.VISIBLE : View.GONE);
                } else if (payload == PAYLOAD_CHECKED) {
                    UserSelectedItem item = getItem(position);
                    itemHolder.checkbox.setChecked(selector.getSelectedItemSet().contains(item));
                }
            } else {
                if (holder instanceof TitleHolder && payload == PAYLOAD_ARROW) {
                    TitleHolder titleHolder= (TitleHolder) holder;
                    // Sets the arrow to its resting angle for the current state, which is 180 when
                    // collapsed and 0 when expanded.
                    titleHolder.arrow.setRotation(collapsed ? 180 : 0);
                }
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.p_contacts_recycle_item_selected_group_title,
                                    parent,
                                    false)
            );
        }
        return new ItemHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.p_contacts_recycle_item_contact,
                                parent,
                                false)
        );
    }

    /**
     * Returns true only when the item's row is currently shown and was notified. Example: with a
     * header, index 2 is notified at position 3. A collapsed list returns false without notifying
     * anything.
     */
    public boolean updateItemChecked(SelectedItem item) {
        if (hasHeader) {
            if (!collapsed) {
                int index = selectedItems.indexOf(item);
                if (index > -1) {
                    notifyItemChanged(index + 1, PAYLOAD_CHECKED);
                    return true;
                }
            }
        } else {
            int index = selectedItems.indexOf(item);
            if (index > -1) {
                notifyItemChanged(index, PAYLOAD_CHECKED);
                return true;
            }
        }
        return false;
    }

    public void setCollapsed(boolean collapsed) {
        if (hasHeader) {
            if (this.collapsed != collapsed) {
                // collapsed is updated before notifying, so that getItemCount already reports the
                // new row count when RecyclerView checks it.
                this.collapsed = collapsed;
                if (collapsed) {
                    // Removes or inserts rows 1 through size, while the header stays at position
                    // 0.
                    notifyItemRangeRemoved(1, selectedItems.size());
                } else {
                    notifyItemRangeInserted(1, selectedItems.size());
                }
            }
        }
    }

    public void setItems(@NonNull List<UserSelectedItem> items) {
        this.selectedItems = items;
        // When collapsed, the full refresh still shows only the header, which also recomputes its
        // member count.
        notifyDataSetChanged();
    }

    public void setMultiple(boolean multiple) {
        // When collapsed only the flag is stored, and the rows inserted later bind with it.
        if (selector != null) {
            // Without a selector, multiple can never change.
            if (this.multiple != multiple) {
                this.multiple = multiple;
                if (!collapsed) {
                    // The visibility payload also reaches the header row, which ignores it because
                    // only PAYLOAD_ARROW applies to a TitleHolder.
                    notifyItemRangeChanged(0, getItemCount(), PAYLOAD_VISIBILITY);
                }
            }
        }
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleHolder) {
            final TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.title.setText(title);
            // The appended count is the full list size, even while collapsed.
            titleHolder.title.append(titleHolder.title.getContext().getString(R.string.p_contacts_group_member_num, selectedItems.size()));
            // The arrow animates over 200 ms toward the requested state. After 200 ms,
            // PAYLOAD_ARROW snaps it to the angle matching collapsed, so the final angle depends
            // on the listener having called setCollapsed.
            titleHolder.itemView.setOnClickListener(v -> {
                if (collapsed) {
                    RotateUtil.rotate(titleHolder.arrow, 180, 0, 200);
                } else {
                    RotateUtil.rotate(titleHolder.arrow, 0, 180, 200);

                }
                v.postDelayed(() -> {
                    notifyItemChanged(0, PAYLOAD_ARROW);
                }, 200);
                if (listener != null) {
                    // Passes the requested state, which is the opposite of the current one.
                    listener.onHeaderToggled(SpecialContactsAdapter.this, !collapsed);
                }
            });
        } else {
            final UserSelectedItem item = getItem(position);
            final ItemHolder itemHolder = (ItemHolder) holder;
            GlideUtil.createContactHead(itemHolder.avatar, item.avatarKey().toString());
            AvChatUtil.otherAppUserIcon(itemHolder.contactLinkAppImg, item.appkey());
            itemHolder.name.setText(item.name());
            itemHolder.description.setText(item.getUser().getPositionname());

            // Each bind sets visibility, enabled state, checked state and listeners again, because
            // recycled holders keep whatever the previous item left on them.
            itemHolder.checkbox.setVisibility(multiple ? View.VISIBLE : View.GONE);


            // When originals cannot be removed, an originally selected item gets a disabled box
            // that is shown checked.
            if (selector != null && !selector.canRemoveOrigin() && selector.getOriginalSelectedItemSet() != null && selector.getOriginalSelectedItemSet().contains(item)) {
                itemHolder.checkbox.setEnabled(false);
                itemHolder.checkbox.setChecked(true);
            } else {
                // Re-enabling is needed because this holder may previously have shown a locked
                // original item.
                itemHolder.checkbox.setEnabled(true);

                itemHolder.checkbox.setChecked(selector != null && selector.getSelectedItemSet().contains(item));
            }

            // A click on the checkbox is routed to the row, so both paths share one handler;
            // ItemHolder turns off the checkbox's own toggling.
            itemHolder.checkbox.setOnClickListener(v -> itemHolder.itemView.performClick());
            itemHolder.itemView.setOnClickListener(v -> {
                if (multiple) {
                    if (selector.checkSelected(item)) {
                        // Membership is read after checkSelected accepts the click. If the item is
                        // in the set the box is unchecked, otherwise it is checked, and the
                        // listener receives that new checked state.
                        boolean added = selector.getSelectedItemSet().contains(item);
                        if (added) {
                            itemHolder.checkbox.setChecked(false);

                        } else {
                            itemHolder.checkbox.setChecked(true);
                        }
                        if (listener != null) {
                            listener.onCheckChanged(itemHolder, item, !added);
                        }
                    }
                } else {
                    // In single mode there is no checkbox toggle, and the click is only reported.
                    if (listener != null) {
                        listener.onItemClicked(itemHolder, item);
                    }
                }
            });
        }

    }

    /**
     * Callbacks for checkbox changes, single-mode clicks and header toggle requests.
     */
    public interface ItemActionListener {
        void onCheckChanged(ItemHolder holder, SelectedItem userSelectedItem, boolean checked);

        void onItemClicked(ItemHolder holder, SelectedItem userSelectedItem);

        void onHeaderToggled(SpecialContactsAdapter specialContactsAdapter, boolean collapsed);
    }

    /**
     * Its fields are filled by ButterKnife.bind through the matching ViewBinding class.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.connect.R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.exmidea.R.id.description)
        public TextView description;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox does not toggle itself on click, so its checked state changes only
            // through the adapter.
            checkbox.enableToggleOnClick(false);
        }
    }

    /**
     * Holds the header's title text and the arrow that is rotated when collapsing or expanding.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(com.drarezo.contacts.R.id.title)
        public TextView title;
        @BindView(com.branoro.wrap.R.id.arrow)
        public View arrow;

        public TitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
