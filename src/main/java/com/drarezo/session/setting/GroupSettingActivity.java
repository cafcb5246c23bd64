/*
 * Drives the settings screen for one group chat, identified by the session id read from the launch
 * intent. onCreate loads the cached group header, fetches the member list remotely, then reads the
 * star, pinned and receive-mode states, each through an RxJava chain that works off the main
 * thread and updates views on it. refreshWithCurrentMember finds the signed-in user in the member
 * list and uses that user's role (owner, manager or ordinary member) to choose which sections and
 * which dismiss or quit button are shown. A TeamListener tied to the activity lifecycle reloads
 * the header or members when the group changes, and closes the screen when the group is dismissed
 * or the user leaves. Other entries open sibling screens, show dialogs, or share a generated group
 * QR image.
 */
package com.drarezo.session.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.session.adapter.GroupSettingMemberAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.roaming.RoamingFileActivity;
import com.drarezo.session.roaming.RoamingIndexActivity;
import com.drarezo.session.roaming.RoamingMediaActivity;
import com.drarezo.session.widget.AppbarZoomBehavior;
import com.drarezo.session.widget.pagerManager.PagerGridLayoutManager;
import com.drarezo.session.widget.pagerManager.PagerGridSnapHelper;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.SettingOptionView;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.DepartGroupMarkHelper;
import com.branoro.utils.VCardUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.jakewharton.rxbinding2.view.RxView;
import session.group.setting.GroupSettingMemberListener;
import session.group.setting.GroupStarErrorConsumer;
import com.drarezo.util.SizeUtils;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.display.StatusBarHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Screen activity holding the group's settings state: sid is set once in onCreate, while members
 * and currentMember are filled in asynchronously after the first remote member fetch, so handlers
 * that read them must allow for null.
 */
@NBSInstrumented
public class GroupSettingActivity extends McBaseActivity{
    /**
     * Extra keys used by IntentBuilder; onCreate reads only EXTRA_SID, while the uid and name
     * extras travel on when the launch intent is copied for the file, media and history screens.
     */
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_NAME = "name";

    @BindView(com.branoro.out.css.R.id.app_bar_layout)
    public AppBarLayout appBarLayout;
    @BindView(com.branoro.connect.R.id.group_setting_icon)
    public AppCompatImageView iconIV;
    @BindView(com.branoro.connect.R.id.group_setting_id)
    public AppCompatTextView groupIdTV;
    @BindView(com.branoro.connect.R.id.group_setting_name)
    public AppCompatTextView groupNameTV;
    @BindView(com.branoro.connect.R.id.group_setting_manager_layout)
    public RelativeLayout managerLayout;
    @BindView(com.branoro.connect.R.id.group_setting_edit_layout)
    public RelativeLayout editLayout;
    @BindView(com.branoro.connect.R.id.group_setting_member_num)
    public AppCompatTextView memberNumTV;
    @BindView(com.branoro.out.css.R.id.button)
    public Button button;
    @BindView(com.branoro.wrap.R.id.recycle_view)
    public RecyclerView memberRecyclerView;
    @BindView(com.branoro.connect.R.id.group_setting_head_layout)
    public LinearLayout groupHeadLayout;
    @BindView(com.branoro.connect.R.id.toolbar_title)
    public AppCompatTextView toolbarTitle;
    @BindView(com.branoro.connect.R.id.star_switch)
    public SettingOptionView starSwitch;
    @BindView(com.branoro.connect.R.id.sticky_switch)
    public SettingOptionView stickySwitch;
    @BindView(com.branoro.connect.R.id.mute_switch)
    public SettingOptionView muteSwitch;
    @BindView(com.branoro.connect.R.id.group_mute_layout)
    public SettingOptionView muteOption;

    @BindView(com.branoro.connect.R.id.p_session_group_coco_tips)
    public View cocoTips;
    @BindView(com.branoro.connect.R.id.p_session_group_coco_setting)
    public TextView cocoSetting;

    /**
     * Member grid adapter; created in initMembers, so it is non-null before refreshMembers can
     * deliver a result.
     */
    public GroupSettingMemberAdapter groupSettingMemberAdapter;

    /**
     * Kept in a field so MuteOptionAdapter can dismiss the sheet once an option has been picked.
     */
    public McActionSheet muteSheet;
    /**
     * The signed-in user's own Member entry, set when refreshWithCurrentMember finds a match; null
     * until then, which makes clickBulletin and clickCoco do nothing.
     */
    public Member currentMember;
    public String sid;
    /**
     * Full member list from the last remote fetch; addMember, getCurUserMember and
     * clickGroupMember read it, and it stays null until the first fetch succeeds.
     */
    public List<Member> members;
    /**
     * Set from the group's client_custom JSON in refreshWithCurrentMember; reset to false when
     * that JSON cannot be parsed.
     */
    public boolean isCoco;

    /**
     * Entry point for callers: returns a builder that collects extras into an Intent aimed at this
     * activity.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Fluent intent builder: each with* call writes one extra and returns the builder, so calls
     * can be chained before start() or getIntent().
     */
    public static class IntentBuilder {
        public Context context;
        public Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GroupSettingActivity.class);
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Only the sid extra is needed for this screen to load its data; without it the group,
         * member and switch lookups all run with a null id.
         */
        public IntentBuilder withSid(String sid) {
            intent.putExtra(EXTRA_SID, sid);
            return this;
        }

        public IntentBuilder withUid(String uid) {
            intent.putExtra(EXTRA_UID, uid);
            return this;
        }

        public IntentBuilder withName(String name) {
            intent.putExtra(EXTRA_NAME, name);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }

    @Override
    public Drawable getNavigationIconDrawable() {
        // mutate() gives this drawable its own state, so the white SRC_IN tint does not recolour
        // the same icon in other screens that share its constant state.
        Drawable drawable = super.getNavigationIconDrawable().mutate();
        drawable.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

    /**
     * Makes the status bar translucent and pads the layout for it, so the collapsing header can be
     * drawn behind the bar.
     */
    @Override
    public void initStatusBar() {
        StatusBarHelper.translucent(this);
        StatusBarHelper.fitStatusBar(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instrumentation begin and end hooks bracket the whole body, so everything done
        // during creation falls within the timed span.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_group_setting);
        // Views must be bound before any refresh call below touches them, and sid must be read
        // before any loader runs, since every query keys on it.
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra(EXTRA_SID);
        // The header starts from the local cache for a fast first paint; infoChange and
        // membersAdded later reload it with remote fetch types.
        getGroup(DataFetchType.LOCAL);
        initMembers();
        refreshStarSwitch();
        refreshStickySwitch();
        refreshMuteSwitch();
        refreshMuteText();
        registerListener();
        setWindowLightStatusBar(false);
        // The Coco entry stays hidden unless the feature is enabled and the user has Coco access;
        // the callback runs whenever the observed access state changes, and it only ever shows the
        // entry, never hides it again.
        UserAppAccess.addObserver(getLifecycle(),()->{
            if (!CocoHelperKt.isCocoEnabled()){
                return;
            }
            if (UserAppAccess.hasCOCO_ACCESS()){
                findViewById(com.branoro.connect.R.id.coco_layout).setVisibility(View.VISIBLE);
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Maps the stored receive mode to the option's subtitle: 1 shows the mute text and 2 the
     * assist text; any other value leaves the subtitle as it was.
     */
    private void refreshMuteText() {
        switch (SettingBean.getInstance().getRecMode(sid)) {
            case 1:
                muteOption.setSubtitle(com.branoro.connect.R.string.mc_rec_mode_mute);
                break;
            case 2:
                muteOption.setSubtitle(com.branoro.connect.R.string.mc_rec_mode_aid);
                break;
        }
    }

    /**
     * Reads on the io thread whether the group is in mute or assist mode, then sets the switch and
     * shows the mode option only when it is on.
     */
    private void refreshMuteSwitch() {
        Observable.just(sid)
                .map(sid -> SettingBean.getInstance().inMuteOrAid(sid))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    muteSwitch.setChecked(i);
                    muteOption.setVisibility(i ? View.VISIBLE : View.GONE);
                    // The change listener is attached only after the initial setChecked, so
                    // loading the stored state does not trigger a write back to settings.
                    addMuteSwitchListener();
                });
    }

    /**
     * Each toggle runs on the io thread and the option row is shown or hidden on the main thread
     * to match the new switch state.
     */
    private void addMuteSwitchListener() {
        muteSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                Observable.just(isChecked)
                        .subscribeOn(Schedulers.io())
                        .compose(bindToLifecycle())
                        .doOnNext(i -> {
                            // XOR writes only when the stored on/off state differs from the
                            // requested one: turning on while off stores mode 1 (mute), turning
                            // off while on stores mode 0, and a repeat of the current state writes
                            // nothing.
                            if (SettingBean.getInstance().inMuteOrAid(sid) ^ i) {
                                SettingBean.getInstance().setTeamRecMode(sid, i ? 1 : 0);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(i -> {
                            muteOption.setVisibility(i ? View.VISIBLE : View.GONE);
                        })
        );
    }

    /**
     * Shows the pinned state of the group's session, reading false when no session exists yet, and
     * saves later toggles.
     */
    private void refreshStickySwitch() {
        Observable.just(sid)
                .map(sid -> {
                    IMSession session = SessionManagerAccessor.getSessionManager().query(sid);
                    return (session == null) ? false : session.isTop();
                })
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    stickySwitch.setChecked(i);
                });

        // Runs the toggle on the io thread; the resulting session is passed to notifyChanged, and
        // errors are logged and then swallowed by the empty error consumer.
        stickySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Observable.just(isChecked).subscribeOn(Schedulers.io())
                .map(i -> {
                    IMSession session = SessionManagerAccessor.getSessionManager().query(sid);
                    // A group with no local session gets one created from the cached team, already
                    // carrying the chosen pinned flag, so pinning also makes the group appear in
                    // the session list.
                    if (session == null) {
                        TeamInfo team = GroupManagerAccessor.getGroupManager().getTeam(sid);
                        if (team != null) {
                            // The new session uses the team id as sid, group id and uid, has zero
                            // unread and the current time as last activity; if the team is not
                            // cached either, the map yields null, which RxJava 2 treats as an
                            // error and the chain logs it.
                            session = SessionManagerAccessor.getSessionManager().createWithLatestMessage(
                                    IMSession.builder()
                                            .sid(team.getTeam_id())
                                            .last(IMTime.currentTimeMillis())
                                            .serviceNo("")
                                            .groupId(team.getTeam_id())
                                            .isShown(true)
                                            .isTop(i)
                                            .uid(team.getTeam_id())
                                            .name(team.getName())
                                            .extra("clear")
                                            .unread(0)
                                            .build());
                        }
                    } else {
                        // An existing session only has its pinned flag changed.
                        SessionManagerAccessor.getSessionManager().toggleTopSession(session.getSid(), i);
                    }
                    return session;
                })
                .compose(bindToLifecycle())
                .doOnNext(IMSession::notifyChanged)
                .doOnError(e -> MLog.e(e))
                .subscribe(s -> { }, e -> { }));
    }

    /**
     * The star state is derived by a linear scan of the locally cached category groups for this
     * sid, not from a separate flag.
     */
    private void refreshStarSwitch() {
        boolean isStar = false;
        java.util.Collection<TeamInfo> localStarGroupList = GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList();
        // The scan stops at the first team whose id matches sid; an empty collection leaves the
        // switch off.
        for (TeamInfo teamInfo : localStarGroupList) {
            if (TextUtils.equals(teamInfo.getTeam_id(), sid)) {
                isStar = true;
                break;
            }
        }
        starSwitch.setChecked(isStar);
        // On a click, a checked switch adds the team to the category and an unchecked one removes
        // it; both fetch the team on the io thread first, send errors to GroupStarErrorConsumer,
        // and end in empty callbacks so an error is not raised as unhandled.
        starSwitch.setSwitchOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            (starSwitch.isChecked() ?
                    Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getTeam(sid))
                            .concatMap(teamInfo -> GroupManagerAccessor.getGroupManager().addCategory(teamInfo)) :
                    Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getTeam(sid))
                            .concatMap(teamInfo -> GroupManagerAccessor.getGroupManager().removeCategory(teamInfo)))
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new GroupStarErrorConsumer(this))
                    .subscribe(r -> { }, e -> { });
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Sets up the paged member grid and its click handling, then starts the first remote member
     * fetch.
     */
    private void initMembers() {
        groupSettingMemberAdapter = new GroupSettingMemberAdapter(this);
        // The grid shows at most seven cells, a limit refreshMemberIcon also applies when it trims
        // the list.
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(1, 7, 1);
        memberRecyclerView.setLayoutManager(layoutManager);
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(memberRecyclerView);
        SizeUtils.dp2px(getContext(), 100.0F);
        memberRecyclerView.setAdapter(groupSettingMemberAdapter);
        // Default handlers: tapping any member opens the full member list, and the add cell opens
        // the contact picker; Coco groups later replace this listener.
        groupSettingMemberAdapter.setOnMemberClickListener(new GroupSettingMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(Member member, int status) {
                clickGroupMember(null);
            }

            @Override
            public void onAddClick() {
                addMember();
            }
        });
        // Must run after the adapter is set, since the result callback pushes members straight
        // into it.
        refreshMembers();
    };

    /**
     * Opens the contact picker preloaded with the current members, so they appear as already
     * selected while new ones are chosen.
     */
    private void addMember() {
        Observable.fromCallable(() -> {
            // The list is built from the members field, so this expects refreshMembers to have
            // succeeded first; the add cell only appears once it has.
            ArrayList<SelectedItem> list = new ArrayList<>(members.size());
            for (Member member : members) {
                list.add(UserSelectedItem.compact(member.getAccount(), member.getAccountApp()));
            }
            return list;
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<ArrayList<SelectedItem>>(getContext()) {
                    @Override
                    public void onSuccess(ArrayList<SelectedItem> selectedItems) {
                        // The shared selection model is reset with the existing members before the
                        // picker starts; action 3 opens it in multi-select mode for this sid and
                        // it closes itself when done.
                        SelectedViewModel.Companion.obtain(GroupSettingActivity.this.getActivity())
                                .reset(selectedItems, false);
                        ChooseActivity.intent(GroupSettingActivity.this.getActivity())
                                .action(3)
                                .multiSelect(true)
                                .finishOnDone(true)
                                .sid(sid)
                                .start();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onFinal() {
                        // The loading dialog shown on subscribe is hidden here on both success and
                        // failure.
                        GroupSettingActivity.this.hideTipsDialog();
                    }

                    @Override
                    public void report(Context context, Throwable throwable) {
                    }
                });

    }

    /**
     * Always fetches members remotely; the count label is updated before the role-based layout is
     * applied.
     */
    private void refreshMembers() {
        Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getMembers(sid, DataFetchType.REMOTE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(members -> {
                    // The member count comes from the full fetched list, not the trimmed grid; for
                    // example 25 members shows 25 even though the grid holds at most seven cells.
                    memberNumTV.setText(getString(com.branoro.connect.R.string.p_session_group_setting_member_num, members.size()));
                    refreshWithCurrentMember(members);
                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String code, String msg) {
                        MLog.e("errorCode:" + code + " errorMsg:" + msg);
                    }
                });
    }

    /**
     * Runs the dismiss or leave call on the chat pool; the TeamListener callbacks registered in
     * registerListener then close this screen once the group is gone for this user.
     */
    private void dismissOrQuitGroup(final boolean isDismiss) {
        Observable.just(isDismiss)
                .subscribeOn(AppUtil.chatPool())
                .compose(bindToLifecycle())
                .subscribe(dismiss -> {
                    // true dismisses the whole group (owner path), false leaves it as the current
                    // user.
                    if (dismiss) {
                        GroupManagerAccessor.getGroupManager().dismiss(sid, MIMClient.getUsername());
                    } else {
                        GroupManagerAccessor.getGroupManager().leave(sid, MIMClient.getUsername());
                    }
                }, e -> MLog.e(e));
    }

    /**
     * Stores the list, then scans it for the signed-in user; the first matching entry decides the
     * layout, the buttons and the Coco handling.
     */
    private void refreshWithCurrentMember(final List<Member> members) {
        // Assigned before the scan starts so addMember, getCurUserMember and clickGroupMember
        // already see the new list.
        this.members = members;
        Observable.fromIterable(members)
                .compose(bindToLifecycle())
                .subscribeOn(AppUtil.chatPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(member -> {
                    if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                        currentMember = member;
                        // The team is read from the local cache on each match; it may be null, so
                        // every use below is guarded.
                        TeamInfo team = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
                        // Owners get the add cell, the manager and edit sections and a dismiss
                        // button; for a department group the button text switches to the
                        // department dismiss text.
                        if (member.isOwner()) {
                            refreshMemberIcon(members, true, team);
                            layoutVisible();
                            refreshButton(true);

                            if (team != null && team.isDepartGroup()) {
                                refreshDepartGroupButton(true);
                            }
                        } else if (member.isManager()) {
                            refreshMemberIcon(members, true, team);
                            layoutVisible();
                            refreshButton(false);

                            if (team != null && team.isDepartGroup()) {
                                managerLayout.setVisibility(View.GONE);
                                refreshDepartGroupButton(false);
                            }

                        } else {
                            // Ordinary members see neither section, and get the add cell only when
                            // the group allows member invites; in a department group the quit
                            // button is hidden.
                            managerLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.GONE);
                            if (team != null && team.isEnable_member_invite()) {
                                refreshMemberIcon(members, true, team);
                            } else {
                                refreshMemberIcon(members, false, team);
                            }
                            refreshButton(false);
                            if (team != null && team.isDepartGroup()) {
                                refreshDepartGroupButton(false);
                            }
                        }

                        // Coco handling runs only when the feature is on, the build does not turn
                        // it off for groups, and the team is cached.
                        if (CocoHelperKt.isCocoEnabled() && !BuildConfigHelper.fDisableCocoGroup() && team != null) {
                            try {
                                if (!TextUtils.isEmpty(team.getClient_custom())) {
                                    // client_custom is parsed as JSON; a malformed string throws,
                                    // and the catch below resets isCoco to false.
                                    JSONObject jsonObject = new JSONObject(team.getClient_custom());
                                    if (!jsonObject.has("coco")) {
                                        // Without a coco key this returns from the per-member
                                        // callback only, leaving the role layout already applied.
                                        return;
                                    }
                                    // Reads coco.open; if the coco value is not an object,
                                    // optJSONObject returns null and the call throws, which the
                                    // catch handles as not Coco.
                                    isCoco = jsonObject.optJSONObject("coco").optBoolean("open");
                                    if (isCoco) {
                                        cocoTips.setVisibility(View.VISIBLE);
                                        cocoSetting.setOnClickListener(view -> {
                                            NBSActionInstrumentation.onClickEventEnter(view);
                                            CocoHelperKt.openSessionWithRole(this, sid, getCurUserMember(), "edit");
                                            NBSActionInstrumentation.onClickEventExit();
                                        });
                                        // In a Coco group the dismiss or quit button is hidden and
                                        // the manage and edit sections show a dialog pointing to
                                        // the Coco settings instead.
                                        button.setVisibility(View.GONE);
                                        RxView.clicks(findViewById(com.branoro.connect.R.id.group_setting_manager_layout)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> showCoCoDialog());
                                        RxView.clicks(findViewById(com.branoro.connect.R.id.group_setting_edit_layout)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> showCoCoDialog());
                                        // Clicks are throttled to one per 500 ms; the member list
                                        // opens in mode 2 with the department and Coco flags, and
                                        // only once members have loaded.
                                        RxView.clicks(findViewById(com.branoro.connect.R.id.group_member_layout)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                                            if (this.members != null) {
                                                Intent intent = new Intent(getContext(), GroupMemberActivity.class);
                                                intent.putExtra("sid", sid);
                                                intent.putExtra("mode", 2);
                                                intent.putExtra("isDepartGroup", team.isDepartGroup());
                                                intent.putExtra("isCoCoGroup", true);
                                                startActivity(intent);
                                            }
                                        });
                                        // Replaces the default member-click handler set in
                                        // initMembers.
                                        groupSettingMemberAdapter.setOnMemberClickListener(new GroupSettingMemberListener(this));
                                    } else {
                                        cocoTips.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in the Coco block is logged and treated as a
                                // non-Coco group.
                                e.printStackTrace();
                                isCoco = false;
                            }
                        }
                    }
                }, e -> refreshMemberIcon(members, false, null));

    }

    /**
     * Returns the member whose account matches the Coco SDK's user id, or null when the list is
     * null, empty or has no match; the Coco screens take this as the user's role.
     */
    private Member getCurUserMember() {
        if (members == null || members.isEmpty()) {
            return null;
        }
        for (Member member : members) {
            if (TextUtils.equals(member.getAccount(), MucSdk.uid())) {
                return member;
            }
        }
        return null;
    }

    /**
     * Shows the button with dismiss or quit text; a click, throttled to one per 500 ms, opens a
     * confirmation whose OK runs dismissOrQuitGroup with the same flag.
     */
    private void refreshButton(boolean isDismiss) {
        button.setVisibility(View.VISIBLE);
        button.setText(isDismiss ? com.branoro.connect.R.string.p_session_group_setting_dismiss : com.branoro.connect.R.string.p_session_group_setting_quit);
        RxView.clicks(button).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o ->
                new AlertDialog.Builder(this)
                .setMessage(isDismiss ? com.branoro.connect.R.string.p_session_group_setting_dismiss_tip : com.branoro.connect.R.string.p_session_group_setting_quit_msg)
                .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> dismissOrQuitGroup(isDismiss))
                .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .show());
    }

    /**
     * For department groups: the owner keeps the button with the department-specific dismiss text
     * and the same confirmation flow, while for others the button is hidden.
     */
    private void refreshDepartGroupButton(boolean isDismiss) {
        if (isDismiss) {
            button.setText(com.branoro.connect.R.string.p_session_depart_group_dismiss);
            RxView.clicks(button).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o ->
                    new AlertDialog.Builder(this)
                            .setMessage(isDismiss ? com.branoro.connect.R.string.p_session_group_setting_dismiss_tip : com.branoro.connect.R.string.p_session_group_setting_quit_msg)
                            .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> dismissOrQuitGroup(isDismiss))
                            .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                            .show());
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the grid with up to seven cells, one of them kept for the add cell when hasAdd is
     * true; department groups never get the add cell.
     */
    private void refreshMemberIcon(List<Member> members, boolean hasAdd, TeamInfo teamInfo) {
        if (teamInfo != null && teamInfo.isDepartGroup()) {
            hasAdd = false;
        }
        // Example: 10 members with the add cell show the first 6 plus add; 10 without it show the
        // first 7; 4 members are shown in full either way.
        int maxSize = 7;
        if (hasAdd) {
            maxSize = maxSize - 1;
        }
        // subList is a view of the same list, so it is not copied here.
        groupSettingMemberAdapter.updateMembers(members.size() > maxSize ? members.subList(0, maxSize) : members, hasAdd);
        groupSettingMemberAdapter.notifyDataSetChanged();

    }

    @McAspect
    private void layoutVisible() {
        managerLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the group and fills the header: avatar, name, id and toolbar title; fetch errors,
     * including a missing team, are only logged.
     */
    private void getGroup(DataFetchType fetchType) {
        Observable.just(sid)
                .map(sid -> GroupManagerAccessor.getGroupManager().getTeam(sid, fetchType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(team -> {
                    GlideUtil.loadGroupHead(iconIV, team, true);
                    groupNameTV.setText(team.getName());
                    groupIdTV.setText(getString(com.branoro.connect.R.string.p_session_group_setting_id, team.getTeam_id()));
                    // Department groups get a marker icon before the id, and their QR code entry
                    // is hidden.
                    if (team.isDepartGroup()) {
                        Drawable drawable = DepartGroupMarkHelper.getGroupMarkDrawable(groupIdTV.getContext());
                        groupIdTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        groupIdTV.setCompoundDrawablePadding(10);
                        findViewById(com.branoro.connect.R.id.group_setting_brcode).setVisibility(View.GONE);
                    }
                    toolbarTitle.setText(team.getName());
                    // The toolbar title starts invisible and only fades in once the header has
                    // almost fully collapsed.
                    toolbarTitle.setAlpha(0f);
                    // Each call adds another offset listener, so reloading the group stacks
                    // listeners that all apply the same alpha rules.
                    appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                        // verticalOffset runs from 0 down to minus the scroll range, so this
                        // yields the collapse fraction 0 to 1; for example -200 of 400 gives 0.5.
                        float process = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());
                        groupHeadLayout.setAlpha(1f - process);
                        // Above 0.9 the head is hidden and the title fades in (at 380 of 400,
                        // fraction 0.95, the title alpha is 0.95); at or below it the title stays
                        // hidden and the head fades as 1 minus the fraction.
                        if (process > 0.9){
                            toolbarTitle.setAlpha(process);
                            groupHeadLayout.setAlpha(0f);
                        }else {
                            toolbarTitle.setAlpha(0f);
                            groupHeadLayout.setAlpha(1f - process);
                        }
                    });
                }, e -> MLog.e(e));
    }

    /**
     * Subscribes to group events for as long as this activity's lifecycle lasts, and links the
     * zoom behaviour of the app bar to the header position.
     */
    private void registerListener() {
        MIMClient.listener(new TeamListener() {
            @Override
            public void created(TeamInfo teamInfo) {
                if (teamInfo != null) {
                    // A newly created group opens its chat; CLEAR_TOP removes any activities above
                    // an existing chat screen in the task.
                    V5ChatActivity.intent(GroupSettingActivity.this)
                            .sid(teamInfo.getTeam_id())
                            .name(teamInfo.getName())
                            .uid(teamInfo.getTeam_id())
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .start();
                }
            }

            @Override
            public void dismissed(String operator, String sid, String teamName) {
                // Each callback first checks that the event is for this screen's group.
                if (TextUtils.equals(sid, GroupSettingActivity.this.sid)) {
                    finish();
                }
            }

            @Override
            public void quit(String sid, String account, String teamName, String nickname) {
                if (TextUtils.equals(GroupSettingActivity.this.sid, sid)) {
                    // The screen closes if the signed-in user left; another member leaving only
                    // reloads the list.
                    if (TextUtils.equals(account, MIMClient.getUsername())) {
                        finish();
                    } else {
                        refreshMembers();
                    }
                }
            }

            @Override
            public void creatorChange(String oldCreator, String newCreator, String sid) {
                if (TextUtils.equals(sid, GroupSettingActivity.this.sid)) {
                    // An owner change reloads both header and members, so the role-based layout is
                    // rebuilt for the new owner.
                    getGroup(DataFetchType.LOCAL);
                    refreshMembers();
                }
            }

            @Override
            public void infoChange(TeamInfo teamInfo) {
                if (teamInfo != null && TextUtils.equals(teamInfo.getTeam_id(), sid)) {
                    getGroup(DataFetchType.LOCAL_REMOTE);
                }
            }

            @Override
            public void membersAdded(List<String> users, String sid, String teamName, List<String> memberAppList, List<String> nicknames) {
                if (TextUtils.equals(GroupSettingActivity.this.sid, sid)) {
                    // When resumed, the header is fetched remotely; otherwise the LOCAL_REMOTE
                    // type is used. The member list is refetched either way.
                    getGroup(isResumedState() ? DataFetchType.REMOTE : DataFetchType.LOCAL_REMOTE);
                    refreshMembers();
                }
            }
        }).lifecycle(getLifecycle())
                .register();

        // The behaviour is taken from the app bar's CoordinatorLayout params; when none is set, no
        // zoom listener is added.
        AppbarZoomBehavior behavior =
                (AppbarZoomBehavior) ((CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null){
            behavior.setZoomListener((appbar,offset)->{
                // When the pulled-down offset reaches the app bar height, the head moves down by
                // the part beyond the header height; for example offset 600 with a 500 header
                // shifts it by 100.
                if (offset>=appbar.getHeight()){
                    groupHeadLayout.setTranslationY(offset - behavior.getHeaderHeight());
                }
            });
        }

    }

    /**
     * EventBus delivers this on the main thread, so the subtitle can be set directly when the
     * receive mode changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecModeChangeEvent event) {
        refreshMuteText();
    }

    /**
     * Inflates the share menu each time but keeps the share item hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(com.branoro.connect.R.menu.group_setting_share, menu);
        menu.findItem(com.branoro.connect.R.id.action_group_setting_share).setVisible(false);
        return true;
    }

    /**
     * The share item opens the share dialog; other items go to the base class, and the
     * instrumentation exit hook runs on both paths.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        if (item.getItemId() == com.branoro.connect.R.id.action_group_setting_share) {
            share();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    /**
     * Creates a group QR image and shares it to the target picked in the dialog.
     */
    private void share() {
        McShareDialogFragment shareDialogFragment = McShareDialogFragment.newInstance();
        shareDialogFragment.setOnShareListener(type -> {
            // The image file name is the decimal hash code of sid, so repeated shares of one group
            // reuse the same name.
            Observable.just(String.valueOf(sid.hashCode()))
                    .subscribeOn(Schedulers.io())
                    .map(fileName -> {
                        showLoading(false);
                        // The QR payload is the app package name, the #groupchat# marker and the
                        // sid, drawn at a width derived from 300.
                        int widthPx = VCardUtil.completeWidth(300, getResources());
                        Intent intent = VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid);
                        Bitmap bitmap = VCardUtil.createVcard2DCode(getContext(), intent, widthPx);
                        return BitmapUtil.bitmapToImage(getContext(), fileName, bitmap);
                    })
                    .filter(path -> {
                        // The loading dialog is hidden whatever the result; an empty path ends the
                        // chain without sharing.
                        hideTipsDialog();
                        return !TextUtils.isEmpty(path);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(path -> {
                        // Each social type shares the same image file to its matching platform
                        // through ShareAction.
                        switch (type) {
                            case QQ:
                                new ShareAction(this).withMedia(new UMImage(this, new File(path)))
                                        .setPlatform(SHARE_MEDIA.QQ)
                                        .share();
                                break;
                            case WeChat:
                                new ShareAction(this).withMedia(new UMImage(this, new File(path)))
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .share();
                                break;
                            case Moments:
                                new ShareAction(this).withMedia(new UMImage(this, new File(path)))
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .share();
                                break;
                            case QZone:
                                new ShareAction(this).withMedia(new UMImage(this, new File(path)))
                                        .setPlatform(SHARE_MEDIA.QZONE)
                                        .share();
                                break;
                            // The in-app option opens the contact picker with action 7 and the
                            // image path, so the image can be sent to chosen contacts.
                            case Mission:
                                ChooseActivity.intent(this)
                                        .action(7)
                                        .finishOnDone(true)
                                        .imagePath(path)
                                        .start();
                                break;
                        }
                    });
        });
        shareDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * Opens group info with the sid and the user's own member entry, which is null if members have
     * not loaded yet.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_info_layout)
    public void clickGroupInfo(View view) {
        Intent intent = new Intent(getContext(), GroupInfoActivity.class);
        intent.putExtra(EXTRA_SID, sid);
        intent.putExtra("member", currentMember);
        startActivity(intent);
    }

    @OnClick(com.branoro.connect.R.id.group_setting_manager_layout)
    public void clickGroupManage(View view) {
        Intent intent = new Intent(getContext(), GroupManageActivity.class);
        intent.putExtra(EXTRA_SID, sid);
        startActivity(intent);
    }

    /**
     * Opens the full member list in mode 2, adding the department flag when the team is cached.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_member_layout)
    public void clickGroupMember(View view) {
        // Does nothing until the first member fetch has succeeded.
        if (members == null) {
            return;
        }
        Intent intent = new Intent(getContext(), GroupMemberActivity.class);
        intent.putExtra(EXTRA_SID, sid);
        intent.putExtra("mode", 2);

        // A failed cache lookup is logged and the list opens without the department flag.
        TeamInfo team = null;
        try {
            team = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (team != null) {
            intent.putExtra("isDepartGroup", team.isDepartGroup());
        }

        startActivity(intent);

    }
    /**
     * Opens Coco in create role, only once the user's own member entry is known.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_coco_layout)
    public void clickCoco(View view){
        if (currentMember != null) {
            CocoHelperKt.openSessionWithRole(this, sid, getCurUserMember(), "create");
        }
    }

    /**
     * Opens the QR code screen only when the team is cached, passing name, avatar info and the
     * team object.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_brcode)
    public void clickBrcode(View view) {
        TeamInfo team = null;
        try {
            team = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (team != null) {
            Intent intent = new Intent(getContext(), GroupQrCodeActivity.class);
            intent.putExtra(EXTRA_SID, sid);
            intent.putExtra("nameStr", team.getName());
            intent.putExtra("headInfo", team.getHeadinfo());
            // The cast lets the team be stored as a Serializable extra.
            intent.putExtra("teamInfo", (Serializable) team);
            startActivity(intent);
        }
    }

    /**
     * The bulletin needs the user's member entry, so this does nothing until it is known.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_bulletin_layout)
    public void clickBulletin(View view) {
        if (currentMember != null) {
            Intent intent = new Intent(getContext(), GroupBulletinActivity.class);
            intent.putExtra(EXTRA_SID, sid);
            intent.putExtra("member", currentMember);
            startActivity(intent);
        }
    }

    @OnClick(com.branoro.connect.R.id.group_setting_file_layout)
    public void clickGroupFile(View view) {
        // Copying the launch intent carries over the sid, uid and name extras; only the target
        // class is changed.
        Intent intent = new Intent(getIntent());
        intent.setClass(getContext(), RoamingFileActivity.class);
        startActivity(intent);
    }

    @OnClick(com.branoro.connect.R.id.group_setting_image_layout)
    public void clickGroupImage(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(getContext(), RoamingMediaActivity.class);
        startActivity(intent);
    }

    /**
     * setComponent targets the history screen the same way setClass does in the two handlers
     * above.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_history_layout)
    public void clickHistory(View view) {
        Intent intent = new Intent(getIntent());
        intent.setComponent(new ComponentName(getContext(), RoamingIndexActivity.class));
        startActivity(intent);
    }

    @OnClick(com.branoro.connect.R.id.group_setting_clear_layout)
    public void clickClear(View view) {
        // The confirmation is hosted in a dialog fragment; confirming clears this group's messages
        // on the io thread, then shows a toast.
        McDialogFragment.newInstance(new AlertDialog.Builder(this)
                .setMessage(com.branoro.connect.R.string.p_session_group_setting_clear_history)
                .setPositiveButton(com.branoro.connect.R.string.p_session_group_setting_delete_comfirm, (dialog, which) -> Observable.just(sid)
                        .subscribeOn(Schedulers.io())
                        .compose(bindToLifecycle())
                        .doOnNext(i -> {
                            MessageManagerAccessor.getMessageManager().clear(i);
                        }).subscribe(i -> {
                            ToastUtils.showShort(getContext(), com.branoro.connect.R.string.chat_setting_finish_delete);
                        }))
                .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .create())
                .show(getSupportFragmentManager());
    }

    /**
     * Shows the receive-mode action sheet, whose options are listed by MuteOptionAdapter.
     */
    @OnClick(com.branoro.connect.R.id.group_setting_message_layout)
    public void clickMessageSetting(View view) {
        muteSheet = new McActionSheet.Builder().setAdapter(new MuteOptionAdapter()).build();
        muteSheet.show(getSupportFragmentManager());
    }

    /**
     * Each touch is reported to the gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides below only wrap the base call in instrumentation hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    /**
     * Tells the user that Coco group settings are handled elsewhere; confirming opens Coco in edit
     * role for this sid.
     */
    public final void showCoCoDialog(){
        new AlertDialog.Builder(this).setMessage(com.branoro.connect.R.string.p_session_group_setting_coco_dialog).
            setPositiveButton(com.branoro.connect.R.string.p_session_group_setting_coco,(dialog, which) -> {
                CocoHelperKt.openSessionWithRole(this, sid, getCurUserMember(), "edit");
            }).setNegativeButton(com.branoro.news.R.string.back,null).show();

    }

    /**
     * Two-option list for the receive-mode sheet: the row position picks the mode that is saved.
     */
    @NBSInstrumented
    public class MuteOptionAdapter extends RecyclerView.Adapter<McActionSheet.ItemHolder> {
        /**
         * Order matters: position 0 is the mute text and 1 the assist text, matching modes 1 and 2
         * in onBindViewHolder and refreshMuteText.
         */
        public Integer[] optionIds = new Integer[]{
                com.branoro.connect.R.string.mc_rec_mode_mute,
                com.branoro.connect.R.string.mc_rec_mode_aid
        };

        private MuteOptionAdapter() {
        }

        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new McActionSheet.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.news.R.layout.mc_ui_recycler_item_action_sheet_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, final int position) {
            // Row text comes from the string resource id at this position.
            holder.option.setText(optionIds[position]);
            holder.option.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Saves the mode on the calling thread: position 0 stores 1 (mute), position 1
                // stores 2 (assist); doFinally then dismisses the sheet on the UI thread.
                Observable.just(position)
                        .doFinally(() -> {
                            if (muteSheet != null) {
                                GroupSettingActivity.this.runOnUiThread(() -> muteSheet.dismiss());
                            }
                        })
                        .subscribe(i -> {
                            switch (i) {
                                case 0:
                                    SettingBean.getInstance().setTeamRecMode(sid, 1);
                                    break;
                                case 1:
                                    SettingBean.getInstance().setTeamRecMode(sid, 2);
                                    break;
                            }
                        });
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        /**
         * Always two rows, one per entry in optionIds.
         */
        @Override
        public int getItemCount() {
            return optionIds.length;
        }
    }
}
