/*
 * Shows the login choice screen, with a face login, a password login and an "other" login.
 * onCreate binds the views, sets the language index and the version text, loads the last user's
 * photo and name, and registers a status listener with the IM client. Taps go through onClick to
 * the language sheet, the login screen, or a camera permission request followed by the live-detect
 * activity. Its result returns through onActivityResult. Login status changes reach
 * handleLoginStatus, which shows an error dialog or opens MainActivity.
 */
package com.drarezo.start.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.connect.R;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.type.MainFromType;
import com.branoro.utils.OrgUtils;
import com.branoro.widget.ActionSheet;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import h.f0.push.aspect.LoginSelectStatusListener;

import io.reactivex.functions.Consumer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录选择页面
 */
@NBSInstrumented
@Deprecated
public class LoginSelectActivity extends McBaseActivity implements View.OnClickListener {

    /**
     * 些文件存放用户信息
     */
    public final String PREF_NAME_FORMAT = "%s_personal_pref";
    /**
     * 头像
     */
    public final String PREF_HEAD_PHOTO = "photo";

    /**
     * ButterKnife.bind in onCreate assigns each of these bound views, so they are null until that
     * call has run.
     */
    @BindView(R.id.tv_pwdLogin)
    public TextView tvPwdLogin;
    @BindView(R.id.tv_faceLogin)
    public TextView tvFaceLogin;
    @BindView(R.id.iv_logo)
    public ImageView ivLogo;
    @BindView(R.id.tv_username)
    public TextView tvUsername;
    @BindView(com.exmidea.R.id.tv_version)
    public TextView tvVersion;
    @BindView(R.id.tv_language)
    public TextView tvLanguage;
    @BindView(R.id.sv_loginSelect)
    public ScrollView svLoginSelect;
    @BindView(R.id.tv_other_login)
    public TextView tvOtherLogin;

    public static final int START_LIVEDETECT = 100;
    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 101;

    public String[] languages;
    /**
     * Index of the current language in the languages array: 0 is English, 1 Chinese and 2
     * Japanese. afterViews sets it and the action sheet changes it.
     */
    public int mLanguage;
    public final int FACE_BACK = -1000;//人脸识别返回的错误码

    @Override public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        try {
            // setStatusBarColor exists only from Lollipop on, so older devices keep the default
            // bar. Any exception is only printed, so the screen still loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.login_status_bar_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The binding has to run before afterViews and initHeaderName, because both read the bound
        // views.
        ButterKnife.bind(this);

        afterViews();
        initHeaderName();
        // Registering against the lifecycle ties the listener to this activity, so status updates
        // can reach handleLoginStatus.
        MIMClient.registerListener(getLifecycle(), new LoginSelectStatusListener(this));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterViews() {
        // Any language tag that is neither Simplified Chinese nor Japanese falls back to index 0,
        // English.
        languages = getResources().getStringArray(R.array.languages);
        String language = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            this.mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            this.mLanguage = 2;
        } else {
            this.mLanguage = 0;
        }
        tvVersion.setText(String.format("V%s", "5.4.0.250410001"));
        // The logo set here can be replaced by initHeaderName, which runs next when a stored head
        // photo exists.
        ivLogo.setImageResource(DiffBean.getInstance().getLoginLogo());

        tvPwdLogin.setOnClickListener(this);
        tvFaceLogin.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Taps on any other view do nothing, and the instrumentation exit call still runs.
        switch (v.getId()) {
            case R.id.tv_pwdLogin:
                otherLogin(true);
                break;
            case R.id.tv_other_login:
                otherLogin(false);
                break;
            case R.id.tv_faceLogin:
                faceLogin();
                break;
            case R.id.tv_language:
                clickChangeLanguage();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // The tapped index is compared with mLanguage, so the languages array must list
                // English, Chinese and Japanese in that order. Picking the current language does
                // nothing. Any other pick sets the locale and finishes the activity.
                if (mLanguage != index) {
                    mLanguage = index;
                    switch (index) {
                        case 0://英文
                            LocaleHelper.setLocale(LoginSelectActivity.this, "en");
                            break;
                        case 1://中文
                            LocaleHelper.setLocale(LoginSelectActivity.this, "zh");
                            break;
                        case 2://日文
                            LocaleHelper.setLocale(LoginSelectActivity.this, "ja");
                            break;
                    }
                    finish();
                }
            }

            @Override
            public void onDismiss(ActionSheet actionsheet, boolean isCancel) {

            }
        };
        ActionSheet.createBuilder(this, getSupportFragmentManager())
            .setCancelButtonTitle(com.branoro.wrap.R.string.cancel)
            .setOtherButtonTitles(languages)
            .setCancelableOnTouchOutside(true)
            .setListener(actionSheetListener)
            .build().show();
    }

    /**
     * Each status handled here first hides the tips dialog. Statuses not listed are ignored. The
     * codes 61008 and 61003 get their own messages. Other failure codes use the message from
     * ErrorTipBean.
     */
    public void handleLoginStatus(StatusCode statusCode) {
        switch (statusCode) {
            case LOGIN_FAILED:
            case KICKED:
                hideTipsDialog();
                if (TextUtils.equals(statusCode.code, "61008")) {
                    // 用户不存在!也可能用户名密码错误!
                    showErrorDialog(getString(R.string.p_start_username_error));
                } else if (TextUtils.equals(statusCode.code, "61003")) {
                    // 用户名密码错误
                    showErrorDialog(getString(R.string.p_start_password_error));
                } else {
                    showErrorDialog(ErrorTipBean.getErrMsg(getContext(), statusCode));
                }
                break;
            case CONNECT_FAILED:
                hideTipsDialog();
                // On a connect failure the client is disconnected before the error is shown.
                MIMClient.disconnect();
                showErrorDialog(getString(R.string.mc_tip_net_connect_server_error));
                break;
            case NETWORK_ERROR:
                hideTipsDialog();
                showErrorDialog(getString(R.string.mc_tip_net_unavailable));
                break;
            case LOGIN_SUCCESS:
                hideTipsDialog();
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity starts with NEW_TASK and a login source marker. finish then removes
                // this screen from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //登录来源
                intent.putExtra("from", MainFromType.LOGIN);
                startActivity(intent);
                finish();
                break;
        }
    }

    public void faceLogin() {
        String[] per = { Manifest.permission.CAMERA };
        // Only when the camera permission is granted does this launch the live-detect activity,
        // named by class string, with request code START_LIVEDETECT. If it is refused, a toast is
        // shown.
        RxPermissionsUtils.getInstance(this)
            .request(per)
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        Intent intent = new Intent();
                        Bundle detectSettings = new Bundle();
                        detectSettings.putBoolean("isRandomable", true); // 是否随机动作
                        detectSettings.putString("actions", "09"); // 单个指定的动作
                        detectSettings.putString("selectActionsNum", "1"); // 随机多少个动作
                        detectSettings.putString("singleActionDectTime", "5"); // 动作检测超时时间
                        detectSettings.putBoolean("openSound", false); // 动作指导声音提示
                        // The detect settings go in one Bundle under the key comprehensive_set,
                        // not as separate extras.
                        intent.putExtra("comprehensive_set", detectSettings);
                        intent.setComponent(new ComponentName(getContext(), "com.livedetect.LiveDetectActivity"));
                        startActivityForResult(intent, START_LIVEDETECT);
                        showLoading();
                    } else {
                        ToastUtils.showShort(LoginSelectActivity.this, com.branoro.wrap.R.string.permission_camera_failed);
                    }
                }
            });
    }

    /**
     * The dialog and its fragment are both non-cancelable, so the user must press OK. That button
     * has a null listener and simply closes the dialog.
     */
    public void showErrorDialog(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(content)
            .setPositiveButton(com.branoro.wrap.R.string.ok, null)
            .setCancelable(false)
            .create();
        McDialogFragment alertFragment = McDialogFragment.newInstance(alertDialog);
        alertFragment.setCancelable(false);
        alertFragment.show(getSupportFragmentManager());
    }

    /**
     * 打开登录页，hasIdentity 为 true 时带上上次登录的用户
     */
    public void otherLogin(boolean hasIdentity) {
        // Without an identity, a single space is passed as the username, not null. With one, the
        // last logged-in uid fills the login form.
        String identity = " ";
        if (hasIdentity) {
            identity = getAppContext().getLastUid();
        }
        LoginActivity.intent(getContext())
            .setUsername(identity)
            .setPassword(null)
            .start();
        // The slide animation applies to the LoginActivity that was just started. This activity
        // stays open underneath.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * 进入页面时的头像和姓名
     */
    public void initHeaderName() {
        // The preference file name comes from the last uid. For example, uid u1 gives
        // u1_personal_pref. The photo is read from its photo key.
        SharedPreferences preferences =
            getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, getAppContext().getLastUid()), Context.MODE_PRIVATE);
        String headPhoto = preferences.getString(PREF_HEAD_PHOTO, null);
        if (!TextUtils.isEmpty(headPhoto)) {
            GlideUtil.loadHeadFromUrl(ivLogo, headPhoto);
        }

        // The name is looked up by last uid and base app key. When no user is found, the username
        // text stays unchanged.
        OrganizationUser user = OrgDaoFactory.getUserDao(getContext())
            .searchUserByUid(getAppContext().getLastUid(), getAppContext().getBaseAppKey());
        if (null != user) {
            String name = OrgUtils.getShowName(user);
            tvUsername.setText(name);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the live-detect request is handled. A result other than OK just hides the tips
        // dialog. An OK result with null data does nothing.
        if (requestCode == START_LIVEDETECT) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    // handleResult turns the returned Intent into a JSON string, which must hold
                    // isSuccess and errCode.
                    String stringExtra = FinanceEvent.handleResult(getApplicationContext(), data, 0);
                    try {
                        JSONObject json = new JSONObject(stringExtra);
                        boolean isSuccess = json.optBoolean("isSuccess", false);
                        // The default of -1000 equals FACE_BACK. So a failed result with no
                        // errCode hides the dialog but shows no error, just like the face back
                        // code.
                        int errcode = json.optInt("errCode", -1000);
                        if (isSuccess) {
                            String imageUrl = json.optString("imgUrl", "");
                        } else {
                            hideTipsDialog();
                            if (errcode != FACE_BACK) {
                                showErrorDialog(getString(R.string.login_select_face_faile_text));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideTipsDialog();
                        showErrorDialog(getString(R.string.login_select_face_error_text));
                    }

                }
            } else {
                hideTipsDialog();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        // The back key reports true, so it is handled and leaves the screen open. Every other key
        // returns false without calling the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK;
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
