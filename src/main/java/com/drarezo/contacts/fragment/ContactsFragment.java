/*
 * Shows the user's contacts as one collapsible section per group in a RecyclerView, below a fixed
 * header of shortcuts. A load goes through refreshContactList, which either starts the
 * pull-to-refresh animation (whose listener loads) or calls getDefaultContactsGroupById directly.
 * Fetched groups are cached as JSON in ConfigBean, and refreshView turns them into one
 * ContactsAdapter per group, wrapped with the shared header in a HeaderAdapter.
 * adapterDataObserver shows or hides the empty layout after each load or adapter change; it is
 * created in doOnViewCreated, so no load may finish before that. EventBus contact and sync events
 * trigger reloads, and refreshAccess adjusts the header to the user's access rights.
 */
package com.drarezo.contacts.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.adapter.ContactsAdapter;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.session.activity.GroupActivity;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.fragment.McLazyFragment;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.out.css.R;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.serviceno.ServiceGroupActivity;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.jakewharton.rxbinding2.view.RxView;
import app.aspect.TipsDisplay;
import app.display.StatusBarHelper;
import app.config.rx.transformer.BindingTransformer;
import app.core.ui.menu.popup.MorePopupMenu;
import app.chat.util.WaterMarkBuilder;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lazy fragment whose loading starts in fetchData; onCreate registers it as a UserAppAccess
 * observer tied to its lifecycle.
 */
@NBSInstrumented
public class ContactsFragment extends McLazyFragment implements TipsDisplay, UserAppAccess.Observer {

    /**
     * Filled by ButterKnife.bind in createView; these views cannot be used before that call.
     */
    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public SmartRefreshLayout pullRefreshLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_more)
    public AppCompatImageButton moreBtn;
    @BindView(com.exmidea.R.id.title_layout)
    public View titleLayout;

    /**
     * Created in doOnViewCreated; refreshView calls onChanged on it directly and registers it on
     * every new HeaderAdapter.
     */
    public RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Sum of users over all groups in the latest non-null load; it is reset to 0 at the start of
     * each one, and 0 makes refreshView fall back to emptyAdapter.
     */
    public int userCount;
    /**
     * Adapter currently set on mRecyclerView: either emptyAdapter or headerView followed by one
     * ContactsAdapter per group.
     */
    public HeaderAdapter headerAdapter;
    /**
     * Header-only adapter built once in doOnViewCreated and reused whenever a load finds no users.
     */
    public HeaderAdapter emptyAdapter;
    public McEmptyLayout emptyLayout;
    /**
     * When true, fetchData starts a load; HideSyncLoadingEvent sets it while the fragment is not
     * resumed, so the reload happens on the next fetch.
     */
    public boolean refreshContactList = true;
    /**
     * Single header row shared by every HeaderAdapter; refreshAccess toggles its file-transfer
     * entry.
     */
    public View headerView;

    /**
     * Inflated with mRecyclerView as parent but not attached, so RecyclerView layout params apply
     * while the HeaderAdapter attaches it. Each entry opens its own screen; the service-number
     * screen gets the result of UserAppAccess.hasIM_MPM_SUBSCRIBE().
     */
    private View createHeader() {

        View header = LayoutInflater.from(getContext()).inflate(com.branoro.connect.R.layout.p_contacts_header, mRecyclerView, false);

        header.findViewById(com.branoro.connect.R.id.group_layout).setOnClickListener(v -> {
            // Each click body sits between instrumentation enter and exit calls; new click
            // handlers keep the same pair.
            NBSActionInstrumentation.onClickEventEnter(v);
            startActivity(new Intent(getContext(), GroupActivity.class));
            NBSActionInstrumentation.onClickEventExit();
        });

        header.findViewById(com.drarezo.contacts.R.id.search).setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            V5SearchActivity.start(getContext());
            NBSActionInstrumentation.onClickEventExit();
        });

        header.findViewById(com.branoro.connect.R.id.organization_layout).setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            startActivity(new Intent(getContext(), OrganizationActivity.class));
            NBSActionInstrumentation.onClickEventExit();
        });
        header.findViewById(com.branoro.connect.R.id.service_no_layout).setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            ServiceGroupActivity.Companion.start(v.getContext(), UserAppAccess.hasIM_MPM_SUBSCRIBE());
            NBSActionInstrumentation.onClickEventExit();
        });
        // Called last so the hook receives a header whose click handlers are already set.
        initHeaderView(header);
        return header;

    }

    // Empty hook marked for @McAspect
    @McAspect
    private void initHeaderView(View header) {
    }

    /**
     * Loads all contact groups with OrgRequestHeaderBuilder.max() headers, disposed with the
     * lifecycle. On success the list is rendered and, if non-null, cached under "user_contacts".
     * On failure null is rendered, which only updates the empty state and stops the spinner.
     * Either way a ChangeEvent is posted.
     */
    private void getDefaultContactsGroupById() {

        Organization.getInstance(getContext()).getListContactsGroup(OrgRequestHeaderBuilder.max())
                .compose(bindToLifecycle())
                .subscribe(new OrgObserver<Result<List<ContactGroup>>>(getContext()) {
                    @Override
                    public void onSuccess(Result<List<ContactGroup>> result) {
                        // refreshView touches views, so it is posted to the UI thread; null data
                        // takes refreshView's null branch.
                        runOnUiThread(() -> refreshView(result.getData()));
                        if (result.getData() != null) {
                            ConfigBean.getInstance().config("user_contacts", new Gson().toJson(result.getData()));
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        runOnUiThread(() -> refreshView(null));
                    }

                    @Override
                    public void onFinal() {
                        EventBus.getDefault().post(new ContactChangeEvent.ChangeEvent());
                    }
                });

    }

    /**
     * Empty when there is no header adapter or none of its child ContactsAdapters has users;
     * emptyAdapter holds no ContactsAdapter, so it always counts as empty.
     */
    private boolean isContactsEmpty() {
        if (headerAdapter != null) {
            for (RecyclerView.Adapter adapter : headerAdapter.getAdapters()) {
                if (adapter instanceof ContactsAdapter && ((ContactsAdapter) adapter).getUserCount() > 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * With tipsDialog, waits 500 ms, then either starts the refresh animation, whose listener
     * loads, or loads directly if the layout is not shown. If a refresh is already running, the
     * filter drops the value and nothing happens. Without tipsDialog, loads at once.
     */
    private void refreshContactList(boolean tipsDialog) {

        if (tipsDialog) {

            // isRefreshing is read once at call time, not after the delay.
            Observable.just(pullRefreshLayout.isRefreshing())
                    .filter(refreshing -> !refreshing)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<Boolean>(getContext()) {
                        @Override
                        public void report(Context context, Throwable e) {
                        }

                        @Override
                        public void onFailed(Throwable t) {
                            // Stops the refresh animation on error so it does not keep spinning.
                            pullRefreshLayout.finishRefresh();
                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // autoRefresh reaches getDefaultContactsGroupById through the listener
                            // set in doOnViewCreated, so calling it here as well would load twice.
                            if (pullRefreshLayout.isShown()) {
                                pullRefreshLayout.autoRefresh();
                            } else {
                                getDefaultContactsGroupById();
                            }
                        }
                    });
        } else {
            getDefaultContactsGroupById();
        }

    }

    /**
     * For non-null data, builds adapters in group order, each with its member count taken from the
     * contactUserMaps size (0 when that is null), and swaps them in on the main thread. Null data
     * keeps the current adapter and only refreshes the empty state and stops the refresh.
     */
    private void refreshView(List<ContactGroup> data) {
        if (data != null) {

            userCount = 0;

            Observable.fromIterable(data).map(g -> {
                if (g.getContactUserMaps() != null) {
                    g.setMembers(g.getContactUserMaps().size());
                } else {
                    g.setMembers(0);
                }
                ContactsAdapter adapter = new ContactsAdapter(getContext());
                adapter.setGroup(g);
                // Confirms before deleting, naming the user's cn or, without a user object, the
                // uid; the positive button calls requestDelete with the row position.
                adapter.setUserDeleteListener((contactUserMap, pos) -> {
                    if (contactUserMap != null && getActivity() != null) {
                        McDialogFragment.newInstance(new AlertDialog.Builder(getActivity())
                                .setMessage(String.format(getString(com.branoro.connect.R.string.del_contact_confirm), contactUserMap.getUser() != null ? contactUserMap.getUser().getCn() : contactUserMap.getUid()))
                                .setPositiveButton(com.branoro.wrap.R.string.confirm, (dialog, which) -> {
                                    requestDelete(contactUserMap, pos);
                                })
                                .setNegativeButton(com.branoro.wrap.R.string.cancel, null).create())
                                .show(getFragmentManager());
                    }
                });
                adapter.setItemClickListener((view, contactUserMap, position) -> {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), V5VCardActivity.class);
                        intent.putExtra("uid", contactUserMap.getUid());
                        intent.putExtra("appkey", contactUserMap.getAppKey());
                        // deptId falls back to an empty string when the contact has no user
                        // object.
                        intent.putExtra("deptId", contactUserMap.getUser() != null ? contactUserMap.getUser().getDeptId() : "");
                        getActivity().startActivity(intent);
                    }
                });
                // Scrolls a tapped group upward when its top is below mid-list. For example, a
                // list height of 1000 and a top of 700 give 700 - 500 = 200; a top of 500 or less
                // gives 0 and no scroll. It also needs isExpanded() to be false when read, and
                // runs after 200 ms.
                adapter.setGroupClickListener((view, group, position) -> {
                    Observable.just(view)
                            .map(v -> {
                                int height = mRecyclerView.getHeight() / 2;
                                int scroll = view.getTop() > height == true ? view.getTop() - height : 0;
                                return scroll;
                            })
                            .filter(scroll -> scroll > 0 && !adapter.isExpanded())
                            .doOnNext(scroll -> mRecyclerView.postDelayed(() -> {
                                mRecyclerView.smoothScrollBy(0, scroll);
                            }, 200))
                            .subscribe();
                });
                // Runs once per group while the list is built; the onSuccess branch compares the
                // total against zero.
                userCount += adapter.getUserCount();
                return adapter;
            })
                    .toList()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<ContactsAdapter>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<ContactsAdapter> adapters) {
                            if (userCount > 0) {
                                // The array is sized to data.size(), matching the adapter list
                                // because each group maps to exactly one adapter.
                                headerAdapter = new HeaderAdapter(headerView, adapters.toArray(new ContactsAdapter[data.size()]));
                            } else {
                                // No users in any group: fall back to the header-only adapter so
                                // the empty message shows beneath the header.
                                headerAdapter = emptyAdapter;
                            }
                            mRecyclerView.setAdapter(headerAdapter);
                            try {
                                // Registering keeps the empty state in step with later adapter
                                // changes. Registering an observer that is already registered
                                // throws, which happens when emptyAdapter is reused, and that
                                // exception is swallowed here.
                                headerAdapter.registerAdapterDataObserver(adapterDataObserver);
                            } catch (Exception e) {
                            }
                            finishLoading();

                        }

                        @Override
                        public void onError(Throwable e) {
                            MLog.e(e);
                            finishLoading();
                        }

                        // Shared end for success and error: recompute the empty state, then stop
                        // the refresh animation.
                        public void finishLoading() {
                            adapterDataObserver.onChanged();
                            pullRefreshLayout.finishRefresh();
                        }
                    });
        } else {
            adapterDataObserver.onChanged();

            pullRefreshLayout.finishRefresh();
        }
    }

    /**
     * Removes the contact on the server for the current user, showing loading when subscribed and
     * hiding it when the call ends. On success it drops the contact from the local ContactBean
     * store and reloads all groups; failures are logged.
     */
    private void requestDelete(ContactUserMap contactUserMap, int pos) {
        Organization.getInstance(getContext()).getOrgClient()
                .removeContact(MucSdk.appKey(), MucSdk.uid(), contactUserMap.getUid(), contactUserMap.getAppKey())
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::hideTipsDialog)
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .subscribe(new McObserver<Result>(getContext()) {
                    @Override
                    public void report(Context context, Throwable e) {
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }

                    @Override
                    public void onSuccess(Result result) {
                        ContactBean.getInstance(CommonApplication.getAppContext()).removeContact(contactUserMap.getUid(), contactUserMap.getAppKey());
                        getDefaultContactsGroupById();
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        MLog.e(t);
                    }
                });
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.p_contacts_fragment_contacts, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Order matters: headerView must exist before emptyAdapter is built and before its height is
     * measured for the empty-layout padding, and adapterDataObserver is created here before any
     * load can finish.
     */
    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Status bar placeholder above the title: grey on API 21-22, white otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Inserting at index 0 of the title's parent places the status bar view above the
            // title.
            ViewGroup parent = (ViewGroup) titleLayout.getParent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                parent.addView(StatusBarHelper.createStatusBarView(getActivity(),
                        Color.rgb(189, 189, 189)), 0);
            else
                parent.addView(StatusBarHelper.createStatusBarView(getActivity(),
                        Color.WHITE), 0);
        }
        mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        headerView = createHeader();
        // One instance serves as both the current adapter and the fallback, so an empty load
        // reuses it.
        headerAdapter = emptyAdapter = new HeaderAdapter(headerView);
        mRecyclerView.setAdapter(headerAdapter);
        pullRefreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));

        // A pull loads directly; the tipsDialog path would call autoRefresh again.
        pullRefreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> refreshContactList(false));

        // Top padding equals the measured header height plus p_main_contacts_header_height, so the
        // empty message appears below the header.
        emptyLayout = McEmptyLayout.bindTarget(mRecyclerView)
                .padding(0, SizeUtils.getMeasuredHeight(headerView) + getResources().getDimensionPixelSize(com.branoro.connect.R.dimen.p_main_contacts_header_height), 0, 0)
                .requestShowTargetView();
        emptyLayout.setStateAppearance(0, com.branoro.connect.R.string.p_contacts_no_contact, com.branoro.connect.R.drawable.mc_ic_empty_layout_no_contact);
        // Visible from the start because nothing has loaded yet.
        emptyLayout.setVisibility(View.VISIBLE);

        adapterDataObserver = new McEmptyLayout.SimpleAdapterDataObserver() {
            @Override
            public void onChanged() {
                // No adapter at all also counts as empty.
                if (mRecyclerView.getAdapter() == null || isContactsEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        };
        // throttleFirst ignores further taps within 100 ms of the first; the subscription ends
        // with the lifecycle.
        RxView.clicks(moreBtn)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> MorePopupMenu.show(ContactsFragment.this, moreBtn, null, MorePopupMenu.defaultOptions()));
    }

    /**
     * Refreshes the access-dependent header first, then loads with the delayed animation if
     * refreshContactList is set.
     */
    @Override
    public void fetchData() {
        refreshAccess();
        if (refreshContactList) {
            refreshContactList(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the lifecycle ties the observer registration to this fragment's lifecycle.
        UserAppAccess.addObserver(getLifecycle(), this);
    }

    /**
     * Wraps the list with a watermark built from the uid and user name when DifferentBean enables
     * it. The file-transfer entry shows only when showMyPc is true, and opens a chat whose peer id
     * is the own uid twice, joined by sidDelimiter, with chatType 1. Before doOnViewCreated,
     * headerView is null and the header part is skipped.
     */
    @Override
    @McAspect
    public void refreshAccess() {
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            WaterContainer.wrap(mRecyclerView, WaterMarkBuilder.buildDefaultWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName()));
        }
        if (headerView != null) {
            View filesLayout = headerView.findViewById(com.branoro.connect.R.id.file_tran_layout);
            if (UserAppAccess.showMyPc()) {
                filesLayout.setVisibility(View.VISIBLE);
                filesLayout.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    String peerId = MucSdk.uid()
                            + BuildConfigHelper.sidDelimiter()
                            + MucSdk.uid();
                    V5ChatActivity.intent(getActivity()).sid(peerId).name(getString(com.branoro.connect.R.string.p_contacts_file_transfer)).chatType(1).uid(MucSdk.uid()).start();
                    NBSActionInstrumentation.onClickEventExit();
                });
            } else {
                filesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes hidden, calls closeAllItems on each group adapter; non-contact
        // adapters and nulls are skipped.
        if (!isVisibleToUser && headerAdapter != null && headerAdapter.getAdapters() != null) {
            for (RecyclerView.Adapter adapter : headerAdapter.getAdapters()) {
                if (adapter != null) {
                    if (adapter instanceof ContactsAdapter) {
                        ((ContactsAdapter) adapter).closeAllItems();
                    }
                }
            }
        }
    }

    @Override
    public void showTips(boolean visible) {

    }

    /**
     * Contacts added or removed elsewhere trigger a reload with the delayed refresh animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ContactChangeEvent.AddContactEvent event) {
        refreshContactList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ContactChangeEvent.RemoveContactEvent event) {
        refreshContactList(true);
    }

    /**
     * Sync finished: reload at once if resumed, otherwise set the flag so fetchData reloads when
     * the fragment is next fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final HideSyncLoadingEvent event) {

        if (isResumed()) {
            refreshContactList(false);
        } else {
            refreshContactList = true;
        }
    }

}
