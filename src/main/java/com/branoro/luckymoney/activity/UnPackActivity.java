/*
 * Shows a red-envelope popup over the current screen. onCreate reads the envelope's identifiers
 * from the launching Intent, and afterViews then sends a "rob" request at once. Tapping the
 * sticker sends a "split" request. The results of both requests go through refreshView's switch on
 * the server code, which either shows one of three panels (unpack, status, overdue), opens
 * ShowActivity, or shows a wallet dialog. LMBean.useNewPay() picks the new or the old REST
 * endpoint for each request. The close buttons, the back key, request errors and the jumps to the
 * detail page all end in finishNoAnim, so the popup closes without a transition animation.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.util.TimeUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.DeviceUtils;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.bean.DialogBean;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.bean.LMRestHandlerBean;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.exception.NewRobSpliteExeception;
import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMSplitRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSplitResult;
import com.branoro.luckymoney.rest.request.RobRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SplitRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 拆红包
 */
@NBSInstrumented
public class UnPackActivity extends AppCompatActivity {
    /**
     * Envelope id from the "rid" extra, 0 when the extra is absent. It is sent as a string in
     * every rob and split request and passed on to ShowActivity.
     */
    public int rid;
    public String sid;
    /**
     * 0 when the extra is missing. Rob requests send it, and so does the new split API through
     * createRobAndSplitMap; oldSplit does not.
     */
    public int sendRecordId;
    /**
     * Compared with LMType.Lucky to show the type badge and with LMType.Direct to skip the status
     * panel. A missing extra gives null, which matches neither.
     */
    public LMType type;
    public String message;
    /**
     * Sender whose avatar and nickname are loaded into whichever panel refreshView shows.
     */
    public String sendId;
    /**
     * Captured once in onCreate and used only as the uid of the split event. The requests read
     * getLastUid() again each time they are sent.
     */
    public String uid;
    /**
     * Passed through unchanged into the LMSplitEvent.
     */
    public String sendToName;

    /**
     * Root of the popup. Its click handler clickClose4 closes the activity, so a tap on the dimmed
     * area outside the panels dismisses it.
     */
    @BindView(R2.id.unpack_main_layout)
    public View unpack_main_layout;
    /**
     * The three panels that refreshView switches between. For codes that stay on this screen, it
     * makes exactly one of them VISIBLE and the other two GONE.
     */
    @BindView(R2.id.unpack_layout)
    public View unpack_layout;
    @BindView(R2.id.overdue_layout)
    public View overdue_layout;
    @BindView(R2.id.unpack_who)
    public ImageView unpack_who;
    @BindView(R2.id.unpack_name)
    public TextView unpack_name;
    @BindView(R2.id.unpack_type)
    public ImageView unpack_type;
    @BindView(R2.id.unpack_greeting)
    public TextView unpack_greeting;
    @BindView(R2.id.pack_layout)
    public View pack_layout;
    @BindView(R2.id.pack_who)
    public ImageView pack_who;
    @BindView(R2.id.overdue_who)
    public ImageView overdue_who;
    @BindView(R2.id.pack_name)
    public TextView pack_name;
    @BindView(R2.id.overdue_name)
    public TextView overdue_name;
    @BindView(R2.id.pack_message)
    public TextView pack_message;
    @BindString(R2.string.lm_luckymoney)
    public String lm_luckymoney;

    /**
     * Application context cast to CommonApplication. It is used for avatar loading and nickname
     * lookup in refreshView.
     */
    public CommonApplication application;
    /**
     * Maps a result code to the status text shown in pack_message.
     */
    public LMRestHandlerBean lmRestHandlerBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the whole of onCreate, so they stay its
        // first and last statements.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_unpack);
        // Must run after setContentView so the bound views exist, and before afterViews, which
        // touches them.
        ButterKnife.bind(this);
        rid = getIntent().getIntExtra("rid", 0);
        sid = getIntent().getStringExtra("sid");
        sendRecordId = getIntent().getIntExtra("sendRecordId", 0);
        type = (LMType) getIntent().getSerializableExtra("type");
        message = getIntent().getStringExtra("message");
        sendId = getIntent().getStringExtra("sendId");
        sendToName = getIntent().getStringExtra("sendToName");

        // The cast throws ClassCastException if the application class is not a CommonApplication.
        application = (CommonApplication) getApplicationContext();
        uid = CommonApplication.getApp().getLastUid();
        lmRestHandlerBean = LMRestHandlerBean.getInstance(this);
        // Starts the rob request, so the network call begins as soon as the activity is created.
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterViews() {
        // 拦截点击事件，避免穿透到外层布局
        unpack_layout.setOnClickListener(null);
        pack_layout.setOnClickListener(null);
        overdue_layout.setOnClickListener(null);

        handleRobRedEnvelope();
    }

    private void handleRobRedEnvelope() {
        // The loading indicator stays up until one of the rob callbacks hides it.
        DialogBean.getInstance().showLoading(this);
        RobRedEnvelopeRequest request = new RobRedEnvelopeRequest();
        request.setJid(CommonApplication.getApp().getLastUid());
        request.setRid(String.valueOf(rid));
        request.setSendRecordId(String.valueOf(sendRecordId));
        // The TreeMap is built from the request object before the branch. Only oldRob consumes it;
        // newRob builds its own map.
        TreeMap<String, String> params = LMBean.getInstance(UnPackActivity.this).createTreeMap(request);
        // Chooses the new redpack endpoints or the old ones. The same switch is used for split
        // requests.
        if (LMBean.getInstance(getBaseContext()).useNewPay()){
            newRob();
        } else {
            oldRob(params);
        }
    }

    private void handleSplitRedEnvelope() {
        // Both split callbacks hide this indicator, on success and on error.
        DialogBean.getInstance().showLoading(this);
        if (LMBean.getInstance(getBaseContext()).useNewPay()) {
            newSplit();
        } else {
            oldSplit();
        }
    }

    @Deprecated
    private void oldRob(Map<String, String> params) {
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // callbacks can touch views.
        LMBean.getInstance(this).getRestClient().robRedEnvelope(
                params).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LMBase>() {
                    @Override
                    public void accept(LMBase lmBase) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // sendToId is null for rob results. In refreshView a code of 14 therefore
                        // opens the detail page but never posts a split event, because
                        // TextUtils.isEmpty(null) is true.
                        refreshView(lmBase, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the user sees a toast and the popup closes, since there is
                        // nothing to show.
                        DialogBean.getInstance().hideLoading();
                        Toast.makeText(UnPackActivity.this, getString(R.string.lm_grab_fail), Toast.LENGTH_SHORT).show();
                        finishNoAnim();
                    }
                });
    }

    /**
     * 红包网络请求-新接口
     */
    private void newRob() {
        // The timer is keyed by class and the name "newRob". The error callback ends it with the
        // same key and puts the elapsed time into the reported exception.
        TimeUtil.startRecording(UnPackActivity.class, "newRob");

        Map<String, String> params = createRobAndSplitMap();

        // subscribeOn(Schedulers.newThread()) starts a fresh thread for each request. Delivery
        // still happens on the main thread.
        LMBean.getInstance(this).getRestClient().redpackRob(
                params).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LMBase>() {
                    @Override
                    public void accept(LMBase base) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        refreshView(base, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        throwable.printStackTrace();
                        Toast.makeText(UnPackActivity.this, getString(R.string.lm_grab_fail), Toast.LENGTH_SHORT).show();

                        // If endRecording returns "350", the cause's message becomes "Luckymoney:
                        // redpack/rob 350ms".
                        String consumeTime = TimeUtil.endRecording(UnPackActivity.this.getClass(), "newRob");
                        String description = "Luckymoney: redpack/rob "+ consumeTime+"ms";
                        Throwable lastThrowable = new Throwable(description);
                        // The reported exception carries the original error's message together
                        // with the timing Throwable, so the error report shows both.
                        CommonApplication.getApp().reportError(new NewRobSpliteExeception(throwable.getMessage(), lastThrowable));
                        finishNoAnim();
                    }
                });
    }

    /**
     * 参数拼接
     */
    private Map<String, String> createRobAndSplitMap() {
        // Holds the six fields sent by both newRob and newSplit, so the new rob and split
        // endpoints receive identical parameters.
        Map<String, String> params = new HashMap<>(6);
        params.put("rid", String.valueOf(rid));
        params.put("uid", CommonApplication.getApp().getLastUid());
        params.put("ip", DeviceUtils.getLocalIpAddress());
        // The value sent under the "imei" key is the device's ANDROID_ID setting.
        params.put("imei", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("mac", DeviceUtils.getMacAddres());
        params.put("sendRecordId", String.valueOf(sendRecordId));
        return params;
    }

    /**
     * 查看红包网络请求-旧接口
     */
    private void oldSplit() {
        DialogBean.getInstance().showLoading(this);
        // The old split request carries only jid and rid, unlike the rob request, which also has
        // sendRecordId.
        SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(CommonApplication.getApp().getLastUid());
        request.setRid(String.valueOf(rid));
        LMBean.getInstance(this).getRestClient().splitRedEnvelope(
                LMBean.getInstance(this).createTreeMap(request)).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LMSplitRedEnvelopeInfo>() {
                    @Override
                    public void accept(LMSplitRedEnvelopeInfo info) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // The receiver id is the jid from the response data, or null when there is
                        // no data. With null, a code of 14 still opens the detail page but posts
                        // no split event.
                        refreshView(info, info.getData() != null ? info.getData().getJid() : null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // Split failures close the popup without a toast, unlike rob failures.
                        finishNoAnim();
                    }
                });
    }

    /**
     * 查看红包网络请求-新接口
     */
    private void newSplit() {
        SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(CommonApplication.getApp().getLastUid());
        request.setRid(String.valueOf(rid));

        // Paired with endRecording in the error callback below, under the key "newSplit".
        TimeUtil.startRecording(UnPackActivity.class, "newSplit");

        Map<String, String> params = createRobAndSplitMap();

        LMBean.getInstance(this).getRestClient().redpackSplit(params).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LMSplitResult>() {
                    @Override
                    public void accept(LMSplitResult info) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // Same receiver rule as oldSplit: the jid when data is present, otherwise
                        // null.
                        refreshView(info, info.getData() != null ? info.getData().getJid() : null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        String consumeTime = TimeUtil.endRecording(UnPackActivity.this.getClass(), "newSplit");
                        // If endRecording returns "120", the cause's message becomes "Luckymoney:
                        // redpack/split 120ms".
                        String description = "Luckymoney: redpack/split "+ consumeTime+"ms";
                        Throwable lastThrowable = new Throwable(description);
                        CommonApplication.getApp().reportError(new NewRobSpliteExeception(throwable.getMessage(), lastThrowable));
                        finishNoAnim();
                    }
                });
    }

    /**
     * 刷新界面
     */
    private void refreshView(LMBase lmBase, String sendToId) {
        // Single dispatch point for all four request callbacks. For example, a split result with
        // code 14 and sendToId "abc" opens ShowActivity, finishes this activity and posts an
        // LMSplitEvent to "abc".
        switch (lmBase.getCode()) {
            // 显示拆红包界面
            case 11:
            case 12:
                // Dims the background and shows only the unpack panel, filled with the sender, the
                // greeting and a Lucky badge.
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                unpack_layout.setVisibility(View.VISIBLE);
                pack_layout.setVisibility(View.GONE);
                overdue_layout.setVisibility(View.GONE);

                application.loadHeadImage(unpack_who, sendId,"");
                unpack_name.setText(String.format(getString(R.string.lm_come_from), application.getNickName(sendId)));
                // The badge is shown only when the type is LMType.Lucky. Any other type, including
                // null, hides it.
                unpack_type.setVisibility(type == LMType.Lucky ? View.VISIBLE : View.GONE);
                unpack_greeting.setText(message);
                break;
            // 过期
            case 17:
                // Expired case: only the overdue panel, with the sender's avatar and name.
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.VISIBLE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.GONE);

                application.loadHeadImage(overdue_who, sendId,"");
                overdue_name.setText(String.format(getString(R.string.lm_come_from), application.getNickName(sendId)));
                break;
            // 跳转详情页，并发送拆红包事件
            case 14:
                clickPackRead();
                if (!TextUtils.isEmpty(sendToId)) {
                    // clickPackRead has already called finish(), but finish only schedules the
                    // close, so this event is still posted.
                    sendChat(sendToId);
                }
                break;
            // 跳转详情页
            case 15:
                clickPackRead();
                break;
            // Direct 类型直接进入详情页，否则显示状态信息
            case 10:
            case 13:
            case 16:
            case 40001:
                // Direct envelopes skip the status panel and go straight to ShowActivity. The
                // return skips the panel setup below.
                if (this.type == LMType.Direct) {
                    clickUnPackRead();
                    return;
                }
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.GONE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.VISIBLE);

                application.loadHeadImage(pack_who, sendId,"");

                pack_name.setText(application.getNickName(sendId));

                // The status text depends on which of the four codes arrived.
                pack_message.setText(lmRestHandlerBean.getStatusMsg(lmBase.getCode()));

                break;
            // 提示前往钱包
            case 40102:
                // The dialog message puts the code in front of the server text, for example
                // "[40102] " followed by getMsg(). Both buttons close the popup; the positive one
                // first opens the wallet.
                new AlertDialog.Builder(this).setTitle(R.string.lm_tip).setMessage("[" + lmBase.getCode() + "] " + lmBase.getMsg()).
                        setPositiveButton(R.string.lm_go_to_wallet, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LMBean.getInstance(getBaseContext()).openWallet();
                                finishNoAnim();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishNoAnim();
                    }
                }).create().show();
                break;
            // 其它
            default:
                // Any code not listed falls through to the detail page.
                clickPackRead();
        }
    }

    /**
     * 发送拆红包事件
     *
     * @param uid 发送对象id
     */
    private void sendChat(String uid) {
        // The event combines this activity's sid, rid and captured uid with the receiver id passed
        // in, and names the current user as the splitter.
        LMSplitEvent event = new LMSplitEvent();
        event.setSid(sid);
        event.setUid(this.uid);
        event.setRid(String.valueOf(rid));
        event.setSendToId(uid);
        event.setSendToName(sendToName);
        event.setSplitId(CommonApplication.getApp().getLastUid());
        event.setSplitName(CommonApplication.getApp().getLastName());
        // Posted on the default EventBus, so subscribers registered there receive it.
        EventBus.getDefault().post(event);
    }

    /**
     * 点击out
     */
    @OnClick(R2.id.unpack_close)
    public void clickClose1() {
        // The four close handlers all do the same thing: they exit through finishNoAnim.
        finishNoAnim();
    }

    /**
     * 点击out
     */
    @OnClick(R2.id.pack_close)
    public void clickClose2() {
        finishNoAnim();
    }

    /**
     * 点击out
     */
    @OnClick(R2.id.overdue_close)
    public void clickClose3() {
        finishNoAnim();
    }

    /**
     * 点击out
     */
    @OnClick(R2.id.unpack_main_layout)
    public void clickClose4() {
        finishNoAnim();
    }

    /**
     * 点击拆红包，跳到详情页
     */
    @OnClick(R2.id.unpack_read)
    public void clickUnPackRead() {
        // Also called directly by refreshView for Direct envelopes. It opens ShowActivity with
        // only the rid and closes this popup.
        Intent Intent = new Intent(this, ShowActivity.class);
        Intent.putExtra("rid", rid);
        startActivity(Intent);
        finishNoAnim();
    }

    /**
     * 点击到详情页
     */
    @OnClick(R2.id.pack_read)
    public void clickPackRead() {
        // Same steps as clickUnPackRead. refreshView uses it for codes 14, 15 and any unlisted
        // code.
        Intent Intent = new Intent(this, ShowActivity.class);
        Intent.putExtra("rid", rid);
        startActivity(Intent);
        finishNoAnim();
    }

    /**
     * 领取红包
     */
    @OnClick(R2.id.unpack_sticker)
    public void clickSticker() {
        // Tapping the sticker sends the split request, and its result comes back through
        // refreshView.
        handleSplitRedEnvelope();
    }

    private void finishNoAnim() {
        finish();
        // overridePendingTransition(0, 0) right after finish() turns off the exit animation. It
        // only has this effect when it comes immediately after finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same exit without animation instead of the default finish.
        finishNoAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The instrumentation hook sees each touch before normal dispatch. The super call's result
        // is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key code to instrumentation, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call in instrumentation begin and end calls.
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
