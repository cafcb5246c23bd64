/*
 * Settings screen for a one-to-one chat, opened through IntentBuilder with the session id, the
 * other user's uid, display name and app key as extras. onCreate reads these into fields, shows
 * the avatar and name, and fetches the other user's profile in the background to fill the
 * description and theOther. The click handlers reuse those fields: createGroup seeds the contact
 * chooser with the other user, clickClear wipes the session's local messages, and clickHistory
 * forwards this activity's own intent to the history screen. The pin switch reads and writes the
 * session's top flag off the main thread, and refreshAccess shows the create-group button only
 * when group access is granted.
 */
package com.drarezo.session.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.roaming.RoamingIndexActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.utils.AvChatUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

@NBSInstrumented
public class V5ChatSettingActivity extends McBaseActivity implements UserAppAccess.Observer {
    /**
     * Extra keys shared by IntentBuilder, which writes them, and onCreate, which reads them back;
     * renaming one side alone leaves the matching field null.
     */
    public static final String SID_EXTRA = "sid";
    public static final String UID_EXTRA = "uid";
    public static final String NAME_EXTRA = "name";
    public static final String FAPP_EXTRA = "fApp";
    /**
     * The view fields are filled by ButterKnife.bind in onCreate and set back to null by the
     * binding's unbind, so they are only usable between those two calls.
     */
    @BindView(com.branoro.wrap.R.id.avatar)
    public ImageView avatar;
    @BindView(com.branoro.out.css.R.id.link_app_img)
    public ImageView linkAppImg;
    @BindView(com.branoro.wrap.R.id.name)
    public TextView nameTv;

    @BindView(com.exmidea.R.id.description)
    public TextView description;

    @BindView(com.branoro.wrap.R.id.arrow)
    public ImageView arrow;

    @BindView(com.branoro.connect.R.id.sticky_switch)
    public Switch stickySwitch;
    @BindView(com.branoro.connect.R.id.history_tv)
    public TextView historyTv;

    @BindView(com.branoro.connect.R.id.clear_local_tv)
    public TextView clearLocalTv;


    @BindView(com.branoro.connect.R.id.create_group_btn)
    public View createGroupBtn;

    /**
     * Copied from the launch intent in onCreate; each is null when the caller did not set the
     * matching extra.
     */
    public String sid;
    public String uid;
    public String name;
    public String appkey;

    /**
     * Stays null until the profile request in onCreate succeeds; createGroup builds a minimal user
     * from the extras when it is still null.
     */
    public OrganizationUser theOther;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_chat_setting;
    }

    /**
     * Fluent builder: each with call adds one extra to the same intent, and start launches it from
     * the context given to intent(Context).
     */
    public static class IntentBuilder {
        public Intent intent;
        public Context context;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, V5ChatSettingActivity.class);
        }

        public IntentBuilder withSid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public IntentBuilder withUid(String uid) {
            intent.putExtra(UID_EXTRA, uid);
            return this;
        }

        public IntentBuilder withName(String name) {
            intent.putExtra(NAME_EXTRA, name);
            return this;
        }


        public IntentBuilder withFApp(String appKey) {
            intent.putExtra(FAPP_EXTRA, appKey);
            return this;
        }


        public Intent getIntent() {
            return this.intent;
        }

        public void start() {
            this.context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the whole of onCreate.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the views up in it, and
        // binding must come before any bound field is touched.
        setContentView(com.branoro.connect.R.layout.p_session_activity_chat_setting);
        ButterKnife.bind(this);
        historyTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(getContext(), com.branoro.connect.R.drawable.p_contacts_right_arrow_icon), null);
        clearLocalTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(getContext(), com.branoro.connect.R.drawable.p_contacts_right_arrow_icon), null);
        sid = getIntent().getStringExtra(SID_EXTRA);
        uid = getIntent().getStringExtra(UID_EXTRA);
        name = getIntent().getStringExtra(NAME_EXTRA);
        String fApp = getIntent().getStringExtra(FAPP_EXTRA);
        appkey = fApp;
        // The local name shadows the field; in the body shown, chatSettingName hands back the
        // intent's name unchanged, so the field keeps the raw extra.
        String name = chatSettingName(fApp, this.name);
        nameTv.setText(name);
        // Registering against the lifecycle lets UserAppAccess call refreshAccess, which sets the
        // create-group button's visibility.
        UserAppAccess.addObserver(getLifecycle(), this);
        // The listener goes on the avatar's parent, so a tap anywhere in that row opens the
        // contact card with this chat's uid and app key.
        View avatarView = (View) avatar.getParent();
        avatarView.setOnClickListener((v) -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            Intent intent = new Intent(getContext(), V5VCardActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("appkey", appkey);
            startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        });
        AvChatUtil.otherAppUserIcon(linkAppImg, fApp);
        GlideUtil.createContactHead(avatar, uid, fApp);
        refreshStickySwitch();
        // The profile lookup runs on the io scheduler, is tied to the activity lifecycle, and
        // delivers on the main thread so onSuccess can update the description view.
        Organization.getInstance(getContext())
                .getUser(OrgRequestHeaderBuilder.min(), uid, fApp)
                .subscribeOn(Schedulers.io())
                .compose(this.<OrganizationUser>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<OrganizationUser>(getContext()) {
                    @Override
                    public void onSuccess(OrganizationUser organizationUser) throws Exception {
                        V5ChatSettingActivity.this.theOther = organizationUser;
                        description.setText(organizationUser.getPositionname());
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
        createGroupBtn.setOnClickListener(this::createGroup);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void createGroup(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // With no loaded profile, a user carrying only uid, app key and display name stands in so
        // the chooser still receives the other participant.
        if (theOther == null) {
            this.theOther = new OrganizationUser();
            theOther.setUid(uid);
            theOther.setAppkey(appkey);
            theOther.setCn(name);
        }
        UserSelectedItem selectedItem = new UserSelectedItem(theOther);
        ArrayList ar = new ArrayList<>(2);
        ar.add(selectedItem);
        // The shared selection model is reset to hold just the other user before the chooser
        // opens, so the new group starts with this contact already selected.
        SelectedViewModel liveData = SelectedViewModel.Companion.obtain(getActivity());
        liveData.reset(ar, false);
        ChooseActivity.intent(getActivity())
                .maxDepth(4)
                .hideOuterCookie(true)
                .showTopOther(true)
                .start();
        NBSActionInstrumentation.onClickEventExit();
    }

    @OnClick(com.branoro.connect.R.id.clear_local_tv)
    public void clickClear(View view) {
        // Clearing only happens after the user confirms; the negative button has no listener, so
        // cancelling just dismisses the dialog.
        McDialogFragment dialog = McDialogFragment.newInstance(new AlertDialog.Builder(this)
                .setMessage(com.branoro.connect.R.string.p_session_group_setting_clear_history)
                .setPositiveButton(com.branoro.connect.R.string.p_session_group_setting_delete_comfirm, (dialog1, which) -> {
                    // The clear call runs on the io scheduler inside doOnNext, and the toast is
                    // shown after that call returns.
                    Observable.just(sid)
                            .subscribeOn(Schedulers.io())
                            .compose(this.<String>bindToLifecycle())
                            .doOnNext((sid)->MessageManagerAccessor.getMessageManager().clear(sid))
                            .subscribe((s)-> ToastUtils.showShort(getContext(),com.branoro.connect.R.string.chat_setting_finish_delete));
                })
                .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .create());
        dialog.show(getSupportFragmentManager());
    }

    @OnClick(com.branoro.connect.R.id.history_tv)
    public void clickHistory(View view) {
        // Copying the current intent carries every extra this screen was opened with (sid, uid,
        // name, fApp) over to the history screen; only the target component and extra_type are
        // changed.
        Intent intent =new Intent(getIntent());
        intent.setComponent(new ComponentName(getContext(),RoamingIndexActivity.class));
        intent.putExtra("extra_type",254);
        startActivity(intent);
    }

    private void refreshStickySwitch() {
        // The stored top flag is read on the io scheduler; a sid with no stored session shows as
        // not pinned.
        Observable.just(sid)
                .map((sid) -> {
                    IMSession iMSession = SessionManagerAccessor.getSessionManager().query(sid);
                    return iMSession != null ? iMSession.isTop() : false;
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isTop) -> stickySwitch.setChecked(isTop));
        // Each toggle writes the new state off the main thread: an existing session has its top
        // flag changed, a missing one is created as described below.
        stickySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Observable.just(isChecked)
                    .subscribeOn(Schedulers.io())
                    .map((isTop) -> {
                        IMSession session = SessionManagerAccessor.getSessionManager().query(sid);
                        // With no session yet, one is created from the team record, using the team
                        // id as sid, groupId and uid. In a one-to-one chat getTeam fails here, and
                        // the error handler below drops the toggle.
                        if (session == null) {
                            TeamInfo teamInfo = GroupManagerAccessor.getGroupManager().getTeam(sid);
                            SessionManagerAccessor.getSessionManager().createWithLatestMessage(IMSession.builder()
                                    .sid(teamInfo.getTeam_id())
                                    .last(IMTime.currentTimeMillis())
                                    .serviceNo("")
                                    .groupId(teamInfo.getTeam_id())
                                    .isShown(true)
                                    .isTop(isTop)
                                    .uid(teamInfo.getTeam_id())
                                    .name(teamInfo.getName())
                                    .extra("clear")
                                    .unread(0)
                                    .build());
                        } else {
                            SessionManagerAccessor.getSessionManager().toggleTopSession(session.getSid(), isTop);
                        }
                        return session;
                    })
                    .compose(this.<IMSession>bindToLifecycle())
                    .doOnNext(IMSession::notifyChanged)
                    .subscribe((s) -> { }, (e) -> { });
        });
    }

    @McAspect
    private String chatSettingName(String fApp, String name) {
        return name;
    }

    @Override
    public void refreshAccess() {
        // Called through the UserAppAccess observer, so the button follows access changes while
        // the screen is alive, not just at creation.
        createGroupBtn.setVisibility(UserAppAccess.hasGroupAccess() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each input and lifecycle override forwards to the instrumentation hooks, then defers to
        // the superclass, so behaviour is unchanged.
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
}
