/*
 * Shows an organisation tree as a list of child departments and people, with a horizontal
 * breadcrumb row of the departments above it, either for browsing or for choosing users or
 * departments. fetchData starts navigateObservable, which resolves the starting user or
 * department, fills the breadcrumb and loads the last department's children into
 * OrganizationAdapter through navigateObservableSubscribe. Clicking a department row or a
 * breadcrumb entry calls spreadDept, which saves the list's scroll state, swaps currentNode and
 * reloads the cursor. When usePageLoad is true, mStorage and mLoadNextPageTask let the scroll
 * listener fetch further pages of currentNode. Selections are passed to env(), so the fragment
 * expects to run inside a chooser environment when not in normal mode.
 */
package com.drarezo.contacts.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.adapter.OrganizationAdapter;
import com.drarezo.contacts.adapter.OrganizationTitleAdapter;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.widget.McSearchView;
import com.branoro.ConnectApplication;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.widget.watermark.WaterContainer;

import com.jakewharton.rxbinding2.view.RxView;
import app.chat.util.WaterMarkBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrganizationFragment extends McChooseFragment implements UserAppAccess.Observer {

    /**
     * 普通模式，调整到联系人信息页面
     */
    public static final int MODE_NORMAL = 0;
    /**
     * 选择单人模式
     */
    public static final int MODE_SELECT_SINGLE_USER = 1;
    /**
     * 选择多人模式
     */
    public static final int MODE_SELECT_USER = 2;
    /**
     * 选择部门
     */
    public static final int MODE_SELECT_DEPT = 3;
    /**
     * Chooses row behaviour and what is loaded: modes below MODE_SELECT_DEPT load child
     * departments and users, MODE_SELECT_DEPT loads only child departments and drops the last
     * breadcrumb level.
     */
    public int mMode = MODE_NORMAL;
    public OrganizationAdapter mAdapter;
    public OrganizationTitleAdapter mTitleAdapter;
    public LinearLayoutManager mLinearLayoutManager;
    @BindView(R.id.org_list)
    public RecyclerView orgList;
    @BindView(com.drarezo.contacts.R.id.search)
    public McSearchView searchView;
    public OrgRequestHeaderBuilder mBuilder;
    public RecyclerView nodeTitle;
    public OrganizationUser currentUser;
    /**
     * Cleared by notifyDataSetChanged when the selected count is back to the original selected
     * count.
     */
    public HashSet<String> selectAllDeptIdSet = new HashSet<>();
    /**
     * Set through deptId() before fetchData runs; a non-empty value makes fetchData start from
     * this department instead of from currentUser.
     */
    public String navDeptId;
    /**
     * 当前显示的节点
     */
    public OrganizationNode currentNode;
    /**
     * 缓存部门状态
     */
    public ArrayMap<String, Parcelable> stateMap = new ArrayMap<>(8);
    /**
     * 分页存储结果
     */
    public PagerUserData.Storage mStorage = null;
    /**
     * 保存分页请求数据
     */
    public OrgObserver mLoadNextPageTask = null;

    /**
     * Only sets the mode; currentUser stays null, so fetchData resolves the signed-in user as the
     * starting point.
     */
    public static OrganizationFragment newInstance(int mode) {
        OrganizationFragment fragment = new OrganizationFragment();
        fragment.mMode = mode;
        return fragment;
    }

    /**
     * Keeps the default MODE_NORMAL and marks the fragment as visible to the user.
     */
    public static OrganizationFragment newInstance(OrganizationUser user) {
        OrganizationFragment fragment = new OrganizationFragment();
        fragment.currentUser = user;
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    /**
     * Each of these hooks returns false in the code shown, so searching, paging, root removal,
     * root-only titles and department counts are off unless that result differs at run time.
     */
    @McAspect
    public boolean showSearchLayout() {
        return false;
    }

    @McAspect
    public boolean usePageLoad() {
        return false;
    }

    @McAspect
    private boolean removeRoot() {
        return false;
    }

    @McAspect
    private boolean onlyRoot() {
        return false;
    }

    @McAspect
    private boolean showDepartmentCount() {
        return false;
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses an already inflated view, so ButterKnife binds the fields only once per view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.p_contacts_fragment_organization, container, false);
            ButterKnife.bind(this, fragmentView);
        }
        return fragmentView;
    }

    /**
     * Returns this so it can be chained after newInstance; it has effect only if called before
     * fetchData.
     */
    public OrganizationFragment deptId(String deptId) {
        navDeptId = deptId;
        return this;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        orgList.setLayoutManager(mLinearLayoutManager);
        View headerView = getLayoutInflater().inflate(R.layout.p_contacts_recycle_header_organization, orgList, false);
        nodeTitle = headerView.findViewById(R.id.node_title);
        mTitleAdapter = new OrganizationTitleAdapter();
        // A breadcrumb click trims the title row at the clicked position, keeping at least one
        // entry, then opens that department without an onSuccess action, so no title is appended.
        mTitleAdapter.setTitleClickListener((titleViewHolder, position, node) -> {
            if (mTitleAdapter.getItemCount() > 1) {
                mTitleAdapter.remove(position);
            }
            spreadDept((OrganizationDepart) node, null);
        });

        nodeTitle.setAdapter(mTitleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        nodeTitle.setLayoutManager(layoutManager);
        UserAppAccess.addObserver(getLifecycle(), this);
        mAdapter = new OrganizationAdapter(mMode, env());
        mAdapter.setListener(new OrganizationAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, OrganizationNode node, @Nullable SelectedItem selectedItem) {
                if (selectedItem != null) {
                    env().setResult(selectedItem);
                } else if (node instanceof OrganizationDepart) {
                    // The department is added to the breadcrumb only after its children load, so a
                    // failed load leaves the title row unchanged.
                    spreadDept((OrganizationDepart) node, () -> {
                        hideTipsDialog();
                        mTitleAdapter.addNode((OrganizationDepart) node);
                        nodeTitle.smoothScrollToPosition(mTitleAdapter.getItemCount());
                    });
                } else {
                    Intent intent = new Intent(getContext(), V5VCardActivity.class);
                    intent.putExtra("uid", node.getOrgId());
                    // Only OrganizationUser nodes carry an app key and department id; other nodes
                    // open the card with just the uid.
                    if (node instanceof OrganizationUser) {
                        BaseOrganizationUser user = (OrganizationUser) node;
                        intent.putExtra("appkey", user.getAppkey());
                        intent.putExtra("deptId", user.getDeptId());
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onItemCheckChanged(RecyclerView.ViewHolder holder, @NonNull SelectedItem selectedItem, boolean isSelected) {
                if (isSelected) {
                    env().addSelected(selectedItem);
                } else {
                    env().removeSelected(selectedItem);
                }
            }
        });
        // The breadcrumb row is placed as a header of the main list, so it scrolls with the list
        // and the adapter positions exclude it.
        HeaderAdapter headerAdapter = new HeaderAdapter(headerView, mAdapter);
        orgList.setAdapter(headerAdapter);
        closeAnim(nodeTitle);
        closeAnim(orgList);
        // throttleFirst drops clicks arriving within 100 ms of the last accepted one, so a double
        // tap opens one search screen.
        RxView.clicks(searchView).throttleFirst(100, TimeUnit.MILLISECONDS).compose(this.bindToLifecycle()).subscribe(o -> {
            if (mMode == MODE_NORMAL) { // 主搜索
                new V5SearchActivity.IntentBuilder(getContext()).withType(3).start();
            } else { // 选择联系人
                // Department choosing searches with type 2, user choosing with type 1, and normal
                // browsing uses type 3; the chooser limits and multiple flag are copied into the
                // search intent.
                int searchType = mMode == MODE_SELECT_DEPT ? 2 : 1;
                Intent intent = new V5SearchActivity.IntentBuilder(getContext())
                        .withMinSelectedCount(env().minSelectedCount())
                        .withMaxSelectedCount(env().maxSelectedCount())
                        .withActionType(env().getActionType())
                        .withCanChooseOwn(env().canChooseOwn())
                        .withSelect()
                        .withMultiple(env().isMultiple())
                        .withType(searchType)
                        .build();
                // Started from the host activity with request code 1, so the result arrives at the
                // activity rather than this fragment.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        if (env() != null) { // 是否强制多选
            env().forceMultiple();
        }
        orgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // mStorage exists only when usePageLoad was true at fetchData, so without paging
                // the listener does nothing.
                if (mStorage == null) {
                    return;
                }
                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page when the last visible row is within ten of the end, e.g. 50
                // items and last visible position 41 gives 41 > 40; a page number of 0 or a
                // request still running blocks a new load.
                if (lastVisibleItemPosition > (mAdapter.getItemCount() - 10) && mStorage.getPage() > 0 && (mLoadNextPageTask == null || mLoadNextPageTask.isDisposed())) { // 滑到底部啦
                    mLoadNextPageTask = new OrgObserver<Cursor>(getContext()) {
                        @Override
                        public void onSuccess(Cursor cursor) throws Exception {
                            mAdapter.changeCursor(cursor);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e("Scroll down load page:" + e.getMessage());
                        }
                    };
                    // Pages always come from currentNode, which spreadDept and navigateObservable
                    // keep in step with the shown list.
                    getChildrenCursorObservable(mBuilder, (OrganizationDepart) currentNode)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(mLoadNextPageTask);
                }
            }
        });
        UserAppAccess.addObserver(getLifecycle(), this);
    }

    @Override
    public void fetchData() {
        // A fresh builder and, when paging, a fresh Storage are made on every call, including the
        // reload after a sync event.
        mBuilder = OrgRequestHeaderBuilder.max();
        if (usePageLoad()) {
            mStorage = new PagerUserData.Storage();
        }
        if (!TextUtils.isEmpty(this.navDeptId)) {
            navigateTo(this.navDeptId, this.mMode == MODE_SELECT_DEPT);
        } else {
            // Department mode passes true so the starting department itself is not shown as the
            // last breadcrumb level.
            navigateTo(this.currentUser, this.mMode == MODE_SELECT_DEPT ? true : false);
        }
    }

    /**
     * Returns true when it moved up a level, letting the caller consume the back press; with one
     * or no breadcrumb entry it returns false.
     */
    public boolean goBack() {
        if (mTitleAdapter != null && mTitleAdapter.getItemCount() > 1) {
            int start = mTitleAdapter.getItemCount() - 2;
            mTitleAdapter.remove(start);
            // After trimming, the last remaining breadcrumb entry becomes the department to show.
            spreadDept((OrganizationDepart) mTitleAdapter.getNode(mTitleAdapter.getItemCount() - 1), null);
            return true;
        }
        return false;
    }

    public void navigateTo(String deptId, boolean removeLastItem) {
        // The department list is fetched only to check the id exists; an empty list becomes an
        // error that reaches onFailed and shows the load-failed tip.
        navigateObservableSubscribe(Organization.getInstance(getContext()).getDepartments(deptId)
                .concatMap(organizationDeparts -> {
                    if (organizationDeparts.isEmpty()) {
                        return Observable.error(new Exception("organizationDeparts.isEmpty()"));
                    }
                    return Observable.just(organizationDeparts);
                })
                .concatMap(organizationDeparts -> {
                    // A user carrying only the department id is built, which navigateObservable
                    // passes on unchanged when it has no uid.
                    OrganizationUser orgUser = new OrganizationUser();
                    orgUser.setDeptId(deptId);
                    return navigateObservable(orgUser, removeLastItem);
                }));
    }

    public void navigateTo(OrganizationUser orgUser, boolean removeLastItem) {
        navigateObservableSubscribe(navigateObservable(orgUser, removeLastItem));
    }

    public Observable<Cursor> navigateObservable(OrganizationUser orgUser, boolean removeLastItem) {
        // needLoad is true when no user was given or the given user has a uid; in that case the
        // signed-in user is fetched instead of using the given one.
        return Observable.just(orgUser == null || !TextUtils.isEmpty(orgUser.getUid()))
                .subscribeOn(Schedulers.io())
                .concatMap(needLoad -> {
                    if (needLoad && MucSdk.curUserInfo() != null) {
                        return Organization.getInstance(getContext()).getUser5(mBuilder, MucSdk.empId(), MucSdk.appKey(), null)
                                .map(organizationUser -> {
                                    // 没有部门ID时取当前用户的第一个部门
                                    if (TextUtils.isEmpty(organizationUser.getDeptId())) {
                                        try {
                                            // Falls back to the signed-in user's first department;
                                            // if that list is missing or empty the exception is
                                            // only printed and the user keeps no department.
                                            organizationUser.setDeptId(MucSdk.curUserInfo().getUserDeptInfoList().get(0).getDeptId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return organizationUser;
                                });
                    }
                    // Also reached when no user info is available, so a null orgUser is passed on
                    // as is.
                    return Observable.just(orgUser);
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .concatMap(currentUser -> {
                    Observable<List<OrganizationDepart>> mObservable = Organization.getInstance(getContext())
                            .deptsAndEmpsInit(mBuilder, currentUser);
                    // When the stored contact access list differs from the configured one,
                    // accessFilter runs first and the department chain is loaded after it
                    // finishes.
                    if (!TextUtils.equals(ConnectApplication.getInstance().getContactAccessList(), Organization.getInstance(getContext()).getConfigContactAccess())) {
                        return Organization.getInstance(getContext()).accessFilter()
                                .concatMap(filtered -> mObservable);
                    }
                    return mObservable;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(departList -> {
                    List<OrganizationNode> titleList = new ArrayList<>();
                    // Builds the title list: departments only, root only, or root followed by
                    // departments; e.g. root R and chain [A, B] give [R, A, B].
                    if (removeRoot()) {
                        titleList.addAll(departList);
                    } else {
                        titleList.add(Organization.getInstance(getContext()).getRoot());
                        if (!onlyRoot()) {
                            titleList.addAll(departList);
                        }
                    }
                    if (titleList.isEmpty()) { // 防止没有公司
                        titleList.add(Organization.getInstance(getContext()).getRoot());
                    }
                    // With removeLastItem, [R, A, B] becomes [R, A], so A's children, including B,
                    // are listed; a single entry is never removed.
                    if (removeLastItem && titleList.size() > 1) { // 不显示最后一级部门
                        titleList.remove(titleList.size() - 1);
                    }
                    mTitleAdapter.setNodes(titleList);
                    mTitleAdapter.notifyDataSetChanged();
                    nodeTitle.smoothScrollToPosition(titleList.size());
                    // The last title is cast to OrganizationDepart, so the root and every chain
                    // entry must be departments.
                    return (OrganizationDepart) titleList.get(titleList.size() - 1);
                })
                .observeOn(Schedulers.io())
                .flatMap(organizationDepart -> {
                    // currentNode is set here, before loading, so the paging listener and
                    // spreadDept see the department being shown.
                    currentNode = organizationDepart;
                    if (mMode < MODE_SELECT_DEPT) {
                        return getChildrenCursorObservable(mBuilder, organizationDepart);
                    }
                    return Organization.getInstance(getContext()).getChildrenDeptCursor(organizationDepart);
                });
    }

    /**
     * Without paging the full child cursor is returned; with paging the stored page number picks
     * the page, so mStorage must exist when usePageLoad is true.
     */
    private Observable<Cursor> getChildrenCursorObservable(OrgRequestHeaderBuilder builder, OrganizationDepart depart) {
        if (!usePageLoad()) {
            return Organization.getInstance(getContext()).getChildrenCursor(builder, depart);
        }
        return Organization.getInstance(getContext()).getChildrenCursorByPage(mStorage, builder, depart, mStorage.getPage());
    }

    public void navigateObservableSubscribe(Observable<Cursor> observable) {
        OrgObserver<Cursor> observer = new OrgObserver<Cursor>(getContext()) {
            @Override
            public void onSuccess(Cursor cursor) throws Exception {
                mAdapter.changeCursor(cursor);
                hideTipsDialog();
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A permission failure shows a non-cancellable dialog whose OK button backs out of
                // the screen; other failures show a tip and forward the error to the chooser.
                if (throwable instanceof NoPermissionException) {
                    hideTipsDialog();
                    new AlertDialog.Builder(getActivity())
                            .setMessage(throwable.getMessage())
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                getActivity().onBackPressed();
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    showTips(3, getString(R.string.p_contacts_load_failed));
                    MLog.e(throwable);
                    if (env() != null) {
                        env().getSelectHandler().onError2(throwable);
                    }
                }
            }
        };
        // bindToLifecycle ends the subscription with the fragment, so results are not delivered
        // after it is gone.
        observable.compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 继续下一层
     */
    private void spreadDept(@NonNull OrganizationDepart organizationDepart, @Nullable Action onSuccess) {
        // Reopening the department already shown does nothing, so a click on the current
        // breadcrumb entry neither reloads nor runs onSuccess.
        if (currentNode == organizationDepart) {
            return;
        }
        if (currentNode != null) {  // 保存当前部门的滚动状态
            // The scroll position is saved before currentNode changes so it is stored under the
            // department being left.
            stateMap.put(currentNode.getId(), mLinearLayoutManager.onSaveInstanceState());
        }
        currentNode = organizationDepart;
        // Disposing the pending page request stops a late page of the old department from
        // replacing the new list.
        if (mLoadNextPageTask != null) {
            mLoadNextPageTask.dispose();
        }
        (mMode < MODE_SELECT_DEPT ? getChildrenCursorObservable(mBuilder, organizationDepart) : Organization.getInstance(getContext()).getChildrenDeptCursor(organizationDepart))
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new OrgObserver<Cursor>(getContext()) {
                    @Override
                    public void onSuccess(Cursor organizationNodes) throws Exception {
                        mAdapter.changeCursor(organizationNodes);
                        mLinearLayoutManager.onRestoreInstanceState(stateMap.get(organizationDepart.getDeptId()));
                        // The breadcrumb is scrolled after 500 ms so the title added by onSuccess
                        // is in the adapter before scrolling to its end.
                        nodeTitle.postDelayed(() -> nodeTitle.smoothScrollToPosition(nodeTitle.getAdapter().getItemCount()), 500);
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                        hideTipsDialog();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        showTips(3, getString(R.string.p_contacts_load_failed));
                        MLog.e(throwable);
                        if (env() != null) {
                            env().getSelectHandler().onError2(throwable);
                        }
                    }
                });
    }

    @Override
    public void notifyDataSetChanged() {
        // When the selection count equals the original count, counting null as 0, the remembered
        // select-all departments are cleared before the list redraws.
        if (env().getSelectedItemSet().size() == (env().getOriginalSelectedItemSet() == null ? 0 : env().getOriginalSelectedItemSet().size())) {// 全选情况下，同步全选情况
            selectAllDeptIdSet.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMultiMode(boolean isMulti) {
        notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Leaving department selection discards the current selection before the parent handles
        // the back press.
        if (mMode == MODE_SELECT_DEPT && env() != null) {
            env().clearSelected();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Storage is released before the parent teardown.
        if (mStorage != null) {
            mStorage.destroy();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSyncFinish(HideSyncLoadingEvent event) {
        fetchData();
    }

    @Override
    public void refreshAccess() {
        // The watermark is applied only when the build allows it; otherwise orgList is wrapped
        // with no drawable.
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            if (UserAppAccess.hasOrgWaterMark()) {
                WaterContainer.wrap(orgList, WaterMarkBuilder.buildDefaultWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName()));
            } else {
                WaterContainer.wrap(orgList, (Drawable) null);
            }
        }
    }

    /**
     * Zero durations and no change animations make cursor swaps redraw rows at once instead of
     * animating them.
     */
    private void closeAnim(RecyclerView mRecyclerView) {
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Failures of this type make the load observer show a blocking dialog and leave the screen.
     */
    public static class NoPermissionException extends IllegalStateException {

        public NoPermissionException(String message) {
            super(message);
        }
    }

}
