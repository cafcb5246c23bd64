/*
 * Shows the current user's profile: name, gender, contact details, employee number, status text,
 * positions and avatar, loaded from the organization service for MucSdk's uid and app key.
 * onCreate starts refreshUser and refreshEmpExtInfo, and refreshUser then chains into
 * refreshVCardExtInfo to reformat the phone line. The state field holds the status text;
 * refreshStateUI writes it, SignatureEvent also reaches it, and clickState passes it on. Tapping
 * the avatar goes through PhotoPicker, and onActivityResult uploads a chosen photo, updates the
 * local user record and posts HeadChangeEvent. Every Rx chain is bound to the activity lifecycle.
 */
package com.drarezo.me.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.me.adapter.MePositionAdapter;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.me.events.SignatureEvent;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.GalleryUtil;
import com.branoro.utils.OrgUtils;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.photo.PhotoPicker;
import app.chat.util.WaterMarkBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class V5MeActivity extends McBaseActivity implements UserAppAccess.Observer {
    @BindView(com.branoro.connect.R.id.my_info_head)
    public AppCompatImageView headIV;

    @BindView(com.branoro.connect.R.id.my_info_emp_status)
    public AppCompatTextView empStatusTV;

    @BindView(com.branoro.connect.R.id.my_info_name)
    public AppCompatTextView nameTV;

    @BindView(com.branoro.connect.R.id.my_info_state)
    public AppCompatTextView stateTV;

    @BindView(com.branoro.connect.R.id.my_info_sex)
    public AppCompatTextView sexTV;

    @BindView(com.branoro.connect.R.id.my_info_phone)
    public AppCompatTextView phoneTV;

    @BindView(com.branoro.connect.R.id.my_info_mail)
    public AppCompatTextView mailTV;

    @BindView(com.branoro.connect.R.id.my_info_employee)
    public AppCompatTextView employeeTV;

    @BindView(com.branoro.connect.R.id.my_info_account)
    public AppCompatTextView accountTV;
    @BindView(com.branoro.connect.R.id.tel_layout)
    public View telLayout;
    @BindView(com.branoro.connect.R.id.position_list)
    public RecyclerView positionList;

    /**
     * Status text, first taken from the launching intent's "state" extra. Empty or null means no
     * status is known and skips the network lookup.
     */
    public String state;

    /**
     * Created in onCreate; clickHead and onActivityResult both use it.
     */
    public PhotoPicker pickerHelper;

    @BindView(com.branoro.connect.R.id.clAccountLayout)
    public View clAccountLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_my_info);
        ButterKnife.bind(this);
        state = getIntent().getStringExtra("state");
        refreshUser();
        refreshEmpExtInfo();
        // throttleFirst passes the first navigation click and drops any further ones for one
        // second, so a double tap calls onBackPressed once.
        RxView.clicks(getNavigationButton())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onBackPressed());
        hiddenLayout(clAccountLayout);
        // Registration is tied to this lifecycle. refreshAccess is also called directly below, so
        // the watermark check runs at creation too.
        UserAppAccess.addObserver(getLifecycle(), this);

        refreshAccess();

        pickerHelper = PhotoPicker.create(getContext(), true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // Intentionally empty; the @McAspect annotation marks it for aspect handling.
    @McAspect
    private void hiddenLayout(View clAccountLayout) {
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_me_my_info;
    }

    private void refreshEmpExtInfo() {
        // With no known status, the no-status text is shown and state becomes the empty string,
        // with no request made.
        if (TextUtils.isEmpty(state)) {
            refreshStateUI("");
            return;
        }
        // On success, the fetched signature replaces both the label and the state field. On error
        // only the label changes, so state keeps its intent value.
        Organization.getInstance(this).getOrgClient().getPersonalExtInfoObservable(MucSdk.appKey(), MucSdk.uid())
                .map(Result::getData)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(restExtInfo -> refreshStateUI(restExtInfo.getSign()),
                        throwable -> stateTV.setText(com.branoro.connect.R.string.p_me_my_no_state));
    }

    /**
     * Empty or null text shows the no-status string, but the raw value is still stored, so
     * clickState passes exactly what was last received.
     */
    private void refreshStateUI(String stateText) {
        if (!TextUtils.isEmpty(stateText)) {
            stateTV.setText(stateText);
        } else {
            stateTV.setText(com.branoro.connect.R.string.p_me_my_no_state);
        }
        state = stateText;
    }

    private void refreshUser() {
        // showLoading runs at subscription and onFinal hides it through hideTipsDialog. onFailed
        // and report are overridden with empty bodies.
        Organization.getInstance(getContext()).getUser(OrgRequestHeaderBuilder.max(), MucSdk.uid(), MucSdk.appKey())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<OrganizationUser>(getContext()) {
                    @Override
                    public void onSuccess(OrganizationUser user) throws Exception {
                        String[] genders = getResources().getStringArray(com.branoro.wrap.R.array.sex);
                        // Only the string "1" selects the first entry of the sex array; any other
                        // value, including null, selects the second.
                        sexTV.setText("1".equals(user.getGender()) ? genders[0] : genders[1]);
                        employeeTV.setText(user.getEmployeenumber());
                        mailTV.setText(user.getMail());
                        accountTV.setText(user.getUid());
                        nameTV.setText(OrgUtils.getShowName(user));
                        phoneTV.setText(user.getMobile());
                        // The phone row is only ever made visible here, never hidden, so its
                        // starting visibility comes from the layout.
                        if (!TextUtils.isEmpty(user.getMobile())) {
                            telLayout.setVisibility(View.VISIBLE);
                        }

                        // Positions are merged by department id. The primary goes in first, so
                        // another position with the same department id replaces it. For example,
                        // primary A plus others A and B gives two entries, the other A and B.
                        // ArrayMap orders values by key hash, not insertion, so the primary need
                        // not come first. Without other positions, the list holds just the user.
                        List<OrganizationUser> users;
                        if (user.getOtherPositions() != null) {
                            ArrayMap<String, OrganizationUser> positionMap = new ArrayMap<>();
                            positionMap.put(user.getDeptId(), user);
                            for (OrganizationUser other : user.getOtherPositions()) {
                                positionMap.put(other.getDeptId(), other);
                            }
                            users = new ArrayList<>(positionMap.values());
                        } else {
                            users = Collections.singletonList(user);
                        }

                        positionList.setLayoutManager(new LinearLayoutManager(getContext()));
                        positionList.setAdapter(new MePositionAdapter(users));
                        // The avatar is loaded by uid and app key, not from the user record.
                        GlideUtil.createContactHead(headIV, MucSdk.uid(), MucSdk.appKey());

                        // isDigitsOnly guards Integer.valueOf on empstatus. An empty string is
                        // skipped, and the parsed value is used directly as the
                        // emp_status array index.
                        if (!TextUtils.isEmpty(user.getEmpstatus()) && TextUtils.isDigitsOnly(user.getEmpstatus())) {
                            empStatusTV.setText(getResources().getStringArray(com.branoro.connect.R.array.emp_status)[Integer.valueOf(user.getEmpstatus())]);
                        }

                        // Called after the phone field is set above, so the area-formatted text
                        // can later replace it.
                        refreshVCardExtInfo(MucSdk.curUserInfo());
                    }

                    @Override
                    public void onFailed(Throwable e) {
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
     * Fetches the phone area for MucSdk's employee id in the current locale. The phone text is
     * replaced only when both province and city are present, formatted from the mobile, province
     * and city; otherwise the value set by refreshUser stays. On error, it falls back to the
     * mobile from the passed UserInfo, which comes from MucSdk.curUserInfo, not the organization
     * record.
     */
    private void refreshVCardExtInfo(UserInfo user) {
        Organization.getInstance(V5MeActivity.this).getOrgClient()
                .checkUserDetailAccess(LocaleHelper.getLocale(getContext()).toString(),
                        MucSdk.empId())
                .map(vCardExtInfo -> vCardExtInfo.getData().getPhoneArea())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(area -> {
                    if(area.getProvince() != null && area.getCity() != null){
                        String phoneArea = getString(com.branoro.connect.R.string.p_me_my_phone_msg,user.getMobile(),area.getProvince(),area.getCity());
                        phoneTV.setText(phoneArea);
                    }
                }, throwable -> phoneTV.setText(user.getMobile()));
    }

    @OnClick(com.branoro.connect.R.id.my_info_qrcode)
    public void clickQrcode(View view) {
        Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
        intent.putExtra("uid", MucSdk.uid());
        intent.putExtra("appkey", MucSdk.appKey());
        startActivity(intent);
    }

    @SuppressLint("MissingPermission")
    @OnClick(com.branoro.connect.R.id.my_info_head)
    public void clickHead(View view) {
        // The callback given to the picker requests storage permission. It then downloads the
        // current avatar through Glide on the io scheduler, blocking on get() there, and copies
        // the file into the gallery.
        pickerHelper.showPickerWithCallback(this,
                null,
                () -> new RxPermissions(getActivity())
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .observeOn(Schedulers.io())
                        .concatMap(aBoolean -> {
                            if (aBoolean) {
                                File bitmap = GlideApp.with(getContext())
                                        .download(McUri.toUserUri(MucSdk.uid(),
                                                MucSdk.appKey()).build()
                                        ).submit().get();
                                String savePath = GalleryUtil.saveImageToGallery(getContext(), bitmap.getAbsolutePath());
                                // An empty save path and a denied permission both end the stream
                                // with an error, which is only logged. Success shows the saved
                                // toast.
                                if (!TextUtils.isEmpty(savePath)) {
                                    return Observable.just(savePath);
                                }
                                return Observable.error(new Exception("Download image failed"));
                            }
                            return Observable.error(new Exception("WRITE_EXTERNAL_STORAGE permisssion denied"));
                        })
                        .compose(bindToLifecycle())
                        .subscribe(s -> ToastUtils.showShort(getContext(), com.branoro.connect.R.string.p_session_group_setting_save_success),
                                throwable -> MLog.e(throwable)));
    }


    @Override
    public void onBackPressed() {
        // Only delegates; the throttled navigation button in onCreate routes here.
        super.onBackPressed();
    }

    @OnClick(com.branoro.connect.R.id.my_info_state)
    public void clickState(View view) {
        Intent intent = new Intent(this, MyStateActivity.class);
        // Passes the current status text so MyStateActivity can start from it.
        intent.putExtra("state", state);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lambda receives a photo path from the picker and uploads it for the current user.
        pickerHelper.onActivityResult(this,
                requestCode,
                resultCode,
                data,
                photoPath -> MucSdk.getInstance().uploadPhoto(MucSdk.accessToken(), photoPath)
                        .map(Result::getData)
                        .map(uploadPhotoInfo -> {
                            // The local record is updated before it is read back, so the user
                            // emitted downstream already carries the new photo URL.
                            OrgDaoFactory.getUserDao(getContext()).updateUserPhoto(MucSdk.uid(),
                                    MucSdk.appKey(), uploadPhotoInfo.getUrl());
                            return OrgDaoFactory.getUserDao(getContext()).searchUserByUid(MucSdk.uid(),
                                    MucSdk.appKey());
                        })
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(disposable -> showLoading())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(this::hideTipsDialog)
                        .subscribe(user -> {
                            // The cached head for this uid is updated before the new URL loads,
                            // and HeadChangeEvent passes the re-read user to EventBus subscribers.
                            GlideUtil.updateHeaderCache(getContext(), user.getUid());
                            GlideUtil.loadHeadFromUrl(headIV, user.getPhoto());
                            EventBus.getDefault().post(new HeadChangeEvent(user));
                        }, throwable -> MLog.e(throwable)));
    }

    /**
     * Delivered on the main thread. It updates both the label and state, so a later clickState
     * passes the new signature.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SignatureEvent signatureEvent) {
        refreshStateUI(signatureEvent.getSignature());
    }

    @Override
    public void refreshAccess() {
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            View contentView = findViewById(com.branoro.connect.R.id.base_view);
            WaterContainer.wrap(contentView, WaterMarkBuilder.buildDefaultWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName()));
        }
    }

    /**
     * These overrides only add NBS instrumentation around the base behaviour.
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
}
