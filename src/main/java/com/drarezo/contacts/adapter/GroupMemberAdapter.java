/*
 * Feeds a RecyclerView list of group members: a search row, an optional select-all row, then one
 * swipeable row per member, with sticky headers and section indexing keyed by the first letter of
 * each sort id. Adapter positions are shifted by getHeaderOffset, and getMemberItem undoes that
 * shift, so position-based lookups of members go through it. Selection state lives in the
 * ChooseHost selector: row clicks and selectAll read its selected set, and selectAll also changes
 * it. Partial rebinds keyed by the payload constants update only check boxes, swipe state or the
 * select-all box. User actions leave through the listener given to setListener, and getItemCount
 * reports zero until setMembers supplies a list.
 */
package com.drarezo.contacts.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@NBSInstrumented
public class GroupMemberAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<GroupMemberAdapter.TitleViewHolder>, SectionIndexer {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public final int typeSearch = 0;
    public final int typeItem = 1;
    public final int typeSelectAll = 2;
    /**
     * Payloads sent with notifyItem*Changed. The payload overload of onBindViewHolder casts the
     * first payload to int, so only these Integer values may be sent.
     */
    public final int payloadVisibility = 1;
    public final int payloadChecked = 2;
    public final int payloadSelectAll = 3;
    /**
     * Null until setMembers or setData runs. getItemCount copes with null, but getMemberItem,
     * getSections, getPositionForSection and selectAll need the list set.
     */
    public List<MemberSelectedItem> members;
    public MemberActionListener listener;
    /**
     * A row can swipe only if this is true, the selector is not in multiple choice and the current
     * role sorts before the member's role.
     */
    public boolean swipeAllowed;
    public String keyword;
    public ChooseHost selector;
    /**
     * One watcher instance is shared by every bind of the search row. Only afterTextChanged
     * forwards, and only when a listener is set.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                listener.onSearchTextChanged(s);
            }
        }
    };
    /**
     * Compared lexically with each member's role string. The values "1" and "2" make
     * isPrivilegedRole true.
     */
    public String currentRole = "3";

    public GroupMemberAdapter() {

    }

    /**
     * A selector is required for the select-all row and for the check boxes; with the no-argument
     * constructor both stay hidden.
     */
    public GroupMemberAdapter(ChooseHost selector) {
        this();
        this.selector = selector;
    }

    public boolean refreshItemCheck(SelectedItem item) {
        // indexOf depends on the items' equals. The list index is shifted past the header rows, so
        // index 3 with both header rows shown becomes position 5, and only that row's check box is
        // rebound.
        int i = members.indexOf(item);
        if (i > -1) {
            notifyItemChanged(i + getHeaderOffset(), payloadChecked);
            return true;
        }

        return false;
    }

    @Override
    public void onBindHeaderViewHolder(TitleViewHolder holder, int position) {
        MemberSelectedItem memberSelectedItem = getMemberItem(position);
        // Uses the first character as stored, while getHeaderId groups rows by its uppercase form.
        holder.title.setText(String.valueOf(memberSelectedItem.sortId().charAt(0)));
    }

    @Override
    public TitleViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_contacts_recycle_item_group_member_title, parent, false);
        return new TitleViewHolder(view);
    }

    /**
     * 全选
     */
    public void selectAll(boolean checked) {
        // Each member is handled separately, so members the selector rejects through checkSelected
        // are skipped when checking. Members that are already selected are not added twice.
        for (MemberSelectedItem item : members) {
            if (checked) {
                // 全选针对可选的成员，已经不可选的成员仍然不可选。
                if (selector.checkSelected(item) && !selector.getSelectedItemSet().contains(item)) {
                    selector.addSelected(item);
                }
            } else {
                // 取消全选针对后加的成员，对初始成员保留。
                Set<SelectedItem> selected = null;
                // The removable set is rebuilt for each member as selected minus original. For
                // example, selected {A, B, C} with original {A} makes B and C removable while A
                // stays. With no original set, every selected member is removable.
                if (selector.getOriginalSelectedItemSet() != null) {
                    selected = new HashSet<>(selector.getSelectedItemSet());
                    selected.removeAll(selector.getOriginalSelectedItemSet());
                } else {
                    selected = selector.getSelectedItemSet();
                }
                if (selected.contains(item)) {
                    selector.removeSelected(item);
                }
            }
        }
        // The new state is stored as the "all" extra on the host context's intent.
        // notifyDataSetChanged then rebinds every row so the check boxes match the selection.
        selector.context().getIntent().putExtra("all", checked);
        notifyDataSetChanged();
    }

    public void setMembers(@NonNull List<MemberSelectedItem> members) {
        // Keeps the caller's list reference itself, so later edits to that list show up only after
        // the next notify.
        this.members = members;
        notifyDataSetChanged();
    }

    public void setSwipeAllowed(boolean swipeAllowed) {
        this.swipeAllowed = swipeAllowed;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void refreshCheckBoxes() {
        // Sends payloadVisibility to every position, header rows included. The search and
        // select-all rows ignore it, and member rows recompute check box visibility and swipe.
        notifyItemRangeChanged(0, getItemCount(), payloadVisibility);
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public void setCurrentRole(String currentRole) {
        this.currentRole = currentRole;
    }

    private int getHeaderOffset() {
        // Counts the rows before the first member: 0, 1 or 2. With both header rows shown, member
        // 0 sits at position 2.
        return (showSearchBar() ? 1 : 0) + (isSelectAllShown() ? 1 : 0);
    }

    private boolean isPrivilegedRole() {
        return "1".equals(currentRole) || "2".equals(currentRole);
    }

    public boolean isSelectAllShown() {
        return selector != null && (selector.getSelectHandler().isSelectionLocked() || isPrivilegedRole())
                && selector.getSelectHandler().supportsSelectAll();
    }

    public List<MemberSelectedItem> getData() {
        return members;
    }

    @Override
    public long getHeaderId(int i) {
        MemberSelectedItem memberSelectedItem = getMemberItem(i);
        if (memberSelectedItem == null) {
            return -1;
        }
        if (memberSelectedItem.getMember().getRole().compareTo("2") < 0) {
            return -1;
        }
        return memberSelectedItem.sortId().toUpperCase().charAt(0);
    }

    @Override
    public int getItemCount() {
        // An empty list still yields the header rows; only a null list gives zero.
        return members == null ? 0 : members.size() + getHeaderOffset();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows take the first positions in a fixed order: search at 0, then select-all at
        // 1, or at 0 without search. Every later position is a member row.
        if (position == 0 && showSearchBar()) {
            return typeSearch;
        } else if (position == (showSearchBar() ? 1 : 0) && isSelectAllShown()) {
            return typeSelectAll;
        } else {
            return typeItem;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (holder instanceof SearchViewHolder) {
            SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            searchViewHolder.searchView.setInputEnable(true);
            // An empty keyword leaves whatever text the reused field already holds. A set keyword
            // is restored with the cursor placed at its end.
            if (!TextUtils.isEmpty(keyword)) {
                searchViewHolder.searchView.getEditText().setText(keyword);
                searchViewHolder.searchView.getEditText().setSelection(keyword.length());
            }
            // 避免ViewHolder重绑定带来的影响
            searchViewHolder.searchView.getEditText().removeTextChangedListener(searchWatcher);
            searchViewHolder.searchView.getEditText().addTextChangedListener(searchWatcher);
            searchViewHolder.searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Consumes the IME search action on non-empty text even when no listener is
                    // set. Other actions return false so the field handles them normally.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                        if (listener != null) {
                            listener.onSearchAction(v);
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else if (holder instanceof SelectAllHolder) {
            final SelectAllHolder selectAllHolder = (SelectAllHolder) holder;
            selectAllHolder.title.setText(selector.getSelectHandler().getAtAllTitle());
            // A tap on the check box is rerouted to the row, so both go through the single toggle
            // handler below.
            selectAllHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    selectAllHolder.itemView.performClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // If the handler rejects the member count, the box is disabled and no row click
            // handler is set in this bind.
            if (selector.getSelectHandler().acceptsCount(members.size())) {
                selectAllHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            // The box is flipped by hand and its new state drives selectAll. With
                            // no listener set, a tap changes nothing.
                            selectAllHolder.checkbox.setChecked(!selectAllHolder.checkbox.isChecked());
                            selectAll(selectAllHolder.checkbox.isChecked());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // The checked state is read from the handler rather than kept in the view, so a
                // rebind restores it.
                selectAllHolder.checkbox.setChecked(selector.getSelectHandler().isAllSelected());
            } else {
                selectAllHolder.checkbox.setEnabled(false);
            }
        } else {
            ItemViewHolder vh = ((ItemViewHolder) holder);
            final MemberSelectedItem item = getMemberItem(position);
            vh.name.setText(getDisplayName(item));
            GlideUtil.createContactHead(vh.avatar, item.avatarKey(), item.appkey());
            String appKey = item.appkey();
            //外联
            AvChatUtil.otherAppUserIcon(vh.contactLinkAppImg, appKey);
            // Owner is tested first, so a member who is both owner and manager shows only the
            // owner label.
            if (item.getMember().isOwner()) {
                vh.showOwnerLabel();
            } else if (item.getMember().isManager()) {
                vh.showAdminLabel();
            } else {
                vh.hideLabel();
            }
            // The position subtitle needs a user. Without one the description line is set to GONE
            // and takes no space.
            if (item.getUser() != null) {
                OrgUtils.setShowSubtitle(vh.description, item.getUser(), OrgUtils.DisplayField.PositionName);
                vh.description.setVisibility(View.VISIBLE);
            } else {
                vh.description.setVisibility(View.GONE);
            }

            // This parses as swipeAllowed && ((multiple || currentRole >= memberRole) ? false :
            // true). For example, current "1" against member "3" compares to -2 and enables swipe,
            // while equal roles compare to 0 and disable it.
            vh.swipe.setSwipeEnabled(swipeAllowed && (((selector != null && selector.isMultiple()))
                    || currentRole.compareTo(getMemberItem(position).getMember().getRole()) >= 0 ? false
                    : true));
            if (selector != null && selector.isMultiple()) {
                vh.checkbox.setVisibility(View.VISIBLE);
                // In multiple choice the selector decides the box state for this member.
                selector.updateCheckBox(vh.checkbox, getMemberItem(position));
            } else {
                vh.checkbox.setVisibility(View.GONE);
            }
            // Taps on the box go to the surface view so both share the same selection path.
            vh.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    vh.surfaceView.performClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            vh.surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (listener != null) {
                        if (selector != null && selector.isMultiple()) {
                            // In multiple mode, members that checkSelected rejects ignore the tap.
                            // For the rest, the box is set to the opposite of the member's current
                            // presence in the selected set and that value goes to the listener.
                            // The adapter itself does not change the set here.
                            if (selector.checkSelected(item)) {
                                if (selector.getSelectedItemSet().contains(item)) {
                                    vh.checkbox.setChecked(false);
                                } else {
                                    vh.checkbox.setChecked(true);
                                }
                                listener.onItemCheckChanged(vh, item, vh.checkbox.isChecked());
                                // Updates the select-all box after a single member changes.
                                refreshSelectAll();
                            }
                        } else {
                            listener.onItemClick(vh, item);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Both action buttons only forward this row's member to the listener, when one is set.
            vh.deleteMemberBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (listener != null) {
                        listener.onDeleteClick(vh, item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            vh.setAdminBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (listener != null) {
                        listener.onSetAdminClick(vh, item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position reports the same swipe layout id, header rows included.
        return com.branoro.wrap.R.id.swipe;
    }

    public void refreshSelectAll() {
        if (isSelectAllShown()) {
            // Position 1 is the select-all row because showSearchBar always returns true, which
            // keeps search at 0.
            notifyItemChanged(1, payloadSelectAll);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // An empty payload list means a full bind. Otherwise only the first payload is acted on
        // and any further ones are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof SelectAllHolder) {
            final SelectAllHolder selectAllHolder = (SelectAllHolder) holder;
            int payload = (int) payloads.get(0);
            if (payloadSelectAll == payload) {
                selectAllHolder.checkbox.setChecked(selector.getSelectHandler().isAllSelected());
            }
        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder vh = ((ItemViewHolder) holder);
            int payload = (int) payloads.get(0);
            if (payloadVisibility == payload) {
                vh.checkbox.setVisibility(selector != null && selector.isMultiple() ? View.VISIBLE : View.GONE);
                if (selector != null) {
                    selector.updateCheckBox(vh.checkbox, getMemberItem(position));
                }
                // Same rule as in the full bind, with the added condition that the check box must
                // be hidden.
                vh.swipe.setSwipeEnabled(swipeAllowed && !(selector != null && selector.isMultiple())
                        && currentRole.compareTo(getMemberItem(position).getMember().getRole()) < 0
                        && vh.checkbox.getVisibility() != View.VISIBLE);
            } else if (payloadChecked == payload) {
                // The checked state is taken from the selector's selected set. Without a selector
                // the box is cleared.
                vh.checkbox.setChecked(selector != null && selector.getSelectedItemSet().contains(getMemberItem(position)));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View root;
        // Any view type other than search or select-all inflates a member row.
        if (i == typeSearch) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_header_search, parent, false);
            return new SearchViewHolder(root);
        } else if (i == typeSelectAll) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_group_member_select_all, parent, false);
            return new SelectAllHolder(root);
        } else {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_group_member, parent, false);
            return new ItemViewHolder(root);
        }
    }

    public int getNumColumns() {
        return 1;
    }

    @Override
    public String[] getSections() {
        // A TreeSet keeps the sections unique and sorted, and "#" is always present. For example,
        // sort ids "bob", "Amy" and "bea" give ["#", "A", "B"]. Unlike getHeaderId, members of
        // every role add a section here.
        TreeSet<String> sortStrings = new TreeSet<String>();
        sortStrings.add(new String(new char[]{'#'}));
        for (MemberSelectedItem item : members) {
            sortStrings.add(item.sortId().toUpperCase().substring(0, 1));
        }
        return sortStrings.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < members.size(); i++) {
            // sectionIndex is compared with a character value, not with an index into getSections.
            // Passing 'B' finds the first member whose sort id starts with b or B; list index 2
            // returns 3, and no match returns -1.
            if (members.get(i).sortId().toUpperCase().charAt(0) == sectionIndex) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Follows getHeaderId: header rows, positions past the end and roles below "2" return 35
        // where getHeaderId returns -1. Other rows return their uppercase first character.
        MemberSelectedItem memberSelectedItem = getMemberItem(position);
        if (memberSelectedItem == null) {
            return 35;
        }
        if (memberSelectedItem.getMember().getRole().compareTo("2") < 0) {
            return 35;
        }
        return memberSelectedItem.sortId().toUpperCase().charAt(0);
    }

    @Nullable
    public MemberSelectedItem getMemberItem(int i) {
        // Converts an adapter position to a list index. With offset 2, position 2 maps to
        // members[0], while positions 0 and 1 and anything past the end give null.
        i -= getHeaderOffset();
        if (i > -1 && i < members.size()) {
            return members.get(i);
        }
        return null;
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            // The cast fails unless the inflated title layout's root is itself a TextView.
            title = (TextView) itemView;
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public McSearchView searchView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            // The search header layout's root must be the search view itself, or this cast fails.
            searchView = (McSearchView) itemView;
        }
    }


    public static class ItemViewHolder extends MemberViewHolder {
        /**
         * 设成管理员
         */
        @BindView(R.id.set_admin_btn)
        public TextView setAdminBtn;
        /**
         * 删除成员
         */
        @BindView(R.id.delete_member_btn)
        public TextView deleteMemberBtn;
        @BindView(R.id.bottom_view)
        public LinearLayout bottomView;
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.exmidea.R.id.description)
        public TextView description;
        @BindView(com.branoro.wrap.R.id.label)
        public McButton label;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;
        @BindView(R.id.surface_view)
        public ConstraintLayout surfaceView;
        @BindView(com.branoro.wrap.R.id.swipe)
        public SwipeLayout swipe;


        public ItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields here, so the ids and view types must match
            // the member row layout.
            ButterKnife.bind(this, itemView);
            // The surface view's click handler sets the checked state explicitly with setChecked.
            checkbox.enableToggleOnClick(false);
        }

        public void hideLabel() {
            label.setVisibility(View.GONE);
        }

        public void showAdminLabel() {
            label.setTextColor(ContextCompat.getColor(label.getContext(), com.drarezo.contacts.R.color.G06));
            label.setBackgroundColor(ContextCompat.getColor(label.getContext(), com.drarezo.contacts.R.color.G01));
            label.setSelectedBackgroundColor(ContextCompat.getColor(label.getContext(), com.drarezo.contacts.R.color.G01));

            label.setText(R.string.p_contacts_group_admin);
            label.setVisibility(View.VISIBLE);
        }

        public void showOwnerLabel() {
            label.setTextColor(ContextCompat.getColor(label.getContext(), com.drarezo.contacts.R.color.Y06));
            label.setBackgroundColor(ContextCompat.getColor(label.getContext(), com.drarezo.contacts.R.color.Y01));
            label.setSelectedBackgroundColor(ContextCompat.getColor(label.getContext(), com.drarezo.contacts.R.color.Y01));

            label.setText(R.string.p_contacts_group_owner);
            label.setVisibility(View.VISIBLE);
        }
    }

    public static class SelectAllHolder extends RecyclerView.ViewHolder {
        @BindView(com.drarezo.contacts.R.id.title)
        public TextView title;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;

        public SelectAllHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The row click handler in onBindViewHolder flips this box itself.
            checkbox.enableToggleOnClick(false);
        }
    }

    @McAspect
    private String getDisplayName(MemberSelectedItem item) {
        return item.name();
    }


    public void onSelectionCleared() {
        // The "all" extra is reset only when the selected set is completely empty. A full rebind
        // follows either way.
        if (selector != null && selector.getSelectedItemSet().size() == 0) {
            selector.context().getIntent().putExtra("all", false);
        }
        notifyDataSetChanged();
    }

    public interface MemberActionListener extends ItemActionListener {
        /**
         * 监听checkBox状态改变
         *
         * @param vh      ItemViewHolder
         * @param item    MemberSelectedItem
         * @param checked boolean
         */
        void onItemCheckChanged(ItemViewHolder vh, MemberSelectedItem item, boolean checked);

        /**
         * 搜索TextView状态改变
         *
         * @param editable Editable
         */
        void onSearchTextChanged(Editable editable);

        void onSearchAction(TextView textView);

        /**
         * 删除
         */
        void onDeleteClick(ItemViewHolder itemViewHolder, MemberSelectedItem item);


        void onSetAdminClick(ItemViewHolder itemViewHolder, MemberSelectedItem item);
    }

    public interface ItemActionListener {
        void onItemClick(ItemViewHolder vh, MemberSelectedItem item);
    }


    // ---- The names GroupMemberFragment and the choose strategies (another version of this
    // screen) call; each leads to the member above that does the work.

    /** Whether position 0 is the search row (the fragment's search results list has none). */
    public boolean showSearchBar() {
        return true;
    }

    public void setData(@NonNull List<MemberSelectedItem> members) {
        setMembers(members);
    }

    public void setMyRole(String role) {
        setCurrentRole(role);
    }

    public void refresh() {
        refreshCheckBoxes();
    }

    public void refreshItem(SelectedItem item) {
        refreshItemCheck(item);
    }

    /** The host is in multiple choice now: the rows show their check boxes. */
    public void enableMultiMode() {
        refreshCheckBoxes();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        // The listener is stored as a MemberActionListener, so its default methods bridge the
        // adapter's callbacks to this interface.
        setListener(listener);
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        public MemberViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnMemberItemClickListener {
        void onClick(MemberViewHolder viewHolder, MemberSelectedItem item);

        /**
         * ItemViewHolder is a MemberViewHolder, so item clicks are handed to onClick unchanged.
         */
        default void onItemClick(ItemViewHolder viewHolder, MemberSelectedItem item) {
            onClick(viewHolder, item);
        }
    }

    /**
     * Maps the adapter's callbacks to other names: check changes go to onItemCheckedChange and
     * search actions to onSearch, while delete and set-admin taps do nothing by default.
     * Implementers still supply onItemClick and onSearchTextChanged.
     */
    public interface OnItemActionListener extends MemberActionListener {
        void onItemLongClick(ItemViewHolder vh, MemberSelectedItem item);

        void onItemCheckedChange(ItemViewHolder vh, MemberSelectedItem item, boolean checked);

        void onAvatarClick(ItemViewHolder vh, MemberSelectedItem item);

        void onSearch(TextView textView);

        @Override
        default void onItemCheckChanged(ItemViewHolder vh, MemberSelectedItem item, boolean checked) {
            onItemCheckedChange(vh, item, checked);
        }

        @Override
        default void onSearchAction(TextView textView) {
            onSearch(textView);
        }

        @Override
        default void onDeleteClick(ItemViewHolder itemViewHolder, MemberSelectedItem item) {
        }

        @Override
        default void onSetAdminClick(ItemViewHolder itemViewHolder, MemberSelectedItem item) {
        }
    }
}
