/*
 * Headless fragment that finishes the login flow. After a successful login it sets up the device
 * SDK and, when asked to, has the user agree to device binding. It then routes to the lock-pattern
 * screen or the main screen. A login that arrives before the fragment is attached is kept in
 * mLoginInfo and replayed from onActivityCreated. The bind request and the no-bind path both end
 * in the Observer's handleLoginInfo, which picks the next activity and finishes a hosting
 * LoginActivity.
 */
package com.drarezo.start.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.base.BaseFragment;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.branoro.commonui.util.DeviceUtils;
import com.branoro.bean.SettingBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.type.MainFromType;
import com.branoro.utils.BuildConfigHelper;

import app.config.rest.client.RestClientBuilderHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.http.POST;

/**
 * 首次使用MDM功能调用此接口自动完成设备绑定及可管理
 */
public final class DeviceBindFragment extends BaseFragment implements MucAuthListener {
    public static final String TAG = DeviceBindFragment.class.getSimpleName();
    /**
     * Holds a login that arrived before the fragment was added, until onActivityCreated replays
     * it.
     */
    public LoginInfo mLoginInfo;

    /**
     * Adds the fragment with no view container, under TAG. The commit is asynchronous, so isAdded
     * can still be false when a login arrives right after this returns.
     */
    public static DeviceBindFragment attach(FragmentActivity activity){
        DeviceBindFragment fragment = new DeviceBindFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commit();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mLoginInfo != null){
            onLoginSuccess(mLoginInfo);
        }
    }

    @Override
    public void onLoginSuccess(final LoginInfo loginInfo) {
        // Dialogs, getContext and the child fragment manager need an attached fragment, so an
        // early call only stores the login and returns.
        if(!isAdded()){
            mLoginInfo = loginInfo;
            return;
        }
        MopSdk.getInstance().setup(new MopFetcher() {
            @Nullable
            @Override
            public String fetchDeviceId(@NonNull Context context) {
                return DeviceUtils.getAndroidID(context);
            }

            @Nullable
            @Override
            public String fetchEmpId() {
                return MucSdk.empId();
            }
            @Nullable
            @Override
            public String fetchUserAccount() {
                return MucSdk.uid();
            }
        });
        MopSdk.getInstance().onLogin();
        Observer observer = new Observer(getContext()) {
            @Override
            public void onSuccess(Result stringResult) {
                handleLoginInfo(loginInfo);
            }

            @Override
            public void handleLoginInfo(LoginInfo loginInfo) {
                // Opens the lock screen in mode 1 only when no pattern is set and either sign
                // unlock is enabled or skipping is off. The screen is forced when sign unlock is
                // enabled. For example, sign unlock off, skip on and no pattern gives (false ||
                // false) && true = false, so the user goes to the main screen instead.
                if ((loginInfo.isSignUnlockEnabled() || !SettingBean.getInstance().isSkipLockPattern()) && !SettingBean.getInstance().isLockPatternSet()) {
                    LockActivity.intent(getContext())
                            .setMode(1)
                            .setForce(loginInfo.isSignUnlockEnabled()).start();
                    if (getActivity() instanceof LoginActivity) {
                        getActivity().finish();
                    }
                } else if(!(getActivity() instanceof MainActivity)){
                    gotoMainActivity();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // For any failure other than McHttpException, logs out and, once logout ends
                // either way, reruns onLoginSuccess with the same login, so the bind dialog shows
                // again. An McHttpException is toasted through showToast, and the flow carries on
                // through handleLoginInfo.
                if (!(throwable instanceof McHttpException)) {
                    CommonApplication.getApp().logout()
                            .doFinally(() -> DeviceBindFragment.this.onLoginSuccess(loginInfo)).subscribe();
                } else {
                    handleLoginInfo(loginInfo);
                }
            }

            @Override
            public boolean showToast(Throwable e) {
                return e instanceof McHttpException;
            }

            @Override
            public void onFinal() {
                hideTipsDialog();
            }
        };

        // When binding is requested, the flow waits on the dialog. Agreeing starts the bind
        // request; rejecting shows a tip whose button leads back to login.
        if (loginInfo.isDoDeviceBind()) {
            final BindDialogFragment dialogFragment = new BindDialogFragment();
            dialogFragment.setCancelable(false);
            dialogFragment.setPositiveClickListener((dialog, which) -> {
                dialog.dismiss();
                // Builds the client on each click with the Muc interceptor and points it at the
                // mdm/ path of the server named by the MC_MDM_API build value.
                OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder().addInterceptor(new MucRestInterceptor());
                RestClientBuilderHolder.RestClientBuilder builder2 = new RestClientBuilderHolder.RestClientBuilder();
                builder2.baseUrl(com.branoro.common.sdk.util.URL.serverUrl("mdm/", BuildConfigHelper.string("MC_MDM_API")));
                builder2.client(builder);
                MdmClient service = builder2.create(MdmClient.class);
                // The loading dialog is shown on subscribe and hidden in onFinal, and the request
                // is tied to the fragment's lifecycle through bindToLifecycle.
                service.bind()
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(d -> showLoading())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            });
            dialogFragment.setNegativeClickListener((dialog, which) -> {
                new RejectTipsFragment().show(getChildFragmentManager(), null);
            });
            dialogFragment.show(getChildFragmentManager(), null);
        } else {
            observer.handleLoginInfo(loginInfo);
        }
    }

    @Override
    public void onLoginFail(Throwable e) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onStartLogin(boolean starting) {
        MucAuthListener.super.onStartLogin(starting);
    }

    /**
     * Opens the main screen marked as coming from splash, and closes a hosting LoginActivity so it
     * is not left behind the main screen.
     */
    private void gotoMainActivity() {
        MainActivity.intent(DeviceBindFragment.this.getActivity())
                .setFromType(MainFromType.SPLASH).start();
        if(DeviceBindFragment.this.getActivity() instanceof LoginActivity){
            DeviceBindFragment.this.getActivity().finish();
        }
    }

    /**
     * Retrofit service for the bind call. The POST carries no body, and its path is relative to
     * the base URL set on click.
     */
    public interface MdmClient {
        @POST("deviceBind/bind")
        Observable<Result> bind();
    }

    /**
     * The listeners live in plain fields and are read in onCreateDialog, so they must be set
     * before show. setCancelable in onCreate keeps the dialog from being dismissed by Back or an
     * outside tap.
     */
    public static class BindDialogFragment extends DialogFragment {

        public DialogInterface.OnClickListener mPositiveClickListener;
        public DialogInterface.OnClickListener mNegativeClickListener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.p_start_bind_alert_title)
                    .setMessage(R.string.p_start_bind_alert_msg)
                    .setPositiveButton(R.string.p_start_bind_agree, mPositiveClickListener)
                    .setNegativeButton(R.string.p_start_bind_reject, mNegativeClickListener).create();
        }

        public void setNegativeClickListener(DialogInterface.OnClickListener mNegativeClickListener) {
            this.mNegativeClickListener = mNegativeClickListener;
        }

        public void setPositiveClickListener(DialogInterface.OnClickListener mPositiveClickListener) {
            this.mPositiveClickListener = mPositiveClickListener;
        }
    }

    /**
     * Cannot be cancelled, and its only button opens LoginActivity, so rejecting binding always
     * leads back to the login screen.
     */
    public static class RejectTipsFragment extends DialogFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.p_start_bind_reject_msg)
                    .setPositiveButton(R.string.p_start_bind_reject_ensure, (dialog, which) -> {
                        LoginActivity.intent(getContext()).start();
                    }).create();
        }
    }

    /**
     * Runs at ON_DESTROY and delegates to the interface's default remove.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        MucAuthListener.super.remove();
    }

    /**
     * The empty defaults let subclasses override only what they need. handleLoginInfo is abstract
     * so that the no-bind path can call the same routing directly.
     */
    public abstract static class Observer extends McObserver<Result> {

        public Observer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Result stringResult) throws Exception {

        }

        public abstract void handleLoginInfo(LoginInfo loginInfo);

        @Override
        public void onFailed(Throwable throwable) {

        }

        @Override
        public void report(Context context, Throwable throwable) {

        }
    }
}
