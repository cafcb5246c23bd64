/*
 * Backs a sticky-header group member list whose rows change with an edit mode: plain browsing,
 * picking members to delete or mention, or toggling manager status. bindView fills each recycled
 * row from a GroupMemberSortModel, decides whether the row's checkbox is shown and enabled, and
 * wires both the checkbox and a throttled row tap. Selections go into the shared
 * selectedIdentifiers list, while manager toggles only rewrite the member's role in memory.
 * loadMembers later fetches the group, compares each shown member's role with the fetched one, and
 * pushes any differences through updateManagerRole. Header ids, section lookups and letter jumps
 * all key on each item's sort letters.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.base.BaseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.bean.ErrorTipBean;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.SortModel;
import com.branoro.utils.AppUtil;
import com.branoro.utils.AvChatUtil;

import com.jakewharton.rxbinding2.view.RxView;
import app.im.manager.GroupManagerAccessor;
import app.adapter.BaseListAdapter;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupMemberAdapter extends BaseListAdapter<GroupMemberSortModel> implements StickyListHeadersAdapter, SectionIndexer {

    public BaseActivity activity;

    public GroupMemberClick memberClickListener;

    public OnSelectChange selectChangeListener;

    /**
     * Read by bindView on every bind and again inside the checkbox listener, so changing it and
     * redrawing switches every row; NORMAL hides the checkboxes and routes row taps to
     * memberClickListener.
     */
    public EditMode editMode = EditMode.NORMAL;

    /**
     * Shared selection for MEMBER_DEL and MEMBER_AT; a row adds its identifier only if it is
     * absent, so the list holds no duplicates.
     */
    public List<UserIdentifierInfo> selectedIdentifiers = new ArrayList<>();

    public List<UserIdentifierInfo> excludedIdentifiers;

    public String ownerLabel;
    public String adminLabel;
    public String setAdminLabel;
    public String removeAdminLabel;

    /**
     * MEMBER_DEL and MEMBER_AT share the selection checkbox, MANAGER_SET and MANAGER_SET2 share
     * the manager toggle, and NORMAL and TRANSFER both hide the checkbox.
     */
    public enum EditMode {
        MEMBER_DEL,
        MANAGER_SET,
        MANAGER_SET2,
        MEMBER_AT,

        NORMAL,
        TRANSFER
    }

    public GroupMemberAdapter(BaseActivity activity) {
        this.activity = activity;
        ownerLabel = activity.getString(R.string.member_type_owner);
        adminLabel = activity.getString(R.string.member_type_admin);
        setAdminLabel = activity.getString(R.string.set_admin);
        removeAdminLabel = activity.getString(R.string.remove_admin);
    }

    public void replaceItems(Collection<GroupMemberSortModel> items) {
        super.setItems(items);
    }

    /**
     * A null mode is ignored and the current one is kept.
     */
    public void setEditMode(EditMode editMode) {
        if (editMode != null)
            this.editMode = editMode;
    }

    public void setMemberClickListener(GroupMemberClick memberClickListener) {
        this.memberClickListener = memberClickListener;
    }

    public void setSelectChangeListener(OnSelectChange selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    /**
     * Keeps the caller's list itself, so later checkbox changes show up in the caller's list; null
     * keeps the current one.
     */
    public void setSelectedIdentifiers(List<UserIdentifierInfo> selectedIdentifiers) {
        if (selectedIdentifiers != null)
            this.selectedIdentifiers = selectedIdentifiers;
    }

    public void setExcludedIdentifiers(List<UserIdentifierInfo> excludedIdentifiers) {
        this.excludedIdentifiers = excludedIdentifiers;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {//第一行加一个空行
            View view = new View(activity);
            view.setBackgroundColor(ContextCompat.getColor(activity, com.exmidea.R.color.transparent));
            // Zero height and a transparent colour mean the group holding position 0 shows no
            // visible letter.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            view.setLayoutParams(layoutParams);
            return view;
        }
        HeaderViewHolder headerViewHolder;
        // The position-0 spacer carries no tag, so when it comes back as convertView a real header
        // is inflated instead of casting a missing holder.
        if (convertView != null && convertView.getTag() != null) {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        } else {
            headerViewHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_list_item_header, parent, false);
            convertView.setTag(headerViewHolder);
        }
        GroupMemberSortModel memberSortModel = getItem(position);
        SortModel header = memberSortModel.getSortModel();
        // Looked up on every call rather than only at inflation, so the holder always points into
        // the current view.
        headerViewHolder.indexText = (TextView) convertView.findViewById(com.branoro.wrap.R.id.index);

        convertView.setTag(headerViewHolder);

        headerViewHolder.indexText.setText(header.getLetters());
        headerViewHolder.indexText.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public void bindView(final int position, final View view) {
        // Rows are SwipeLayouts, but swiping is switched off again on each bind.
        SwipeLayout swipeLayout = (SwipeLayout) view;
        swipeLayout.setSwipeEnabled(false);

        MemberViewHolder holder = (MemberViewHolder) view.getTag();
        final GroupMemberSortModel memberSortModel = getItem(position);
        if (memberSortModel == null) {
            return;
        }
        final Member member = memberSortModel.getMember();
        final SortModel sortModel = memberSortModel.getSortModel();


        if (member != null) {
            String appKey = member.getAccountApp();
            AvChatUtil.otherAppUserIcon(holder.linkAppIcon, appKey);
                GlideUtil.createContactHead(holder.icon, member.getAccount());
            holder.nameText.setText(sortModel.getName());
            holder.subtitleText.setText(sortModel.getPositionName());

            // Role badge: owners get an orange badge and a disabled box, managers a green badge;
            // the enabled state set here can be overridden just below.
            if (member.isOwner()) {
                holder.noteText.setBackgroundResource(R.drawable.shape_orange_round);
                holder.noteText.setText(R.string.member_type_owner);
                holder.noteText.setVisibility(View.VISIBLE);
                holder.noteText.setTextColor(ContextCompat.getColor(activity, com.exmidea.R.color.Y06));
                holder.checkBox.setEnabled(false);
            } else if (member.isManager()) {
                holder.noteText.setBackgroundResource(R.drawable.shape_green_round);
                holder.noteText.setText(R.string.member_type_admin);
                holder.noteText.setVisibility(View.VISIBLE);
                holder.noteText.setTextColor(ContextCompat.getColor(activity, com.exmidea.R.color.G06));
                holder.checkBox.setEnabled(true);
            } else {
                holder.noteText.setVisibility(View.GONE);
                holder.checkBox.setEnabled(true);
            }
            // Runs after the role branch, so in mention mode an owner's box is re-enabled and only
            // the signed-in IM user is disabled; in other modes the user matching MucSdk.uid() is
            // also disabled.
            if (editMode == EditMode.MEMBER_AT) {
                holder.checkBox.setEnabled(!TextUtils.equals(member.getAccount(), MIMClient.getUsername()));
            } else if (TextUtils.equals(member.getAccount(), MucSdk.uid())) {
                holder.checkBox.setEnabled(false);
            }
            // These row actions stay hidden in every mode.
            holder.deleteMemberText.setVisibility(View.GONE);
            holder.setAdminText.setVisibility(View.GONE);

            // The mode picks the checkbox artwork; NORMAL and TRANSFER clear the image and hide
            // the box, which also sends row taps to memberClickListener.
            switch (editMode) {
                case MEMBER_DEL:
                case MEMBER_AT:
                    holder.checkBox.setImageResource(com.branoro.news.R.drawable.mc_ui_selector_checkbox);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    break;
                case MANAGER_SET:
                case MANAGER_SET2:
                    holder.checkBox.setImageResource(R.drawable.p_session_selector_manager_del_add);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.checkBox.setImageResource(0);
                    holder.checkBox.setVisibility(View.GONE);
                    break;
            }
            // Disabled boxes (owner, self) are shown unchecked and have their listener cleared.
            if (holder.checkBox.isEnabled()) {
                final UserIdentifierInfo identifier = memberSortModel.getMember().getIdentifier();
                // Cleared before setChecked so the state set for this bind is not delivered to a
                // listener left on this recycled view for another member.
                holder.checkBox.setOnCheckChangeListener(null);
                switch (editMode) {
                    case MEMBER_DEL:
                    case MEMBER_AT:
                        // Checked when the member's identifier is in the shared selection;
                        // UserIdentifierInfo equality decides the match.
                        holder.checkBox.setChecked(selectedIdentifiers != null && selectedIdentifiers.contains(identifier));
                        break;
                    case MANAGER_SET:
                    case MANAGER_SET2:
                        // In the manager modes the box mirrors the member's current role rather
                        // than any selection list.
                        holder.checkBox.setChecked(member.isManager());
                        break;
                }
                // Reads editMode when the box changes, not when the row was bound.
                holder.checkBox.setOnCheckChangeListener((mcCheckBox, checked) -> {
                    switch (editMode) {
                        case MEMBER_DEL:
                        case MEMBER_AT:
                            if (checked) {
                                if (!selectedIdentifiers.contains(identifier)) {
                                    selectedIdentifiers.add(identifier);
                                }
                            } else {
                                if (selectedIdentifiers.contains(identifier)) {
                                    selectedIdentifiers.remove(identifier);
                                }
                            }
                            // Delete mode rewrites the delete action's label with the selection
                            // count, so three selected members format the string with 3; mention
                            // mode hands the whole live list to selectChangeListener.
                            if (editMode == EditMode.MEMBER_DEL) {
                                if (activity instanceof GroupMemberActivity)
                                    ((TextView) activity.findViewById(R.id.action_manage_del)).setText(activity.getString(R.string.p_session_group_setting_member_delete, getSelectedIdentifiers().size()));
                            } else if (editMode == EditMode.MEMBER_AT) {
                                if (selectChangeListener != null) {
                                    selectChangeListener.selectChange(selectedIdentifiers);
                                }
                            }
                            break;
                        case MANAGER_SET:
                        case MANAGER_SET2:
                            // Only the in-memory role string changes: "3" for a current manager,
                            // "2" otherwise. It reaches the server only when loadMembers finds
                            // that this role differs from the fetched copy.
                            if (member.isManager()) {
                                member.setRole("3");
                            } else {
                                member.setRole("2");
                            }
                            if (activity instanceof GroupMemberActivity)
                                ((GroupMemberActivity) activity).refreshMembersOnly();
                            break;
                    }

                });
            } else {
                holder.checkBox.setOnCheckChangeListener(null);
                holder.checkBox.setChecked(false);
            }
            // throttleFirst passes the first tap and drops any other within the next 500 ms. A
            // visible box is toggled; otherwise the tap goes to memberClickListener with the bound
            // position and model.
            RxView.clicks(holder.memberLayout)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(event -> {
                                if (holder.checkBox.getVisibility() == View.VISIBLE) {
                                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                                } else {
                                    if (memberClickListener != null)
                                        memberClickListener.onMemberClick(view, position, memberSortModel);
                                }
                            }
                    );
        }
    }

    /**
     * Sends one member's manager change on the chat pool. The identifier becomes single-element
     * account and app-key arrays; checked calls addManager and unchecked calls removeManager, both
     * with the member's team id and the signed-in IM username. The result is ignored, and a
     * failure shows a toast built by ErrorTipBean from the error code and message.
     */
    private void updateManagerRole(final Member member, boolean checked) {
        Flowable.fromCallable(() -> {
            List<UserIdentifierInfo> uids = new ArrayList<>(1);
            uids.add(member.getIdentifier());
            return uids;
        }).map(uids -> {
            // Parallel arrays: index i in both refers to the same identifier.
            String[] uidsarr = new String[uids.size()];
            String[] appkeysarr = new String[uids.size()];
            for (int i = 0; i < uids.size(); ++i) {
                uidsarr[i] = uids.get(i).getAccount();
                appkeysarr[i] = uids.get(i).getAppKey();
            }
            return checked ? GroupManagerAccessor.getGroupManager().addManager(member.getTeam_id(), MIMClient.getUsername(), uidsarr, appkeysarr) :
                    GroupManagerAccessor.getGroupManager().removeManager(member.getTeam_id(), MIMClient.getUsername(), uidsarr, appkeysarr);
        }).subscribeOn(AppUtil.chatPool())
                .subscribe(originResult -> {

                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        ToastUtils.showShort(activity, ErrorTipBean.getErrorMsg(errorCode, errorMessage));
                    }
                });
    }

    @Override
    public View createItemView(int position, ViewGroup parent) {
        // Inflates a row and stores its child views in a MemberViewHolder tag, which bindView
        // reads back.
        MemberViewHolder holder = new MemberViewHolder();
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_item, parent, false);
        holder.nameText = (TextView) view.findViewById(com.branoro.wrap.R.id.name_tv);
        holder.subtitleText = (TextView) view.findViewById(R.id.subtitle_tv);
        holder.memberLayout = view.findViewById(R.id.member_layout);
        holder.icon = (ImageView) view.findViewById(com.branoro.wrap.R.id.icon_iv);
        holder.checkBox = (McCheckBox) view.findViewById(com.exmidea.R.id.checkbox);
        holder.noteText = (TextView) view.findViewById(R.id.note_tv);
        holder.rightLayout = (LinearLayout) view.findViewById(R.id.item_right_ll);
        holder.deleteMemberText = view.findViewById(R.id.delete_member);
        holder.setAdminText = view.findViewById(R.id.set_admin);
        holder.linkAppIcon = view.findViewById(R.id.contact_link_app_img);
        view.setTag(holder);
        return view;
    }

    /**
     * Items whose letters share a first character share a header; for example, letters "B" give id
     * 66. The letters must not be empty.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getSortModel().getLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        if ("#".equals(section))
            return 0;
        for (int i = 0; i < getItems().size(); i++) {
            String sortNameLetter = getItems().get(i).getSortModel().getLetters();
            if (sortNameLetter.equals(section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first character as an int, not an index into getSections; 'A' yields 65.
     */
    @Override
    public int getSectionForPosition(int position) {
        return getItems().get(position).getSortModel().getLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return getItemLetters();
    }

    /**
     * One entry per item, not per distinct letter: letters A, A, B give [A, A, B].
     */
    private String[] getItemLetters() {
        String[] letters = new String[getItems().size()];
        for (int i = 0; i < getItems().size(); i++) {
            String letter = getItem(i).getSortModel().getLetters();
            letters[i] = letter;
        }
        return letters;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    /**
     * Keeps item order, and a model without a member adds null.
     */
    public List<Member> getMembers() {
        List<Member> memberList = new ArrayList<>(getItems().size());
        for (GroupMemberSortModel model : getItems()) {
            memberList.add(model.getMember());
        }
        return memberList;
    }

    /**
     * '#' always maps to the top; any other letter maps to the first item whose letters equal it
     * exactly. With letters A, A, B, "B" gives 2 and "C" gives -1.
     */
    public int getPositionForLetter(String letter) {
        if ("#".equals(letter))
            return 0;
        for (int i = 0; i < getItems().size(); i++) {
            String sortNameLetter = getItems().get(i).getSortModel().getLetters();
            if (sortNameLetter.equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<UserIdentifierInfo> getSelectedIdentifiers() {
        return selectedIdentifiers;
    }

    public List<UserIdentifierInfo> getExcludedIdentifiers() {
        return excludedIdentifiers;
    }

    /**
     * Fetches members with LOCAL_REMOTE, indexes them by account, then syncs roles changed in the
     * list. No subscribeOn is set, so the fetch and the comparison run on the subscribing thread;
     * only downstream delivery moves to the main thread.
     */
    public Observable<HashMap<String, Member>> loadMembers(final String teamId) {
        return Observable.fromCallable(() -> {
            return GroupManagerAccessor.getGroupManager().
                    getMembers(teamId, DataFetchType.LOCAL_REMOTE);
        }).map(members -> {
            // Null entries are dropped, and a later member with the same account replaces an
            // earlier one.
            HashMap<String, Member> map = new HashMap<>(members.size());
            for (Member member : members) {
                if (member != null) {
                    map.put(member.getAccount(), member);
                }
            }
            return map;

        }).doOnNext(map -> {
            // sync locally changed manager roles back to the server
            for (GroupMemberSortModel memberSortModel : getItems()) {
                // A member shown here but missing from the fetched map is skipped.
                final Member member = memberSortModel.getMember();
                if (member != null && map.get(member.getAccount()) != null && !TextUtils.equals(member.getRole(), map.get(member.getAccount()).getRole())) {
                    // The shown copy wins: a shown manager is added as a manager, and any other
                    // member whose role differs is removed as one.
                    if (member.isManager())
                        updateManagerRole(member, true);
                    else
                        updateManagerRole(member, false);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The same swipe child id is returned for every position.
     */
    @Override
    public int getSwipeViewId(int position) {
        return com.branoro.wrap.R.id.swipe;
    }

    public interface GroupMemberClick {
        void onMemberClick(View view, final int position, final GroupMemberSortModel memberSortModel);
    }

    /**
     * Receives the live selection list after each change in mention mode.
     */
    public interface OnSelectChange {
        void selectChange(List<UserIdentifierInfo> selectId);
    }

    /**
     * Filled once by createItemView and stored as the row's tag.
     */
    public static class MemberViewHolder {
        public TextView nameText;
        public TextView subtitleText;
        public ImageView icon;
        public McCheckBox checkBox;
        public TextView noteText;
        public LinearLayout rightLayout;
        public TextView deleteMemberText;
        public TextView setAdminText;
        public View memberLayout;
        public ImageView linkAppIcon;
    }

    public static class HeaderViewHolder {
        public TextView indexText;
    }
}
