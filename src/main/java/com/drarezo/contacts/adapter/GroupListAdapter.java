/*
 * Drives a RecyclerView section of groups: a sticky header at position 0, one row per group (or a
 * single empty row when a starred section has no groups), and a divider as the last row. The
 * groups list is shared state: a group at list index i sits at adapter position i + 1, and the
 * add, update, remove and collapse methods send notifications that match getItemCount, which drops
 * to header plus divider while collapsed. Child rows are swipe layouts whose revealed button needs
 * two taps in the created and joined sections: the first adds the team id to pendingTeamIds and
 * shows a confirmation text, and the second calls GroupItemListener. Tapping a row's surface
 * either closes open swipes or opens the team chat.
 */
package com.drarezo.contacts.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.RotateUtil;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.sticky.layoutmanager.StickyHeaders;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.DepartGroupMarkHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;
import app.contacts.anim.listener.SwipeActionAnimListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 分组列表adapter
 */
@NBSInstrumented
public class GroupListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements StickyHeaders {

    /**
     * 头布局
     */
    public static final int TYPE_HEADER = 0;
    /**
     * 子布局
     */
    public static final int TYPE_CHILD = 1;

    /**
     * Row type of the divider, which getItemViewType gives to the last position.
     */
    public static final int TYPE_DIVIDE = 2;
    /**
     * 星标空
     */
    public static final int TYPE_EMPTY = 3;

    /**
     * 创建
     */
    public static final int TYPE_CREATED = 0;
    /**
     * 参加
     */
    public static final int TYPE_JOINED = 1;
    /**
     * 星标
     */
    public static final int TYPE_STARRED = 2;

    public static final int STATE_EXPANDED = 1;
    public static final int STATE_COLLAPSED = 2;

    /**
     * Backing list, stored as the reference the constructor receives and changed in place by
     * addGroup, updateGroup, setGroupTag and removeGroup.
     */
    public List<TeamInfo> groups;
    //是否折叠
    public boolean collapsed;
    /**
     * Team ids whose swipe button has been tapped once and now waits for a confirming tap;
     * resetSwipes clears all of them, and closing a row removes its own id.
     */
    public Set<String> pendingTeamIds = new HashSet<>();
    public GroupItemListener itemListener;

    public GroupSelectListener selectListener;
    //群组类型，创建、参加和星标
    public int groupType;

    /**
     * Only the header at position 0 sticks to the top.
     */
    @Override
    public boolean isStickyHeader(int position) {
        return position == 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types are checked in turn, so any view type that is not header, divider or child is
        // inflated as the empty starred placeholder.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_item_header, parent, false);
            return new GroupHeaderHolder(view);
        }


        if (viewType == TYPE_DIVIDE) {
            View divider = createDivider(parent.getContext());
            return new DivideHolder(divider);
        }

        if (viewType == TYPE_CHILD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_list_item, parent, false);
            return new GroupChildHolder(view);
        }

        View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycler_empty_star_group, parent, false);
        return new EmptyHolder(emptyView);

    }

    @Override
    public int getItemViewType(int position) {

        // The header check comes before the divider check, so with count 2 (collapsed) position 0
        // is the header and position 1 the divider.
        if (position == 0) {
            return TYPE_HEADER;
        }

        // With three groups expanded the count is 5: positions 1 to 3 are children and 4 is the
        // divider. For an empty starred section the count is 3, so only position 1 reaches the
        // empty check.
        if (position == getItemCount() - 1) {
            return TYPE_DIVIDE;
        }

        if (isStarEmpty()) {
            return TYPE_EMPTY;
        }

        return TYPE_CHILD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        super.onBindViewHolder(holder, position, payloads);
        // A bind that carries payloads stops after the superclass call; only a full bind rebuilds
        // the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (holder instanceof GroupHeaderHolder) {
            final GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
            switch (groupType) {
                case TYPE_CREATED:
                    headerHolder.titleView.setText(R.string.p_contacts_my_created_group);
                    break;
                case TYPE_JOINED:
                    headerHolder.titleView.setText(R.string.p_contacts_my_joined_group);
                    break;

                case TYPE_STARRED:
                    headerHolder.titleView.setText(R.string.p_contacts_my_star_group);
                    break;
            }
            // The member-count suffix is built from groups.size(), which is why add and remove
            // also send notifyItemChanged(0).
            headerHolder.titleView.append(headerHolder.titleView.getContext().getString(R.string.p_contacts_group_member_num, groups.size()));
            // Sets the arrow angle from the current state so a rebound header matches: 180 degrees
            // when collapsed, 0 when expanded.
            headerHolder.arrowView.setRotation(collapsed ? 180f : 0f);
            headerHolder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The arrow turns from its current angle to the opposite one before the collapsed
                // flag flips.
                if (collapsed) {
                    RotateUtil.rotate(headerHolder.arrowView, 180f, 0f);
                } else {
                    RotateUtil.rotate(headerHolder.arrowView, 0f, 180f);
                }

                // setCollapsed sends the range insert or remove for the child rows, so the list
                // changes right away.
                setCollapsed(!collapsed);
                // After 200 ms the header is rebound, and all swipes are closed with the pending
                // ids cleared.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(0);
                        resetSwipes();
                    }
                }, 200);

                // collapsed already holds the new value here, so the listener gets the state after
                // the toggle.
                if (selectListener != null) {
                    selectListener.onHeaderToggled(GroupListAdapter.this, groupType, collapsed, headerHolder.itemView);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            return;
        }
        if (holder instanceof GroupChildHolder) {
            final GroupChildHolder childHolder = (GroupChildHolder) holder;

            // Registers the row with the swipe item manager, which in Single mode keeps at most
            // one row open.
            mItemManger.bindView(childHolder.itemView, position);
            // Maps adapter position to list index by subtracting one for the header.
            final TeamInfo team = getGroup(position);

            if (team != null) {


                GlideUtil.loadGroupHead(childHolder.avatarView, team);
                // Name plus member count, cut in the middle to the view's max width so both the
                // start of the name and the trailing count stay visible, for example "Design team
                // (12)".
                String citedName = team.getName() + " (" + team.getMember_num() + ")";
                CharSequence ellipsize = TextUtils.ellipsize(
                        citedName,
                        childHolder.nameView.getPaint(),
                        childHolder.nameView.getMaxWidth(),
                        TextUtils.TruncateAt.MIDDLE);
                childHolder.nameView.setText(ellipsize);
                DepartGroupMarkHelper.setDepartMark(childHolder.nameView, team.isDepartGroup());

                // The child layout root must be a SwipeLayout, or this cast throws.
                final SwipeLayout itemView = (SwipeLayout) childHolder.itemView;
                //set show mode.
                itemView.setShowMode(SwipeLayout.ShowMode.PullOut);

                //add drag edge.
                itemView.addDrag(SwipeLayout.DragEdge.Right, childHolder.swipeActionView);

                itemView.setClickToClose(true);

                // A row still pending keeps its confirmation text after a rebind: the dismiss tip
                // in the created section, the leave tip in any other.
                if (isPending(team.getTeam_id())) {
                    int res = groupType == TYPE_CREATED ? R.string.p_session_dissmiss_group_tip : R.string.p_session_leave_group_tip;
                    childHolder.swipeActionView.setText(res);
                } else {
                    setActionText(childHolder.swipeActionView);
                }

                // A swipe listener is added only while the row view's tag is null.
                if ((SwipeLayout.SwipeListener) itemView.getTag() == null) {
                    itemView.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                        }

                        @Override
                        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                        }

                        @Override
                        public void onOpen(SwipeLayout layout) {
                            // Opening a row shows the section's plain action label again.
                            applyActionText(GroupListAdapter.this, childHolder.swipeActionView);
                        }

                        @Override
                        public void onStartOpen(SwipeLayout layout) {

                        }

                        @Override
                        public void onClose(SwipeLayout layout) {
                            // Closing a row restores the plain label and drops this team's pending
                            // id, so the next open needs two taps again; team is the one captured
                            // at this bind.
                            applyActionText(GroupListAdapter.this, childHolder.swipeActionView);
                            removePendingItem(GroupListAdapter.this, team.getTeam_id());
                        }

                        @Override
                        public void onStartClose(SwipeLayout layout) {

                        }
                    });
                }

                // The bottom view can be null, in which case the button gets no click handling.
                View bottomView = itemView.getCurrentBottomView();
                if (bottomView != null) {
                    // throttleFirst drops any further clicks in the 300 ms after one is accepted.
                    RxView.clicks(bottomView)
                            .throttleFirst(300, TimeUnit.MILLISECONDS)
                            .subscribe(o -> {
                                // Starred rows act on the first tap; other sections act only once
                                // the team is pending. Open swipes are closed and pending ids
                                // cleared before dispatch.
                                if (groupType == TYPE_STARRED || pendingTeamIds.contains(team.getTeam_id())) {
                                    resetSwipes();
                                    switch (groupType) {
                                        case TYPE_CREATED:
                                            if (itemListener != null) {
                                                // Department groups go through showDepartDialog
                                                // instead of calling the listener directly.
                                                if (team.isDepartGroup()) {
                                                    showDepartDialog(itemView.getSurfaceView().getContext(), groupType, team);
                                                } else {
                                                    // getAdapterPosition gives the row's current
                                                    // position at click time rather than the position
                                                    // from binding.
                                                    itemListener.onDismissClick(team, childHolder.getAdapterPosition());
                                                }
                                            }
                                            break;
                                        case TYPE_JOINED:
                                            if (itemListener != null) {
                                                if (team.isDepartGroup()) {
                                                    showDepartDialog(itemView.getSurfaceView().getContext(), groupType, team);
                                                } else {
                                                    itemListener.onLeaveClick(team, childHolder.getAdapterPosition());
                                                }
                                            }
                                            break;
                                        case TYPE_STARRED:
                                            if (itemListener != null) {
                                                if (team.isDepartGroup()) {
                                                    showDepartDialog(itemView.getSurfaceView().getContext(), groupType, team);
                                                } else {
                                                    itemListener.onRemoveStarClick(team, childHolder.getAdapterPosition());
                                                }
                                            }
                                            break;
                                    }
                                } else if (itemListener == null || !itemListener.interceptItemClick(team, position)) {
                                    pendingTeamIds.add(team.getTeam_id());

                                    ObjectAnimator animator = ObjectAnimator.ofFloat(childHolder.swipeActionView, "alpha", 1f, 0.5f);
                                    animator.setDuration(60);
                                    animator.setInterpolator(new DecelerateInterpolator());
                                    animator.addListener(new SwipeActionAnimListener(GroupListAdapter.this, childHolder));
                                    animator.start();
                                } else {
                                    resetSwipes();
                                }
                            });
                }
                View surfaceView = itemView.getSurfaceView();
                RxView.clicks(surfaceView)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> {
                            // A list whose first entry is -1 counts as no open row.
                            List<Integer> items = mItemManger.getOpenItems();
                            if ((items.size() > 0 && items.get(0) != -1)) {
                                //Close all open items
                                resetSwipes();
                            } else {
                                // Opens the chat with type 1 in a new task, passing the team id
                                // both as sid and as teamId.
                                V5ChatActivity.intent(itemView.getSurfaceView().getContext())
                                        .chatType(1)
                                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .sid(team.getTeam_id())
                                        .name(team.getName())
                                        .teamId(team.getTeam_id())
                                        .start();
                            }
                        });

            }
            // The star shows only outside the starred section, and only when the team's tag is
            // Boolean true; a null tag counts as false.
            boolean star = groupType == TYPE_STARRED
                    ? false
                    : (team.getTag() == null ? false : (Boolean) team.getTag());
            childHolder.starView.setVisibility(star ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * Closes every open swipe row and forgets all pending confirmations; the header toggle, the
     * action dispatch, an intercepted tap and surface taps all call it.
     */
    private void resetSwipes() {
        mItemManger.closeAllItems();
        pendingTeamIds.clear();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which the swipe item manager needs to find the
        // layout.
        return com.branoro.wrap.R.id.swipe;
    }

    /**
     * 更新群信息
     *
     * @param group 群信息
     * @return true 更新成功
     */
    public boolean updateGroup(@NonNull TeamInfo group) {
        // indexOf matches by TeamInfo.equals, so the replacement only needs to equal the stored
        // entry, not be the same object.
        int postion = groups.indexOf(group);
        if (postion > -1) {
            //更新星标信息
            group.setTag(groups.get(postion).getTag());
            groups.set(postion, group);

            // While collapsed the child rows are not in the adapter, so no change is sent;
            // position + 1 is the row's adapter position.
            if (!collapsed) {
                notifyItemChanged(postion + 1);
            }
            return true;
        }

        return false;

    }

    /**
     * Sets the star flag stored in an existing entry's tag; the star icon is drawn from that tag
     * in onBindViewHolder.
     */
    public boolean setGroupTag(@NonNull TeamInfo group, boolean starred) {
        int postion = groups.indexOf(group);
        if (postion > -1) {
            //更新星标状态
            groups.get(postion).setTag(starred);
            if (!collapsed) {
                notifyItemChanged(postion + 1);
            }
            return true;
        }

        return false;

    }

    /**
     * 移除群信息
     *
     * @param team_id 群id
     */
    public synchronized void removeGroup(@NonNull String team_id) {
        // A null or empty list has nothing to remove, so the method returns without any
        // notification.
        if (groups == null || groups.isEmpty()) {
            return;
        }
        int position = -1;
        // Linear scan by team id; only the first match is removed.
        for (int i = 0; i < groups.size(); i++) {
            TeamInfo group = groups.get(i);
            if (TextUtils.equals(group.getTeam_id(), team_id)) {
                position = i;
                break;
            }
        }

        if (position > -1) {
            groups.remove(position);
            // If this empties a starred section, the count stays 3 because the removed row becomes
            // the empty row, so positions 0 and 1 are changed rather than removed. Example: one
            // starred group gives 3 rows before and 3 after.
            if (isStarEmpty()) {
                //同时刷新头部和空布局
                notifyItemRangeChanged(0, 2);
            } else {
                // The row removal is sent only while expanded; the header is refreshed either way
                // for its count.
                if (!collapsed) {
                    notifyItemRemoved(position + 1);
                }
                notifyItemChanged(0);
            }
        }
    }

    /**
     * 设置折叠
     *
     * @param collapsed 是否折叠
     */
    public void setCollapsed(boolean collapsed) {
        // An unchanged state returns early so no range is removed or inserted twice.
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            // Rows between header and divider: 1 for an empty starred section, otherwise the group
            // count. Example: collapsing four groups removes positions 1 to 4, and the count goes
            // from 6 to 2.
            int count = isStarEmpty() ? 1 : groups.size();
            if (collapsed) {
                notifyItemRangeRemoved(1, count);
            } else {
                notifyItemRangeInserted(1, count);
            }
        }
    }


    /**
     * 设置监听器
     *
     * @param selectListener listener
     */
    public void setSelectListener(GroupSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setItemListener(GroupItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        // Collapsed sections show only the header and the divider.
        if (collapsed) {
            return 2;
        }
        return isStarEmpty() ? 3 : groups.size() + 2;
    }

    /**
     * 添加群
     *
     * @param group 群信息
     */
    public synchronized void addGroup(@NonNull TeamInfo group) {
        // Creates the list on first add when none was given.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        // The first starred group takes the empty row's place at position 1, so the count stays 3
        // and positions 0 and 1 are changed rather than a row inserted.
        if (isStarEmpty()) {
            groups.add(group);
            notifyItemRangeChanged(0, 2);
        } else {
            // The new row goes just above the divider. Example: with three groups it is inserted
            // at position 4, and the divider moves to 5.
            int insertIndex = groups.size();
            groups.add(group);
            if (!collapsed) {
                notifyItemInserted(insertIndex + 1);
            }
            notifyItemChanged(0);
        }
    }

    /**
     * 获取子item
     *
     * @param position item位置
     * @return 群信息
     */
    public TeamInfo getGroup(int position) {
        //1. index start 2. top header view
        int index = position - 1;
        // Position 0 (the header) would give index -1, so this is called only for child positions.
        return groups.get(index);
    }

    /**
     * @return group list adapter是否折叠
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    public GroupListAdapter(int groupType, List<TeamInfo> groups) {
        this.groupType = groupType;
        this.groups = groups;
        // Single mode lets only one row be swiped open at a time.
        mItemManger.setMode(Attributes.Mode.Single);
    }

    public class GroupHeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public AppCompatImageView arrowView;

        public GroupHeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(com.branoro.wrap.R.id.index);
            arrowView = (AppCompatImageView) view.findViewById(R.id.group_arrow);
        }
    }

    /**
     * Holds the views of a group row; the constructor hides the checkbox and description that the
     * item layout also contains.
     */
    public class GroupChildHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView swipeActionView;
        public ImageView avatarView;
        public View starView;
        public View surfaceLayout;

        public GroupChildHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(com.branoro.wrap.R.id.avatar);
            nameView = (TextView) view.findViewById(com.branoro.wrap.R.id.name);
            swipeActionView = (TextView) view.findViewById(R.id.swipe_tv);
            surfaceLayout = view.findViewById(R.id.surface_layout);
            starView = view.findViewById(R.id.img_star);
            view.findViewById(com.drarezo.contacts.R.id.checkbox).setVisibility(View.GONE);
            view.findViewById(com.exmidea.R.id.description).setVisibility(View.GONE);
        }
    }


    public class DivideHolder extends RecyclerView.ViewHolder {

        public DivideHolder(View view) {
            super(view);
        }
    }


    public static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Needs groups to be non-null; true only for the starred section with no groups, which then
     * shows one empty row.
     */
    private boolean isStarEmpty() {
        return groupType == TYPE_STARRED && groups.isEmpty();
    }

    /**
     * 分割线
     *
     * @param context 上下文
     * @return 分割线界面
     */
    private View createDivider(Context context) {
        // Builds a plain 10 dp tall, full-width view filled with the contacts background color,
        // used as the last row.
        View divider = new View(context);
        int color = ContextCompat.getColor(context, R.color.p_contacts_bg);
        divider.setBackgroundColor(color);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(context, 10f));
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    private boolean isPending(String team_id) {
        return pendingTeamIds.contains(team_id);
    }

    private void removePendingId(String team_id) {
        pendingTeamIds.remove(team_id);
    }


    /**
     * Static entry points that reach this adapter's private label and pending-id helpers; the
     * swipe listener above calls the first two.
     */
    public static void applyActionText(GroupListAdapter adapter, TextView actionTextView) {
        adapter.setActionText(actionTextView);
    }

    public static void removePendingItem(GroupListAdapter adapter, String team_id) {
        adapter.removePendingId(team_id);
    }

    public static int getGroupType(GroupListAdapter adapter) {
        return adapter.groupType;
    }

    /**
     * Sets the plain action label for the section; an unknown groupType leaves the text unchanged.
     */
    private void setActionText(TextView actionTextView) {
        switch (groupType) {
            case TYPE_CREATED:
                actionTextView.setText(R.string.p_session_dissmiss_group);
                break;
            case TYPE_JOINED:
                actionTextView.setText(R.string.p_session_leave_group);
                break;
            case TYPE_STARRED:
                actionTextView.setText(R.string.p_session_remove_star_group);
                break;
        }
    }

    public interface GroupSelectListener {
        void onHeaderToggled(GroupListAdapter adapter, int groupType, boolean collapsed, View headerView);

        void onGroupSelected(GroupListAdapter adapter, GroupsAdapter.ItemHolder holder, GroupSelectedItem selectedItem);
    }

    /**
     * Receives the confirmed swipe actions of each section; the position passed to the first three
     * is the adapter position at click time.
     */
    public interface GroupItemListener {

        void onLeaveClick(TeamInfo group, int position);

        void onDismissClick(TeamInfo group, int position);

        void onRemoveStarClick(TeamInfo group, int position);

        /**
         * Returning true stops a first tap from entering the pending state; the adapter then only
         * closes the swipes.
         */
        boolean interceptItemClick(TeamInfo group, int position);
    }

    /**
     * In the created section, asks for confirmation before dismissing a department group; in the
     * joined section, only shows a message with an acknowledge button and calls no listener.
     */
    private void showDepartDialog(Context context, int groupType, TeamInfo group) {
        switch (groupType) {
            case TYPE_CREATED: {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.p_contacts_depart_group_dismiss_title)
                        .setMessage(R.string.p_contacts_depart_group_dismiss_message)
                        .setPositiveButton(R.string.p_session_dissmiss_group_tip, (dialog, which) -> {
                            // Reached only after the click handler checked that itemListener was
                            // non-null; the position passed is 0, not the row's position.
                            itemListener.onDismissClick(group, 0);
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
            break;
            case TYPE_JOINED: {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.p_contacts_depart_group_exit_message)
                        .setNegativeButton(R.string.tips_i_known, null)
                        .show();
            }
            break;
            case TYPE_STARRED: {

            }
            break;
        }
    }
}
