/*
 * Shows a group's head image and name, and lets the user either open the group chat or apply to
 * join it. onCreate reads sid and name from the intent that start builds. It registers a
 * TeamListener that opens the chat when a join event for this sid arrives. It then runs one Rx
 * chain: check membership on an io thread, reveal one of two buttons on the main thread, load the
 * team on io, then fill the views and attach click handlers. The loaded TeamInfo is kept in
 * teamInfo and read later by clickApply and jumpToChatActivity.
 */
package com.drarezo.session.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ErrorTipBean;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AppUtil;
import com.branoro.utils.DepartGroupMarkHelper;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen for one group, identified by the sid extra; both action buttons are handled by onClick,
 * which this class implements.
 */
@NBSInstrumented public class GroupJoinActivity extends McBaseActivity implements View.OnClickListener {

    @BindView(R.id.img_group_head)
    public ImageView groupHeadIv;

    @BindView(R.id.tv_group_name)
    public TextView groupNameTv;

    @BindView(R.id.start_to_groupchat)
    public TextView startToGroupchatBtn;

    @BindView(R.id.quit_or_apply)
    public TextView quitOrApplyBtn;

    @BindView(R.id.tv_depart_group_tip)
    public TextView departGroupTip;
    public String name;
    /**
     * Group id from the intent; it is used for every lookup and to match incoming join events.
     */
    public String sid;

    /**
     * Null until the load chain succeeds; click handlers are attached only after it is set.
     */
    public TeamInfo teamInfo;

    /**
     * The extra keys "sid" and "name" must match the ones onCreate reads back.
     */
    public static void start(Context context, String sid, String name) {
        Intent intent = new Intent(context, GroupJoinActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override public int getActionBarTitle() {
        return R.string.p_session_apply_to_add_group;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra("sid");
        name = getIntent().getStringExtra("name");

        // The listener is registered against this activity's lifecycle; events for other groups
        // fail the sid check and are ignored.
        MIMClient.registerListener(getLifecycle(), new TeamListener() {
            @Override public void p2pJoined(TeamInfo team, IMMessage cmdMessage) {
                if (team != null && TextUtils.equals(sid, team.getTeam_id())) {
                    ToastUtils.showShort(getContext(), R.string.mc_join_group_success);
                    V5ChatActivity.intent(GroupJoinActivity.this)
                        .sid(team.getTeam_id())
                        .name(team.getName())
                        .teamId(team.getTeam_id())
                        .start();
                    // Finishing here means Back from the chat does not return to this join screen.
                    finish();
                }
            }
        });

        // Check membership remotely; a failed lookup counts as not a member
        Observable.fromCallable(() -> {
            return GroupManagerAccessor.getGroupManager()
                .getMember(sid, MucSdk.uid(), MucSdk.appKey(), DataFetchType.REMOTE) != null;
        }).onErrorResumeNext(new Observable<Boolean>() {
            @Override public void subscribeActual(Observer<? super Boolean> observer) {
                observer.onNext(false);
            }
        }).subscribeOn(Schedulers.io())
            .doOnSubscribe(disposable -> showLoading())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(exists -> {
                // Exactly one of the two buttons becomes visible; the depart-group branch below
                // reads this visibility to know whether the user is already a member.
                if (exists) {
                    startToGroupchatBtn.setVisibility(View.VISIBLE);
                } else {
                    quitOrApplyBtn.setVisibility(View.VISIBLE);
                }
            })
            .observeOn(Schedulers.io())
            .map(exists -> {
                // Members read the team only from the local store, while non-members also allow a
                // remote fetch.
                if (exists) {
                    return GroupManagerAccessor.getGroupManager()
                        .getTeam(sid, DataFetchType.LOCAL, false);
                } else {
                    return GroupManagerAccessor.getGroupManager()
                        .getTeam(sid, DataFetchType.LOCAL_REMOTE, false);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(new Consumer<TeamInfo>() {
                @Override public void accept(TeamInfo teamInfo) {
                    hideTipsDialog();
                    // Stored so that later clicks on either button see the loaded team.
                    GroupJoinActivity.this.teamInfo = teamInfo;
                    GlideUtil.loadGroupHead(groupHeadIv, teamInfo);
                    groupNameTv.setText(teamInfo.getName());
                    // For a department group the apply button is disabled, so a non-member cannot
                    // apply from here, while a member's chat button keeps working.
                    if (teamInfo.isDepartGroup()) {
                        DepartGroupMarkHelper.setDepartMark(groupNameTv);
                        //部门群扫码无反应
                        quitOrApplyBtn.setEnabled(false);

                        //未加群  显示提示 //已经加群  不显示提示(点击直接进群聊)
                        if (quitOrApplyBtn.getVisibility() == View.VISIBLE) {
                            departGroupTip.setVisibility(View.VISIBLE);
                        }
                    }
                    // Listeners are set only on success, so after a failed load neither button
                    // reacts to clicks.
                    startToGroupchatBtn.setOnClickListener(GroupJoinActivity.this);
                    quitOrApplyBtn.setOnClickListener(GroupJoinActivity.this);
                }
            }, new ImExceptionConsumer() {
                @Override public void onError(String code, String error) {
                    hideTipsDialog();
                    // Code "19005" gets a non-cancelable dialog that closes the screen. Any other
                    // IM error code only shows a toast, and the screen stays open with no click
                    // handlers.
                    if (TextUtils.equals(code, "19005")){
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.p_session_group_dismissed_tip)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                                .show();
                    }else {
                        ToastUtils.showShort(getContext(), ErrorTipBean.getErrorMsg(code, error));
                    }
                }

                // Errors without an IM code are also shown as the dismissed-group dialog, and its
                // OK button finishes the activity.
                @Override
                public void onOtherError(Throwable e) {
                    super.onOtherError(e);
                    hideTipsDialog();
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.p_session_group_dismissed_tip)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                            .show();
                }
            });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Acts on the loaded join mode. A null teamInfo, or any mode other than the three listed, does
     * nothing.
     */
    public void clickApply() {
        if (teamInfo != null) {
            switch (teamInfo.getJoin_mode()) {
                // No request is sent; the user can only acknowledge, which closes the screen.
                case "rejectAll":
                    new AlertDialog.Builder(getContext())
                        .setMessage(R.string.mc_join_group_reject_all)
                        .setPositiveButton(R.string.tips_i_known, (dialog, which) -> finish())
                        .setCancelable(false)
                        .show();
                    return;
                case "noVerify":
                case "needVerify":
                    showLoading(false);
                    // The apply request runs on the chat pool. It sends the current user's display
                    // name built from the Chinese and English names, and the result is the team id
                    // returned by the server.
                    Observable.fromCallable(() -> {
                        String teamId = GroupManagerAccessor.getGroupManager()
                            .apply(sid, OrgUtils.getShowName(MucSdk.curUserInfo().getName(),
                                MucSdk.curUserInfo().getNameEn()), MucSdk.uid(), "");

                        return teamId;
                    })
                        .subscribeOn(AppUtil.chatPool())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .doFinally(this::hideTipsDialog)
                        .subscribe(new Consumer<String>() {
                            @Override public void accept(String teamId) {
                                // Only a needVerify group whose returned id equals this team's id
                                // shows the waiting dialog. For noVerify this consumer does
                                // nothing; the only shown exit is the p2pJoined listener.
                                if (teamInfo != null && TextUtils.equals(teamInfo.getJoin_mode(),
                                    "needVerify") && TextUtils.equals(teamInfo.getTeam_id(), teamId)) {
                                    new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.mc_join_group_wait_checking)
                                        .setPositiveButton(R.string.tips_i_known, (dialog, which) -> finish())
                                        .setCancelable(false)
                                        .show();
                                }
                            }
                        }, new ImExceptionConsumer() {
                            // On failure only a toast is shown, and the user can tap apply again.
                            @Override public void onError(String code, String error) {
                                ToastUtils.showShort(getContext(),
                                    ErrorTipBean.getErrorMsg(code, error));
                            }
                        });
                    break;
            }
        }
    }

    /**
     * Uses the loaded team's id as both sid and teamId. Unlike the join-event path, it does not
     * finish, so Back returns here.
     */
    public void jumpToChatActivity() {
        V5ChatActivity.intent(GroupJoinActivity.this)
            .sid(teamInfo.getTeam_id())
            .name(teamInfo.getName())
            .teamId(teamInfo.getTeam_id())
            .start();
    }

    /**
     * Dispatches by view id between the two buttons, wrapped in the click instrumentation enter
     * and exit calls.
     */
    @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        switch (v.getId()) {
            case R.id.start_to_groupchat:
                jumpToChatActivity();
                break;
            case R.id.quit_or_apply:
                clickApply();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * This and the lifecycle overrides below only surround the super call with instrumentation
     * hooks and add no behaviour.
     */
    @Override 
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override 
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override 
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * The touch event is reported to instrumentation first, and the normal dispatch result is
     * returned unchanged.
     */
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev){
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override 
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
