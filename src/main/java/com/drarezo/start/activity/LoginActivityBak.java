/*
 * Runs a password login screen. It binds its views, fills the username from launch extras or from
 * the last saved username, and wires the input helpers: clear buttons, a password visibility
 * toggle, focus icons and a delayed scroll when an input is tapped. A login tap checks the fields,
 * saves the username, asks for runtime permissions, then runs an SDK password login and opens the
 * main screen. It also shows link buttons, first from a JSON cache in config and then from a REST
 * call, which are sorted, cached again and placed into three containers. A language change
 * restarts the screen, and a pending data-erase job covers it with a loading dialog until the job
 * ends.
 */
package com.drarezo.start.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.base.BaseApplication;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SystemBean;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.job.DataEraseJob;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ChatUtil;
import com.branoro.widget.ActionSheet;

import app.rx.binding.view.RxView;
import app.config.rest.client.RestClientBuilderHolder;
import app.chat.util.WebUrlOpener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import widget.guide.highlight.position.PositionCallback;
import widget.guide.highlight.shape.RectShape;

import zhy.com.highlight.HighLight;

@Deprecated
public class LoginActivityBak extends McBaseActivity {
    /**
     * Extra keys written by IntentBuilder and read back in initExtras into the user, password and
     * code fields.
     */
    public static final String USER_EXTRA = "user";
    public static final String PASSWORD_EXTRA = "password";
    public static final String CODE_EXTRA = "code";

    /**
     * These start as launch extras and are overwritten from the input fields on each login tap;
     * user is also used to build the captcha URL.
     */
    public String user;
    public String password;
    public String code;
    /**
     * Labels for the language sheet. A sheet index maps 0 to English, 1 to simplified Chinese and
     * 2 to Japanese, the same numbering mLanguage uses.
     */
    public String[] languages;
    public ChatUtil chatUtil;

    /**
     * Both animations are built in initFirstChooseRecognizeAnim, each with a 250 ms duration.
     */
    public TranslateAnimation showFirstChooseRecognizeAnim;//用于显示第一次的人脸识别选择的布局
    public TranslateAnimation hideFirstChooseRecognizeAnim;//用于消失第一次的人脸识别选择的布局

    @BindView(R.id.login)
    public Button login;
    @BindView(R.id.version)
    public TextView version;
    @BindView(R.id.login_logo)
    public ImageView login_logo;
    @BindView(R.id.login_username_et)
    public EditText login_username_et;
    @BindView(R.id.login_user_clear)
    public ImageButton login_user_clear;
    @BindView(R.id.login_password_et)
    public EditText login_password_et;
    @BindView(R.id.login_pwd_clear)
    public ImageButton login_pwd_clear;
    @BindView(R.id.login_pwd_show)
    public ImageButton login_pwd_show;
    @BindView(R.id.login_img_code)
    public ImageView login_img_code;
    @BindView(R.id.login_code_et)
    public EditText login_code_et;
    @BindView(R.id.login_forget_password)
    public TextView login_forget_password;
    @BindView(com.exmidea.R.id.code_layout)
    public LinearLayout code_layout;
    @BindView(R.id.login_scrollview)
    public ScrollView login_scrollview;
    @BindView(R.id.login_can_not)
    public TextView login_can_not;
    @BindView(R.id.layout_safe_first_recognize)
    public View layout_safe_first_recognize;

    @BindView(R.id.tv_gesture_tips)
    public TextView tv_gesture_tips;
    @BindView(R.id.login_href_left)
    public LinearLayout login_href_left;
    @BindView(R.id.login_href_center)
    public LinearLayout login_href_center;
    @BindView(R.id.login_href_right)
    public LinearLayout login_href_right;
    /**
     * getLoginHref fills this as 0 center, 1 left, 2 right; each link's getPosition value picks
     * its slot, so it has to fall within 0 to 2.
     */
    public LinearLayout[] loginHrefLayouts = new LinearLayout[3];

    /**
     * Index of the active language in the languages array. afterViews sets it from the stored
     * locale, and the language sheet compares against it to skip a reselect.
     */
    public int mLanguage;

    /**
     * A single shared instance, so togglePassword can tell the masked state by comparing the
     * field's current transformation to this exact object.
     */
    public PasswordTransformationMethod passwordTransformationMethod;

    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 0x65;

    public HighLight mHighLight;
    /**
     * Holds true until the guide has been shown once. onCreate derives it from the saved flag, and
     * showHighLight checks it.
     */
    public boolean showGuide = false;

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bak);
        ButterKnife.bind(this);
        // Extras have to be read before afterViews, because fillLastUserData uses the user and
        // password fields they set.
        initExtras();
        afterViews();
        // Inverts the saved flag, so the guide stays due only until showHighLight has stored it as
        // true.
        showGuide = !ConfigBean.getInstance().getBoolean("show_first_login_guide");
    }

    private void afterViews() {
        chatUtil = new ChatUtil();
        languages = getResources().getStringArray(R.array.languages);

        // throttleFirst drops taps within one second of a handled tap, so a double tap starts one
        // login flow. For taps at 0 ms, 400 ms and 1200 ms, the first and third go through.
        RxView.clicks(login).throttleFirst(1, TimeUnit.SECONDS).subscribe(click -> clickLogin());

        findViewById(R.id.login_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChangeLanguage();
            }
        });
        login_user_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_username_et.setText("");
            }
        });
        login_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_password_et.setText("");
            }
        });
        login_pwd_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePassword();
            }
        });
        login_img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCodeImg();
            }
        });
        // All three inputs share onEditTextTouch. It returns false, so the field still handles the
        // touch itself for focus and cursor placement.
        login_username_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onEditTextTouch(v, event);
            }
        });
        login_password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onEditTextTouch(v, event);
            }
        });
        login_code_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onEditTextTouch(v, event);
            }
        });

        //用户名文本框变化监听
        login_username_et.addTextChangedListener(new ClearButtonWatcher(login_username_et, login_user_clear));

        //密码文本框变化监听
        login_password_et.addTextChangedListener(new ClearButtonWatcher(login_password_et, login_pwd_clear));

        //用户名文本框焦点变化监听
        login_username_et.setOnFocusChangeListener(new FocusHintListener(login_username_et, login_user_clear,
                new int[]{R.drawable.ic_user, R.drawable.ic_user_input},
                DiffBean.getInstance().getLoginUsernameHint()));

        //密码文本框焦点变化监听
        login_password_et.setOnFocusChangeListener(new FocusHintListener(login_password_et, login_pwd_clear,
                new int[]{R.drawable.ic_pwd_lock, R.drawable.ic_pwd_lock_input},
                DiffBean.getInstance().getLoginPasswordHint()));
        // The helper gets this activity before calcKeyboardHeight runs and before clickLogin later
        // calls hideKeyboard on it.
        chatUtil.setActivity(this);
        chatUtil.calcKeyboardHeight();
        // Both clear buttons start hidden. The text watchers are already attached, so the setText
        // calls in fillLastUserData below show the username clear button again when a name is
        // prefilled.
        login_user_clear.setVisibility(View.INVISIBLE);
        login_pwd_clear.setVisibility(View.INVISIBLE);
        // Maps the stored language code to the sheet index. A stored "ja" equals the language of
        // Locale.JAPAN and gives 2; any code that matches neither branch, English included, gives
        // 0.
        String language = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            mLanguage = 2;
        } else {
            // Locale.ENGLISH
            mLanguage = 0;
        }

        //填充上一次登录的信息
        fillLastUserData();

        //隐藏忘记密码及验证码布局
        login_forget_password.setVisibility(View.GONE);
        code_layout.setVisibility(View.GONE);

        //密码默认以掩码显示
        passwordTransformationMethod = new PasswordTransformationMethod();
        // Sets the shared instance so that togglePassword's identity check sees the field as
        // masked from the start.
        login_password_et.setTransformationMethod(passwordTransformationMethod);
        //初始化第一次的人脸识别选择布局动画
        initFirstChooseRecognizeAnim();

        version.setText(String.format("V%s", "5.4.0.250410001"));
        login_logo.setImageResource(DiffBean.getInstance().getLoginLogo());
        login_username_et.setHint(DiffBean.getInstance().getLoginUsernameHint());
        login_password_et.setHint(DiffBean.getInstance().getLoginPasswordHint());
        // getLoginHref paints cached links first and then requests fresh ones. checkDataErase may
        // then cover the screen with a loading dialog if an erase is pending.
        getLoginHref();
        checkDataErase();

    }

    /**
     * 点击输入框后延迟将ScrollView滑动到底部
     */
    private void changeScrollView() {
        // Waits 500 ms, then scrolls to a y offset equal to the view's own height, which moves
        // toward the bottom. bindToLifecycle disposes the timer if the activity ends first.
        Observable.timer(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        login_scrollview.smoothScrollTo(0, login_scrollview.getHeight());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void initExtras() {
        // Each key is copied only when it is present, so a missing extra leaves its field at its
        // current value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(USER_EXTRA)) {
                this.user = bundle.getString(USER_EXTRA);
            }
            if (bundle.containsKey(PASSWORD_EXTRA)) {
                this.password = bundle.getString(PASSWORD_EXTRA);
            }
            if (bundle.containsKey(CODE_EXTRA)) {
                this.code = bundle.getString(CODE_EXTRA);
            }
        }
    }

    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener l = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem
                    item) {
                // Choosing the current language does nothing. Any other index stores the new
                // locale and restarts this screen so the change takes effect.
                if (mLanguage == index) {
                    return;
                }
                mLanguage = index;
                switch (index) {
                    case 0:
                        LocaleHelper.setLocale(LoginActivityBak.this, Locale.ENGLISH.getLanguage());
                        break;
                    case 1:
                        LocaleHelper.setLocale(LoginActivityBak.this, Locale.SIMPLIFIED_CHINESE.getLanguage());
                        break;
                    case 2:
                        LocaleHelper.setLocale(LoginActivityBak.this, "ja");
                        break;

                    default:
                        break;
                }
                // withFlags overwrites the default CLEAR_TOP flag, so only CLEAR_TASK is set. The
                // new instance reads the new locale, and this one finishes, which may also open
                // the face-lock screen through the finish override.
                intent(LoginActivityBak.this).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                finish();
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(com.branoro.wrap.R
                .string.cancel).setOtherButtonTitles(languages).setCancelableOnTouchOutside(true).setListener(l).build();
        sheet.show();
    }

    /**
     * 初始化第一次的人脸识别选择布局动画
     */
    private void initFirstChooseRecognizeAnim() {
        // The show animation moves the view up from one full height of its own below its place (Y
        // from 1.0 to 0). The hide animation runs the reverse.
        showFirstChooseRecognizeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f
        );

        showFirstChooseRecognizeAnim.setDuration(250);

        hideFirstChooseRecognizeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hideFirstChooseRecognizeAnim.setDuration(250);

    }

    /**
     * Only ACTION_UP starts the delayed scroll. Returning false leaves every event to the EditText
     * as well.
     */
    private boolean onEditTextTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.login_username_et || v.getId() == R.id.login_password_et || v.getId() == R.id.login_code_et)
                    changeScrollView();
                break;
        }
        return false;
    }

    private void togglePassword() {
        // The field counts as masked only while it holds the shared instance; null means plain
        // text. Both branches swap the eye icon and put the cursor back at the end of the text.
        if (login_password_et.getTransformationMethod() == passwordTransformationMethod) {
            login_pwd_show.setImageResource(R.drawable.ic_visible);
            login_password_et.setTransformationMethod(null);
            login_password_et.setSelection(login_password_et.getEditableText().length());
        } else {
            login_pwd_show.setImageResource(R.drawable.ic_invisible);
            login_password_et.setTransformationMethod(passwordTransformationMethod);
            login_password_et.setSelection(login_password_et.getEditableText().length());
        }
    }

    /**
     * 点击验证码图片刷新验证码
     */
    @SuppressLint("CheckResult")
    private void clickCodeImg() {
        // Downloads the captcha image on the io thread. The query takes the user field as set by
        // the last login tap or launch extras, plus the app key and a 500 by 200 size. Errors are
        // ignored, so a failed download keeps the old image.
        Flowable.fromCallable(new Callable<Drawable>() {
            @Override
            public Drawable call() throws Exception {
                String url = "/user/captcha?username=" + user + "&appKey=" + BuildConfigHelper.appKey() + "&imageWidth=500&imageHeight=200";
                Drawable drawable = SystemBean.getInstance().downloadUrl(url);
                return drawable;
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable drawable) throws Exception {
                        login_img_code.setImageDrawable(drawable);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

    }

    /**
     * 文本框焦点状态监听,有焦点或者无焦点时变更图标不一样，并且投将hint 提示隐藏
     */
    public class FocusHintListener implements View.OnFocusChangeListener {
        public EditText editText;//输入框本身
        public ImageButton clearButton;//清空输入框按钮
        public int[] drawableIds;//获取焦点和失焦时左侧图标集合
        public int hint;//提示文本

        public FocusHintListener(EditText text, ImageButton button, int[] drawableIds, int hint) {
            this.editText = text;
            this.clearButton = button;
            this.drawableIds = drawableIds;
            this.hint = hint;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus, the hint is cleared and the clear button appears only if text exists. On
            // blur, the clear button hides whatever the content, and the icon and hint return to
            // the unfocused set, drawableIds[0].
            if (hasFocus) {
                if (editText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(drawableIds[1], 0, 0, 0);
                editText.setHint("");
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                editText.setCompoundDrawablesWithIntrinsicBounds(drawableIds[0], 0, 0, 0);
                editText.setHint(hint);
            }
        }
    }

    /**
     * 文本框变化监听
     */
    public class ClearButtonWatcher implements TextWatcher {
        public View editText;
        public int inputId;
        public ImageButton clearButton;

        public ClearButtonWatcher(View editText, ImageButton button) {
            this.editText = editText;
            inputId = editText.getId();
            this.clearButton = button;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Visibility follows the content on each change: empty hides and non-empty shows. This
            // also covers programmatic setText calls from fillLastUserData and from the clear
            // buttons.
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * 填充上次登录的用户名及传入的密码
     */
    private void fillLastUserData() {
        // A launch extra takes priority. Otherwise the username that clickLogin saved under
        // sys_last_login_page_username is used.
        if (TextUtils.isEmpty(user)) {
            user = ConfigBean.getInstance().get("sys_last_login_page_username");
        }
        if (!TextUtils.isEmpty(user)) {
            login_username_et.setText(user);
            if (!TextUtils.isEmpty(password)) {
                login_password_et.setText(password);
            } else {
                login_password_et.setText("");
            }
            // A whitespace-only name such as "  " is wiped and focus goes to the username field. A
            // real name sends focus to the password field.
            if (user.trim().length() > 0) {
                login_password_et.requestFocus();
            } else {
                login_username_et.setText("");
                login_username_et.requestFocus();
            }
            // Puts the cursor after whatever password was filled, or at 0 when the field is empty.
            login_password_et.setSelection(login_password_et.length());
        } else {
            login_username_et.requestFocus();
            login_username_et.setText("");
            login_password_et.setText("");
        }
    }

    @SuppressLint("CheckResult")
    private void getLoginHref() {
        // Fixes the slot order that addLoginHref indexes by each link's position value.
        loginHrefLayouts[0] = login_href_center;
        loginHrefLayouts[1] = login_href_left;
        loginHrefLayouts[2] = login_href_right;

        // The cache load and the network load both end in refreshLoginHref. Whichever finishes
        // last decides what stays on screen.
        loadLoginHrefCache();
        String language = LocaleHelper.getLanguage(this);
        if (language.endsWith("ja")) {
        } else if (language.endsWith("zh")) {
        }
        // A fresh client from the shared factory, with two network interceptors that apply only to
        // this request.
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new MamLanguageInterceptor());

        new RestClientBuilderHolder.RestClientBuilder()
                .client(builder)
                .baseUrl(BuildConfigHelper.mamApi())
                .create(MapRestClient.class)
                .getLoginHref(ConnectApplication.getInstance().getBaseAppKey())
                .filter(Result::isSuccess)
                .map(loginHrefResult -> {
                    // Sorts ascending by seq; for example, seqs 3, 1, 2 become 1, 2, 3. This order
                    // becomes the insertion order inside each container.
                    Collections.sort(loginHrefResult.getData(), (loginHref, t1) -> loginHref.getSeq() - t1.getSeq());
                    return loginHrefResult.getData();
                })
                .map(LoginActivityBak::saveLoginHrefCache)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<LoginHref>>(this) {
                    @Override
                    public void report(Context context, Throwable e) {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onSuccess(List<LoginHref> result) {
                        refreshLoginHref(result);
                    }
                });
    }

    /**
     * 缓存登录页链接列表并原样返回
     */
    public static List<LoginHref> saveLoginHrefCache(List<LoginHref> list) throws Exception {
        // Serializes the whole list to JSON under the same key that loadLoginHrefCache reads, and
        // returns the list unchanged so it can sit inside a map step.
        ConfigBean.getInstance().config("sys_login_href_cache", new Gson().toJson(list));
        return list;
    }

    private void loadLoginHrefCache() {
        // A missing or empty cache value is filtered out, so nothing is drawn. Otherwise Gson
        // parses the JSON back into a list. Unlike the network load, this chain is not bound to
        // the lifecycle.
        Single.just("sys_login_href_cache").map(key -> ConfigBean.getInstance().get(key, ""))
                .filter(str -> !TextUtils.isEmpty(str))
                .map(res -> {
                    Type listType = new TypeToken<List<LoginHref>>() {
                    }.getType();

                    return (List<LoginHref>) new Gson().fromJson(res, listType);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> refreshLoginHref(back), MLog::e);
    }

    private void refreshLoginHref(List<LoginHref> result) {
        // Clears all three containers first, so a second call (cache, then network) replaces the
        // links instead of adding copies. A null list leaves them empty.
        for (int i = 0; i < loginHrefLayouts.length; i++) {
            loginHrefLayouts[i].removeAllViews();
        }
        if (result == null) {
            return;
        }
        for (LoginHref href : result) {
            addLoginHref(href);
        }
    }

    private void addLoginHref(LoginHref href) {
        // The view is inflated with no parent, so layout params are set here before it is added to
        // a container.
        View view = View.inflate(this, R.layout.p_start_login_href_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView iconView = view.findViewById(butterknife.R.id.icon);

        TextView name = view.findViewById(R.id.tv_href_name);
        name.setText(href.getHrefName());
        // An empty icon URL hides the image view. Otherwise Glide loads the URL into it, bound to
        // this activity.
        if (!TextUtils.isEmpty(href.getIcon())) {
            GlideApp.with(this).load(href.getIcon()).into(iconView);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHref(href);
            }
        });
        loginHrefLayouts[href.getPosition()].addView(view);
    }

    public void toHref(LoginHref href) {
        WebUrlOpener.openUrl(href.getHrefContent(), this, false, null);
    }


    @SuppressLint("CheckResult")
    public void clickLogin() {
        // The checks run in order and stop at the first failure: empty username, empty password,
        // then fewer than 4 characters. For example, "abc" fails the third check. code is read but
        // not checked here.
        user = login_username_et.getText().toString();
        password = login_password_et.getText().toString();
        code = login_code_et.getText().toString();
        if (TextUtils.isEmpty(user)) {
            showErrorDialog(getString(R.string.login_username_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showErrorDialog(getString(R.string.login_password_cannot_be_empty));
            return;
        }
        if (password.length() < 4) {
            showErrorDialog(getString(R.string.login_password_short));
            return;
        }
        // The username is saved before permissions are requested, so it is remembered even when
        // the request is denied.
        ConfigBean.getInstance().config("sys_last_login_page_username", user);
        RxPermissionsUtils.request(this,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_PHONE_STATE,
                permission.ACCESS_COARSE_LOCATION,
                permission.ACCESS_FINE_LOCATION)
                .compose(bindToLifecycle())
                .subscribe(granted -> {
                    // When the helper reports granted, the keyboard is hidden and the login chain
                    // starts. Otherwise a dialog points the user to the app settings.
                    if (granted) {
                        chatUtil.hideKeyboard(this);
                        login();
                    } else {
                        showPermissions();
                    }
                }, MLog::e);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish: after a successful login, after a language switch, or on back.
        // When face lock is enabled, it opens the face-lock selection screen with a left slide.
        if (SettingBean.getInstance().isLockFaceEnable()) {
            startActivity(new Intent(getContext(), LoginSelectActivity.class));
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    @SuppressLint("CheckResult")
    private void login() {
        // A 100 ms timer starts the chain. When it is subscribed, closeDb logs out the local
        // session and the loading dialog appears, and the dialog is hidden once the chain ends
        // with success or error.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> closeDb())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideTipsDialog();
                    }
                })
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        String deviceId = DeviceInfoUtil.getDeviceId(getContext());
                        // A null, empty or blank device id stops the chain here with an error,
                        // before any network call, and the error handler below shows it as a
                        // toast.
                        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceId.trim())) {
                            showPermissions();
                            throw new Exception("can't get deviceId!");
                        }
                        return deviceId;
                    }
                })
                .flatMap(new Function<String, ObservableSource<Result<LoginInfo>>>() {
                    @Override
                    public ObservableSource<Result<LoginInfo>> apply(String deviceId) throws Exception {
                        // Marks this login as not coming from a web page before the SDK password
                        // login runs with the values captured in clickLogin.
                        ConfigBean.getInstance().config("sys_login_from_h5", false);
                        return MucSdk.getInstance().pwdLogin(user, password);
                    }
                }).subscribe(new Consumer<Result<LoginInfo>>() {
            @Override
            public void accept(Result<LoginInfo> loginInfoResult) throws Exception {
                // Any emitted result opens the main screen in a new task with from set to LOGIN,
                // then finishes this screen.
                Intent intent = new Intent(LoginActivityBak.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", MainFromType.LOGIN);
                startActivity(intent);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
                // Errors from any step, including the device id check, are logged and shown as a
                // long toast with the message ErrorTipBean derives.
                ToastUtils.showLong(LoginActivityBak.this, ErrorTipBean.getErrorMsg(throwable));
            }
        });

    }

    private void closeDb() {
        // Logout failures are printed and swallowed so the login chain can go on.
        try {
            ServiceBean.doLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("CheckResult")
    private void checkDataErase() {
        // Observes only when an erase is pending. ENQUEUED shows a non-cancelable loading dialog
        // and RUNNING leaves it in place. Any other state hides the dialog, and SUCCEEDED also
        // runs the completion hook.
        if (DataEraseJob.hasPendingErase(this)) {
            //监听数据清除
            DataEraseJob.getWorkInfoLiveData().observe(this, workInfo -> {
                if (workInfo != null) {
                    if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                        //排队中的任务
                        showLoading(getString(R.string.mc_erasing_data), false);
                    } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                        //正在执行任务

                    } else {
                        hideTipsDialog();
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            DataEraseJob.onEraseSucceeded(BaseApplication.getInstance());
                        }
                    }
                }
            });
        }
    }

    public void showPermissions() {
        // A non-cancelable dialog inside a dialog fragment. The positive button opens this app's
        // system details page, where permissions can be changed.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(com.branoro.wrap.R.string.mc_permissions_title)
                .setMessage(AppUtil.getPermissionsAskMsg())
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.startInstalledAppDetailsActivity(LoginActivityBak.this);
                    }
                }).setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .setCancelable(false)
                .create();
        if (dialog != null) {
            McDialogFragment fragment = McDialogFragment.newInstance(dialog);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent loginEvent) {

    }

    public void showErrorDialog(String error) {
        MLog.e("error:" + error);

        // The dialog appears only while the activity is resumed. Otherwise the message is only
        // logged, so a validation error raised while paused shows nothing on screen.
        if (isResumedState()) {
            AlertDialog dialog = new AlertDialog.Builder(this).
                    setMessage(error)
                    .setPositiveButton(com.branoro.wrap.R.string.ok, null)
                    .setCancelable(false)
                    .create();
            McDialogFragment fragment = McDialogFragment.newInstance(dialog);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager());
        }

    }

    public void showErrorDialog(int strId) {
        showErrorDialog(getString(strId));
    }

    public void showHighLight() {
        if (!showGuide) return;
        // The flag is saved before the overlay shows, so the guide appears at most once, even if
        // it is closed early.
        ConfigBean.getInstance().config("show_first_login_guide", true);

        // Resolves the anchor view id by name at run time rather than through a generated
        // constant.
        int did = getResources().getIdentifier("new_staff", "id", getPackageName());
        mHighLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .addHighLight(did, R.layout.layout_new_staff_tips, new PositionCallback() {
                    @Override
                    public void getPosition(float offsetX, float offsetY, RectF rectF, HighLight.MarginInfo anchorViewInfo) {
                        // Centers a 300 dp tip on the anchor's middle and sets its top 150 dp
                        // above the anchor's top. For example, with right 600, width 200 and 300
                        // dp equal to 900 px, left is 500 - 450 = 50 and top is rectF.top - 450.
                        int width = SizeUtils.dp2px(LoginActivityBak.this, 300.0f);
                        anchorViewInfo.leftMargin = (rectF.right - rectF.width() / 2) - width / 2f;
                        anchorViewInfo.topMargin = (rectF.top - width / 2f);
                    }
                }, new RectShape(0, 0, 15))
                .addHighLight(R.id.login_can_not, R.layout.layout_forget_password_tips, new PositionCallback() {
                    @Override
                    public void getPosition(float offsetX, float offsetY, RectF rectF, HighLight.MarginInfo anchorViewInfo) {
                        // The second tip starts at the anchor's right edge, and its bottom margin
                        // is offsetY plus the anchor's height.
                        anchorViewInfo.leftMargin = rectF.right;
                        anchorViewInfo.bottomMargin = offsetY + rectF.height();
                    }
                }, new RectShape(0, 0, 15));
        mHighLight.show();

    }

    public void clickKnown(View view) {
        // Does nothing before showHighLight has built the overlay. After that, it moves to the
        // next highlight while one is showing and more remain, and otherwise removes the overlay.
        if (mHighLight == null) return;
        if (mHighLight.isShowing() && mHighLight.isNext()) {
            mHighLight.next();
        } else {
            mHighLight.remove();
        }
    }

    /**
     * Entry point for starting this screen; the language switch uses it to relaunch itself.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }


    public static class IntentBuilder {
        public Context context;
        public Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LoginActivityBak.class);
            // CLEAR_TOP is the default. withFlags replaces it instead of adding to it, because it
            // calls setFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        public IntentBuilder withUser(String user) {
            // Keys match the ones initExtras looks for, so these values prefill the form on
            // launch.
            intent.putExtra(USER_EXTRA, user);
            return this;
        }

        public IntentBuilder withPassword(String password) {
            intent.putExtra(PASSWORD_EXTRA, password);
            return this;
        }

        public IntentBuilder withCode(String code) {
            intent.putExtra(CODE_EXTRA, code);
            return this;
        }

        public IntentBuilder withFlags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Starts the activity with the context given to intent(), using whatever flags and extras
         * were set so far.
         */
        public void start() {
            context.startActivity(intent);
        }
    }

}
