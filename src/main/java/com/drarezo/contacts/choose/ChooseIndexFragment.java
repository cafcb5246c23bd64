/*
 * Builds the first page of a contact picker: a RecyclerView whose header holds search,
 * organization, group, focused-contact, file-transfer and group-creation entries, above a list of
 * recent chat sessions. On the first doOnViewCreated it wires each header entry to push a child
 * fragment through env().addFragment, start an activity, or return an item through
 * env().setResult. Later calls only refresh checkboxes. fetchData loads sessions on an IO thread,
 * filters them, attaches a local team or organization user to each, and hands the resulting items
 * to the adapter on the main thread. Selection state lives in env()'s selected-item set, which the
 * file-transfer row, the adapter listeners and setMultiMode all read and change.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.adapter.LatestChatsAdapter;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.loader.SessionQuery;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.SessionFilterType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.session.activity.PrivateGroupActivity;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 通讯录选择主界面
 * 显示最近聊天，以及群组、特别关注、组织架构等入口。
 */
@NBSInstrumented
public class ChooseIndexFragment extends McChooseFragment implements UserAppAccess.Observer {

    @BindView(R.id.index_list)
    public RecyclerView indexList;
    /**
     * Assigned a StickyHeadersLinearLayoutManager during the first doOnViewCreated.
     */
    public LinearLayoutManager layoutManager;
    public LatestChatsAdapter mAdapter;
    /**
     * Set during the first doOnViewCreated; fetchSessionData dereferences it inside both stream
     * stages, so sessions can only be fetched after the view has been set up once.
     */
    public SidManager sidManager;
    public LinearLayout privateGroupCreateBtn;
    public LinearLayout selectDeptBtn;
    public LinearLayout organizationItem;
    public LinearLayout groupItem;
    public LinearLayout focusedItem;
    public LinearLayout fileTransferItem;
    public ImageView fileTransferCheck;
    public View searchView;

    /**
     * True when the original selection is null or empty, or when its first element is not a
     * UserSelectedItem. For example, a set whose first item is a UserSelectedItem gives false, and
     * the create-group and department buttons then stay hidden.
     */
    public boolean showCreateGroupOption;

    /**
     * Filtering runs inside fromCallable and mapping runs in map; subscribeOn(Schedulers.io())
     * places both off the main thread, and observeOn moves only the final callbacks back to it.
     */
    private void fetchSessionData() {
        Observable.fromCallable(() -> {
            List<IMSession> sessions = SessionManagerAccessor.getSessionManager().queryByAidType(0, SessionFilterType.ALL);

            //只保留与他人的具名单聊会话，以及允许选择群聊时的群聊会话
            Iterator<IMSession> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                IMSession session = iterator.next();
                // The session's cross-domain app key and the current app key are both passed to
                // getType, so the sid is classified relative to the signed-in tenant.
                String appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.getSid());
                String myAppKey = MIMClient.getAppKey();
                // Because && binds tighter than ||, a session is kept if it is a contact sid that
                // is not the current user and has a non-empty name, or if group selection is
                // allowed and it is a group chat. For example, an unnamed contact session is
                // removed, while a group session survives only when allowsGroupSelection() is
                // true.
                if (!(sidManager.getType(session.getSid(), appKey, myAppKey) == SidType.CONTACT
                        && !session.getUid().equals(MucSdk.uid())
                        && !TextUtils.isEmpty(session.getName())
                        || env().getSelectHandler().allowsGroupSelection() && sidManager.getType(session.getSid(), appKey, myAppKey) == SidType.GROUPCHAT)) {
                    iterator.remove();
                }
            }

            return sessions;
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .map(sessions -> {
                    List<SelectedItem> selectedItems = new ArrayList<>();
                    //进行匹配，会话和用户
                    Collection<TeamInfo> categoryGroupList = GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList();
                    for (IMSession session : sessions) {
                        SessionQuery.decorate(session);
                        session.serial();
                        SessionSelectedItem item = null;
                        String appKey = null;
                        String myAppKey = MIMClient.getAppKey();
                        // Group sessions become items only when a local team is found. If the
                        // lookup returns null or throws, that one session is silently dropped
                        // while the rest of the loop continues.
                        if (sidManager.getType(session.getSid(), SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.getSid()), myAppKey) == SidType.GROUPCHAT) {
                            try {
                                TeamInfo groupTeam = GroupManagerAccessor.getGroupManager().getTeam(session.getSid(), DataFetchType.LOCAL);
                                if (groupTeam != null) {
                                    //需要做个标记这个群是否是此刻在分组里
                                    groupTeam.setTag(categoryGroupList.contains(groupTeam));
                                    session.setTag(groupTeam);
                                    item = new SessionSelectedItem(session);
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            // The item is created before the try block, so a contact session still
                            // appears even when the tenant, user or friend lookup throws; it just
                            // has no user tag in that case.
                            item = new SessionSelectedItem(session);
                            try {
                                //计算会话对应的租户
                                if (session.getMessage() != null) {
                                    if (TextUtils.equals(session.getMessage().getFId(), MucSdk.uid())) {
                                        //如果来自本人，则取to租户
                                        appKey = session.getMessage().getApp_key();
                                    } else {
                                        //取from租户
                                        appKey = session.getMessage().getfApp();
                                    }
                                }
                                //默认设置为当前租户
                                if (TextUtils.isEmpty(appKey)) {
                                    appKey = MucSdk.appKey();
                                }
                                // 最近聊天中查询用户最新的状态
                                OrganizationUser user = OrgDaoFactory.getUserDao(getContext()).searchUserByUid(session.getUid(), appKey);
                                // 查询这个用户是否是好友联系人
                                boolean isContact = ContactBean.getInstance(getContext()).isFriend(session.getUid(), appKey);
                                if (user != null) {
                                    //做个标记，这个用户是否是好友
                                    user.setTag(isContact);
                                }
                                // The session tag is set even when no user was found, so it can be
                                // null; the item copies whatever the session holds.
                                session.setTag(user);
                                item.setTag(session.getTag());
                            } catch (Exception ignored) {
                            }

                        }

                        // A null item here means a group session had no local team.
                        if (item != null) {
                            selectedItems.add(item);
                        }
                    }

                    return selectedItems;
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<SelectedItem>>(getContext()) {
                    @Override
                    public void onSuccess(List<SelectedItem> selectedUserItems) throws Exception {
                        // Runs on the main thread because of observeOn, so the adapter is updated
                        // from the UI thread.
                        mAdapter.addData(selectedUserItems);
                    }

                    @Override
                    public void onFailed(@NonNull Throwable e) {
                        // Errors are only logged; no message is shown to the user.
                        MLog.e(e);
                    }

                    @Override
                    public void onFinal() {
                        hideTipsDialog();
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    /**
     * Returns the UserSelectedItem stored as the file-transfer row's tag when there is one.
     * Otherwise it builds a new item from the current uid, employee id and app key on every call,
     * so selection checks with that new instance depend on how SelectedItem compares for equality.
     */
    private UserSelectedItem getMyselfItem() {
        UserSelectedItem item = (UserSelectedItem) fileTransferItem.getTag();
        if (item == null) {
            OrganizationUser user = new OrganizationUser();
            user.setUid(MucSdk.uid());
            user.setEmpId(MucSdk.empId());
            user.setAppkey(MucSdk.appKey());
            item = new UserSelectedItem(user);
        }

        return item;
    }


    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only once and then reused, so bound fields and listeners
        // survive when the view is created again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.p_contacts_fragment_choose_index, container, false);
            ButterKnife.bind(this, fragmentView);
        }

        return fragmentView;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // All setup below runs only on the first load; on later calls only multi-select checkboxes
        // are refreshed, so the listeners are never registered twice.
        if (isFirstLoad()) {
            // Registered against the fragment's lifecycle, so access changes can toggle the
            // department button through refreshAccess.
            UserAppAccess.addObserver(getLifecycle(), this);

            layoutManager = new StickyHeadersLinearLayoutManager<>(getContext());
            indexList.setLayoutManager(layoutManager);
            // The header is inflated with indexList as its layout parent but is not attached;
            // HeaderAdapter places it as the first row.
            View headerView = getLayoutInflater().inflate(R.layout.p_contacts_recycle_header_index, indexList, false);
            searchView = headerView.findViewById(R.id.search_view);
            privateGroupCreateBtn = headerView.findViewById(R.id.private_group_create_btn);
            selectDeptBtn = headerView.findViewById(R.id.select_dept_btn);
            organizationItem = headerView.findViewById(R.id.organization_item);
            groupItem = headerView.findViewById(R.id.group_item);
            focusedItem = headerView.findViewById(R.id.focused_item);
            fileTransferItem = headerView.findViewById(R.id.file_transfer_item);
            // The checkbox id comes from the contacts module's R class, not the app R used
            // elsewhere.
            fileTransferCheck = fileTransferItem.findViewById(com.drarezo.contacts.R.id.checkbox);
            showCreateGroupOption = env().getOriginalSelectedItemSet() == null
                    || env().getOriginalSelectedItemSet().isEmpty()
                    || env().getOriginalSelectedItemSet().iterator().hasNext()
                    && !(env().getOriginalSelectedItemSet().iterator().next() instanceof UserSelectedItem);

            // Action type 4 shows the create-group entry when showCreateGroupOption allows it and
            // always hides file transfer. The department button is left to refreshAccess.
            if (env().getActionType() == 4) {
                if (showCreateGroupOption) {
                    privateGroupCreateBtn.setVisibility(View.VISIBLE);
                } else {
                    privateGroupCreateBtn.setVisibility(View.GONE);
                }
                fileTransferItem.setVisibility(View.GONE);
            } else if (!env().supportFileTransfer()) {
                privateGroupCreateBtn.setVisibility(View.GONE);
                selectDeptBtn.setVisibility(View.GONE);
                fileTransferItem.setVisibility(View.GONE);
            } else {
                privateGroupCreateBtn.setVisibility(View.GONE);
                selectDeptBtn.setVisibility(View.GONE);
                fileTransferItem.setVisibility(View.VISIBLE);
            }

            searchView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                V5SearchActivity.IntentBuilder builder = new V5SearchActivity.IntentBuilder(getContext());
                // The search screen gets type 1 when only users may be picked and type 5
                // otherwise, along with the same selection limits as this picker.
                int type = env().onlySelectUser() ? 1 : 5;
                Intent intent = builder.withSelect()
                        .withMultiple(env().isMultiple())
                        .withMinSelectedCount(env().minSelectedCount())
                        .withMaxSelectedCount(env().maxSelectedCount())
                        .withActionType(env().getActionType())
                        .withCanChooseOwn(env().canChooseOwn())
                        .withType(type)
                        .build();
                // Launched from the host activity with request code 1, so the search result
                // arrives in the activity's onActivityResult rather than in this fragment.
                getActivity().startActivityForResult(intent, 1);
                NBSActionInstrumentation.onClickEventExit();
            });

            //创建私有群入口
            privateGroupCreateBtn.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    startActivity(new Intent(getContext(), PrivateGroupActivity.class));
                };

                // If anything is already selected, the user must confirm switching to
                // private-group creation. With an empty selection the listener runs directly with
                // a null dialog, which it ignores.
                if (env().getSelectedItemSet().size() > 0) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.p_contacts_switch_create_way)
                            .setMessage(R.string.p_contacts_switch_private_create_tip)
                            .setPositiveButton(R.string.p_contacts_action_switch_create, listener)
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    listener.onClick(null, 0);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

            selectDeptBtn.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    // The current selection is cleared before the department picker (mode 3) is
                    // pushed, so earlier picks do not carry over.
                    env().clearSelected();
                    ((BaseActivity) getActivity()).setToolbarTitle(R.string.p_contacts_select_department);

                    OrganizationFragment fragment = OrganizationFragment.newInstance(3);
                    env().addFragment(fragment);
                };

                if (env().getSelectedItemSet().size() > 0) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.p_contacts_switch_create_way)
                            .setMessage(R.string.p_contacts_switch_dept_create_tip)
                            .setPositiveButton(R.string.p_contacts_action_switch_create, listener)
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    listener.onClick(null, 0);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

            organizationItem.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (env().supportCustomTitle()) {
                    ((BaseActivity) getActivity()).setToolbarTitle(R.string.p_contacts_organization);
                }
                // The organization picker gets mode 2 for multiple selection and mode 1 for single
                // selection.
                OrganizationFragment fragment = OrganizationFragment.newInstance(env().isMultiple() ? 2 : 1);
                env().addFragment(fragment);
                NBSActionInstrumentation.onClickEventExit();
            });

            groupItem.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (env().supportCustomTitle()) {
                    if (env().onlySelectUser()) {
                        ((BaseActivity) getActivity()).setToolbarTitle(R.string.p_contacts_select_from_groups);
                    } else {
                        ((BaseActivity) getActivity()).setToolbarTitle(R.string.p_contacts_select_my_group);
                    }
                }
                GroupsFragment fragment = GroupsFragment.newInstance();
                env().addFragment(fragment);
                NBSActionInstrumentation.onClickEventExit();
            });

            focusedItem.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (env().supportCustomTitle()) {
                    ((BaseActivity) getActivity()).setToolbarTitle(R.string.p_contacts_focused);
                }
                SpecialContactsFragment fragment = SpecialContactsFragment.newInstance();
                env().addFragment(fragment);
                NBSActionInstrumentation.onClickEventExit();
            });

            fileTransferItem.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // In multi mode, a tap toggles the current user in the selection and mirrors that
                // state on the checkbox. In single mode, the tap immediately returns the current
                // user as the result.
                if (env().isMultiple()) {
                    UserSelectedItem item = getMyselfItem();
                    Set<SelectedItem> items = env().getSelectedItemSet();
                    if (items.contains(item)) {
                        env().removeSelected(item);
                        fileTransferCheck.setSelected(false);
                    } else {
                        env().addSelected(item);
                        fileTransferCheck.setSelected(true);
                    }
                } else {
                    env().setResult(getMyselfItem());
                }
                NBSActionInstrumentation.onClickEventExit();
            });

            // Called before mAdapter exists, so only the file-transfer checkbox is prepared here;
            // setMultiMode's null check skips the adapter animation.
            setMultiMode(env().isMultiple());

            sidManager = SidManagerAccessor.getSidManager();

            mAdapter = new LatestChatsAdapter(env());
            mAdapter.setMultiSelectListener((holder, items, item, checked) -> {
                // A checkbox change is applied to the selection only when env().checkSelected
                // accepts the item; otherwise the selection set is left unchanged.
                if (env().checkSelected(item)) {
                    if (checked) {
                        env().addSelected(item);
                    } else {
                        env().removeSelected(item);
                    }
                }
            });
            mAdapter.setItemClickListener((holder, item) -> {
                // When only users are selectable, tapping a non-user session opens that group's
                // member list, and picking a member returns the member instead of the group.
                if (env().onlySelectUser() && !item.isUser()) {
                    GroupMemberFragment groupMemberFragment = GroupMemberFragment.newInstance(item.uniqueKey());
                    groupMemberFragment.setOnMemberItemClickListener((memberHolder, memberItem) -> {
                        env().setResult(memberItem);
                    });
                    env().addFragment(groupMemberFragment);
                } else {
                    env().setResult(item);
                }
            });

            // Arrow mode is enabled when only users are selectable, which matches the drill-down
            // into group members above.
            mAdapter.setArrowMode(env().onlySelectUser());

            // The session adapter is wrapped so the header view scrolls as the first row of the
            // same list.
            HeaderAdapter headerAdapter = new HeaderAdapter(headerView, mAdapter);
            indexList.setAdapter(headerAdapter);
        } else {
            // On later view creations, checkboxes are re-synced with the selection, which may have
            // changed in child fragments.
            if (env().isMultiple()) {
                mAdapter.refreshCheckboxes();
            }
        }
    }


    @Override
    public void fetchData() {
        fetchSessionData();
    }

    @Override
    public void notifyDataSetChanged() {
        // mAdapter is null until the first doOnViewCreated, so notifications that arrive earlier
        // are ignored.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        if (mAdapter != null) {
            mAdapter.refreshItem(item);
        }
    }

    @Override
    public void refreshAccess() {
        // The department button is shown only when create-group options are allowed, the user has
        // group-with-department access, and the action type is 4; in every other case it is
        // hidden.
        if (showCreateGroupOption && UserAppAccess.hasGroupWithDepartAccess() && env().getActionType() == 4) {
            selectDeptBtn.setVisibility(View.VISIBLE);
        } else {
            selectDeptBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMultiMode(boolean multi) {
        // Only the multi case changes the file-transfer checkbox: it gets the checkbox drawable,
        // its state is taken from the selection, and it is made visible. Passing false leaves the
        // checkbox untouched and only animates the adapter checkboxes.
        if (multi) {
            fileTransferCheck.setImageResource(R.drawable.mc_selector_checkbox);
            fileTransferCheck.setSelected(env().getSelectedItemSet().contains(getMyselfItem()));
            fileTransferCheck.setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            mAdapter.animateCheckboxes();
        }
    }
}
