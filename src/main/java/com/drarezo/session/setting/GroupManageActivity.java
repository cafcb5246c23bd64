/*
 * Runs the group management screen for the group whose id arrives as the sid extra. The screen
 * shows a count of managers, the join mode and the member-invite setting, plus an
 * ownership-transfer entry for the owner. onCreate reads sid and loads the option labels, then
 * starts refreshMembers and refreshGroup: each fetches on the io thread and writes into the bound
 * text views on the main thread. Two listeners tied to the activity lifecycle re-run those
 * refreshes, or close the screen, when events for this sid arrive. Tapping the join-mode or invite
 * row opens an action sheet whose adapter writes the picked option into the locally cached team
 * and saves it through the group manager; the click itself leaves the rows alone, which change
 * only when refreshGroup runs again.
 */
package com.drarezo.session.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 类描述：群管理, 设置群主,群管理员, 群加入方式,群成员邀请权限
 * </pre>
 */
@NBSInstrumented
public class GroupManageActivity extends McBaseActivity {
    /**
     * Intent extra key for the group id; clickGroupMember and clickTransfer pass the same literal
     * "sid" on to the next screen.
     */
    public static final String EXTRA_SID = "sid";
    /**
     * Group id for this screen; it stays null when the extra is missing, and every listener
     * callback compares event team ids against it.
     */
    public String sid;
    public RecyclerView.Adapter<McActionSheet.ItemHolder> modeAdapter;
    public RecyclerView.Adapter<McActionSheet.ItemHolder> inviteAdapter;
    public McActionSheet modeSheet;
    public McActionSheet inviteSheet;
    /**
     * Join-mode labels: indexes 0, 1 and 2 map to noVerify, needVerify and rejectAll both in
     * refreshJoinModeAndInvite and in ModeAdapter, so the resource array's order must match.
     */
    public String[] modeArray;
    /**
     * Invite labels: index 0 means members may not invite and index 1 means they may, both for
     * inviteTV and for InviteAdapter.
     */
    public String[] inviteArray;
    /**
     * Current user's own member entry, written on the io thread in refreshMembers and read on the
     * main thread to decide whether to show transfer; null until a member list containing the user
     * arrives.
     */
    public Member member;

    @BindView(R.id.group_setting_member_num)
    public AppCompatTextView memberNumTV;
    @BindView(R.id.group_manager_mode)
    public AppCompatTextView modeTV;
    @BindView(R.id.group_manager_invite)
    public AppCompatTextView inviteTV;
    @BindView(R.id.transfer_tv)
    public AppCompatTextView transferTV;
    @BindView(R.id.manager_layout)
    public View manageLayout;
    @BindView(R.id.join_mode_layout)
    public View joinModeLayout;
    @BindView(R.id.invite_layout)
    public View inviteLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSAppInstrumentation.activityCreateBeginIns(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        ButterKnife.bind(this);

        // getExtras() returns null when the intent carries no extras, hence the check before
        // reading sid.
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey(EXTRA_SID)) {
            sid = args.getString(EXTRA_SID);
        }

        // Both arrays are loaded before the adapters exist and before any refresh result arrives,
        // since item counts and refreshJoinModeAndInvite index into them.
        modeArray = getResources().getStringArray(R.array.p_session_group_setting_join_mode);
        inviteArray = getResources().getStringArray(R.array.p_session_group_setting_invite_mode);

        setToolbarTitle(getString(R.string.p_session_group_setting_manage_group));
        disableToolbarElevation();
        // Both refreshes are asynchronous, so the rows keep their layout defaults until the
        // results come back.
        refreshMembers();
        refreshGroup();

        initAdapter();

        // Registered against this activity's lifecycle; every callback that acts first checks that
        // the event is for this sid.
        MIMClient.listener(new TeamListener() {
            @Override
            public void p2pJoined(TeamInfo teamInfo, IMMessage imMessage) {

            }

            @Override
            public void membersAdded(List<String> accounts, String teamId, String teamName, List<String> appKeys, List<String> nicknames) {
                // Only the group rows are reloaded here; the manager count is refreshed by the
                // TeamManagerListener registered below.
                if (TextUtils.equals(teamId, sid)) {
                    refreshGroup();
                }
            }

            @Override
            public void infoChange(TeamInfo teamInfo) {
                if (TextUtils.equals(teamInfo.getTeam_id(), sid)) {
                    refreshGroup();
                }
            }

            @Override
            public void creatorChange(String oldCreator, String newCreator, String teamId) {
                // The screen closes for the user losing ownership. The new owner gets the transfer
                // entry shown.
                if (TextUtils.equals(teamId, sid)) {
                    if (TextUtils.equals(oldCreator, MIMClient.getUsername())) {
                        finish();
                    } else if (TextUtils.equals(newCreator, MIMClient.getUsername())) {
                        transferTV.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void dismissed(String operator, String teamId, String groupName) {
                if (TextUtils.equals(teamId, sid)) {
                    finish();
                }
            }

            @Override
            public void quit(String teamId, String account, String groupName, String ext) {
                // Only the current user leaving closes the screen; another member quitting is
                // ignored.
                if (TextUtils.equals(sid, teamId) && TextUtils.equals(account, MIMClient.getUsername())) {
                    finish();
                }
            }
        }).lifecycle(getLifecycle()).register();
        // Add and remove events for this team recount the managers through refreshMembers.
        MIMClient.listener(new TeamManagerListener() {
            @Override
            public void add(String teamId, String from, String[] accounts) {
                if (TextUtils.equals(teamId, sid)) {
                    refreshMembers();
                }
            }

            @Override
            public void remove(String teamId, String from, String[] accounts) {
                if (TextUtils.equals(teamId, sid)) {
                    refreshMembers();
                }
            }
        }).lifecycle(getLifecycle()).register();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The touch, key and lifecycle overrides only wrap the superclass call with instrumentation
     * hooks.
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
     * Must run in onCreate before any row can be tapped, since clickInvite and clickJoinMode hand
     * these adapters to the sheets.
     */
    private void initAdapter() {
        modeAdapter = new ModeAdapter();
        inviteAdapter = new InviteAdapter();
    }

    private void refreshGroup() {
        // getTeam runs on the io thread and the UI update on the main thread. A failed or empty
        // lookup leaves the rows as they are.
        Observable.just(sid).map(sid -> GroupManagerAccessor.getGroupManager().getTeam(sid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teamInfo -> refreshJoinModeAndInvite(teamInfo), e -> { });
    }

    /**
     * Called on the main thread from refreshGroup. When isDepartGroup() is true the invite and
     * join-mode rows are hidden, but their texts are still set. Example: a team with join mode
     * NEED_VERIFY and member invite enabled shows modeArray[1] and inviteArray[1].
     */
    private void refreshJoinModeAndInvite(TeamInfo teamInfo) {
        if (teamInfo.isDepartGroup()) {
            inviteLayout.setVisibility(View.GONE);
            joinModeLayout.setVisibility(View.GONE);
        }
        // A join mode type outside these three cases leaves modeTV unchanged.
        switch (teamInfo.getJoinModeType()) {
            case NO_VERIFY:
                modeTV.setText(modeArray[0]);
                break;
            case NEED_VERIFY:
                modeTV.setText(modeArray[1]);
                break;
            case REJECT_ALL:
                modeTV.setText(modeArray[2]);
                break;
        }
        if (teamInfo.isEnable_member_invite()) {
            inviteTV.setText(inviteArray[1]);
        } else {
            inviteTV.setText(inviteArray[0]);
        }
    }


    /**
     * Fetches with LOCAL_REMOTE on the io thread. The count shown covers managers only: for 10
     * members of whom 2 are managers, the text is formatted with 2. The stream is bound to the
     * activity lifecycle, and errors are swallowed.
     */
    private void refreshMembers() {
        // Keeps only the managers for the count and remembers the current user's own member entry
        Flowable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getMembers(sid, DataFetchType.LOCAL_REMOTE))
                .map(new Function<List<Member>, List<Member>>() {
                    @Override
                    public List<Member> apply(List<Member> members) throws Exception {
                        List<Member> list = new ArrayList<>();
                        for (Member member : members) {
                            if (member.isManager()) {
                                list.add(member);
                            }
                            // There is no break after a match, so the loop still collects every
                            // manager after the user's own entry is found.
                            if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                                GroupManageActivity.this.member = member;
                            }
                        }
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(members -> {
                    memberNumTV.setText(getString(R.string.p_session_group_setting_member_num, members.size()));
                    // transferTV is only ever made visible, here and in creatorChange, so once
                    // shown it stays shown for the life of the screen.
                    if (member != null && member.isOwner()) {
                        transferTV.setVisibility(View.VISIBLE);
                    }
                }, e -> { });

    }

    @OnClick(R.id.manager_layout)
    public void clickGroupMember(View v) {
        // Opens GroupManagerActivity for the same group; its extra key is the literal "sid", equal
        // to EXTRA_SID.
        Intent i = new Intent(getContext(), GroupManagerActivity.class);
        i.putExtra("sid", sid);
        startActivity(i);
    }

    @OnClick(R.id.invite_layout)
    public void clickInvite(View v) {
        // A new sheet is built on every tap and stored in the field so the adapter's click handler
        // can dismiss it later.
        inviteSheet = new McActionSheet.Builder().setAdapter(inviteAdapter).build();
        inviteSheet.show(getSupportFragmentManager());
    }

    @OnClick(R.id.join_mode_layout)
    public void clickJoinMode(View v) {
        modeSheet = new McActionSheet.Builder().setAdapter(modeAdapter).build();
        modeSheet.show(getSupportFragmentManager());
    }

    @OnClick(R.id.transfer_tv)
    public void clickTransfer(View v) {
        Intent i = new Intent(getContext(), GroupMemberActivity.class);
        i.putExtra("sid", sid);
        // The mode value 4 is handed to GroupMemberActivity; nothing on this screen reads it back.
        i.putExtra("mode", 4);
        startActivity(i);
    }

    /**
     * Lists modeArray as sheet options; the tapped position selects the join mode written to the
     * team.
     */
    @NBSInstrumented
    public class ModeAdapter extends RecyclerView.Adapter<McActionSheet.ItemHolder> {

        private ModeAdapter() {}

        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new McActionSheet.ItemHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(com.branoro.news.R.layout.mc_ui_recycler_item_action_sheet_option, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, final int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            // position is the same index used by modeArray and by the switch below, so tapping row
            // 1 stores "needVerify".
            holder.option.setText(modeArray[position]);
            holder.option.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The lookup and update run on the io thread. The dismiss wrapper hops back to the
                // UI thread.
                Observable.just(position)
                        .map(i -> {
                            // Works on the locally cached team. A null result here makes the
                            // stream fail, and the error ends at subscribe()'s error handler.
                            TeamInfo teamInfo = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
                            // Any position beyond 2 leaves join_mode as cached, and the team is
                            // still saved.
                            switch (i) {
                                case 0:
                                    teamInfo.setJoin_mode("noVerify");
                                    break;
                                case 1:
                                    teamInfo.setJoin_mode("needVerify");
                                    break;
                                case 2:
                                    teamInfo.setJoin_mode("rejectAll");
                                    break;
                            }
                            return teamInfo;
                        })
                        .doOnNext(teamInfo -> GroupManagerAccessor.getGroupManager().updateTeamInfo(teamInfo, MIMClient.getUsername()))
                        .subscribeOn(Schedulers.io())
                        .doFinally(() -> {
                            if (modeSheet != null) {
                                GroupManageActivity.this.runOnUiThread(() -> modeSheet.dismiss());
                            }
                        })
                        .subscribe(teamInfo -> { }, e -> { });
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        @Override
        public int getItemCount() {
            return modeArray.length;
        }
    }


    /**
     * Follows the same flow as ModeAdapter, but the choice sets whether members may invite others.
     */
    @NBSInstrumented
    public class InviteAdapter extends RecyclerView.Adapter<McActionSheet.ItemHolder> {

        private InviteAdapter() {}

        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new McActionSheet.ItemHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(com.branoro.news.R.layout.mc_ui_recycler_item_action_sheet_option, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, final int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            holder.option.setText(inviteArray[position]);
            holder.option.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                Observable.just(position)
                        .map(optionIndex -> {
                            // The same rules apply as in ModeAdapter: the team comes from the
                            // local cache, everything runs on the io thread, and an error ends at
                            // subscribe()'s error handler.
                            TeamInfo teamInfo = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
                            // Row 0 disables member invites and row 1 enables them, matching how
                            // refreshJoinModeAndInvite picks inviteArray[0] or inviteArray[1].
                            switch (optionIndex) {
                                case 0:
                                    teamInfo.setEnable_member_invite(false);
                                    break;
                                case 1:
                                    teamInfo.setEnable_member_invite(true);
                                    break;
                            }
                            return teamInfo;
                        })
                        .doOnNext(teamInfo -> GroupManagerAccessor.getGroupManager().updateTeamInfo(teamInfo, MIMClient.getUsername()))
                        .subscribeOn(Schedulers.io())
                        .doFinally(() -> {
                            if (inviteSheet != null) {
                                GroupManageActivity.this.runOnUiThread(() -> inviteSheet.dismiss());
                            }
                        })
                        .subscribe(teamInfo -> { }, e -> { });
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the string array, so an entry past index 1 would show a row
            // that the switch leaves without effect.
            return inviteArray.length;
        }
    }
}
