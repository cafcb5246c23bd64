/*
 * Lists recent chat sessions under one sticky title row, which is always adapter position 0, so
 * adapter position p shows items[p - 1]. Full binds fill each row from a SessionSelectedItem and
 * take the selection mode and checkbox state from the ChooseHost. Partial rebinds pass TYPE_TITLE
 * or TYPE_ITEM as a payload, either to animate the checkboxes or to refresh them without
 * animation. Row taps go to the multi-select listener or the item-click listener, depending on the
 * mode and on arrowMode.
 */
package com.drarezo.contacts.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.sticky.layoutmanager.StickyHeaders;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.DepartGroupMarkHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 最近会话
 */
@NBSInstrumented
public class LatestChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders {
    /**
     * These view types are also reused as payload codes by animateCheckboxes(), refreshItem() and
     * refreshCheckboxes().
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    public final int titleViewType = TYPE_TITLE;
    public final int itemViewType = TYPE_ITEM;

    /**
     * This is the source of the multiple-selection flag, the checkbox binding and the
     * selected-item set, and it is read again on every bind and every tap.
     */
    public ChooseHost selector;
    /**
     * Holds data rows only; the title row is not stored here.
     */
    public List<SelectedItem> items = new ArrayList<>();
    /**
     * When true, rows whose item is not a user show an arrow instead of a checkbox, and tapping
     * them goes to itemClickListener even in multiple mode.
     */
    public boolean arrowMode;

    public LatestChatsAdapter(@NonNull ChooseHost selector) {
        this.selector = selector;
    }

    public void addData(List<SelectedItem> items) {
        // Example: with 3 existing items at adapter positions 1..3, adding 2 inserts positions
        // 4..5 because of the +1 for the title.
        final int position = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(position + 1, items.size());
        // The title row is rebound as well, so its text picks up the new size of items.
        notifyItemChanged(0); //更新标题数量
    }

    @Override
    public int getItemCount() {
        // The extra row is the title, so an empty list still shows one row with a count of 0.
        return items.size() + 1;
    }

    @Override
    public boolean isStickyHeader(int position) {
        return getItemViewType(position) == TYPE_TITLE;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    /**
     * This is only valid for positions 1 and above; position 0 would ask for index -1 and throw.
     */
    public SelectedItem getItem(int position) {
        return items.get(position - 1);
    }

    /**
     * Rebinding with a payload only touches the checkbox of item rows. Title rows ignore payload
     * updates, and a call with no payloads falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, so any further payloads merged into the same rebind
            // are ignored.
            int payload = (int) payloads.get(0);

            if (holder instanceof ItemHolder) {
                SelectedItem item = getItem(position);
                ItemHolder ih = (ItemHolder) holder;
                if (payload == TYPE_TITLE) {
                    // 0: animate the checkbox in or out
                    if (selector.isMultiple()) {
                        // Checking visibility first keeps repeated calls from replaying the
                        // scale-in on a checkbox that is already shown.
                        if (ih.checkbox.getVisibility() != View.VISIBLE) {
                            ih.checkbox.setVisibility(View.VISIBLE);
                            AnimatorSet animatorSet = new AnimatorSet();

                            // Both axes grow from 0 to full size together over 300 ms.
                            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(ih.checkbox, "scaleX", 0, 1);
                            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(ih.checkbox, "scaleY", 0, 1);
                            animatorSet.setDuration(300);
                            animatorSet.setInterpolator(new AccelerateInterpolator());

                            animatorSet.play(bounceAnimX).with(bounceAnimY);

                            animatorSet.start();
                        }
                    } else {
                        // A checkbox left GONE by a full bind also passes this check and ends up
                        // INVISIBLE.
                        if (ih.checkbox.getVisibility() != View.INVISIBLE) {
                            ih.checkbox.setVisibility(View.INVISIBLE);
                            AnimatorSet animatorSet = new AnimatorSet();

                            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(ih.checkbox, "scaleX", 1, 0);
                            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(ih.checkbox, "scaleY", 1, 0);
                            animatorSet.setDuration(300);
                            animatorSet.setInterpolator(new AccelerateInterpolator());

                            animatorSet.play(bounceAnimX).with(bounceAnimY);

                            animatorSet.start();
                        }
                    }
                } else if (payload == TYPE_ITEM) {
                    // 1: refresh the checkbox state without animation
                    if (selector.isMultiple()) {
                        ih.checkbox.setVisibility(View.VISIBLE);
                        // The checkbox's checked state comes from the selector for this item.
                        selector.bindCheckbox(ih.checkbox, item);
                    } else {
                        ih.checkbox.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_TITLE gets the contact-row layout.
        if (viewType == TYPE_TITLE)
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_selected_group_title, parent, false));
        else {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_contact, parent, false));
        }
    }

    public void refreshItem(SelectedItem item) {
        // indexOf matches with equals(), and the +1 turns the list index into an adapter position;
        // an item not in the list triggers no refresh.
        int position = items.indexOf(item);
        if (position > -1) {
            notifyItemChanged(position + 1, TYPE_ITEM);
        }
    }

    public void refreshCheckboxes() {
        // The range includes the title row, which ignores this payload.
        notifyItemRangeChanged(0, getItemCount(), TYPE_ITEM);
    }

    public void setArrowMode(boolean arrowMode) {
        this.arrowMode = arrowMode;
    }

    public void animateCheckboxes() {
        // Every row gets the animation payload; only item rows react, animating the checkbox in or
        // out according to the selector's current mode.
        notifyItemRangeChanged(0, getItemCount(), TYPE_TITLE);
    }

    /**
     * Both listeners are optional; while one is null, taps that would reach it do nothing beyond
     * the checkbox change.
     */
    public MultiSelectListener multiSelectListener;

    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener callback) {
        this.itemClickListener = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // The title text is a formatted string filled with the number of items.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(holder.itemView.getContext().getString(R.string.p_contacts_latest_chats_format, items.size()));
        } else {
            final ItemHolder ih = (ItemHolder) holder;
            // Each item is cast to SessionSelectedItem, so any other SelectedItem subtype in the
            // list throws here.
            final SessionSelectedItem item = (SessionSelectedItem) getItem(position);

            if (item.avatarKey() instanceof TeamInfo) {
                TeamInfo team = (TeamInfo) item.avatarKey();
                // A team is starred only when its tag is the Boolean true; a null or false tag
                // hides the star.
                if (team.getTag() != null && (boolean) team.getTag()) {
                    ih.star.setVisibility(View.VISIBLE);
                } else {
                    ih.star.setVisibility(View.GONE);
                }
                GlideUtil.loadGroupHead(ih.avatar, (TeamInfo) item.avatarKey());
                DepartGroupMarkHelper.setDepartMark(ih.name, team.isDepartGroup());
                ih.name.setText(item.name());
            } else {
                // For non-team rows the tag is the OrganizationUser, or null when the person is not
                // in the local org (ChooseIndexFragment keeps such a row): the session's app key then.
                OrganizationUser user = (OrganizationUser) item.getTag();
                if (user != null && user.getTag() != null && (boolean) user.getTag()) {
                    ih.star.setVisibility(View.VISIBLE);
                } else {
                    ih.star.setVisibility(View.GONE);
                }
                // The other-app icon uses the user's app key when a user is known, and otherwise
                // the session's.
                AvChatUtil.otherAppUserIcon(ih.contactLinkAppImg, user != null ? user.getAppkey() : item.appkey());
                GlideUtil.createContactHead(ih.avatar, item.avatarKey().toString());
                DepartGroupMarkHelper.setDepartMark(ih.name, false);
                ih.name.setText(getDisplayName(item.appkey(), item.name()));
            }

            // Recent-chat rows never show a description line.
            ih.description.setVisibility(View.GONE);

            if (selector.isMultiple()) {
                ih.checkbox.setVisibility(View.VISIBLE);
                selector.bindCheckbox(ih.checkbox, item);
            } else {
                ih.checkbox.setVisibility(View.GONE);
            }
            // The icon is picked whether or not the checkbox is visible: an arrow for non-user
            // rows in arrowMode, and the normal checkbox selector for every other row.
            ih.checkbox.setImageResource(arrowMode && !item.isUser() ? com.drarezo.contacts.R.drawable.mc_ic_right_arrow : com.branoro.news.R.drawable.mc_ui_selector_checkbox);

            // Listeners are replaced on each bind, so a recycled holder always acts on the item
            // captured in this bind.
            ih.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Toggle-on-click is turned off in the ItemHolder constructor, so a tap on the
                    // checkbox is handed to the row, and the row's handler alone decides the
                    // checked state.
                    ih.itemView.performClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            ih.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Example: in multiple mode with arrowMode on, a tap on a team row goes to
                    // itemClickListener, while a tap on a user row toggles selection.
                    if (selector.isMultiple() && !(arrowMode && !item.isUser())) {
                        // When checkSelected returns false, nothing changes and no listener is
                        // called.
                        if (selector.checkSelected(item)) {
                            // After checkSelected runs, the box is set checked only when the item
                            // is not in the selected set, and the listener receives the same value
                            // as isChecked.
                            boolean deselected = selector.getSelectedItemSet().contains(item);
                            if (deselected) {
                                ih.checkbox.setChecked(false);
                            } else {
                                ih.checkbox.setChecked(true);
                            }
                            if (multiSelectListener != null) {
                                multiSelectListener.onMultiItemClick(ih, selector.getSelectedItemSet(), item, !deselected);
                            }
                        }
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(ih, item);

                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Holds the title row's views.
     */
    public static class TitleHolder
            extends RecyclerView.ViewHolder {

        @BindView(com.drarezo.contacts.R.id.title)
        public TextView title;
        @BindView(com.branoro.wrap.R.id.arrow)
        public View arrow;

        public TitleHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The arrow from the shared layout is always hidden, and the row gets an opaque white
            // background.
            arrow.setVisibility(View.GONE);
            v.setBackgroundColor(Color.WHITE);
        }
    }

    public static class ItemHolder
            extends RecyclerView.ViewHolder {

        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.exmidea.R.id.description)
        public TextView description;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;
        //标星
        @BindView(R.id.img_star)
        public View star;


        /**
         * The checkbox starts GONE until a bind shows it, and it cannot flip itself when tapped.
         */
        public ItemHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            checkbox.setVisibility(View.GONE);
            checkbox.enableToggleOnClick(false);
        }
    }

    /**
     * Called from a row tap in multiple mode, once checkSelected has accepted the item.
     */
    public interface MultiSelectListener {
        /**
         * 多选
         *
         * @param currentItem 选中
         * @param allItems    选中
         * @param isChecked   当前选中/取消选中
         */
        void onMultiItemClick(ItemHolder holder, Set<SelectedItem> allItems, SelectedItem currentItem, boolean isChecked);
    }

    /**
     * Called for taps in single mode and for arrow rows in arrowMode.
     */
    public interface ItemClickListener {
        /**
         * 单选
         *
         * @param item   选中
         */
        void onItemClick(ItemHolder holder, SelectedItem item);

    }

    /**
     * As shown, this returns the name unchanged and does not use appkey.
     */
    @McAspect
    private String getDisplayName(String appkey, String name) {
        return name;
    }
}
