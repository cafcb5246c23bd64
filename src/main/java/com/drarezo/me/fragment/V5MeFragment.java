/*
 * Shows the current user's profile tab: name, gender icon, head image, a signature line and
 * entries for edit, QR code, mail, wallet, favorites and settings. onViewCreated sizes the status
 * bar placeholder, wires throttled click handlers and fills the header from MucSdk.curUserInfo.
 * The first time the tab becomes visible, setUserVisibleHint fetches the user details and
 * refreshes again. Each refreshUser also refetches the signature from the organization service.
 * EventBus handlers update the signature and head image, refreshAccess toggles the mail entry, and
 * onResume attaches an unread mail badge.
 */
package com.drarezo.me.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.fragment.ProfilePictureFragment;
import com.drarezo.favorites.FavoritesActivity;
import com.drarezo.http.result.Result;
import com.drarezo.me.activity.MyQrCodeActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.me.activity.V5MeActivity;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.me.events.SignatureEvent;
import com.drarezo.me.widget.ZoomInScrollView;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.sticker.emojicon.EmojiconTextView;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.McPreferences;
import com.drarezo.widget.badge.QBadgeView;
import com.branoro.bean.UserAppAccess;
import com.branoro.commonui.util.ClassUtil;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.McBaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.MailUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.display.StatusBarHelper;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class V5MeFragment extends McBaseFragment implements UserAppAccess.Observer {
    @BindView(R.id.me_layout)
    public ZoomInScrollView zoomInScrollView;
    //V5个人信息
    @BindView(R.id.me_info_layout)
    public RelativeLayout meInfoLayout;
    @BindView(R.id.me_head)
    public AppCompatImageView headIV;
    @BindView(R.id.me_edit)
    public AppCompatTextView editTV;
    @BindView(R.id.me_header_info_layout)
    public LinearLayout meHeaderInfoLayout;
    @BindView(R.id.me_name)
    public AppCompatTextView nameTV;
    @BindView(R.id.me_sex)
    public AppCompatImageView sexIV;
    /**
     * Set by refreshStateUI, and by the error path of refreshEmpExtInfo, which shows the no-state
     * text.
     */
    @BindView(R.id.nav_signature)
    public EmojiconTextView stateTV;
    @BindView(R.id.me_qrcode)
    public AppCompatImageView qrcodeIV;
    @BindView(R.id.me_mail)
    public AppCompatTextView mailTV;
    @BindView(R.id.me_wallet)
    public AppCompatTextView walletTV;
    @BindView(R.id.me_favorite)
    public AppCompatTextView favoriteTV;
    @BindView(R.id.me_setting)
    public AppCompatTextView settingTV;
    @BindView(R.id.placeholder)
    public View placeholder;


    /**
     * Holds the last non-empty signature shown and is passed to the edit screen as the "state"
     * extra. An empty signature leaves the old value in place.
     */
    public String state;

    /**
     * Set only after a successful getUserInfo, so the fetch in setUserVisibleHint repeats on each
     * visible hint until one succeeds.
     */
    public boolean isInit = false;
    /**
     * Handle of the getUserInfo request, disposed in onDestroy; it stays null if no request was
     * started.
     */
    public Disposable disposable = null;

    private void refreshEmpExtInfo() {
        // Loads the personal extra info for the current app key and uid on io, then shows its sign
        // on the main thread. bindToLifecycle ties the request to this fragment, and any error
        // shows the no-state text.
        Organization.getInstance(getContext()).getOrgClient().getPersonalExtInfoObservable(MucSdk.appKey(), MucSdk.uid())
                .map(Result::getData)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(emp_ext_info -> {
                    refreshStateUI(emp_ext_info.getSign());
                }, throwable -> {
                    stateTV.setText(R.string.p_me_my_no_state);
                });
    }

    private void refreshStateUI(String teacherInfo) {
        // Null or empty text shows the placeholder string but keeps the previous state value.
        if (!TextUtils.isEmpty(teacherInfo)) {
            stateTV.setText(teacherInfo);
            state = teacherInfo;
        } else {
            stateTV.setText(R.string.p_me_my_no_state);
        }
    }


    private void refreshUser(UserInfo userInfo) {

        nameTV.setText(OrgUtils.getShowName(userInfo.getName(), userInfo.getNameEn()));
        sexIV.setImageResource(userInfo.isMale() ? R.drawable.p_me_male : R.drawable.p_me_female);
        // TextUtils.equals treats two nulls as equal. The stored URL and Glide's head cache for
        // this uid are refreshed only when the photo URL changed, including the first run when
        // nothing is stored.
        String oldHeadUrl = McPreferences.Companion.getDefault().getString("user_head_image_url", null);

        if (!TextUtils.equals(oldHeadUrl, userInfo.getHeadPhoto())) {
            McPreferences.Companion.getDefault().putString("user_head_image_url", userInfo.getHeadPhoto());
            GlideUtil.updateHeaderCache(getContext(), userInfo.getUid());
        }
        // Loads the head for MucSdk.uid() rather than userInfo's uid.
        GlideUtil.createContactHead(headIV, MucSdk.uid(), MucSdk.appKey());

        // Every user refresh also refetches the signature.
        refreshEmpExtInfo();

    }

    //修改资料
    public void clickEdit() {
        Intent intent = new Intent(getActivity(), V5MeActivity.class);
        // state is null if no signature has been shown yet.
        intent.putExtra("state", state);
        startActivity(intent);
    }

    //个人二维码
    public void clickQrcode() {
        Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
        intent.putExtra("uid", MucSdk.uid());
        intent.putExtra("appkey", MucSdk.appKey());
        startActivity(intent);
    }

    //邮箱
    public void clickMail() {
        MailUtil.openMail(getActivity());
    }

    //钱包
    public void clickWallet() {
    }

    //个人收藏夹
    public void clickFavorite() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(getContext(), FavoritesActivity.class);
        intent.setComponent(componentName);
        startActivity(intent);
    }

    //个人设置
    public void clickSetting() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_v5_me, container, false);
        // Binding here sets the @BindView fields before onViewCreated and the other callbacks use
        // them.
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SignatureEvent signatureEvent) {
        refreshStateUI(signatureEvent.getSignature());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeadChangeEvent event) {
        GlideUtil.createContactHead(headIV, MucSdk.uid(), MucSdk.appKey());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        // The badge is only handled when the fMailCount flag is on and the mail entry is visible,
        // as refreshAccess decides.
        if (BuildConfigHelper.fMailCount() && mailTV.getVisibility() == View.VISIBLE) {
            MailUtil.showMailUnreadCount(this, (unreadCount -> {
                // The badge is kept in mailTV's tag, so it is created and bound once and then
                // reused on later resumes.
                QBadgeView badgeView = (QBadgeView) mailTV.getTag();
                if (badgeView == null) {
                    badgeView = new QBadgeView(getContext());
                    // Offsets the badge by the right padding plus the width of the end compound
                    // drawable. Index 2 is the right drawable, which must be set or
                    // getIntrinsicWidth fails on null.
                    badgeView.bindTarget(mailTV)
                            .setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                            .setGravityOffset(mailTV.getPaddingRight() + mailTV.getCompoundDrawables()[2].getIntrinsicWidth(), 0, false)
                            .setShowShadow(false);
                    mailTV.setTag(badgeView);
                }
                badgeView.setBadgeNumber(unreadCount);
            }));
        }
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On KitKat and later the placeholder takes the status bar height, pushing the content
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            layoutParams.height = StatusBarHelper.getStatusBarHeight(getContext());
            placeholder.setLayoutParams(layoutParams);
            placeholder.setVisibility(View.VISIBLE);
        }
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // opens one screen.
        RxView.clicks(headIV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> ProfilePictureFragment.Companion.show(getActivity(), headIV, MucSdk.uid(), MucSdk.appKey(), true));
        RxView.clicks(editTV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> clickEdit());
        RxView.clicks(qrcodeIV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> clickQrcode());
        RxView.clicks(mailTV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> clickMail());
        RxView.clicks(walletTV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> clickWallet());
        RxView.clicks(favoriteTV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> clickFavorite());
        RxView.clicks(settingTV).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> clickSetting());
        // Fills the header at once from MucSdk.curUserInfo(); the first visible hint refreshes it
        // again from getUserInfo.
        refreshUser(MucSdk.curUserInfo());
        // Moves the edit button and header info by the scroll offset the zoom listener reports.
        zoomInScrollView.setOnZoomListener((scrollY) -> {
            editTV.setTranslationY(scrollY);
            meHeaderInfoLayout.setTranslationY(scrollY);
        });
    }

    @Override
    public void refreshAccess() {
        // The mail entry is shown only when the user has email access and ClassUtil reports the
        // mail module present; otherwise it is GONE.
        mailTV.setVisibility(UserAppAccess.hasEmailAccess() && ClassUtil.isMailPresent() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only while isInit is false. Because error() does nothing, a failed fetch is tried
        // again on the next visible hint.
        if (isVisibleToUser && !isInit) {
            disposable = MucSdk.getInstance().getUserInfo(new MucUserInfoCallback() {
                @Override
                public void success(UserDetail userDetail) {
                    // refreshUser also refetches the signature, so a successful fetch updates the
                    // whole header.
                    refreshUser(userDetail.getUserInfo());
                    isInit = true;
                }

                @Override
                public void error(Throwable throwable) {

                }
            });
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
