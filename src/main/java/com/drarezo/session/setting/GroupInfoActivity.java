/*
 * Shows a group's name, id and avatar, and lets the user open the bulletin, rename and QR code
 * screens, save the avatar to the gallery, or pick and upload a new one. onCreate reads the group
 * id and member from the intent extras, loads the team once through the group manager, and
 * registers a team listener that redraws on info changes for this group and closes the screen when
 * the current user quits or the group is dismissed. A picked photo returns through
 * onActivityResult, is uploaded, and the upload result is written as the team head. refreshGroupUI
 * is the one place that stores teamInfo and fills the views. The NBS calls report lifecycle, touch
 * and key events to that instrumentation agent.
 */
package com.drarezo.session.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.utils.GalleryUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.GroupManagerAccessor;
import app.photo.PhotoPicker;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

@NBSInstrumented
public class GroupInfoActivity extends McBaseActivity {
    public static final String SID_EXTRA = "sid";
    public static final String MEMBER_EXTRA = "member";
    /**
     * Group id from the "sid" extra, left null when the extra is absent; it filters listener
     * events and is handed to each child screen.
     */
    public String sid;
    /**
     * Read only as a null check in clickGroupBulletin, which opens the bulletin only when a member
     * was passed in.
     */
    public Member member;

    @BindView(R.id.group_info_name_tv)
    public AppCompatTextView nameTV;
    @BindView(R.id.group_info_id)
    public AppCompatTextView idTV;
    @BindView(R.id.group_info_icon)
    public AppCompatImageView incoIV;

    public PhotoPicker photoPickerHelper;
    /**
     * Null until refreshGroupUI first runs, so the click handlers that read it check for null
     * first.
     */
    public TeamInfo teamInfo;

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_group_edit_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        ButterKnife.bind(this);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey(SID_EXTRA)) {
                this.sid = args.getString(SID_EXTRA);
            }
            if (args.containsKey(MEMBER_EXTRA)) {
                this.member = (Member) args.getSerializable(MEMBER_EXTRA);
            }
        }
        disableToolbarElevation();
        getGroupInfo();
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo team) {
                // Events for other groups are ignored by comparing team ids, so one listener is
                // enough even though the client reports every team.
                if (team != null && TextUtils.equals(team.getTeam_id(), sid)) {
                    // the change may come on the thread that made it (updateTeamHead after the upload)
                    runOnUiThread(() -> refreshGroupUI(team));
                }
            }

            @Override
            public void quit(String sid, String account, String teamName, String nickname) {
                // Both the group and the account must match, so another member leaving does not
                // close this screen.
                if (TextUtils.equals(GroupInfoActivity.this.sid, sid) && TextUtils.equals(account, MIMClient.getUsername())) {
                    finish();
                }
            }

            @Override
            public void dismissed(String operator, String sid, String teamName) {
                // Any dismissal of this group closes the screen, whoever the operator was.
                if (TextUtils.equals(sid, GroupInfoActivity.this.sid)) {
                    finish();
                }
            }
        }).lifecycle(getLifecycle()).register();
        // clickGroupIcon and onActivityResult both use this without a null check, so it has to be
        // set here in onCreate.
        photoPickerHelper = PhotoPicker.create(getContext(), true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void getGroupInfo() {
        // There is no subscribeOn, so getTeam runs synchronously on the calling (main) thread;
        // observeOn only schedules the delivery to refreshGroupUI.
        Observable.just(sid)
                .map(sid -> GroupManagerAccessor.getGroupManager().getTeam(sid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshGroupUI);
    }

    /**
     * The avatar is loaded only when a top appkey is set; otherwise the icon view keeps what it
     * already showed.
     */
    private void refreshGroupUI(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        nameTV.setText(teamInfo.getName());
        idTV.setText(teamInfo.getTeam_id());
        if (teamInfo.getTopAppkey() != null) {
            GlideUtil.loadGroupHead(incoIV, teamInfo);
        }
    }

    public void clickGroupBulletin(View view) {
        if (member != null) {
            Intent intent = new Intent(getContext(), GroupBulletinActivity.class);
            intent.putExtra(SID_EXTRA, sid);
            startActivity(intent);
        }
    }

    @SuppressLint("MissingPermission")
    public void clickGroupIcon(View view) {
        // The callback passed here is the picker's save action; picking a new photo instead comes
        // back through onActivityResult.
        photoPickerHelper.showPickerWithCallback(GroupInfoActivity.this, null, () -> {
            // Saves the current group avatar to the gallery
            new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .observeOn(Schedulers.io())
                    .concatMap((r) -> {
                        // r is whether the storage permission was granted; the chain was moved to
                        // the io scheduler first because the Glide download below blocks on get().
                        if (r) {
                            File file = GlideApp.with(getContext()).download(McUri.toGroupUri(teamInfo).build()).submit().get();
                            String filePath = GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                            // An empty path from the gallery save is turned into an error, so the
                            // success toast shows only when a file was written; every error goes
                            // to MLog.
                            if (!TextUtils.isEmpty(filePath)) {
                                return Observable.just(filePath);
                            }
                            return Observable.error(new Exception("Download image failed"));
                        }
                        return Observable.error(new Exception("WRITE_EXTERNAL_STORAGE permission denied"));
                    })
                    .compose(bindToLifecycle())
                    .subscribe((r) -> ToastUtils.showShort(getContext(), R.string.p_session_group_setting_save_success), MLog::e);
        });
    }

    public void clickGroupName(View view) {
        // Department groups cannot be renamed here. If teamInfo has not loaded yet, the rename
        // screen still opens.
        if (teamInfo != null && teamInfo.isDepartGroup()) {
            return;
        }
        Intent intent = new Intent(getContext(), GroupNameActivity.class);
        intent.putExtra(SID_EXTRA, sid);
        startActivity(intent);
    }

    public void clickGroupID(View view) {

    }

    public void clickGroupQrcode(View view) {
        // The QR screen gets the name, head info and the whole TeamInfo, so it waits until the
        // team has loaded.
        if (teamInfo != null) {
            Intent intent = new Intent(getContext(), GroupQrCodeActivity.class);
            intent.putExtra(SID_EXTRA, sid);
            intent.putExtra("nameStr", teamInfo.getName());
            intent.putExtra("headInfo", teamInfo.getHeadinfo());
            intent.putExtra("teamInfo", (java.io.Serializable) teamInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker handles the request codes it started and calls back with the chosen photo
        // path.
        photoPickerHelper.onActivityResult(GroupInfoActivity.this, requestCode, resultCode, data, (photoPath) -> {
            uploadGroupHead(photoPath);
        });
    }

    private void uploadGroupHead(String filePath) {
        // The views are not updated here; the new avatar reaches the screen through the infoChange
        // listener once updateTeamHead reports the change.
        GroupManagerAccessor.getGroupManager().uploadHead(sid, filePath)
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    GroupManagerAccessor.getGroupManager().updateTeamHead(sid, result, MIMClient.getUsername());
                }, MLog::e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Unlike the other lifecycle overrides, stop is reported with a single call before super
        // rather than a begin/end pair.
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
