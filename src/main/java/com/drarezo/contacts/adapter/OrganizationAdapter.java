/*
 * Binds organization rows read from a Cursor into a RecyclerView, parsing each row into an
 * OrganizationNode with CursorUtils.parse. A row is a department or a user depending on whether
 * the cursor has a "uid" column. The mode field and an optional ChooseHost decide whether
 * checkboxes show and whether a tap opens a node or toggles selection; results go to
 * OnItemActionListener, which owns the reaction. lastOrgId carries state across department binds
 * to decide which rows get a top margin, and the observer registered by the selection constructor
 * clears it on every full data change.
 */
package com.drarezo.contacts.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.adapter.CursorRecyclerViewAdapter;
import com.branoro.connect.R;
import com.branoro.database.CursorUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.HashSet;
import java.util.Set;

/**
 * 处理来自{@link Cursor}的数据
 * <p>
 * 通常情况下，我们在bindViewHolder时，可以通过getItem(position)获取对应位置的对象
 * 但是cursor并没有实现AbsList类或者集合的get以及getPosition等方法
 * 因此，建议直接引用锚定到当前方法调用的对象
 * 例如 {@link #bindUser(UserHolder, OrganizationNode)} 方法中，可以直接使用最外层{@param user}变量
 */
@NBSInstrumented
public class OrganizationAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and mapped to a holder class in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_DEPT = 0;
    public static final int VIEW_TYPE_USER = 1;
    /**
     * Of these modes, only MODE_CHECKABLE is compared in this class; it changes how department
     * rows show checkboxes and handle taps.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SINGLE_SELECT = 1;
    public static final int MODE_MULTI_SELECT = 2;
    /**
     * 部门可勾选
     */
    public static final int MODE_CHECKABLE = 3;
    public int mode = MODE_NORMAL;
    public OnItemActionListener itemListener;
    public ChooseHost selectionHelper;
    /**
     * Column indexes cached lazily by getItemId; Integer.MIN_VALUE marks "not yet looked up", and
     * once filled they are reused for later calls.
     */
    public int idColumnIndex;
    public int departmentColumnIndex;
    public int uidColumnIndex;
    /**
     * Org id of the last department that got the top margin; null or empty means the next
     * department bound gets it.
     */
    public String lastOrgId;


    /**
     * Leaves mode at MODE_NORMAL and selectionHelper null, and registers no observer, so lastOrgId
     * is not reset on data changes here.
     */
    public OrganizationAdapter(Cursor data) {
        super(data);
        idColumnIndex = Integer.MIN_VALUE;
        departmentColumnIndex = Integer.MIN_VALUE;
        uidColumnIndex = Integer.MIN_VALUE;
    }

    /**
     * Starts without a cursor; one must be supplied before rows exist.
     */
    public OrganizationAdapter(int mode, ChooseHost selectionHelper) {
        super(null);
        this.mode = mode;
        this.selectionHelper = selectionHelper;
        this.idColumnIndex = Integer.MIN_VALUE;
        this.departmentColumnIndex = Integer.MIN_VALUE;
        this.uidColumnIndex = Integer.MIN_VALUE;
        // Resetting lastOrgId on every full change makes the margin tracking in onBindViewHolder
        // restart from the first department.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                lastOrgId = null;
            }
        });
    }

    /**
     * Rebinds every row only when the mode really changes; setModeSilently stores it without a
     * rebind, so visible rows keep their old look until bound again.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    public void setModeSilently(int mode) {
        this.mode = mode;
    }

    /**
     * Department rows hash their "id" string; user rows hash uid followed by departmentNumber, so
     * one user listed in two departments gets two ids (uid "u1", department "d2" hashes "u1d2").
     * Returns 0 when the cursor is invalid or the position cannot be reached.
     */
    @Override
    public long getItemId(int position) {
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            if (cursor.getColumnIndex("uid") == -1) {
                if (idColumnIndex == Integer.MIN_VALUE) {
                    idColumnIndex = cursor.getColumnIndex("id");
                }
                return cursor.getString(idColumnIndex).hashCode();
            } else {
                if (uidColumnIndex == Integer.MIN_VALUE) {
                    uidColumnIndex = cursor.getColumnIndex("uid");
                    departmentColumnIndex = cursor.getColumnIndex("departmentNumber");
                }
                return (cursor.getString(uidColumnIndex) + cursor.getString(departmentColumnIndex)).hashCode();
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        cursor.moveToPosition(position);
        // Column presence belongs to the whole cursor, so one cursor yields only department rows
        // or only user rows.
        if (cursor.getColumnIndex("uid") == -1) {
            return VIEW_TYPE_DEPT;
        } else {
            return VIEW_TYPE_USER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        OrganizationNode node = CursorUtils.parse(cursor);
        if (viewHolder instanceof DeptHolder) {
            DeptHolder h = (DeptHolder) viewHolder;
            // Outside checkable mode, the first department bound after a reset gets a 10dp top
            // margin and records its org id; a later department whose id equals that org id gets
            // the margin too. Every other department has any margin removed, because recycled
            // holders may still carry one.
            if (mode != MODE_CHECKABLE && (TextUtils.isEmpty(lastOrgId) || TextUtils.equals(node.getId(), lastOrgId))) {
                lastOrgId = node.getOrgId();
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
                // Checking the current margin first avoids a relayout when the value is already
                // right.
                if (lp.topMargin == 0) {
                    lp.topMargin = SizeUtils.dp2px(h.itemView.getContext(), 10);
                    h.itemView.setLayoutParams(lp);
                }
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
                if (lp.topMargin > 0) {
                    lp.topMargin = 0;
                    h.itemView.setLayoutParams(lp);
                }
            }
            bindDept(h, node);
        } else {
            bindUser((UserHolder) viewHolder, node);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DEPT) {
            // Any view type other than VIEW_TYPE_DEPT inflates a user row.
            return new DeptHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_organization_dept, parent, false));
        } else {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_contact, parent, false));
        }
    }

    /**
     * The node must be an OrganizationDepart, as the cast shows. A DeptSelectedItem is built only
     * when a selectionHelper exists, and the checkbox starts checked only in checkable mode when
     * that item is already in the selected set.
     */
    private void bindDept(final DeptHolder holder, final OrganizationNode n) {
        final OrganizationDepart node = (OrganizationDepart) n;
        holder.name.setText(n.getName());
        if (shouldShowUserCount()) {
            holder.userCount.setText(holder.userCount.getContext().getString(R.string.p_contacts_group_member_num, node.getEmpCount()));
        }
        final DeptSelectedItem item = selectionHelper != null ? new DeptSelectedItem(node) : null;
        holder.checkbox.setChecked(mode == MODE_CHECKABLE && selectionHelper != null && selectionHelper.getSelectedItemSet().contains(item));
        if (mode == MODE_CHECKABLE) {
            holder.checkbox.setVisibility(View.VISIBLE);
            // The checkbox does not toggle itself (see DeptHolder), so its state changes only
            // here, and only after checkSelected approves; the listener then receives the new
            // state and is the one to update the selection.
            holder.checkbox.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (selectionHelper != null && selectionHelper.checkSelected(item) && itemListener != null) {
                    boolean old = selectionHelper.getSelectedItemSet().contains(item);
                    if (old) {
                        holder.checkbox.setChecked(false);
                    } else {
                        holder.checkbox.setChecked(true);
                    }
                    itemListener.onItemCheckChanged(holder, item, !old);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            // A department with sub-departments opens through onItemClick; a leaf department
            // routes the tap to the checkbox, which toggles its selection instead.
            holder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (node.getHasSubs() > 0) {
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, n, null);
                    }
                } else {
                    holder.checkbox.performClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            if (node.getHasSubs() > 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the arrow's space so leaf and parent rows stay aligned.
                holder.arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.GONE);
            // Removing the listener keeps a recycled holder from reusing a checkable-mode click
            // handler.
            holder.checkbox.setOnClickListener(null);
            holder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onItemClick(holder, n, null);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }
    }

    /**
     * The node must be an OrganizationUser. A UserSelectedItem exists only with a selectionHelper;
     * the checkbox shows and is bound by the helper only in multiple mode.
     */
    private void bindUser(final UserHolder holder, final OrganizationNode n) {
        final OrganizationUser user = (OrganizationUser) n;
        holder.name.setText(OrgUtils.getShowName(user));
        OrgUtils.setShowSubtitle(holder.description, user);
        loadUserAvatars(holder.avatar, user, holder.contactLinkAppImg);
        final UserSelectedItem item;
        if (selectionHelper != null) {
            item = new UserSelectedItem(user);
            if (selectionHelper.isMultiple()) {
                holder.checkbox.setVisibility(View.VISIBLE);
                selectionHelper.bindCheckbox(holder.checkbox, item);
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
            item = null;
        }

        // Checkbox taps are forwarded to the row so both share the single handler below.
        holder.checkbox.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            holder.itemView.performClick();
            NBSActionInstrumentation.onClickEventExit();
        });
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Multiple mode toggles the checkbox and reports onItemCheckChanged; single mode
            // reports onItemClick with the item; without a selectionHelper, onItemClick gets a
            // null item. Both selection paths act only when checkSelected approves the item.
            if (selectionHelper != null) {
                if (selectionHelper.isMultiple()) {
                    if (itemListener != null && selectionHelper.checkSelected(item)) {
                        boolean old = selectionHelper.getSelectedItemSet().contains(item);
                        if (old) {
                            holder.checkbox.setChecked(false);
                        } else {
                            holder.checkbox.setChecked(true);
                        }
                        itemListener.onItemCheckChanged(holder, item, !old);
                    }
                } else {
                    if (itemListener != null && selectionHelper.checkSelected(item)) {
                        itemListener.onItemClick(holder, n, item);
                    }
                }
            } else {
                if (itemListener != null) {
                    itemListener.onItemClick(holder, n, null);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @McAspect
    private boolean shouldShowUserCount() {
        return true;
    }

    @McAspect
    private void loadUserAvatars(ImageView avatar, OrganizationUser user, ImageView contactLinkAppImg) {
        GlideUtil.loadContactHead(avatar, user, null);
        AvChatUtil.otherAppUserIcon(contactLinkAppImg, user.getAppkey());
    }

    public int getMode() {
        return mode;
    }

    /**
     * 只处理选中的用户，不处理部门
     */
    public void syncSelection(boolean selected) {
        // Walks every row from the first to the last, and only while the cursor has a "uid"
        // column, so department cursors change nothing. Selecting adds each allowed user not yet
        // in the set. Deselecting removes only users picked beyond the original selection: with
        // original {A} and selected {A, B}, the difference is {B}, so B is removed and A stays.
        if (cursor != null && selectionHelper != null) {
            cursor.moveToFirst();
            while (cursor.getColumnIndex("uid") != -1) {
                OrganizationUser u = (OrganizationUser) CursorUtils.parse(cursor);
                UserSelectedItem item = new UserSelectedItem(u);
                if (selected) {
                    if (selectionHelper.checkSelected(item) && !selectionHelper.getSelectedItemSet().contains(item)) {
                        selectionHelper.addSelected(item);
                    }
                } else {
                    final Set<SelectedItem> originalItemSet = selectionHelper.getOriginalSelectedItemSet();
                    Set<SelectedItem> diff;
                    if (originalItemSet != null) {
                        diff = new HashSet<>(selectionHelper.getSelectedItemSet());
                        diff.removeAll(selectionHelper.getOriginalSelectedItemSet());
                    } else {
                        // Without an original set the difference is the live selected set itself,
                        // so every user row found in it is removed.
                        diff = selectionHelper.getSelectedItemSet();
                    }
                    if (diff.contains(item)) {
                        selectionHelper.removeSelected(item);
                    }
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            // Rebinding all rows refreshes the checkboxes after the set changed.
            notifyDataSetChanged();
        }
    }

    /**
     * onItemClick handles opening or single picking; onItemCheckChanged reports a toggle with the
     * new checked state.
     */
    public static interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, OrganizationNode node, @Nullable SelectedItem selectedItem);

        void onItemCheckChanged(RecyclerView.ViewHolder viewHolder, @NonNull SelectedItem node, boolean checked);
    }


    public static class UserHolder extends RecyclerView.ViewHolder {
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

        public UserHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Turning off self-toggling leaves checkbox state to the adapter's setChecked and
            // selection binding.
            checkbox.enableToggleOnClick(false);
        }
    }

    public static class DeptHolder extends RecyclerView.ViewHolder {

        @BindView(com.drarezo.contacts.R.id.icon)
        public AppCompatImageView icon;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(R.id.user_count)
        public TextView userCount;
        @BindView(com.branoro.wrap.R.id.arrow)
        public AppCompatImageView arrow;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;

        public DeptHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // As with users, the checkbox never flips itself on click; bindDept sets its state.
            checkbox.enableToggleOnClick(false);
        }
    }

}
