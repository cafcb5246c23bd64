/*
 * Lets the user type a four-digit code on an on-screen keypad, registers that code with the group
 * manager together with the current location, shows who else is in the group, and then opens the
 * group chat. Key taps fill four digit slots in order, and the fourth digit triggers request().
 * request() checks the code, asks for location permissions, gets one location fix and calls
 * createPrivateGroup on an IO thread. On success the keypad gives way to an enter button and the
 * member grid fills, and later joins arrive through onMemberAdded. The enter button calls
 * applyPrivateGroup, which builds a chat session, opens the chat and finishes this screen.
 */
package com.drarezo.session.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.PrivateCreateResult;
import com.drarezo.location.LocationManager;
import com.drarezo.location.LocationRequest;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ErrorTipBean;
import com.branoro.fragment.PermissionSettingDialog;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.target.UserTarget;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.session.listener.PrivateGroupListener;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.SessionManagerAccessor;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 私密群编号
 */
@NBSInstrumented
public class PrivateGroupActivity extends McBaseActivity {

    /**
     * Keys 0 to 9 of the on-screen keypad. NumberClickListener reads the digit from each key's own
     * text, so a key's label is the value it enters.
     */
    @BindView(com.branoro.connect.R.id.num0)
    public TextView num0;

    @BindView(com.branoro.connect.R.id.num1)
    public TextView num1;

    @BindView(com.branoro.connect.R.id.num2)
    public TextView num2;

    @BindView(com.branoro.connect.R.id.num3)
    public TextView num3;

    @BindView(com.branoro.connect.R.id.num4)
    public TextView num4;

    @BindView(com.branoro.connect.R.id.num5)
    public TextView num5;

    @BindView(com.branoro.connect.R.id.num6)
    public TextView num6;

    @BindView(com.branoro.connect.R.id.num7)
    public TextView num7;

    @BindView(com.branoro.connect.R.id.num8)
    public TextView num8;

    @BindView(com.branoro.connect.R.id.num9)
    public TextView num9;

    /**
     * Top area holding the digit slots; it slides upward after a successful create.
     */
    @BindView(com.branoro.connect.R.id.private_group_top)
    public RelativeLayout private_group_top;

    @BindView(com.branoro.connect.R.id.private_group_input_num)
    public View private_group_input_num;

    /**
     * Keypad container: dimmed to 0.3 alpha while a request runs and hidden after success.
     */
    @BindView(com.branoro.connect.R.id.view_num_keyboard)
    public RelativeLayout view_num_keyboard;

    /**
     * Delete key, which clears the last filled digit slot.
     */
    @BindView(com.branoro.wrap.R.id.delete_layout)
    public RelativeLayout deleteBtn;

    /**
     * Enter button, made visible and faded in by createPrivateGroupSuccessfully; its click starts
     * applyPrivateGroup.
     */
    @BindView(com.branoro.connect.R.id.private_group_enter)
    public Button enterBtn;

    @BindView(com.branoro.connect.R.id.progressBar)
    public ProgressBar progressBar;

    /**
     * Only the height of this view is used, to size the upward slide of the top area.
     */
    @BindView(com.branoro.connect.R.id.private_group_same_num_msg)
    public TextView private_group_same_num_msg;

    /**
     * The four digit slots, filled left to right. An empty text marks a free slot, and request()
     * joins their texts into the code.
     */
    @BindView(com.branoro.connect.R.id.private_group_num1)
    public TextView private_group_num1;
    @BindView(com.branoro.connect.R.id.private_group_num2)
    public TextView private_group_num2;
    @BindView(com.branoro.connect.R.id.private_group_num3)
    public TextView private_group_num3;
    @BindView(com.branoro.connect.R.id.private_group_num4)
    public TextView private_group_num4;

    /**
     * Placeholder dots, shown while the matching slot is empty and hidden once it holds a digit.
     */
    @BindView(com.branoro.connect.R.id.private_group_num1_oval)
    public ImageView oval1;
    @BindView(com.branoro.connect.R.id.private_group_num2_oval)
    public ImageView oval2;
    @BindView(com.branoro.connect.R.id.private_group_num3_oval)
    public ImageView oval3;
    @BindView(com.branoro.connect.R.id.private_group_num4_oval)
    public ImageView oval4;

    /**
     * Status line for both error and success text; showInfo picks its color by kind.
     */
    @BindView(com.branoro.connect.R.id.private_group_info)
    public TextView private_group_info;

    /**
     * The entered code. It is set only once a location fix arrives, and it is used to filter
     * member-added events and as the first argument to applyPrivate.
     */
    public String privateGroupId;
    /**
     * Result of the last create. It is null until a success and is set back to null on any create
     * error, which keeps the enter button from acting on an old result.
     */
    public PrivateCreateResult privateCreateResult;
    public UserAdapter2 userAdapter;
    @BindView(com.branoro.out.css.R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * Session built in applyPrivateGroup's map step; whether it is set decides if doFinally opens
     * the chat.
     */
    public IMSession session;


    /**
     * Fade-in duration of the enter button, in milliseconds.
     */
    public static final int DURATION = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation begin and end calls bracket the whole body of onCreate.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_private_group);
        ButterKnife.bind(this);
        // The navigation button becomes a plain Cancel text button by clearing its drawables.
        TextView rightView = getNavigationButton();
        if (rightView != null) {
            rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rightView.setText(android.R.string.cancel);
        }
        initNumViews(true);
        userAdapter = new UserAdapter2();
        recyclerView.setAdapter(userAdapter);
        recyclerView.setHasFixedSize(true);
        // Members are laid out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // PrivateGroupListener is given this activity and registered with its lifecycle, so member
        // events reach onMemberAdded.
        MIMClient.listener(new PrivateGroupListener(this))
                .lifecycle(getLifecycle())
                .register();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Events whose groupId differs from privateGroupId are ignored. addUser drops duplicates, so a
     * member already listed by the create result is not added twice.
     */
    public void onMemberAdded(String groupId, String uid, String appkey) {
        if (TextUtils.equals(groupId, privateGroupId)) {
            // 新增私密群员工
            OrganizationUser ouser = new OrganizationUser();
            ouser.setUid(uid);
            ouser.setAppkey(appkey);
            userAdapter.addUser(ouser);
        }
    }

    /**
     * Wires or unwires the keypad. true installs fresh listeners; false sets null listeners on
     * every digit key and on delete, so no input is taken while a request is in flight.
     */
    private void initNumViews(boolean attach) {
        DeleteClickListener deleteListener = null;
        NumberClickListener listener = null;
        if (attach) {
            listener = new NumberClickListener();
            deleteListener = new DeleteClickListener();
        }
        num0.setOnClickListener(listener);
        num1.setOnClickListener(listener);
        num2.setOnClickListener(listener);
        num3.setOnClickListener(listener);
        num4.setOnClickListener(listener);
        num5.setOnClickListener(listener);
        num6.setOnClickListener(listener);
        num7.setOnClickListener(listener);
        num8.setOnClickListener(listener);
        num9.setOnClickListener(listener);
        deleteBtn.setOnClickListener(deleteListener);
    }

    /**
     * Clears all four slots and shows their dots again, which puts entry back at the first slot.
     */
    private void resetAllNumView() {
        resetNumView(private_group_num1, oval1);
        resetNumView(private_group_num2, oval2);
        resetNumView(private_group_num3, oval3);
        resetNumView(private_group_num4, oval4);
    }

    private void resetNumView(TextView textView, ImageView oval) {
        textView.setText(null);
        textView.setVisibility(View.INVISIBLE);
        oval.setVisibility(View.VISIBLE);
    }

    @SuppressLint("MissingPermission")
    private void request() {
        // Each slot holds at most one digit. When this is called from the fourth key, the code is
        // four characters.
        String num1Text = private_group_num1.getText().toString();
        String num2Text = private_group_num2.getText().toString();
        String num3Text = private_group_num3.getText().toString();
        String num4Text = private_group_num4.getText().toString();

        StringBuilder sb = new StringBuilder();
        sb.append(num1Text)
                .append(num2Text)
                .append(num3Text)
                .append(num4Text);

        String result = sb.toString();

        // "1234" and four identical digits are rejected
        if (TextUtils.equals(result, "1234")
                || (TextUtils.equals(num1Text, num2Text) && TextUtils.equals(num2Text, num3Text)
                && TextUtils.equals(num3Text, num4Text))) {
            // A rejected code shows the error in the status line, and the slots are cleared 500 ms
            // later so the full code stays visible first. For example, 7777 and 1234 take this
            // path, while 1123 goes on. During the delay digit taps do nothing, since all slots
            // are full.
            showInfo(true, getString(com.branoro.connect.R.string.private_group_error_num_msg));
            Flowable.timer(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> resetAllNumView());
            return;
        }

        // From here the keypad is disabled and dimmed. Denial, create success and both create
        // error paths each re-enable it.
        initNumViews(false);
        private_group_info.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        view_num_keyboard.setAlpha(0.3f);
        // requestEachCombined gives one combined result for both location permissions. granted is
        // true only when both are granted, and name joins the permission names, which the loop
        // splits on comma-space.
        new com.tbruyelle.rxpermissions2.RxPermissions(PrivateGroupActivity.this).requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission -> {
                    if (!permission.granted) {
                        // At least one permission is denied
                        reset();
                        String[] permArray = permission.name.split(", ");
                        for (String perm : permArray) {
                            boolean shouldShowRequestPermissionRationale =
                                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm);
                            // A denial that can no longer show a rationale counts as permanent, so
                            // the settings dialog is offered and the loop stops after the first
                            // such permission. On a plain denial nothing is shown.
                            if (!shouldShowRequestPermissionRationale) {
                                // Denied permanently
                                PermissionSettingDialog dialog = new PermissionSettingDialog();
                                dialog.showDialog(getSupportFragmentManager(), perm);
                                return;
                            }
                        }
                    } else {
                        // A single location fix is asked for. Only when it arrives is the code
                        // stored and the create started; until then the spinner stays up.
                        LocationManager.getInstance().requestSingleUpdate(
                                new LocationRequest.Options.Builder()
                                        .setSingleShot2(true)
                                        .build(),
                                location -> {
                                    privateGroupId = result;
                                    createPrivateGroup(result, (float) location.getLongitude(), (float) location.getLatitude());
                                });
                    }
                });
    }

    /**
     * Sends the code, app key, username, last name and position to the group manager on an IO
     * thread, and handles the result on the main thread. The parameters arrive as lon, lat but are
     * passed to createPrivate as lat then lon.
     */
    private void createPrivateGroup(String result, float lon, float lat) {
        Flowable.fromCallable(() -> {
                    return GroupManagerAccessor.getGroupManager()
                            .createPrivate(result, MucSdk.appKey(), MIMClient.getUsername(),
                                    getAppContext().getLastName(),
                                    lat,
                                    lon);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(privateCreateResult -> {
                    // Stored for ApplyClickListener, which reads the group id from it.
                    this.privateCreateResult = privateCreateResult;
                    view_num_keyboard.setAlpha(1f);
                    initNumViews(true);
                    createPrivateGroupSuccessfully();
                    // Account and app key lists are read in parallel by index, so app_key must
                    // have at least as many entries as account. An entry equal, by
                    // OrganizationUser.equals, to one already collected is skipped.
                    if (privateCreateResult.getAccount() != null && !privateCreateResult.getAccount().isEmpty()) {
                        List<OrganizationUser> users = new ArrayList<>(privateCreateResult.getAccount().size());
                        for (int i = 0; i < privateCreateResult.getAccount().size(); i++) {
                            String uid = privateCreateResult.getAccount().get(i);
                            String appkey = privateCreateResult.getApp_key().get(i);
                            OrganizationUser ouser = new OrganizationUser();
                            ouser.setUid(uid);
                            ouser.setAppkey(appkey);
                            if (!users.contains(ouser)) {
                                users.add(ouser);
                            }
                        }
                        // replaceUsers sends no change notification, so the full refresh follows
                        // here.
                        userAdapter.replaceUsers(users);
                        userAdapter.notifyDataSetChanged();
                    }
                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // An empty message falls back to the generic server text, and the result
                        // is then passed through ErrorTipBean together with the code. Code 19200
                        // shows as a toast with a full reset that hides the status line; any other
                        // code stays in the status line via setErrorView.
                        privateCreateResult = null;
                        errorMsg = ErrorTipBean.getErrorMsg(errorCode, TextUtils.isEmpty(errorMsg) ? getString(com.branoro.wrap.R.string.mc_exception_server) : errorMsg);
                        if (TextUtils.equals(errorCode, "19200")) {
                            ToastUtils.showShort(PrivateGroupActivity.this.getContext(), errorMsg);
                            reset();
                        } else {
                            setErrorView(errorMsg);
                        }
                    }

                    @Override
                    public void onOtherError(Throwable throwable) {
                        // Failures that are not API errors show the generic server message.
                        super.onOtherError(throwable);
                        privateCreateResult = null;
                        setErrorView(getString(com.branoro.wrap.R.string.mc_exception_server));
                    }
                });
    }

    /**
     * Returns the screen to blank entry: status and spinner hidden, slots cleared, keypad bright
     * and accepting taps.
     */
    private void reset() {
        private_group_info.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        resetAllNumView();
        view_num_keyboard.setAlpha(1f);
        initNumViews(true);
    }

    /**
     * Same as reset, except that the status line stays visible, in the error color, with the given
     * message.
     */
    private void setErrorView(String result) {
        showInfo(true, result);
        progressBar.setVisibility(View.GONE);
        resetAllNumView();
        view_num_keyboard.setAlpha(1f);
        initNumViews(true);
    }

    /**
     * Switches to the joined state: success text, spinner gone, top area slid up, keypad hidden
     * and enter button faded in.
     */
    private void createPrivateGroupSuccessfully() {
        showInfo(false, getString(com.branoro.connect.R.string.private_group_join_msg));

        progressBar.setVisibility(View.GONE);

        // Move the top area up by the message height plus a 15dp margin
        int offset = SizeUtils.dp2px(this, 15f);
        // If the message view is 40 px tall and the offset comes back as 30 px, the top area moves
        // up by 70 px.
        int translation = private_group_same_num_msg.getHeight() + offset;
        private_group_top.animate().translationY(-translation).start();

        // Hide the number keyboard
        view_num_keyboard.setVisibility(View.GONE);

        // Show the enter btn and fade it in
        enterBtn.setVisibility(View.VISIBLE);

        enterBtn.animate().alpha(1f).setDuration(DURATION).start();
        // The apply listener is attached here, after privateCreateResult has been stored.
        enterBtn.setOnClickListener(new ApplyClickListener());
    }

    /**
     * Shows the status line with the given text, in color R06 for errors and M08 otherwise.
     */
    private void showInfo(boolean hasError, String result) {
        private_group_info.setVisibility(View.VISIBLE);
        private_group_info.setTextColor(hasError ? ContextCompat.getColor(getContext(), com.exmidea.R.color.R06) : ContextCompat.getColor(getContext(), com.exmidea.R.color.M08));
        private_group_info.setText(result);
    }


    /**
     * Applies to the group on an IO thread. It sends the code, the group id from the create
     * result, and the current user's app key, uid and display name, then turns the returned team
     * info into a chat session.
     */
    private void applyPrivateGroup(String groupId) {
        showLoading();
        Observable.fromCallable(() -> {
                    return GroupManagerAccessor.getGroupManager().applyPrivate(privateGroupId, groupId, MucSdk.appKey(), MucSdk.uid(), OrgUtils.getShowName(MucSdk.curUserInfo().getName(), MucSdk.curUserInfo().getNameEn()));
                }).subscribeOn(Schedulers.io())
                .map(teamInfo -> {
                    // The map also runs on the IO thread because it comes before observeOn. The
                    // session tip text embeds the code, and the session manager is told about the
                    // new session.
                    session = SessionManagerAccessor.getSessionManager().privateGroupCreate(teamInfo, getString(com.branoro.connect.R.string.private_group_team_tip, privateGroupId));
                    SessionManagerAccessor.getSessionManager().notifyChanged(session);
                    return session;
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (session != null) {
                        V5ChatActivity.intent(PrivateGroupActivity.this)
                                .sid(session.getSid())
                                .type(0)
                                .name(session.getName())
                                .unread(session.getUnread())
                                .otherUnread(V5SessionBean.getInstance().getUnReads() - session.getUnread())
                                .uid(session.getUid())
                                .start();
                        finish();
                    }
                    hideTipsDialog();
                })
                .subscribe(sid -> {

                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Close finishes the screen. OK only dismisses the dialog, which leaves
                        // the user on the joined view with the enter button still active.
                        new AlertDialog.Builder(PrivateGroupActivity.this)
                                .setMessage(ErrorTipBean.getErrorMsg(errorCode, errorMsg))
                                .setNegativeButton(com.branoro.connect.R.string.close, (dialog, which) -> PrivateGroupActivity.this.finish())
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                    }

                    @Override
                    public void onOtherError(Throwable throwable) {
                        super.onOtherError(throwable);
                        // Other failures are only logged, after the base handling.
                        MLog.e(throwable);
                    }
                });
    }


    @Override
    public int getActionBarTitle() {
        // String resource used as the action bar title.
        return com.branoro.connect.R.string.session_shortcut_new_private_group;
    }

    /**
     * Holds the avatar and name views of one member cell.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public UserViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
            name = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
        }
    }

    /**
     * Puts the tapped key's text into the first empty slot, and the fourth fill calls request().
     * When all four slots are full, a tap changes nothing. Each return path calls onClickEventExit
     * to match the enter call.
     */
    @NBSInstrumented
    public class NumberClickListener implements View.OnClickListener {

        public NumberClickListener() {
        }

        private void fillNumberView(TextView targetTextView, String numText, ImageView targetOval) {
            targetTextView.setText(numText);
            targetTextView.setVisibility(View.VISIBLE);
            targetOval.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            String numText = ((TextView) v).getText().toString();
            if (TextUtils.isEmpty(private_group_num1.getText())) {
                fillNumberView(private_group_num1, numText, oval1);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (TextUtils.isEmpty(private_group_num2.getText())) {
                fillNumberView(private_group_num2, numText, oval2);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (TextUtils.isEmpty(private_group_num3.getText())) {
                fillNumberView(private_group_num3, numText, oval3);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (TextUtils.isEmpty(private_group_num4.getText())) {
                fillNumberView(private_group_num4, numText, oval4);
                request();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    public class DeleteClickListener implements View.OnClickListener {

        public DeleteClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (!TextUtils.isEmpty(private_group_num4.getText())) {
                resetNumView(private_group_num4, oval4);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (!TextUtils.isEmpty(private_group_num3.getText())) {
                resetNumView(private_group_num3, oval3);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (!TextUtils.isEmpty(private_group_num2.getText())) {
                resetNumView(private_group_num2, oval2);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (!TextUtils.isEmpty(private_group_num1.getText())) {
                resetNumView(private_group_num1, oval1);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Member grid adapter. users gives the display order and uniqueUsers rejects duplicates;
     * addUser and replaceUsers keep the two in step.
     */
    @NBSInstrumented
    public class UserAdapter2 extends RecyclerView.Adapter {
        public List<OrganizationUser> users;
        public Set<OrganizationUser> uniqueUsers;

        public UserAdapter2() {
            users = new ArrayList<>();
            uniqueUsers = new LinkedHashSet<>();
        }


        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Appends a user that is not yet present, then notifies a single insert at the new last
         * index. With three users already listed, the new one lands at position 3.
         */
        public synchronized void addUser(OrganizationUser user) {
            if (!uniqueUsers.contains(user)) {
                users.add(user);
                uniqueUsers.add(user);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        @NonNull
        @Override
        public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.view_private_group_user_item, parent, false);
            return new UserViewHolder(itemView);
        }

        /**
         * Shows the uid at once and loads the head image by uid, then replaces the name with the
         * display name when contact info arrives.
         */
        public void bindUser(@NonNull UserViewHolder holder, int position) {
            BaseOrganizationUser user = users.get(position);
            holder.name.setText(user.getUid());
            GlideUtil.createContactHead(holder.icon, user.getUid());
            GlideUtil.loadContactInfo(new UserTarget<View>(holder.name) {
                @Override
                public void onResourceReady(@NonNull OrganizationUser resource, @Nullable com.bumptech.glide.request.transition.Transition<? super OrganizationUser> transition) {
                    holder.name.setText(OrgUtils.getShowName(resource));
                }
            }, user.getEmpId(), user.getUid(), user.getAppkey());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Tags the row for instrumentation before binding.
            NBSActionInstrumentation.setRowTagForList(holder, position);
            bindUser((UserViewHolder) holder, position);
        }

        /**
         * Merges the given list into uniqueUsers and rebuilds users from it. The LinkedHashSet
         * keeps users already present first, then new ones in list order. Null or empty input
         * changes nothing, and no change notification is sent, so the caller must send it.
         */
        public void replaceUsers(List<OrganizationUser> users) {
            if (users != null && !users.isEmpty()) {
                uniqueUsers.addAll(users);
                this.users.clear();
                this.users.addAll(uniqueUsers);
            }
        }

    }

    /**
     * Enter button handler; it does nothing while privateCreateResult is null, which covers both a
     * failed create and one not yet finished.
     */
    @NBSInstrumented
    public class ApplyClickListener implements View.OnClickListener {

        public ApplyClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (privateCreateResult != null) {
                applyPrivateGroup(privateCreateResult.getGroup_id());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


    /**
     * This override and the ones after it report touch, key and lifecycle events to the
     * instrumentation agent, then forward to the platform behavior.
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
        // Unlike the other lifecycle overrides, onStop reports once, before super, with no
        // matching end call.
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
