/*
 * Runs the password login screen: it binds the input views, prefills the username from its
 * arguments or the last saved value, sets up throttled click streams, and watches connectivity to
 * show a network-diagnosis entry. A login tap goes to clickLogin for validation, then to login,
 * which hands a closure to PrivacyProtocolAspect. When that advice proceeds, it reaches
 * login_aroundBody0 and loginBody, which tears down the previous session state and calls
 * MucSdk.pwdLogin. On success, goTo passes the LoginInfo through ConnectAspect to goTo_aroundBody2
 * and the DeviceBindFragment that onAttach stored. onDestroy unregisters the connectivity callback
 * that onViewCreated registered.
 */
package com.drarezo.start.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.BaseApplication;
import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.im.core.ImConnect;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.rest.result.LocationInfo;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.LoginHrefBean;
import com.drarezo.trace.TraceLoginObserver;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.NetworkUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.job.DataEraseJob;
import com.branoro.network.diagnosis.ui.diagnosis.NetworkDiagnosisActivity;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.utils.RangersAppLogUtil;

import app.aspect.ConnectAspect;
import app.aspect.PrivacyProtocolAspect;
import app.bridge.LocationCollector;
import app.login.widget.PasswordTextWatcher;
import app.login.widget.UsernameTextWatcher;
import app.network.signal.LocationTracker;
import app.network.signal.ModuleHelper;
import app.network.signal.SignalUtils;
import app.start.aspect.LoginAroundClosure;
import app.start.aspect.LoginGoToClosure;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint("NonConstantResourceId")
public class LoginFragment extends BaseFragment {

    @BindView(R.id.login_version)
    public TextView versionTV;

    @BindView(R.id.layout_language)
    public View languageLayout;

    @BindView(R.id.login_language)
    public TextView languageTV;

    @BindView(R.id.login_input_layout)
    public LinearLayout inputLayout;

    @BindView(R.id.p_start_login_logo_layout)
    public RelativeLayout logoLayout;

    @BindView(R.id.login_username_et)
    public TextInputEditText usernameET;

    @BindView(R.id.login_user_clear)
    public ImageButton userClearBtn;

    @BindView(R.id.login_password_et)
    public TextInputEditText passwordET;

    @BindView(R.id.login_pwd_clear)
    public ImageButton pwdClearBtn;

    @BindView(R.id.login_pwd_show)
    public ImageButton pwdShowBtn;

    @BindView(R.id.login)
    public Button loginBtn;

    /**
     * The three href containers are filled by LoginHrefBean in onViewCreated.
     */
    @BindView(R.id.login_href_left)
    public LinearLayout loginHrefLeft;
    @BindView(R.id.login_href_center)
    public LinearLayout loginHrefCenter;
    @BindView(R.id.login_href_right)
    public LinearLayout loginHrefRight;

    /**
     * showNetTips shows or hides this diagnosis entry, and tapping it opens
     * NetworkDiagnosisActivity.
     */
    @BindView(R.id.lv_network_diagnosis)
    public View lvNetworkDiagnosis;

    /**
     * Set in onAttach; goTo_aroundBody2 dereferences it when a login succeeds.
     */
    public DeviceBindFragment deviceBindFragment;

    /**
     * Stays null if networkStatusMonitoring returns early, and onDestroy uses that to skip
     * unregistering.
     */
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * These static join-point descriptors are built once by ajc$preClinit, one each for login,
     * goTo and onViewCreated, and are passed to Factory.makeJP on every call of those methods.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;
    public static JoinPoint.StaticPart ajc$tjp_1;
    public static JoinPoint.StaticPart ajc$tjp_2;

    static {
        ajc$preClinit();
    }

    /**
     * Each descriptor records the join-point kind, method name, declaring class, parameter types
     * and names, and return type, so the aspects receive the right signature.
     */
    public static void ajc$preClinit() {
        Factory factory = new Factory("LoginFragment.java", LoginFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "login", "com.drarezo.start.fragment.LoginFragment", "java.lang.String:java.lang.String", "username:password", "", "void"), 405);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("10", "goTo", "com.drarezo.start.fragment.LoginFragment", "com.drarezo.muc.api.model.LoginInfo", "info", "", "void"), 593);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onViewCreated", "com.drarezo.start.fragment.LoginFragment", "android.view.View:android.os.Bundle", "view:savedInstanceState", "", "void"), 170);
    }

    /**
     * Passing null for both values makes onViewCreated fall back to the last saved username and
     * leave the password empty.
     */
    public static LoginFragment newInstance() {
        return newInstance(null, null);
    }

    public String extraUsername;
    public String extraPassword;

    /**
     * The credentials are held in plain fields and read once in onViewCreated. A null username
     * there triggers the saved-value lookup, and a null password leaves the box empty.
     */
    public static LoginFragment newInstance(String username, String password) {
        LoginFragment fragment = new LoginFragment();
        fragment.extraUsername = username;
        fragment.extraPassword = password;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // requireNonNull throws if the fragment has no host activity, so the binding helper always
        // comes from a live activity.
        deviceBindFragment = DeviceBindFragment.attach(Objects.requireNonNull(getActivity()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding has to happen here, before onViewCreated touches any bound field.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //展示起始页的白色背景，而不是主题的背景
        view.getRootView().findViewById(android.R.id.content)
                .setBackgroundColor(Color.WHITE);
        versionTV.setText(String.format("V%s", "5.4.0.250410001"));
        //设置版本号的展示样式
        String[] arr = "5.4.0.250410001".split("\\.");
        if (arr.length >= 4) {
            String versionName = arr[0] + "." + arr[1] + "." + arr[2] + "." + arr[3];
            versionTV.setText(String.format("V%s", versionName));
        }

        //加载登录页面的链接
        new LoginHrefBean(getContext()).setContainers(loginHrefLeft, loginHrefCenter, loginHrefRight).loadHrefs();

        // Only null triggers the lookup; an empty string passed in is kept as is.
        if (extraUsername == null) {
            extraUsername = ConfigBean.getInstance()
                    .get("sys_last_login_page_username");
        }
        // The field starts masked with the shared PasswordTransformationMethod instance, because
        // togglePassword and the delete-key filter compare against that instance by identity.
        passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        usernameET.addTextChangedListener(new UsernameTextWatcher(usernameET, userClearBtn));
        usernameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordET.addTextChangedListener(new PasswordTextWatcher(passwordET, pwdClearBtn, pwdShowBtn));
        passwordET.setImeOptions(EditorInfo.IME_ACTION_GO);
        // callOnClick goes through the click listener that RxView.clicks installs, so the keyboard
        // Go action is throttled just like a button tap.
        passwordET.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO:
                    loginBtn.callOnClick();
                    return true;
                default:
                    return false;
            }
        });
        // Selecting the underline view on focus changes its drawable state.
        usernameET.setOnFocusChangeListener((v, hasFocus) -> getView().findViewById(R.id.username_underline).setSelected(hasFocus));
        passwordET.setOnFocusChangeListener((v, hasFocus) -> getView().findViewById(R.id.password_underline).setSelected(hasFocus));
        usernameET.setText(extraUsername);
        // Places the cursor after the prefilled name.
        if (!TextUtils.isEmpty(extraUsername)) {
            usernameET.setSelection(extraUsername.length());
        }
        passwordET.setText(extraPassword);
        // Focus rule: with username "u1" and a null password, the password box gets focus with its
        // cursor at 0. With no username, the username box gets focus instead.
        if (!TextUtils.isEmpty(extraUsername)) {//已有用户名，焦点放到密码框
            passwordET.setSelection(!TextUtils.isEmpty(extraPassword) ? extraPassword.length() : 0);
            passwordET.requestFocus();
        } else {//没有用户名，焦点放到用户名框
            // In this branch extraUsername is null or empty, so the selection is 0 either way.
            usernameET.setSelection(extraUsername != null ? extraUsername.length() : 0);
            usernameET.requestFocus();
        }
        initLanguageTV(languageLayout);

        // throttleFirst drops further taps for one second, so a double tap sends one login.
        // bindToLifecycle disposes the stream with the fragment.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(empty -> clickLogin());
        RxView.clicks(languageLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(empty -> clickLanguage());

        // The visibility toggle uses a shorter 500 ms window so repeated toggling stays
        // responsive.
        RxView.clicks(pwdShowBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(empty -> togglePassword());
        RxView.clicks(userClearBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(empty -> usernameET.setText(""));
        RxView.clicks(pwdClearBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(empty -> passwordET.setText(""));
        versionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickVersion();
            }
        });
        // The predicate marks a Delete key press as handled only while the text is masked and not
        // empty, and then clears the whole field. In plain-text mode, or for other keys, normal
        // per-character editing applies.
        RxView.keys(passwordET, event -> event.getKeyCode() == KeyEvent.KEYCODE_DEL && passwordET.getTransformationMethod() != null
                && passwordET.getTransformationMethod() == PasswordTransformationMethod.getInstance()
                && !TextUtils.isEmpty(passwordET.getText().toString()))
                .compose(this.bindToLifecycle())
                .subscribe(event -> passwordET.setText(""));

        // 监听 数据抹除任务
        checkDataErase();
        // The callback registered here is released in onDestroy.
        networkStatusMonitoring();
        // One join point is built after the body runs and is handed to ConnectAspect first, then
        // to PrivacyProtocolAspect.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, view, savedInstanceState);
        ConnectAspect.getInstance().onLoginFragmentViewCreated(joinPoint);
        PrivacyProtocolAspect.getInstance().afterLoginViewCreated(joinPoint);
    }

    /**
     * Acts only when an erase is pending. It enqueues the job and observes its WorkInfo with the
     * view lifecycle, so updates stop when the view is destroyed.
     */
    private void checkDataErase() {
        if (DataEraseJob.hasPendingErase(getContext())) {
            DataEraseJob.enqueueJob().observe(getViewLifecycleOwner(), state -> {
                // A null WorkInfo emission is ignored.
                if (state == null) {
                    return;
                }
                if (state.getState() == WorkInfo.State.ENQUEUED) {
                    showLoading(getString(R.string.mc_erasing_data), false);
                } else if (state.getState() == WorkInfo.State.RUNNING) {
                    // 抹除进行中，保持加载框
                } else {// 数据抹除 结束
                    // Any state other than ENQUEUED or RUNNING hides the dialog, but only
                    // SUCCEEDED restarts the app; FAILED or CANCELLED just leave the login screen
                    // usable.
                    hideTipsDialog();
                    if (state.getState() == WorkInfo.State.SUCCEEDED) {
                        DataEraseJob.restartApp(BaseApplication.getInstance());
                    }
                }
            });
        }
    }

    /**
     * 切换语言
     */
    private void clickLanguage() {
        // The listener saves the chosen locale and relaunches LoginActivity with the current
        // trimmed credentials and FLAG_ACTIVITY_CLEAR_TASK, so the new screen is inflated in the
        // new language without losing the input.
        LanguageFragment.newInstance().listener((oldLang, lang, pos) -> {
            LocaleHelper.setLocale(getContext(), lang);
            languageTV.setText(lang.toUpperCase());
            //切换语言之后返回登录页重刷页面语言
            LoginActivity.intent(getActivity()).setUsername(usernameET.getText().toString().trim()).setPassword(passwordET.getText().toString().trim())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            // Finishing the current activity removes the screen that still shows the old language.
            getActivity().finish();
        }).show(getActivity());
        // The analytics event is sent when the picker opens, whether or not a language is then
        // chosen.
        RangersAppLogUtil.dataFinderLoginAction("change_language");
    }


    private void clickVersion() {
    }

    @McAspect
    private void initLanguageTV(View languageLayout) {
        // Locale.SIMPLIFIED_CHINESE and Locale.JAPAN give the codes "zh" and "ja". Any other code,
        // including an empty one, shows "EN".
        String lang = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), lang)) {
            languageTV.setText("ZH");
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), lang)) {
            languageTV.setText("JP");
        } else {
            languageTV.setText("EN");
        }
    }

    /**
     * The mode is detected by identity against the two singleton transformation instances. A null
     * or any other transformation makes this a no-op apart from the analytics report.
     */
    private void togglePassword() {
        RangersAppLogUtil.showPwdReport();
        if (passwordET.getTransformationMethod() != null) {
            //切换密码的明文/密文显示
            if (passwordET.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                pwdShowBtn.setImageResource(R.drawable.p_start_login_invisible);
                passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Moves the cursor back to the end after the transformation method is swapped.
                passwordET.setSelection(passwordET.getEditableText().length());
                pwdClearBtn.setVisibility(View.VISIBLE);
            } else if (passwordET.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                pwdShowBtn.setImageResource(R.drawable.p_start_login_visible);
                passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordET.setSelection(passwordET.getEditableText().length());
                pwdClearBtn.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Validation runs in this order: empty username, empty password, password shorter than 4, then
     * no network. The first failure shows a toast and stops.
     */
    public void clickLogin() {
        //点击登录后收回软键盘
        KeyboardUtils.hideSoftInput(Objects.requireNonNull(getActivity()));

        String username = usernameET.getText().toString().trim();
        // The pattern removes every whitespace character, not only the outer ones, so " a b "
        // becomes "ab".
        username = username.replaceAll("\\s*", "");
        String password = passwordET.getText().toString().trim();
        password = password.replaceAll("\\s*", "");
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(getContext(), R.string.login_username_cannot_be_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(getContext(), R.string.login_password_cannot_be_empty);
            return;
        }

        // Length is measured after stripping, so " 1 2 3 " becomes "123" and is rejected as too
        // short.
        if (password.length() < 4) {
            ToastUtils.showShort(getContext(), R.string.login_password_short);
            return;
        }

        // When offline, the diagnosis entry is shown along with the toast.
        if (!NetworkUtils.isConnected(getContext())) {
            showNetTips(true);
            ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.tips_network_fail);
            return;
        }
        // Writes the stripped values back so the fields show exactly what is sent. The username is
        // saved so the next screen can prefill it.
        usernameET.setText(username);
        passwordET.setText(password);
        passwordET.setSelection(password.length());
        passwordET.requestFocus();
        ConfigBean.getInstance().config("sys_last_login_page_username",
                username);

        // getView() can be null here, and then the agreement checkbox state is simply not
        // reported.
        if (getView() != null) {
            //上报是否勾选了协议
            final CheckBox checkBox = getView().findViewById(R.id.remember_protocol);
            RangersAppLogUtil.loginBtnReport(checkBox.isChecked());
        }

        login(username, password);
    }

    /** PrivacyProtocolAspect's around advice runs the login once the privacy agreement is accepted. */
    private void login(String username, String password) {
        // The closure carries this fragment, both credentials and the join point. Any Throwable
        // from the advice is logged and swallowed, so clickLogin gets no failure signal.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, username, password);
        try {
            PrivacyProtocolAspect.getInstance().aroundLogin(new LoginAroundClosure(new Object[]{this, username, password, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            MLog.e(t);
        }
    }

    /**
     * The closure calls this back when the advice proceeds. The join point is ignored, and the
     * credentials go straight to loginBody.
     */
    public static final void login_aroundBody0(LoginFragment ajc$this, String username, String password, JoinPoint joinPoint) {
        ajc$this.loginBody(username, password);
    }

    private void loginBody(String username, String password) {
        // The username goes to the private "username_pref" store under LOGIN_USERNAME, separate
        // from the ConfigBean value used for prefill.
        getActivity().getSharedPreferences("username_pref", Context.MODE_PRIVATE).edit().putString("LOGIN_USERNAME", username).apply();

        // A 100 ms timer on the io scheduler starts the chain. The filter drops that emission if
        // the fragment has detached, so the chain completes without a login call.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .filter(aLong -> getActivity() != null)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .doOnSubscribe(disposable -> {
                    // This step sits upstream of retry, so each retry runs closeDb and showLoading
                    // again, and doOnError hides the dialog on each failed attempt.
                    closeDb();
                    showLoading();
                })
                .doOnError(throwable -> hideTipsDialog())
                .map(o -> DeviceUtils.getAndroidID(Objects.requireNonNull(getContext())))
                .flatMap(deviceId -> {
                    ConfigBean.getInstance().config("sys_login_from_h5", false);
                    // pwdLogin is the network call, and clearing the sys_login_from_h5 flag just
                    // before it marks this login as coming from the password form.
                    return MucSdk.getInstance()
                            .pwdLogin(username,
                                    password);
                })
                .retry(3, throwable -> throwable instanceof SocketTimeoutException || throwable instanceof UnknownHostException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TraceLoginObserver(getContext()) {

                    @Override
                    public void onFailed(@NonNull Throwable t) {
                        super.onFailed(t);
                        MLog.e("登录异常:" + t);
                        // Returns early once the fragment has no activity to show toasts in.
                        if (getActivity() == null) {
                            return;
                        }
                        if (t instanceof McHttpException) {
                            int errorCode = ((McHttpException) t).getErrorCode();
                            String msg = ErrorTipBean.getBusinessErrorMsg(getActivity(), errorCode);
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showLong(getActivity(), msg);
                                return;
                            }
                        } else if (t instanceof UnknownHostException) {
                            showNetTips(true);
                        }
                        ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.tips_network_fail);
                    }

                    @Override
                    public void onFinal() {
                        // The loading dialog shown in doOnSubscribe is hidden here.
                        super.onFinal();
                        hideTipsDialog();
                    }

                    @Override
                    public void onSuccess(Result<LoginInfo> result) {
                        super.onSuccess(result);
                        goTo(result.getData());

                        List<LocationInfo> locationInfos = LocationCollector.INSTANCE.getCachedLocations();
                        if (locationInfos.size() > 0) {
                            LocationTracker.Companion.uploadLocations(locationInfos);
                            MLog.i("登陆成功上传一次持续定位数据");
                        }
                    }
                });
    }

    private void loginFailed(Throwable t) {

    }

    /**
     * 监听网络状态
     */
    private void networkStatusMonitoring() {
        // Returning here leaves connectivityManager null, so onDestroy skips unregistering.
        if (getActivity() == null) {
            return;
        }
        lvNetworkDiagnosis.setOnClickListener(v -> {
            if (getActivity() != null) {
                // ModuleHelper.isTestEnvironment chooses which host list to ping, and the list is
                // copied into the array that startDiagnosis takes.
                ArrayList<String> pingHosts = SignalUtils.INSTANCE.getPingHosts(ModuleHelper.isTestEnvironment());
                String[] hosts = pingHosts.toArray(new String[pingHosts.size()]);
                NetworkDiagnosisActivity.startDiagnosis(getActivity(), hosts);
            }
        });
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // ConnectivityManager delivers these callbacks off the main thread, which is why each
            // path goes through showNetTips rather than touching the view directly.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    MLog.i("网络已连接");
                    showNetTips(false);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    // This branch only logs the network type; it does not change the UI.
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        MLog.i("状态为:NET_CAPABILITY_VALIDATED");
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            MLog.i("当前在使用WiFi上网");
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            MLog.i("当前在使用数据网络上网");
                        } else {
                            MLog.i("当前在使用其他网络");
                        }
                    } else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        MLog.i("状态为:NET_CAPABILITY_INTERNET");
                    }
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    MLog.e("网络已断开连接");
                    showNetTips(true);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    showNetTips(true);
                    MLog.e("onUnavailable:网络连接超时或者网络连接不可达");
                }
            };
            // A default NetworkRequest is used, with no extra capabilities or transports added.
            NetworkRequest request = new NetworkRequest.Builder()
                    .build();
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        // The organization redirect and IM release run only when IM is logged in. Each teardown
        // step has its own try block, so one failure does not skip the rest, and login info is
        // cleared last.
        if (ConnectApplication.getInstance().isLoginIM()) {
            try {
                Organization.getInstance(getContext()).redirect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ImConnect.getInstance().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ServiceBean.doLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            //清掉登录信息
            MucSdk.clearLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the change to the main thread, because the network callbacks call this from another
     * thread.
     */
    final void showNetTips(boolean isShow) {
        Observable.just(isShow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    if (show) {
                        lvNetworkDiagnosis.setVisibility(View.VISIBLE);
                    } else {
                        lvNetworkDiagnosis.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Slides the view by inputLayout's top offset: with a top of 240 px, top=true moves it to -240
     * and false moves it to +240, over 300 ms.
     */
    private void slide(View v, boolean top) {
        v.animate()
                .translationY(top ? -inputLayout.getTop() : inputLayout.getTop())
                .setDuration(300)
                .start();
    }

    /**
     * pass the login result on to device binding
     *
     * @param info login info
     */
    @McAspect
    final void goTo(LoginInfo info) {
        // The closure carries this fragment, the info and the join point to
        // ConnectAspect.onGoToLogin. Binding happens only if that advice proceeds to
        // goTo_aroundBody2.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, info);
        ConnectAspect.getInstance().onGoToLogin(new LoginGoToClosure(new Object[]{this, info, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    public static final void goTo_aroundBody2(LoginFragment ajc$this, LoginInfo info, JoinPoint joinPoint) {
        // deviceBindFragment must already be set by onAttach, or this dereference fails.
        ajc$this.deviceBindFragment.onLoginSuccess(info);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityManager != null) {
            // Both fields are set in the same branch of networkStatusMonitoring, so a non-null
            // manager always comes with a registered callback.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }
}
