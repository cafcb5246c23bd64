/*
 * Shows the user's groups in one RecyclerView, split into a starred section, a section of groups
 * the current user owns, and a section of groups the user only joined. getGroupData fetches teams
 * from the remote side on an IO thread, fetches the starred list, sorts the teams by owner, and
 * builds three GroupListAdapter objects into groupsAdapters. It wraps them in a HeaderAdapter with
 * a search header and sets that adapter on the list on the main thread. Team listener callbacks
 * either reload everything through getGroupData or edit the existing adapters in place, and the
 * in-place edits depend on a load having already filled groupsAdapters. dismissGroup and
 * leaveGroup send the request off the main thread and show errors as toasts.
 */
package com.drarezo.session.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.adapter.GroupListAdapter;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamLoadedListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.adapter.MergeAdapter;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.fragment.McBaseFragment;
import com.branoro.out.css.R;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.chat.util.WaterMarkBuilder;
import app.im.manager.GroupManagerAccessor;
import session.group.callback.GroupItemActionListener;
import session.group.callback.GroupListScrollListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

@NBSInstrumented
public class GroupFragment extends McBaseFragment implements TeamListener, UserAppAccess.Observer {
    /**
     * Filled by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every getGroupData run.
     */
    public HeaderAdapter headerAdapter;
    /**
     * Slot 0 is starred (list type 2), slot 1 is owned (type 0) and slot 2 is joined (type 1). All
     * slots are null until the first load's map step runs, and every reload replaces all three.
     */
    public GroupListAdapter[] groupsAdapters = new GroupListAdapter[3];

    public final void dismissGroup(TeamInfo team) {
        // The filter drops the request with a toast when the IM client is not logged in. If
        // getActivity() is null the check is skipped and the dismiss still goes ahead.
        Observable.just(team).filter(team1 -> {
            if (getActivity() != null && MIMClient.getStatus() != StatusCode.LOGIN_SUCCESS) {
                ToastUtils.showShort(getActivity(), com.branoro.connect.R.string.p_session_dissmiss_group_failed);
                return false;
            }
            return true;
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<TeamInfo>() {
                    @Override
                    public void accept(TeamInfo team) throws Exception {
                        // Runs on the IO thread. The success consumer below does nothing, and a
                        // failure reaches ImExceptionConsumer as a code and a message.
                        GroupManagerAccessor.getGroupManager().dismiss(team.getTeam_id(), MIMClient.getUsername());
                    }
                })
                .subscribe(new Consumer<TeamInfo>() {
                    @Override
                    public void accept(TeamInfo team) throws Exception {

                    }
                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String code, String msg) {
                        // Guards against the fragment being detached by the time the error
                        // arrives.
                        if (getContext() != null) {
                            ToastUtils.showShort(getContext(), ErrorTipBean.getErrorMsg(code, msg));

                        }
                    }
                });
    }

    /**
     * Reloads the whole list and rebuilds all three section adapters; the IM calls run on IO and
     * the adapter is set on the main thread.
     */
    private void getGroupData() {
        Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getTeams(DataFetchType.REMOTE))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(__ -> showLoading())
                .map(teamInfos -> {
                    List<TeamInfo> ownerGroups = new ArrayList<>();
                    List<TeamInfo> memberGroupList = new ArrayList<>();
                    List<TeamInfo> starGroups;
                    try {
                        // Blocks the IO thread on the remote starred list. Any failure is logged
                        // and the starred list falls back to a copy of the local category list.
                        starGroups = GroupManagerAccessor.getGroupManager().getRemoteCategoryGroupList().toFuture().get();
                    } catch (Exception e) {
                        MLog.e(e);
                        starGroups = new java.util.ArrayList<>(GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList());
                    }

                    for (TeamInfo teamInfo : teamInfos) {
                        // the tag marks whether the group is starred
                        teamInfo.setTag(starGroups.contains(teamInfo));
                        // A team whose owner equals the current uid goes to the owned list.
                        // TextUtils.equals treats two nulls as equal, so a null owner with a null
                        // uid also counts as owned.
                        if (TextUtils.equals(teamInfo.getOwner(), MucSdk.uid())) {
                            ownerGroups.add(teamInfo);
                        } else {
                            memberGroupList.add(teamInfo);
                        }
                    }
                    // The starred section is built from its own copy of starGroups, so a starred
                    // team also appears in the owned or joined section. For example, a starred
                    // team the user owns shows in both slot 0 and slot 1.
                    groupsAdapters[0] = new GroupListAdapter(2, new ArrayList<>(starGroups));
                    groupsAdapters[1] = new GroupListAdapter(0, ownerGroups);
                    // The owned and joined sections start collapsed; this code does not collapse
                    // the starred section.
                    groupsAdapters[1].setCollapsed(true);
                    groupsAdapters[2] = new GroupListAdapter(1, memberGroupList);
                    groupsAdapters[2].setCollapsed(true);

                    // One scroll listener and one item listener are shared by all three sections.
                    GroupListScrollListener searchListViewClickListener = new GroupListScrollListener(this);
                    GroupItemActionListener groupActionListener = new GroupItemActionListener(this);
                    groupsAdapters[0].setSelectListener(searchListViewClickListener);
                    groupsAdapters[1].setSelectListener(searchListViewClickListener);
                    groupsAdapters[2].setSelectListener(searchListViewClickListener);
                    groupsAdapters[0].setItemListener(groupActionListener);
                    groupsAdapters[1].setItemListener(groupActionListener);
                    groupsAdapters[2].setItemListener(groupActionListener);

                    // The search header goes ahead of the three sections, and tapping it opens
                    // group search.
                    headerAdapter = new HeaderAdapter(com.branoro.connect.R.layout.view_mc_gray_common_search, groupsAdapters);
                    headerAdapter.getHeaderViewAdapter().setOnItemClickListener(v -> V5SearchActivity.searchGroup(getActivity()));
                    return headerAdapter;
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<MergeAdapter>(Objects.requireNonNull(getContext())) {
                    // Toggles the empty-state layout attached to recyclerView and sets the
                    // no-group tip. The list is made INVISIBLE, not GONE, while the tip shows.
                    private void showEmptyState(boolean show) {
                        McEmptyLayout mcEmptyLayout = McEmptyLayout.bindTarget(recyclerView);
                        mcEmptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                        mcEmptyLayout.setStateAppearance(0, getString(com.branoro.connect.R.string.p_session_no_group_tip));
                        recyclerView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(MergeAdapter mergeAdapter) {
                        recyclerView.setAdapter(mergeAdapter);
                        // With 5 items or fewer in the merged adapter the empty tip is shown; with
                        // 6 or more the list is shown.
                        showEmptyState(mergeAdapter.getItemCount() <=5);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        // On failure the error is logged and the empty tip is shown in place of
                        // the list.
                        showEmptyState(true);
                    }

                    @Override
                    public void onFinal() {
                        // Closes the tips dialog at the end of the load; the
                        // TeamLoadedListener.failed callback closes it too.
                        GroupFragment.this.hideTipsDialog();
                    }
                });
    }

    /**
     * Returns true only when the coco feature is enabled and the team's client_custom JSON has
     * {"coco":{"open":true}}. If "coco" is missing, optJSONObject returns null and the next call
     * throws; malformed JSON also throws. In both cases the exception is caught and the method
     * returns false.
     */
    public final boolean isCoco(TeamInfo teamInfo) {
        if (CocoHelperKt.isCocoEnabled()) {
            try {
                if (TextUtils.isEmpty(teamInfo.getClient_custom())) {
                    return false;
                }
                JSONObject jsonObject = new JSONObject(teamInfo.getClient_custom());
                jsonObject = jsonObject.optJSONObject("coco");
                return jsonObject.optBoolean("open");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void leaveGroup(TeamInfo team) {
        Observable.just(team).filter(team1 -> {
            if (getActivity() != null && MIMClient.getStatus() != StatusCode.LOGIN_SUCCESS) {
                ToastUtils.showShort(getActivity(), com.branoro.connect.R.string.p_session_leave_group_failed);
                return false;
            }
            return true;
        }).map(new Function<TeamInfo, Boolean>() {
            @Override
            public Boolean apply(TeamInfo team) throws Exception {
                return GroupManagerAccessor.getGroupManager().leave(team.getTeam_id(), MIMClient.getUsername());
            }
        }).compose(this.bindToLifecycle()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        }, new ImExceptionConsumer() {
            @Override
            public void onError(String code, String msg) {
                // Skips the toast when the fragment is no longer attached.
                if (getContext() != null)
                    ToastUtils.showShort(getContext(), ErrorTipBean.getErrorMsg(code, msg));
            }
        });
    }

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    /**
     * Adds the team to, or removes it from, the starred section, then updates the star tag of the
     * same team in the owned and joined sections so all three agree. It expects a finished load to
     * have filled all three slots.
     */
    private void refreshStarGroup(@NonNull TeamInfo teamInfo, boolean needAdd) {
        if (needAdd) {
            groupsAdapters[0].addGroup(teamInfo);
        } else {
            groupsAdapters[0].removeGroup(teamInfo.getTeam_id());
        }
        groupsAdapters[1].setGroupTag(teamInfo, needAdd);
        groupsAdapters[2].setGroupTag(teamInfo, needAdd);
    }

    public final void showCoCoDialog(TeamInfo team) {
        try {
            // Reads the current user's member record for this team from local data. If this or
            // building the dialog throws, the error is logged and no dialog appears.
            Member member = GroupManagerAccessor.getGroupManager().getMember(team.getTeam_id(), MucSdk.uid(), MucSdk.appKey(), DataFetchType.LOCAL);
            new AlertDialog.Builder(getActivity()).setMessage(com.branoro.connect.R.string.p_session_group_setting_coco_dialog).setPositiveButton(com.branoro.connect.R.string.p_session_group_setting_coco, (dialog, which) -> {
                // Opens the team's session with the "edit" role for the member fetched above.
                CocoHelperKt.openSessionWithRole(getActivity(), team.getTeam_id(), member, "edit");
            }).setNegativeButton(com.branoro.news.R.string.back, null).show();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void addStarGroup(@NonNull TeamInfo teamInfo) {
        // Defers the update until the calling thread's message queue is idle, then runs it on the
        // UI thread. Looper.myQueue() needs the calling thread to have a Looper, and returning
        // false removes the idle handler after one run.
        Looper.myQueue().addIdleHandler(() -> {
            runOnUiThread(() -> refreshStarGroup(teamInfo, true));
            return false;
        });
    }

    @Override
    public void created(TeamInfo team) {
        // When the fragment is not resumed, this event does not reload the list.
        if (isResumed()) {
            getGroupData();
        }
    }

    @Override
    public void dismissed(String operator, String teamId, String teamName) {
        // Removes the group from the starred, owned and joined sections, each null-checked because
        // the first load may not have finished.
        if (groupsAdapters[0] != null) {
            // Removes the team by id from the starred section.
            groupsAdapters[0].removeGroup(teamId);
        }
        if (groupsAdapters[1] != null) {
            groupsAdapters[1].removeGroup(teamId);
        }
        if (groupsAdapters[2] != null) {
            groupsAdapters[2].removeGroup(teamId);
        }
    }

    @Override
    public void infoChange(TeamInfo group) {
        // Reloads on every info change, whether or not the fragment is resumed.
        getGroupData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the fragment lifecycle; access changes call refreshAccess.
        UserAppAccess.addObserver(getLifecycle(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tracking begin and end calls bracket the inflation and binding.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_group_list, container, false);
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sticky-header layout manager is typed on GroupListAdapter so that section headers
        // stay pinned while scrolling.
        StickyHeadersLinearLayoutManager<GroupListAdapter> layoutManager = new StickyHeadersLinearLayoutManager<>(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts the first load before the team listeners are registered below.
        getGroupData();
        // Only the failure case is handled; it closes the tips dialog.
        MIMClient.registerListener(getLifecycle(), new TeamLoadedListener() {
            @Override
            public void failed() {
                hideTipsDialog();
            }
        });

        // Registered with the fragment lifecycle, so this fragment receives team events only
        // within it.
        MIMClient.registerListener(getLifecycle(), this);
        // Applies the watermark once here; later access changes come through the UserAppAccess
        // observer.
        refreshAccess();
    }

    @Override
    public void p2pJoined(TeamInfo team, IMMessage firstMessage) {
        // Same rule as created: the list reloads only while the fragment is resumed.
        if (isResumed()) {
            getGroupData();
        }
    }

    @Override
    public void quit(String teamId, String account, String teamName, String nickname) {
        // Walks all three slots, skipping any that are still null before the first load has
        // filled them.
        for (GroupListAdapter groupsAdapter : groupsAdapters) {
            if (groupsAdapter != null) {
                groupsAdapter.removeGroup(teamId);
            }
        }

    }

    @Override
    public void refreshAccess() {
        // Wraps the fragment's root view in a watermark built from the current uid and user name.
        // Nothing is done when image watermarking is off.
        if (UserAppAccess.hasImageWaterMark()) {
            WaterContainer.wrap(this.getView(), WaterMarkBuilder.buildDefaultWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName()));
        }
    }

    @Override
    public void removeStarGroup(@NonNull TeamInfo teamInfo) {
        Looper.myQueue().addIdleHandler(() -> {
            // Same deferral as addStarGroup, but removes the team from the starred section.
            runOnUiThread(() -> refreshStarGroup(teamInfo, false));
            return false;
        });
    }

    @Override
    public void onResume() {
        // Tracking begin and end calls bracket super.onResume.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        // Tracking begin and end calls bracket super.onStart.
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
