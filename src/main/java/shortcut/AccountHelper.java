/*
 * Drives the gesture-pattern lock: a lazily created singleton receives app foreground and
 * background events and activity lifecycle events, decides whether to show LockActivity, and
 * manages the stored pattern hash, failed-attempt counter and lock flags. The lock flag and
 * start-for-result flag live in MMKVExtension memory storage and are read or written only after
 * the privacy policy is accepted; pattern settings live in SettingBean and the counter in
 * ConfigBean. On foreground, onAppForeground computes and stores the lock decision, then
 * lockIfNeeded shows the lock screen on the current activity unless that screen is exempt.
 */
package shortcut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.LoginSelectActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.MMKVExtension;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.MD5Util;
import com.branoro.crop.CropImageActivity;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.type.MainFromType;

import app.display.ActivityTracker;

import app.lifecycle.AppLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AccountHelper implements AppLifecycleCallbacks, Application.ActivityLifecycleCallbacks {

    public interface NameFilter {
        boolean apply(String className);
    }

    /**
     * Threshold for the time value passed to onAppForeground: above this many milliseconds a lock
     * is considered even when the stored lock flag is false.
     */
    public static final long LOCK_DELAY_MS = 60000L;
    /**
     * Memory-storage key of the lock flag; written by onAppForeground and resetLockState, read by
     * isLockEnabled.
     */
    public static final String KEY_LOCK = "lock";
    /**
     * Memory-storage key of the start-for-result flag; set by callers through saveStartForResult,
     * cleared on every activity create and resume, and consumed by onAppBackground.
     */
    public static final String KEY_START_FOR_RESULT = "startForResult";

    /**
     * Activities on which lockIfNeeded shows no lock screen, matched by simple name in
     * isExemptClass.
     */
    public static List<Class<?>> exemptClasses;
    public static AccountHelper instance;

    static {
        exemptClasses = new ArrayList<>();
        exemptClasses.add(LoginActivity.class);
        exemptClasses.add(LockActivity.class);
        exemptClasses.add(SplashActivity.class);
        exemptClasses.add(LoginActivity.class);
        exemptClasses.add(CropImageActivity.class);
        exemptClasses.add(CaptureActivity.class);
    }

    /**
     * Always the application context, even when getInstance is called with an Activity.
     */
    public Context appContext;
    /**
     * True when the app went to the background with the start-for-result flag set; it suppresses
     * one lock decision in onAppForeground and is then cleared.
     */
    public boolean wasBackgrounded = false;

    public AccountHelper(Context context) {
        // The application context must be a BaseApplication; the cast below throws
        // ClassCastException otherwise.
        this.appContext = context.getApplicationContext();

        // 注册应用回到前后台回调
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        application.registerMcAppCallbacks(this);
    }

    /**
     * Creates the instance on the first call under a class lock; the context only matters on that
     * first call, later ones are ignored.
     */
    public static AccountHelper getInstance(@NonNull Context context) {
        if(null == instance) {
            synchronized (AccountHelper.class){
                if(null == instance) {
                    instance = new AccountHelper(context);
                }
            }
        }

        return instance;
    }

    private void showLockScreen(Context context){
        // 已设置手势密码时打开锁屏界面，模式 4 为启用手势，5 为未启用
        if(SettingBean.getInstance().isLockPatternSet()) {
            LockActivity.intent(context).setMode(SettingBean.getInstance().isLockPatternEnable() ? 4 : 5).start();
        }
    }

    /**
     * Encodes each dot as its row then column, in order, so dots (0,0),(1,2) give "0012"; null
     * gives an empty string. savePattern and checkPattern both hash this string.
     */
    private String patternToString(List<PatternLockView.Dot> pattern) {
        if (pattern == null) return "";
        int patternSize = pattern.size();
        StringBuilder stringBuilder = new StringBuilder();
        int i;
        PatternLockView.Dot dot;
        for (i = 0; i < patternSize; i++) {
            dot = pattern.get(i);
            stringBuilder.append(dot.getRow());
            stringBuilder.append(dot.getColumn());
        }
        return stringBuilder.toString();
    }

    /**
     * True when the name is non-empty and contained in the simple name of an exempt class, so
     * "Login" matches LoginActivity; a null or empty name is never exempt.
     */
    public boolean isExemptClass(String className){
        boolean is = false;

        if(!TextUtils.isEmpty(className)) {
            for(Class<?> clazz : exemptClasses){
                if(clazz.getSimpleName().contains(className)) {
                    is = true;
                    break;
                }
            }
        }

        return is;
    }

    /**
     * Hashes the entered pattern exactly as savePattern does and compares it with the stored hash;
     * a null pattern hashes the empty string.
     */
    public boolean checkPattern(List<PatternLockView.Dot> pattern){
        return TextUtils.equals(MD5Util.getMd5(patternToString(pattern)), SettingBean.getInstance().getLockPattern());
    }

    /**
     * Resets lock state, subscribes to logout, opens face-login selection or the login screen
     * depending on the face-lock setting, then finishes the activity; doFinally posts the event
     * and hides the dialog whether logout completes or errors.
     */
    public void logoutAndRedirect(FragmentActivity activity) {
        AccountHelper.getInstance(activity).resetLockState();

        CommonApplication.getApp().logout()
                .doFinally(() -> {
                    // 前端发送通知事件
                    EventBus.getDefault().post(new LogoutEvent());
                    // 关闭 Loading
                    if(activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideTipsDialog();
                    }
                }).subscribe();
        // startActivity 在 finish 之前调用
        if (SettingBean.getInstance().isLockFaceEnable()) {
            // 人脸登录
            activity.startActivity(new Intent(activity, LoginSelectActivity.class));
        } else {
            LoginActivity.intent(activity).start();
        }
        activity.finish();
    }

    /**
     * Reads, decrements and persists the counter, returning the new value; after resetLockState
     * sets 5, the first call returns 4. No lower bound is applied here.
     */
    public int decrementFailedTimes(){
        int failedTimes = ConfigBean.getInstance().getInt("user_pattern_failed_time") - 1;

        ConfigBean.getInstance().config("user_pattern_failed_time", failedTimes, true);

        return failedTimes;
    }

    /**
     * Returns false without reading storage until the privacy policy is accepted.
     */
    public boolean isLockEnabled(){
        boolean isLock = false;
        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            isLock = MMKVExtension.Companion.memoryKV().getBoolean(appContext, KEY_LOCK, false);
        }
        return isLock;
    }

    /**
     * Stores only the MD5 of the encoded pattern, and marks the pattern as both set and enabled.
     */
    public void savePattern(List<PatternLockView.Dot> pattern) {
        String md5 = MD5Util.getMd5(patternToString(pattern));

        SettingBean.getInstance().setLockPattern(md5);
        SettingBean.getInstance().setLockPatternSet(true);
        SettingBean.getInstance().setLockPatternEnable(true);
    }

    /**
     * Clears every pattern setting, including the skip flag that disableLockPattern keeps, then
     * resets the lock flag and counter.
     */
    public void resetLockPattern(){
        SettingBean.getInstance().setSkipLockPattern(false);
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(false);
        SettingBean.getInstance().setLockPattern("");
        // 重置
        resetLockState();
    }

    /**
     * Same as resetLockPattern except that the skip-lock-pattern setting is left unchanged.
     */
    public void disableLockPattern() {
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(false);
        SettingBean.getInstance().setLockPattern("");
        // 重置
        resetLockState();
    }

    /**
     * The lock flag is cleared only after privacy-policy acceptance, but the counter below is
     * reset to 5 in every case.
     */
    public void resetLockState(){
        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            MMKVExtension.Companion.memoryKV().putBoolean(appContext, KEY_LOCK, false);
        }
        // 重置失败次数
        ConfigBean.getInstance().config("user_pattern_failed_time", 5, true);
    }

    /**
     * Ignored entirely before the privacy policy is accepted.
     */
    public void saveStartForResult(boolean forResult) {
        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            MMKVExtension.Companion.memoryKV().putBoolean(appContext, KEY_START_FOR_RESULT, forResult);
        }
    }

    /**
     * Shows the lock screen only when the "from" extra is SPLASH or GUIDE; no extras, no key or
     * another type does nothing. A non-MainFromType extra makes the cast throw.
     */
    public void handleMainFrom(Context context, Intent intent){
        Bundle bundle = intent.getExtras();

        if(null != bundle && bundle.containsKey("from")) {
            MainFromType type = (MainFromType) bundle.getSerializable("from");

            if(null != type && (type == MainFromType.SPLASH || type == MainFromType.GUIDE)) {
                showLockScreen(context);
            }
        }
    }

    /********************************** implements AppLifecycleCallbacks Start ***********************************/
    @Override
    public void onAppStartup() {}

    @Override
    public void onAppBackground(long time) {
        // A pending start-for-result flag is turned into wasBackgrounded and cleared, so the next
        // foreground does not lock.
        if(ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            boolean startForResult = MMKVExtension.Companion.memoryKV().getBoolean(appContext, KEY_START_FOR_RESULT, false);

            if (startForResult) {
                this.wasBackgrounded = true;
                saveStartForResult(false);
            }
        }
    }

    @Override
    public void onAppForeground(@NonNull String topActivityName, long time) {
        boolean lock = false;

        // Lock needs a set pattern, possible login, no pending start-for-result background, and
        // either the stored flag or time above LOCK_DELAY_MS; with the flag false, time 30000
        // gives no lock and 90000 gives lock.
        if((isLockEnabled() || time > LOCK_DELAY_MS) && !wasBackgrounded && MucSdk.canLogin()) {
            lock = SettingBean.getInstance().isLockPatternSet();
        }

        // Cleared right after use so the suppression covers exactly one foreground.
        wasBackgrounded = false;

        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            // The decision becomes the new stored flag, so a lock stays pending until
            // resetLockState clears it.
            MMKVExtension.Companion.memoryKV().putBoolean(appContext, KEY_LOCK, lock);
        }
        // 直接弹出锁屏界面
        if(lock){
            Activity activity = ActivityTracker.getCurrentActivity();

            lockIfNeeded(activity);
        }
    }
    /********************************** implements AppLifecycleCallbacks End ***********************************/

    /********************************** implements Application.ActivityLifecycleCallbacks Start ***********************************/

    public void lockIfNeeded(Activity activity) {
        // Shows the lock screen unless the activity is exempt by name, no pattern is set, or it
        // already is a LockActivity.
        if (!isExemptClass(activity.getClass().getSimpleName()) && SettingBean.getInstance().isLockPatternSet()) {
            if (!(activity instanceof LockActivity)) {
                showLockScreen(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Any activity creation clears the start-for-result flag, so a set flag only lasts until
        // the next activity is created or resumed.
        saveStartForResult(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cleared again on resume, such as when the caller regains focus after a result.
        saveStartForResult(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /********************************** implements Application.ActivityLifecycleCallbacks End ***********************************/

}
