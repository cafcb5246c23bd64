package com.drarezo.me.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.main.MainHelper;
import com.drarezo.mam.MamSdk;
import com.drarezo.start.activity.GuidePageActivity;
import com.branoro.utils.AppUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.SettingOptionView;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.DiffBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.widget.UpdateAppDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.display.ActivityTracker;
import app.dev.demo.trigger.DeveloperModeTrigger;
import com.liulishuo.filedownloader.BaseDownloadTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class AboutActivity extends McBaseActivity {
    /**
     * These four fields are filled by ButterKnife.bind in onCreate, so they are null before that
     * call and after the binding is cleared.
     */
    @BindView(com.branoro.connect.R.id.copy_right) public AppCompatTextView copyRightTV;
    @BindView(com.branoro.connect.R.id.version) public AppCompatTextView versionTV;
    @BindView(com.branoro.connect.R.id.update) public SettingOptionView updateOption;
    @BindView(butterknife.R.id.icon) public AppCompatImageView iconIV;


    @OnClick(com.branoro.connect.R.id.update)
    public void clickUpgrade(View view) {
        clickVersionUpdate();
    }

    /**
     * There are three outcomes. A known new version gets a white "NEW" label on a red background.
     * A known current version gets the "newest" string with no background and colour M08. With no
     * version info yet, an asynchronous check runs instead.
     */
    private void checkForUpgrade() {
        if (MamSdk.appVersion() != null) {
            if (MamSdk.appVersion().hasNewVersion()) {
                updateOption.setSubtitle("NEW");
                updateOption.setSubtitleBackground(com.branoro.connect.R.drawable.p_me_red_button);
                updateOption.setSubtitleTextColor(Color.WHITE);
            } else {
                updateOption.setSubtitle(com.branoro.connect.R.string.p_me_about_version_newest);
                updateOption.setSubtitleBackground(null);
                updateOption.setSubtitleTextColor(ContextCompat.getColor(this, com.exmidea.R.color.M08));
            }
        } else {
            // The callback only sets or clears the subtitle text, so the background and colour
            // keep whatever they had before.
            MainHelper.Companion.getInstance(this).checkUpdate((com.drarezo.base.BaseActivity) this, hasNewVersion -> {
                if (hasNewVersion) {
                    updateOption.setSubtitle("NEW");
                } else {
                    updateOption.setSubtitle(null);
                }
            }, false);
        }
    }

    /**
     * Uses the same branches as checkForUpgrade but acts instead of labelling. The dialog opens
     * only when version info exists and reports a newer version. Otherwise a toast says either
     * that the app is current or that version info is still being fetched.
     */
    private void clickVersionUpdate() {
        if (MamSdk.appVersion() != null) {
            if (MamSdk.appVersion().hasNewVersion()) {
                showDownloadDialog();
            } else {
                ToastUtils.showShort(getContext(), com.branoro.connect.R.string.setting_about_is_latest_version);
            }
        } else {
            ToastUtils.showShort(getContext(), com.branoro.connect.R.string.setting_about_getting_new_version_tips);
        }
    }


    private String getUpdateAppVersion() {
        String[] parts = MamSdk.appVersion().getVersion().split("\\.");
        String result = MamSdk.appVersion().getVersion();
        if (parts.length > 3) {
            result = parts[0] + "." + parts[1] + "." + parts[2];
        }
        return result;
    }

    /**
     * Needs MamSdk.appVersion() to be non-null, which clickVersionUpdate checks before calling.
     * The message is the formatted version line with the release note on the next line.
     */
    private void showDownloadDialog() {
        final String info = getString(com.branoro.connect.R.string.tips_version_update, MamSdk.appVersion().getVersion()) + "\n" + MamSdk
                .appVersion().getReleaseNote();

        UpdateAppDialog.Builder builder = new UpdateAppDialog.Builder(this);

        builder.setTitle("示例应用版本更新").setContent(info).
                setPositiveButton(null, v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    //下载安装包
                    String fileName = "SampleApp" + MamSdk.appVersion().getVersion() + ".apk";
                    // The file name comes from the version: version 2.0.1 is saved as
                    // SampleApp2.0.1.apk under URL.CACHE_PATH. The download URL is built from the
                    // version's bundle value.
                    BaseDownloadTask task = MamSdk.getUpdateAppTask(URL.getDownloadUrl(MamSdk.appVersion().getBundle()), URL.CACHE_PATH, fileName);
                    // The no-percent loading text is shown before task.start(). It is the same
                    // string onEvent writes for a progress of -1.
                    showLoading(getString(com.branoro.connect.R.string.p_main_downloading_no_percent), false);
                    task.start();
                    NBSActionInstrumentation.onClickEventExit();
                });

        // setCancelable(true) lets the user dismiss the dialog without downloading anything.
        McDialogFragment fragment = McDialogFragment.newInstance(builder.create());
        fragment.setCancelable(true);
        fragment.show(getSupportFragmentManager());

    }

    @OnClick(com.branoro.connect.R.id.introduce)
    public void clickIntroduce(View view) {
        GuidePageActivity.intent(this).start();
    }

    @McAspect
    private void initPolicies() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_setting_about);
        ButterKnife.bind(this);
        // The label uses getAppVersion(), while the tap toast below shows URL.APP_VERSION and
        // URL.APP_BUILD, which come from a different source.
        String version = getString(com.branoro.connect.R.string.p_me_about_version, getString(com.branoro.connect.R.string.connect), getAppVersion());
        versionTV.setText(version);
        versionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ToastUtils.showShort(v.getContext(), String.format(Locale.getDefault(), "Version: %s, build: %d", URL.APP_VERSION, URL.APP_BUILD));
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        GlideUtil.loadFromResId(iconIV, com.drarezo.pay.R.drawable.ic_launcher);
        checkForUpgrade();

        if (DiffBean.isNoCopyRight()) {
            copyRightTV.setVisibility(View.GONE);
        } else {
            copyRightTV.setText(getString(com.branoro.connect.R.string.p_me_about_copy_right, Calendar.getInstance().get(Calendar.YEAR)));
        }
        initPolicies();
        // Attached to the launcher icon, so this must run after iconIV is bound.
        DeveloperModeTrigger.create().setupTrigger(this, iconIV);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Runs on the main thread for each progress event, and the progress int selects the case.
     * Integer.MIN_VALUE closes the dialog. -1 shows the text without a percent. Any other value up
     * to 100 shows that percent, so 42 gives the percent string with 42. Anything above 100 closes
     * the dialog and installs the file at event.getPath().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        // Events are ignored unless this activity is on top, so an About screen deeper in the back
        // stack never changes dialogs or starts installs.
        if (ActivityTracker.getTopActivity() == null || ActivityTracker.getTopActivity() != this) {
            return;
        }
        if (event.getProgress() == Integer.MIN_VALUE) {
            hideTipsDialog();
        } else if (event.getProgress() <= 100) {
            //当前正在下载
            Observable.just(getDialogDelegate())
                    .filter(new Predicate<TipsDialogDelegate>() {
                        @Override
                        public boolean test(TipsDialogDelegate dialogDelegate) throws Exception {
                            // Only a McTipsDialogDelegate exposes the dialog whose dialog_tip
                            // TextView gets rewritten. Any other delegate type makes the chain
                            // emit nothing.
                            return dialogDelegate instanceof McTipsDialogDelegate;
                        }
                    })
                    .map(new Function<TipsDialogDelegate, TextView>() {
                        @Override
                        public TextView apply(TipsDialogDelegate dialogDelegate) throws Exception {
                            return (TextView) ((McTipsDialogDelegate) getDialogDelegate()).getDialog().findViewById(com.branoro.news.R.id.dialog_tip);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<TextView>() {
                        @Override
                        public void accept(TextView view) throws Exception {
                            if (event.getProgress() == -1) {
                                view.setText(getString(com.branoro.connect.R.string.p_main_downloading_no_percent));
                            } else {
                                view.setText(getString(com.branoro.connect.R.string.p_main_downloading_percent, event.getProgress()));
                            }
                        }
                    }).subscribe();
        } else {
            hideTipsDialog();
            // 安装
            AppUtils.installApk(getActivity(), event.getPath(), getString(com.branoro.wrap.R.string.need_install_permission), getString(com.branoro.wrap.R.string.install_setting), getString(android.R.string.cancel));
        }
    }

    /**
     * Returns a fixed literal instead of reading the installed package's version.
     */
    private String getAppVersion() {
        return "5.4.0.250410001";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_me_about_title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the super call in begin and end instrumentation calls. onStop
     * only reports before calling super.
     */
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
