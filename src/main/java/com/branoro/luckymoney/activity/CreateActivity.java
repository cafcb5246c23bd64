/*
 * Lets a user set up a lucky-money packet (kind, count, amount and greeting), checks the input as
 * it is typed, then asks the server to create the packet and hands payment off over EventBus.
 * onCreate copies intent extras into fields and calls afterViews, which sets up the views for the
 * current type and attaches text watchers. On every edit these watchers run check, or check2 when
 * isLeader is set, which keep quantity, total and sum current and turn the submit button on or
 * off. Submitting runs clickSummit, then handlePay, then the contact picker for Direct (through
 * onActivityResult), then generateRed and newHandlePay. newHandlePay stores the server reply in
 * newValue, and onEvent(LmPayEvent) reads it, so a successful generateRed has to come before a
 * successful pay event.
 */
package com.branoro.luckymoney.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.base.BaseActivity;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.commonui.util.DeviceUtils;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.adapter.GreetListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMPayResult;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.aspect.ConnectAspect;
import app.luckymoney.aspect.CreateSwipeBackClosure;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NBSInstrumented marker goes with the NBS calls made in onCreate, the other lifecycle
 * overrides and the touch and key overrides at the end of the class.
 */
@NBSInstrumented
public class CreateActivity extends BaseActivity<CommonApplication> {
    /**
     * Static join point that describes isSupportSwipeBack; ajc$preClinit fills it, and every call
     * to isSupportSwipeBack passes it to Factory.makeJP.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Receiver id from the "uid" extra; it goes into the request's received_id (an empty string
     * when blank) and into the chat event's receive uid.
     */
    public String uid;
    /**
     * The "sid" extra; it is passed to the contact picker and used as the chat event's receive id.
     */
    public String sid;
    /**
     * Current packet kind; the type clicks replace it. It sets the titles, the amount limits and
     * whether contacts are picked. afterViews switches on it, so a missing "type" extra makes that
     * switch throw.
     */
    public LMType type;
    /**
     * Set by check or check2 from quantity_et before the range checks, so it can hold a rejected
     * value while submit is disabled.
     */
    public int quantity;
    /**
     * Upper limit on quantity for Direct packets; it is 10 when the "members" extra is absent.
     */
    public int groupNum;
    /**
     * Last successful packRedEnvelope reply, stored by newHandlePay; it stays null until then, and
     * onEvent reads it.
     */
    public LMRedEnvelopeInfo newValue;

    /**
     * Log tag, set to the simple class name in the static block.
     */
    public static String TAG;
    @BindView(R2.id.lm_create_sv)
    public ScrollView lm_create_sv;
    @BindString(R2.string.lm_individual_amount)
    public String lm_individual_amount;
    @BindString(R2.string.lm_luckymoney)
    public String lm_luckymoney;
    @BindString(R2.string.lm_total_money)
    public String lm_total_money;
    @BindView(R2.id.greeting_et)
    public EditText greeting_et;
    @BindView(R2.id.change_layout)
    public View change_layout;
    @BindView(R2.id.quantity_layout)
    public View quantity_layout;
    @BindView(R2.id.quantity_et)
    public EditText quantity_et;
    @BindView(R2.id.total_et)
    public EditText total_et;
    @BindView(R2.id.lm_create_yuan_tv)
    public TextView lm_create_yuan_tv;
    @BindView(R2.id.lm_create_ge_tv)
    public TextView lm_create_ge_tv;
    @BindView(R2.id.total_tv)
    public TextView total_tv;
    @BindView(R2.id.error_tv)
    public TextView error_tv;
    @BindView(R2.id.quantity_tv)
    public TextView quantity_tv;
    @BindView(R2.id.type1_tv)
    public TextView type1_tv;
    @BindView(R2.id.type2_tv)
    public TextView type2_tv;
    @BindView(R2.id.type3_tv)
    public TextView type3_tv;
    @BindView(R2.id.total_iv)
    public ImageView total_iv;
    @BindView(R2.id.total_tips_tv)
    public TextView total_tips_tv;
    @BindView(R2.id.sum_tv)
    public TextView sum_tv;
    @BindView(R2.id.summit_btn)
    public Button summit_btn;
    @BindView(R2.id.quantity_tips_tv)
    public TextView quantity_tips_tv;
    /**
     * Greeting texts; element 0 is the greeting hint, and that hint becomes the message when the
     * greeting field is left empty.
     */
    @BindArray(75)
    public String[] lm_greeting_arr;
    @BindArray(76)
    public String[] lm_greeting_type_arr;
    /**
     * Amount as typed. For Common and Direct it is the amount for each person; for Lucky it is the
     * whole packet.
     */
    public BigDecimal total;
    /**
     * Amount to pay. It is total × quantity for Common and Direct and equals total for Lucky;
     * sum_tv shows it, clickSummit checks it and the request sends it as total_amount.
     */
    public BigDecimal sum;
    /**
     * From the "change" extra; it only decides whether change_layout is shown.
     */
    public boolean change;
    /**
     * From the "isSingle" extra; it hides the quantity row and fixes the quantity text at "1".
     */
    public boolean isSingle;
    /**
     * From the "limit" extra; when it is positive, quantity_tips_tv shows this number inside the
     * group-total text.
     */
    public int limit;
    /**
     * From the "isLeader" extra; it makes the watchers use check2 instead of check and sets the
     * request source to "mxp".
     */
    public boolean isLeader;

    static {
        // Must run before TAG is used and before any call to isSupportSwipeBack, because that call
        // reads ajc$tjp_0.
        ajc$preClinit();
        TAG = CreateActivity.class.getSimpleName();
    }

    public static void ajc$preClinit() {
        // Builds the static part for a public, no-argument isSupportSwipeBack that returns
        // boolean.
        Factory factory = new Factory("CreateActivity.java", CreateActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isSupportSwipeBack", "com.branoro.luckymoney.activity.CreateActivity", "", "",
                        "", "boolean"), 142);
    }

    /**
     * Sets the window back to full opacity when a popup closes, which undoes a dimming made with
     * backgroundAlpha.
     */
    public class BackgroundAlphaResetListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * ButterKnife.bind must come before afterViews because afterViews uses the bound views and
     * arrays. The extras must be read first because afterViews switches on type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_create);
        ButterKnife.bind(this);
        type = (LMType) getIntent().getSerializableExtra("type");
        change = getIntent().getBooleanExtra("change", false);
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        uid = getIntent().getStringExtra("uid");
        sid = getIntent().getStringExtra("sid");
        // With the default of 0, the quantity tip in afterViews stays as the layout defines it.
        limit = getIntent().getIntExtra("limit", 0);
        isLeader = getIntent().getBooleanExtra("isLeader", false);
        groupNum = getIntent().getIntExtra("members", 10);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.lm_back;
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.lm_redee);
    }

    /**
     * The boolean comes from ConnectAspect.skipSwipeBack, given a closure that holds this activity
     * and the join point. rethrow$ throws any Throwable from that call again without declaring it.
     */
    @Override
    public boolean isSupportSwipeBack() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            ConnectAspect aspect = ConnectAspect.getInstance();
            Object[] state = {this, point};
            return aspect.skipSwipeBack(new CreateSwipeBackClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Static form that takes the activity and the join point and always returns false.
     */
    public static final boolean isSupportSwipeBack_aroundBody0(CreateActivity activity, JoinPoint point) {
        return false;
    }

    /**
     * Opens an action sheet of greetings. Tapping one writes its name into greeting_et and closes
     * the sheet. greeting_et has no text watcher, so its 30-character limit is checked again only
     * on the next edit of quantity or amount.
     */
    @OnClick(4104)
    public void clickChoose() {
        final GreetListAdapter greetListAdapter = new GreetListAdapter();
        greetListAdapter.setData(lm_greeting_type_arr, lm_greeting_arr);
        final McActionSheet actionSheet = new McActionSheet.Builder().setAdapter(greetListAdapter).build();
        greetListAdapter.setOnItemClickListener(new GreetListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type, String name, int position) {
                greeting_et.setText(name);
                actionSheet.dismiss();
            }
        });
        actionSheet.show(getSupportFragmentManager());
    }

    /**
     * Called from onCreate and again on each type click. It resets total and sum to zero, sets up
     * titles, labels and tips for the current type, and attaches the watchers and the throttled
     * submit subscription.
     */
    public void afterViews() {
        total = new BigDecimal(0);
        sum = new BigDecimal(0);
        if (isSingle) {
            quantity_layout.setVisibility(View.GONE);
            // On the first call the watchers are not attached yet, so this text does not start a
            // check.
            quantity_et.setText("1");
            total_et.requestFocus();
        }
        greeting_et.setHint(lm_greeting_arr[0]);
        // The label for the current type is hidden and the other two are shown, so the user can
        // switch only to another type. type1 picks Lucky, type2 Common and type3 Direct.
        switch (type) {
            case Lucky:
                setToolbarTitle(R.string.lm_fightluck_luckymoney);
                type1_tv.setVisibility(View.GONE);
                type2_tv.setVisibility(View.VISIBLE);
                type3_tv.setVisibility(View.VISIBLE);
                break;
            case Common:
                setToolbarTitle(R.string.lm_common_luckymoney);
                type1_tv.setVisibility(View.VISIBLE);
                type2_tv.setVisibility(View.GONE);
                type3_tv.setVisibility(View.VISIBLE);
                break;
            case Direct:
                setToolbarTitle(R.string.lm_directional_luckymoney);
                type1_tv.setVisibility(View.VISIBLE);
                type2_tv.setVisibility(View.VISIBLE);
                type3_tv.setVisibility(View.GONE);
                break;
        }
        TextView titleTv = getToolbar().findViewById(getToolbarTitleId());
        titleTv.setTextColor(Color.WHITE);
        // For Lucky the amount field means the whole packet, with a random-split tip. For the
        // other types it means the amount for each person, with a maximum tip (200 for Common,
        // 1000 for Direct).
        if (type == LMType.Lucky) {
            total_tv.setText(lm_total_money);
            total_iv.setVisibility(View.VISIBLE);
            total_tips_tv.setText(getString(R.string.lm_everyone_get_one_random));
        } else {
            total_tv.setText(lm_individual_amount);
            total_iv.setVisibility(View.GONE);
            if (type == LMType.Common) {
                total_tips_tv.setText(getString(R.string.lm_amount_each_max200));
            } else if (type == LMType.Direct) {
                total_tips_tv.setText(getString(R.string.lm_amount_each_max1000));
            }
        }

        if (sum.doubleValue() > 0 && quantity > 0) {
            sum_tv.setText("¥" + StringUtil.formatDecimal(sum.doubleValue()));
            if (type == LMType.Lucky) {
                total_et.setText(StringUtil.formatDecimal(sum.doubleValue()));
            } else {
                total_et.setText(StringUtil.formatDecimal(sum.doubleValue() / quantity));
            }
        }
        change_layout.setVisibility(change ? View.VISIBLE : View.GONE);
        // With limit 50, for example, the group-total text is filled with 50 and shown; with 0 or
        // less this block is skipped.
        if (limit > 0) {
            quantity_tips_tv.setVisibility(limit > 0 ? View.VISIBLE : View.GONE);
            quantity_tips_tv.setText(String.format(getString(R.string.lm_group_total_people), limit));
        }
        // Any change to the quantity clears the error text at once; the full check then runs after
        // the edit.
        quantity_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_tv.setVisibility(View.GONE);
                error_tv.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isLeader) {
                    check2();
                } else {
                    check();
                }
            }
        });
        // Edits to the amount run the same check as the quantity field, so each field is checked
        // again against the other's current value.
        total_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isLeader) {
                    check2();
                } else {
                    check();
                }
            }
        });
        // throttleFirst lets the first tap in each 500 ms window through and drops the others, so
        // a quick double tap starts only one submit.
        RxView.clicks(summit_btn).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                clickSummit();
            }
        });
    }

    /**
     * afterViews resets total and sum to zero, so check runs right after to work them out again
     * from the current text under the new type.
     */
    @OnClick(R2.id.type1_tv)
    public void clickType1() {
        type = LMType.Lucky;
        afterViews();
        check();
    }

    @OnClick(R2.id.type2_tv)
    public void clickType2() {
        type = LMType.Common;
        afterViews();
        check();
    }

    @OnClick(R2.id.type3_tv)
    public void clickType3() {
        type = LMType.Direct;
        afterViews();
        check();
    }

    /**
     * Disables submit and shows the message. It does not change colours, so callers turn the
     * quantity or amount rows red themselves.
     */
    public void showError(int id) {
        summit_btn.setEnabled(false);
        error_tv.setVisibility(View.VISIBLE);
        error_tv.setText(getResources().getText(id));
    }

    /**
     * Sets both rows back to black and enables submit. check runs it first so each pass starts
     * from a clear state, and again on success.
     */
    public void hideError() {
        quantityLayoutToBlack();
        totalLayoutToBlack();
        summit_btn.setEnabled(true);
        error_tv.setVisibility(View.GONE);
        error_tv.setText("");
    }

    private void quantityLayoutToRed() {
        quantity_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        quantity_et.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        lm_create_ge_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
    }

    private void quantityLayoutToBlack() {
        quantity_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        quantity_et.setTextColor(ContextCompat.getColor(this, R.color.black));
        lm_create_ge_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    private void totalLayoutToRed() {
        total_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        total_et.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        lm_create_yuan_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
    }

    private void totalLayoutToBlack() {
        total_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        total_et.setTextColor(ContextCompat.getColor(this, R.color.black));
        lm_create_yuan_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
    }


    /**
     * Checks, in order: quantity present and above 0, the quantity cap, amount present and at
     * least 0.009, at most two decimals, greeting of 30 characters or fewer, the per-type limits,
     * then sum of 10000 or less. For example, Common with 3 and 50 gives sum 150 and shows ¥150.
     * Each failure returns at once with submit disabled. Any exception is logged.
     */
    private void check() {
        try {
            hideError();
            String quantityStr = quantity_et.getText().toString();
            String totalStr = total_et.getText().toString();
            String greetingStr = greeting_et.getText().toString().replaceAll("\n", "");
            if (TextUtils.isEmpty(quantityStr)) {
                showError(R.string.lm_error_quantity1);
                return;
            }
            quantity = Integer.valueOf(quantityStr);
            if (quantity <= 0) {
                quantityLayoutToRed();
                showError(R.string.lm_error_quantity1);
                return;
            }
            // Direct quantity cannot go above groupNum (10 by default). Common and Lucky are
            // capped at 1000.
            if (type == LMType.Direct) {
                if (quantity > groupNum) {
                    quantityLayoutToRed();
                    showError(R.string.lm_error_max_group_num);
                    return;
                }
            } else if (quantity > 1000) {
                quantityLayoutToRed();
                showError(R.string.lm_error_quantity1000);
                return;
            }
            // An empty amount disables submit without an error, so a half-filled form shows
            // nothing in red.
            if (TextUtils.isEmpty(totalStr)) {
                summit_btn.setEnabled(false);
                return;
            }
            // First minimum check on the parsed float; an amount such as "0.001" stops here.
            if (Float.valueOf(totalStr).floatValue() < 0.009) {
                totalLayoutToRed();
                showError(R.string.lm_error_min);
                return;
            }
            try {
                if (isFloat(totalStr)) {
                    String[] arr = totalStr.split("\\.");
                    // Inputs with more than two decimal places are marked red and disable submit
                    // but show no error text. An input ending in "." has no arr[1], so the
                    // inner catch handles it.
                    if (arr[1].length() > 2) {
                        totalLayoutToRed();
                        summit_btn.setEnabled(false);
                        return;
                    }
                }
            } catch (Exception e) {
                totalLayoutToRed();
                summit_btn.setEnabled(false);
                return;
            }
            // BigDecimal keeps the typed value exact for the sum arithmetic below.
            total = new BigDecimal(totalStr);
            if (total.doubleValue() < 0.009) {
                showError(R.string.lm_error_min);
                totalLayoutToRed();
                return;
            }
            // Newlines are removed before counting, so they do not count toward the 30 characters.
            if (greetingStr.length() > 30) {
                showError(R.string.lm_error_maxstr30);
                return;
            }
            switch (type) {
                case Common:
                    if (total.doubleValue() > 200) {
                        showError(R.string.lm_error_max200);
                        totalLayoutToRed();
                        return;
                    }
                    // Each person gets total, so the packet costs total × quantity; 200 × 5 gives
                    // 1000.
                    sum = total.multiply(new BigDecimal(quantity));
                    break;
                case Direct:
                    if (total.doubleValue() > 1000) {
                        showError(R.string.lm_error_max1000);
                        totalLayoutToRed();
                        return;
                    }
                    sum = total.multiply(new BigDecimal(quantity));
                    break;
                case Lucky:
                    // Average share, at scale 10 with rounding mode 4 (ROUND_HALF_UP). For 1 among
                    // 200 the share is 0.005, which is below 0.0099 and is rejected.
                    double min = total.divide(new BigDecimal(quantity), 10, 4).doubleValue();
                    if (min < 0.0099) {
                        totalLayoutToRed();
                        showError(R.string.lm_error_min);
                        return;
                    }
                    // For example, 500 among 2 gives a share of 250, which is above the 200 limit
                    // for one share.
                    if (min > 200) {
                        showError(R.string.lm_error_max200);
                        totalLayoutToRed();
                        return;
                    }
                    sum = total;
                    break;
                default:
                    return;
            }
            // Checked after the per-type limits. Direct 1000 × 11 gives 11000 and is rejected.
            if (sum.doubleValue() > 10000) {
                showError(R.string.lm_error_total10000);
                totalLayoutToRed();
                return;
            }
            sum_tv.setText("¥" + StringUtil.formatDecimal(sum.doubleValue()));
            hideError();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Relaxed check used when isLeader is set: there are no quantity, per-person or total caps,
     * and any type but Lucky returns early, leaving submit enabled from hideError without updating
     * sum. An empty amount disables submit without an error text.
     */
    private void check2() {
        try {
            hideError();
            String quantityStr = quantity_et.getText().toString();
            String totalStr = total_et.getText().toString();
            String greetingStr = greeting_et.getText().toString().replaceAll("\n", "");
            if (TextUtils.isEmpty(quantityStr)) {
                showError(R.string.lm_error_quantity1);
                return;
            }
            // check2 does not test this value against groupNum or 1000.
            quantity = Integer.valueOf(quantityStr);
            if (quantity <= 0) {
                quantityLayoutToRed();
                showError(R.string.lm_error_quantity1);
                return;
            }
            if (TextUtils.isEmpty(totalStr)) {
                summit_btn.setEnabled(false);
                return;
            }
            total = new BigDecimal(totalStr);
            if (total.doubleValue() < 0.009) {
                showError(R.string.lm_error_min);
                totalLayoutToRed();
                return;
            }
            if (greetingStr.length() > 30) {
                showError(R.string.lm_error_maxstr30);
                return;
            }
            switch (type) {
                case Lucky:
                    // Same share test as check but without the 200 upper limit. With 0.05 among 5
                    // the share is 0.01, which passes, and sum becomes 0.05.
                    double min = total.divide(new BigDecimal(quantity), 10, 4).doubleValue();
                    if (min < 0.0099) {
                        totalLayoutToRed();
                        showError(R.string.lm_error_min);
                        return;
                    }
                    sum = total;
                    break;
                default:
                    return;
            }
            sum_tv.setText("¥" + StringUtil.formatDecimal(sum.doubleValue()));
            hideError();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 判断是否为小数
     */
    public boolean isFloat(String str) {
        // Checks only for a '.', so "5." and ".5" both count as decimal and "5" does not.
        int pos = str.lastIndexOf(".");
        if (pos > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after a throttled tap. A sum of zero or less shows a toast. A sum of 5000 or more asks
     * for confirmation first in a dialog that cannot be cancelled, so 5000 exactly asks and
     * 4999.99 goes straight to handlePay.
     */
    public void clickSummit() {
        if (sum.doubleValue() <= 0) {
            ToastUtils.showShort(this, getString(R.string.lm_error_gt_0));
            return;
        }
        if (sum.doubleValue() >= 5000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.lm_tips_max5000);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handlePay();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(false);
            builder.show();
        } else {
            handlePay();
        }
    }


    /**
     * Direct packets first open the contact picker by the action "<package>.ChooseActivity",
     * allowing at most quantity choices; request code 100 is matched in onActivityResult. Other
     * types create the packet at once with no ids.
     */
    public void handlePay() {
        if (type == LMType.Direct) {
            Intent intent = new Intent(getPackageName() + ".ChooseActivity");
            intent.putExtra("forceMulti", true);
            intent.putExtra("sid", sid);
            intent.putExtra("maxSelectedCount", quantity);
            intent.putExtra("actionType", 11);
            intent.putExtra("supportSelectAll", false);
            startActivityForResult(intent, 100);
        } else {
            generateRed("");
        }
    }

    /**
     * Disables submit and shows loading, then posts the request on the io thread and handles the
     * reply on the main thread. On failure submit is enabled again. On success it stays disabled
     * until a failed pay event enables it again.
     */
    public void generateRed(String ids) {
        summit_btn.setEnabled(false);
        showLoading();
        PackRedEnvelopeRequest req = getPackRedEnvelopeRequest(ids);
        TreeMap<String, String> map = LMBean.getInstance(this).createTreeMap(req);
        Observable<LMRedEnvelopeInfo> observable = LMBean.getInstance(this).getRestClient().packRedEnvelope(map);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LMRedEnvelopeInfo>() {
            @Override
            public void accept(LMRedEnvelopeInfo newValue) throws Exception {
                hideTipsDialog();
                newHandlePay(newValue);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideTipsDialog();
                summit_btn.setEnabled(true);
                ToastUtils.showShort(CreateActivity.this, getString(R.string.lm_generate_fail));
                Log.e("MLog", throwable.getMessage());
            }
        });
    }

    /**
     * Builds the request from current fields: the sender is the app's last uid, the receiver is
     * uid or "", and the receiver ids are set only for Direct.
     */
    private PackRedEnvelopeRequest getPackRedEnvelopeRequest(String ids) {
        PackRedEnvelopeRequest request = new PackRedEnvelopeRequest();
        request.setJid(CommonApplication.getApp().getLastUid());
        if (!TextUtils.isEmpty(uid)) {
            request.setReceived_id(uid);
        } else {
            request.setReceived_id("");
        }
        if (type == LMType.Direct) {
            request.setReceived_ids(ids);
        }
        // An empty greeting sends the hint, which is lm_greeting_arr[0], trimmed.
        request.setMessage(greeting_et.getText().length() == 0 ? greeting_et.getHint().toString().trim() : greeting_et.getText().toString().trim());
        request.setQuantity(String.valueOf(quantity));
        request.setTotal_amount(String.valueOf(sum));
        // type.getType() gives the numeric kind sent to the server.
        request.setType(String.valueOf(type.getType()));
        request.setUnit_amount(StringUtil.formatDecimal(sum.multiply(new BigDecimal(quantity)).doubleValue()));
        if (isLeader) {
            request.setSrc("mxp");
        } else {
            request.setSrc("");
        }
        request.setAccessToken(CommonApplication.getApp().getAccessToken());
        return request;
    }

    /**
     * A failed reply shows the message that getStatusCodeMap finds for its code. A successful one
     * is stored in newValue and paid in one of two ways. With useNewPay, redpackPay returns a url
     * and param that are posted in a WalletPayLuckyMoneyEvent. Without it, the packet details are
     * posted in that event directly.
     */
    private void newHandlePay(final LMRedEnvelopeInfo newValue) {
        if (newValue.isSuccess()) {
            this.newValue = newValue;
            if (LMBean.getInstance(this).useNewPay()) {
                Map<String, String> params = new HashMap<>(5);
                params.put("rid", String.valueOf(newValue.getData().getRid()));
                params.put("uid", CommonApplication.getApp().getLastUid());
                params.put("ip", DeviceUtils.getLocalIpAddress());
                // Under the "imei" key the request sends the android_id setting, next to the IP
                // and MAC address from DeviceUtils.
                params.put("imei", Settings.System.getString(getContentResolver(), "android_id"));
                params.put("mac", DeviceUtils.getMacAddres());
                LMBean.getInstance(this).getRestClient().redpackPay(params)
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Consumer<LMPayResult>() {
                            @Override
                            public void accept(LMPayResult lmPayResult) throws Exception {
                                LMPayResult.PayResult payResult = lmPayResult.getData();
                                // Both url and param must be non-empty; otherwise a toast is shown
                                // and no pay event is posted.
                                if (payResult == null || TextUtils.isEmpty(payResult.getUrl()) || TextUtils.isEmpty(payResult.getParam())) {
                                    ToastUtils.showShort(CreateActivity.this, "支付红包返回参数异常，返回的URL和param参数不能为空");
                                } else {
                                    TreeMap<String, String> map = new TreeMap<>();
                                    map.put("url", lmPayResult.getData().getUrl());
                                    map.put("param", lmPayResult.getData().getParam());
                                    EventBus.getDefault().post(new WalletPayLuckyMoneyEvent(map));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtils.showShort(CreateActivity.this, "支付红包失败，接口redpackPay返回值为空");
                            }
                        });
            } else {
                // The pay event carries the packet id, type, message, amount and timeout instead
                // of a server-issued url.
                TreeMap<String, String> map = new TreeMap<>();
                map.put("packId", String.valueOf(newValue.getData().getRid()));
                map.put("subject", "测试，暂时固定");
                map.put("type", String.valueOf(newValue.getData().getType()));
                map.put("message", newValue.getData().getMessage());
                // The amount is sent in cents, rounded to the nearest cent; e.g. 12.34 becomes 1234.
                map.put("amount", String.valueOf(Math.round(newValue.getData().getTotalAmount() * 100)));
                // 86400 seconds is 24 hours.
                map.put("timeoutSec", "86400");
                EventBus.getDefault().post(new WalletPayLuckyMoneyEvent(map));
            }
        } else {
            ToastUtils.showShort(this, LMBean.getInstance(this).getStatusCodeMap().get(newValue.getCode()));
        }
    }

    /**
     * Only request code 100 with RESULT_OK is handled. The picker returns a JSON array of
     * selections. For example, [{"account":"a"},{"account":""},{"account":"b"}] gives "a,b". If
     * the JSON does not parse, the error is printed and generateRed still runs with whatever was
     * collected, which may be "".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String choosedStr = data.getStringExtra("uidAppkeyMapJson");
                final StringBuilder sb = new StringBuilder();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(choosedStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        String account = obj.optString("account");
                        if (!TextUtils.isEmpty(account)) {
                            sb.append(account).append(",");
                        }
                    }
                    // Removes the trailing comma left by the loop; when nothing was added there is
                    // no comma and the builder is left as it is.
                    if (sb.lastIndexOf(",") > -1) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                generateRed(sb.toString());
            }
        }
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bg_alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bg_alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs on the main thread. On success it posts a chat event built from newValue, sends the pay
     * result to the server on a new thread without waiting for it, and closes the activity. On
     * failure it shows the error and enables submit again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LmPayEvent event) {
        if (event.isSuccess()) {
            //支付成功之后发送聊天消息
            LmChatEvent lmChatEvent = new LmChatEvent();
            lmChatEvent.setLmType(newValue.getData().getType());
            lmChatEvent.setRid(newValue.getData().getRid());
            lmChatEvent.setMessage(newValue.getData().getMessage());
            lmChatEvent.setReceiveId(sid);
            lmChatEvent.setReceiveUid(uid);
            // A blank sendee is sent as "" so the chat event always gets a string.
            lmChatEvent.setReveiveIds(TextUtils.isEmpty(newValue.getData().getSendee()) ? "" : newValue.getData().getSendee());
            lmChatEvent.setSendId(CommonApplication.getApp().getLastUid());
            lmChatEvent.setSendRecordId(newValue.getData().getSendRecordId());
            EventBus.getDefault().post(lmChatEvent);
            //上报支付结果
            Map<String, String> params = new HashMap<>(4);
            params.put("rid", String.valueOf(newValue.getData().getRid()));
            params.put("payResult", event.getResult());
            params.put("payResultInfo", event.getRetinfo());
            params.put("uid", CommonApplication.getApp().getLastUid());
            LMBean.getInstance(getContext())
                    .getRestClient()
                    .redpackPayResult(params).subscribeOn(Schedulers.newThread())
                    .subscribe(new Consumer<LMBase>() {
                        @Override
                        public void accept(LMBase lmBase) throws Exception {
                            Log.d("MLog", "redpackPayResult: " + lmBase.toJson());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
            // Closes right away; the pay-result report goes on in the background, and its reply is
            // only logged.
            finish();
        } else {
            ToastUtils.showShort(this, event.getErrMsg());
            summit_btn.setEnabled(true);
        }
    }

    /**
     * Passes each touch to the NBS gesture hook before normal dispatch; onKeyDown does the same
     * for key codes.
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

    /**
     * The lifecycle overrides place NBS begin and end calls around the superclass call.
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

    /**
     * Throws any Throwable through a generic cast without a throws clause. The RuntimeException
     * return type lets callers write throw rethrow$(e), so no return is needed after it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
